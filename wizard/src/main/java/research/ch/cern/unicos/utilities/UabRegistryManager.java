/*
 * Keeps an in-memory list of installed component versions, read from the registry XML when a
 * manager is built and written back whole by save. getInstance caches one manager per registry
 * path and builds a fresh one from the file when the property points elsewhere, so additions not
 * yet saved on the old manager do not carry over. Queries return new lists, and addUabComponent
 * changes only memory until save is called. Callers are expected to add and then save in that
 * order.
 */
package research.ch.cern.unicos.utilities;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.maven.artifact.versioning.DefaultArtifactVersion;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import research.ch.cern.unicos.updates.registry.UabComponent;
import research.ch.cern.unicos.updates.registry.UabResource;

/**
 * The UAB registry: the XML file named by the system property "registryLocation" (a missing file is an empty
 * registry), with the local repository folder "repository" beside it. Layout:
 * &lt;registry&gt;&lt;component groupId= artifactId= version=&gt;&lt;resource groupId= artifactId= version=/&gt;...
 * &lt;/component&gt;...&lt;/registry&gt;
 */
public class UabRegistryManager implements IRegistryManager {

    /**
     * The cached manager, replaced whenever the resolved registry path differs from its file.
     */
    private static UabRegistryManager instance;

    /**
     * Held absolute, so the comparison in getInstance is between full paths; its parent folder
     * also gives the repository location.
     */
    private final File registryFile;

    /**
     * Kept in the order read and then added, which is the order save writes; load does not merge
     * entries with equal coordinates.
     */
    private final List<UabComponent> components = new ArrayList<UabComponent>();

    private UabRegistryManager(File registryFile) {
        this.registryFile = registryFile;
        // A missing path, or one naming a folder, leaves the registry empty; the file then first
        // appears when save runs.
        if (registryFile.isFile()) {
            load();
        }
    }

    /**
     * @return the registry of the file that "registryLocation" names now (read again when the property changed)
     */
    public static synchronized UabRegistryManager getInstance() {
        // The default name is resolved against the working folder, so a relative property value
        // and the absolute path of the same file compare equal.
        File file = new File(System.getProperty("registryLocation", "UABRegistry.xml")).getAbsoluteFile();
        if (instance == null || !instance.registryFile.equals(file)) {
            instance = new UabRegistryManager(file);
        }
        return instance;
    }

    private void load() {
        try {
            // Any parse or I/O error ends up in the IllegalStateException below, so getInstance
            // itself throws for an unreadable registry.
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(registryFile);
            // Matches component elements at any depth, not only children of the root.
            NodeList componentNodes = doc.getElementsByTagName("component");
            for (int i = 0; i < componentNodes.getLength(); i++) {
                Element c = (Element) componentNodes.item(i);
                UabComponent component = new UabComponent(c.getAttribute("groupId"), c.getAttribute("artifactId"),
                    c.getAttribute("version"));
                // Searched under this component only, so each resource is attached to the
                // component that encloses it.
                NodeList resourceNodes = c.getElementsByTagName("resource");
                for (int j = 0; j < resourceNodes.getLength(); j++) {
                    Element r = (Element) resourceNodes.item(j);
                    component.getResources().add(new UabResource(r.getAttribute("groupId"),
                        r.getAttribute("artifactId"), r.getAttribute("version")));
                }
                components.add(component);
            }
        }
        catch (Exception e) {
            throw new IllegalStateException("Cannot read the UAB registry " + registryFile, e);
        }
    }

    @Override
    public List<UabComponent> getUabComponents() {
        // A copy of the list, so callers cannot add or remove entries; the component objects
        // themselves are shared.
        return new ArrayList<UabComponent>(components);
    }

    @Override
    public List<UabComponent> getUabComponents(String groupId, String artifactId) {
        List<UabComponent> versions = new ArrayList<UabComponent>();
        for (UabComponent c : components) {
            // Exact, case-sensitive match; a null argument matches nothing.
            if (c.getGroupId().equals(groupId) && c.getArtifactId().equals(artifactId)) {
                versions.add(c);
            }
        }
        // Maven version order rather than string order, e.g. 1.9.0 sorts before 1.10.0 although
        // "1.10.0" is smaller as a string.
        versions.sort(Comparator.comparing(c -> new DefaultArtifactVersion(c.getVersion())));
        return versions;
    }

    @Override
    public String getRepositoryLocation() {
        // For example a registry file reg/UABRegistry.xml gives reg/repository; the folder is not
        // checked or created here.
        return new File(registryFile.getParentFile(), "repository").getPath();
    }

    @Override
    public void addUabComponent(UabComponent component) {
        // Drops every entry with the same coordinates, including duplicates read from the file;
        // the new entry is then appended, so a replaced version moves to the end of the list.
        components.removeIf(c -> c.getGroupId().equals(component.getGroupId())
            && c.getArtifactId().equals(component.getArtifactId()) && c.getVersion().equals(component.getVersion()));
        components.add(component);
    }

    @Override
    public void save() {
        try {
            // Builds a new document from the in-memory list, so anything in the file beyond these
            // elements and attributes is not kept.
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = doc.createElement("registry");
            doc.appendChild(root);
            for (UabComponent c : components) {
                Element component = coordinates(doc.createElement("component"), c.getGroupId(), c.getArtifactId(),
                    c.getVersion());
                for (UabResource r : c.getResources()) {
                    component.appendChild(coordinates(doc.createElement("resource"), r.getGroupId(),
                        r.getArtifactId(), r.getVersion()));
                }
                root.appendChild(component);
            }
            // WriteXmlFile logs its own write failures instead of throwing, so save returns
            // normally even when nothing reached the disk.
            WriteOutputFile.WriteXmlFile(registryFile.getPath(), doc);
        }
        catch (ParserConfigurationException e) {
            throw new IllegalStateException("Cannot write the UAB registry " + registryFile, e);
        }
    }

    /**
     * Returns the element it was given, so the call can wrap createElement directly.
     */
    private static Element coordinates(Element element, String groupId, String artifactId, String version) {
        element.setAttribute("groupId", groupId);
        element.setAttribute("artifactId", artifactId);
        element.setAttribute("version", version);
        return element;
    }
}
