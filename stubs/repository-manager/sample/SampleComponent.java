/*
 * STAND-IN for a UAB component (the program that the UAB Bootstrap launches), packed by make-sample.sh into the
 * sample component jars.
 */
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Writes the action, application folder and resources versions it received as system
 * properties (-Daction, -Dconfig, -DresourcesVersion, -DupgradeResourcesVersion) into &lt;config&gt;/launch.properties;
 * for NEW_APPLICATION it first creates that folder with its resources file resourcesPackage.properties
 * (resourcesVersion = the version received, when one was received). It also writes the name of its own jar (component).
 */
public class SampleComponent {

    public static void main(String[] args) throws IOException {
        String action = System.getProperty("action");
        String config = System.getProperty("config");
        if (config == null) {
            System.err.println("No application folder (-Dconfig) received");
            System.exit(1);
        }
        File folder = new File(config);
        Properties received = new Properties();
        for (String key : new String[] {"action", "config", "resourcesVersion", "upgradeResourcesVersion"}) {
            if (System.getProperty(key) != null) {
                received.setProperty(key, System.getProperty(key));
            }
        }
        received.setProperty("component",
                new File(SampleComponent.class.getProtectionDomain().getCodeSource().getLocation().getPath()).getName());
        if ("NEW_APPLICATION".equals(action)) {
            folder.mkdirs();
            if (System.getProperty("resourcesVersion") != null) {
                Properties resources = new Properties();
                resources.setProperty("resourcesVersion", System.getProperty("resourcesVersion"));
                store(resources, new File(folder, "resourcesPackage.properties"));
            }
        }
        store(received, new File(folder, "launch.properties"));
    }

    private static void store(Properties properties, File file) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            properties.store(out, "Written by the sample UAB component");
        }
    }
}
