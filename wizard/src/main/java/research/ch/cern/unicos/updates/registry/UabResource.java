package research.ch.cern.unicos.updates.registry;

/**
 * A resources package installed for a UAB component, as the UAB registry records it.
 */
public class UabResource {

    private final String groupId;

    private final String artifactId;

    private final String version;

    public UabResource(String groupId, String artifactId, String version) {
        this.groupId = groupId;
        this.artifactId = artifactId;
        this.version = version;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getArtifactId() {
        return artifactId;
    }

    public String getVersion() {
        return version;
    }
}
