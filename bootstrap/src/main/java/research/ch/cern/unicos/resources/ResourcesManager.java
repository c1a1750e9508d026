/*
 * Maps a resources version to the component version it pairs with, by dropping the last
 * dot-separated part. Also finds the newest resource that the UAB registry lists under one exact
 * component artifact id and version. Callers reach it as a lazily created singleton.
 */
package research.ch.cern.unicos.resources;

import org.apache.maven.artifact.versioning.DefaultArtifactVersion;

import research.ch.cern.unicos.updates.registry.UabComponent;
import research.ch.cern.unicos.updates.registry.UabResource;
import research.ch.cern.unicos.utilities.UabRegistryManager;

/**
 * Relates resources packages and component versions through the registry.
 */
public class ResourcesManager implements IResourcesManager {

    private static ResourcesManager instance;

    private ResourcesManager() {
    }

    public static synchronized IResourcesManager getInstance() {
        if (instance == null) {
            instance = new ResourcesManager();
        }
        return instance;
    }

    @Override
    public String getCompatibleComponentVersion(String resourcesVersion) {
        // Example: "1.4.1" has its last dot at index 3 and gives "1.4". A string with no dot, such
        // as "2", comes back unchanged.
        int last = resourcesVersion.lastIndexOf('.');
        return last < 0 ? resourcesVersion : resourcesVersion.substring(0, last);
    }

    @Override
    public UabResource getLastComponentResource(String artifactId, String componentVersion) {
        UabResource last = null;
        for (UabComponent component : UabRegistryManager.getInstance().getUabComponents()) {
            // Both the artifact id and the version must match exactly; resources from several
            // matching registry entries are pooled into one search.
            if (!component.getArtifactId().equals(artifactId) || !component.getVersion().equals(componentVersion)) {
                continue;
            }
            for (UabResource resource : component.getResources()) {
                // Uses Maven version ordering, so 1.4.10 beats 1.4.9, which plain string order
                // would get wrong. The comparison is strict, so on equal versions the first one
                // found stays.
                if (last == null || new DefaultArtifactVersion(resource.getVersion())
                        .compareTo(new DefaultArtifactVersion(last.getVersion())) > 0) {
                    last = resource;
                }
            }
        }
        // Null when no component matches or the matching ones list no resources.
        return last;
    }
}
