package research.ch.cern.unicos.bootstrap.utilities;

import research.ch.cern.unicos.resources.IResourcesManager;
import research.ch.cern.unicos.resources.ResourcesManager;

/**
 * Compatibility between a component version and a resources version: both must be the same version once their last
 * segment is removed (component 1.4.2 takes the resources 1.4.x).
 */
public class ResourcesCompatibility {

    private ResourcesCompatibility() {
    }

    public static boolean check(String componentVersion, String resourcesVersion) {
        IResourcesManager manager = ResourcesManager.getInstance();
        return manager.getCompatibleComponentVersion(componentVersion)
                .equals(manager.getCompatibleComponentVersion(resourcesVersion));
    }
}
