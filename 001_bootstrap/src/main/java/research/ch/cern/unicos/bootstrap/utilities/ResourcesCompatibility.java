package research.ch.cern.unicos.bootstrap.utilities;

/**
 * Compatibility between a component version and a resources version: both must be the same version once their last
 * segment is removed (component 1.4.2 takes the resources 1.4.x).
 */
public class ResourcesCompatibility {

    private ResourcesCompatibility() {
    }

    public static boolean check(String componentVersion, String resourcesVersion) {
        return withoutLastSegment(componentVersion).equals(withoutLastSegment(resourcesVersion));
    }

    private static String withoutLastSegment(String version) {
        int last = version.lastIndexOf('.');
        return last < 0 ? version : version.substring(0, last);
    }
}
