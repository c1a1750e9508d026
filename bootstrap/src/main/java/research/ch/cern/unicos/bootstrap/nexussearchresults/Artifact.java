/*
 * Holds one search-result artifact as JAXB fills it straight into the fields (FIELD access). For
 * that reason classifier, packaging, extension and the nested resources groups need only getters
 * and have no setters.
 */
package research.ch.cern.unicos.bootstrap.nexussearchresults;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

import research.ch.cern.unicos.bootstrap.resources.ExternalResources;

/**
 * One found file of the repository: its Maven coordinates, the packaging of its pom, its file extension and, for a
 * component, the resources groups it declares.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "artifact")
public class Artifact {

    protected String groupId;
    protected String artifactId;
    protected String version;
    /**
     * May be null; the wizard controller's toSearchArtifact passes it on as the Aether classifier
     * as it stands.
     */
    protected String classifier;
    protected String packaging;
    /**
     * When null, the wizard controller's toSearchArtifact asks for the artifact as a jar.
     */
    protected String extension;
    /**
     * Stays null when the artifact's element carries no resources groups.
     */
    protected ExternalResources externalResources;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String value) {
        this.groupId = value;
    }

    public String getArtifactId() {
        return artifactId;
    }

    public void setArtifactId(String value) {
        this.artifactId = value;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String value) {
        this.version = value;
    }

    public String getClassifier() {
        return classifier;
    }

    public String getPackaging() {
        return packaging;
    }

    public String getExtension() {
        return extension;
    }

    public ExternalResources getExternalResources() {
        return externalResources;
    }
}
