package research.ch.cern.unicos.resources;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The resources package of an application: the file it leaves in the application folder.
 */
public class ResourcesPackageConfig {

    /** The file the resources package leaves in the application folder. */
    public static final String fileName = "resourcesPackage.properties";

    private final String resourcesVersion;

    private ResourcesPackageConfig(String resourcesVersion) {
        this.resourcesVersion = resourcesVersion;
    }

    /**
     * Reads the resources package file of the application in that folder.
     * @throws IOException when the folder holds no resources package file
     */
    public static ResourcesPackageConfig getInstance(String appLocation) throws IOException {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(new File(appLocation, fileName))) {
            properties.load(in);
        }
        String version = properties.getProperty("resourcesVersion");
        if (version == null || version.trim().isEmpty()) {
            throw new IOException("No resources version in " + new File(appLocation, fileName));
        }
        return new ResourcesPackageConfig(version.trim());
    }

    public String getResourcesVersion() {
        return resourcesVersion;
    }
}
