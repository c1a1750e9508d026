package research.ch.cern.unicos.updates.registry;

import java.util.ArrayList;
import java.util.List;

/**
 * An installed version of a UAB component and the resources packages installed for it, as the UAB registry records
 * them.
 */
public class UabComponent {

    private final String groupId;

    private final String artifactId;

    private final String version;

    private final List<UabResource> resources = new ArrayList<UabResource>();

    public UabComponent(String groupId, String artifactId, String version) {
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

    /**
     * @return the live list of the component's resources (add to it to record one)
     */
    public List<UabResource> getResources() {
        return resources;
    }
}
