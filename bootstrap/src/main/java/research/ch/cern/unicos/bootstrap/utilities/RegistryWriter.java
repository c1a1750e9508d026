/*
 * Builds an XML descriptor with a daemon root that names the bootstrap entry class and saves it to
 * the given file. Under classpath/dependencies it lists each stored dependency's group, artifact
 * and version, plus a relative path that climbs two directories into a repository folder. Callers
 * store the list with addBootstrapDependencies before calling generateBootstrapDependenciesFile.
 * That method builds a fresh document on every call and writes it through WriteOutputFile.
 */
package research.ch.cern.unicos.bootstrap.utilities;

import java.io.File;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.aether.graph.Dependency;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import research.ch.cern.unicos.bootstrap.Bootstrap;
import research.ch.cern.unicos.utilities.WriteOutputFile;

public class RegistryWriter {
	
	private DocumentBuilderFactory dbfac = null;
	private DocumentBuilder docBuilder = null;
	/**
	 * Replaced by each generateBootstrapDependenciesFile call and read by writeOutputFile, so the
	 * two must run in that order.
	 */
	private Document doc = null;
	
	private List<Dependency> bootstrapDependencies = null;
	
	public static final String XALAN_INDENT_AMOUNT = "{http://xml.apache.org/xslt}indent-amount";

	public RegistryWriter() {
		initialize();
	}
	
	private void initialize() {
		try {
			// The factory is requested by the Xerces implementation class name and loaded through
			// the current thread's context class loader. On failure only the message is printed
			// and docBuilder stays null.
			dbfac = DocumentBuilderFactory.newInstance("org.apache.xerces.jaxp.DocumentBuilderFactoryImpl", Thread.currentThread().getContextClassLoader());
			docBuilder = dbfac.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			System.out.println("ParserConfigurationException: " + e.getMessage());
		}			
    }
	
	/**
	 * Keeps the caller's list reference itself, so later changes to that list show up in the next
	 * generated file.
	 */
	public void addBootstrapDependencies(final List<Dependency> dependencies) {
		bootstrapDependencies = dependencies;
	}
	
	public List<Dependency> getBootstrapDependencies() {
		return bootstrapDependencies;
	}
	
	public void generateBootstrapDependenciesFile(final String path) {		
		doc = docBuilder.newDocument();
		final Element root = doc.createElement("daemon");
		doc.appendChild(root);
		
		appendTextElementChild(doc, root, "id", "bootstrap");
		appendTextElementChild(doc, root, "mainClass", Bootstrap.class.getName());
		
		final Element classPath = appendElement(doc, root, "classpath");
		
		final Element dependencies = appendElement(doc, classPath, "dependencies");
		
		for(Dependency dep : bootstrapDependencies) {
			final Element dependency = appendElement(doc, dependencies, "dependency");
			final String groupId = dep.getArtifact().getGroupId();
			final String artifactId = dep.getArtifact().getArtifactId();
			final String version = dep.getArtifact().getVersion();
			appendTextElementChild(doc, dependency, "groupId", groupId);
			appendTextElementChild(doc, dependency, "artifactId", artifactId);
			appendTextElementChild(doc, dependency, "version", version);
			
			// relativePath
			String relativePath = ".." + File.separator + ".." + File.separator + "repository" + File.separator;
			// Each dot-separated group part becomes one directory, mirroring the repository
			// layout. For group org.example, artifact lib, version 1.2 and extension jar on a
			// slash-separated system the result is
			// ../../repository/org/example/lib/1.2/lib-1.2.jar. Separators come from
			// File.separator, so the text differs between platforms.
			final String[] groupParts = groupId.split("\\.");
			for(final String part : groupParts) {
				relativePath += part + File.separator;
			}
			relativePath += artifactId + File.separator + version + File.separator + artifactId + "-" + version + "." + dep.getArtifact().getExtension();
			appendTextElementChild(doc, dependency, "relativePath", relativePath);

		}

		writeOutputFile(path);
	}
	
	private Element appendTextElementChild(Document doc, final Element parent, final String elementName, String content) {
		// A null value still yields the element, with empty text, so every dependency entry keeps
		// the same set of children.
		if (content == null) {
			content = "";
		}
		final Element element = doc.createElement(elementName);
		element.appendChild(doc.createTextNode(content));
		parent.appendChild(element);
		
		return element;
	}
	
	private Element appendElement(Document doc, final Element parent, final String elementName) {
		final Element element = doc.createElement(elementName);
		parent.appendChild(element);
		return element;
	}
	
	private void writeOutputFile(final String path) {
		WriteOutputFile.WriteXmlFile(path, doc);
	}
}
