package research.ch.cern.unicos.resources;

import research.ch.cern.unicos.updates.registry.UabResource;

/**
 * Relates resources packages and component versions.
 */
public interface IResourcesManager {

    /**
     * @return the component version that the resources version goes with (1.4.1 -> 1.4)
     */
    String getCompatibleComponentVersion(String resourcesVersion);

    /**
     * @return the newest resource the registry records for that component version, or null
     */
    UabResource getLastComponentResource(String artifactId, String componentVersion);
}
