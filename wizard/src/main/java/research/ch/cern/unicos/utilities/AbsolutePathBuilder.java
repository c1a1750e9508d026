package research.ch.cern.unicos.utilities;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

import research.ch.cern.unicos.core.CoreManager;
import research.ch.cern.unicos.userreport.UABLogger;

/**
 * Resolves the paths of an application, which are relative to the folder of its parameters file.
 */
public final class AbsolutePathBuilder {

    private AbsolutePathBuilder() {}

    /**
     * @return the path itself if absolute, else the path resolved against the folder of the
     *         loaded application's parameters file (or the working folder if that can't be read);
     *         null for a null path
     */
    public static String getAbsolutePath(String path) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        if (!file.isAbsolute()) {
            try {
                File configFile = CoreManager.getITechnicalParameters().getXMLConfigMapper().getConfigResource().getFile();
                file = new File(configFile.getParentFile(), path);
            }
            catch (IOException e) {
                UABLogger.getLogger("UABLogger").log(Level.WARNING, "Cannot find the application folder to resolve " + path);
            }
        }
        return file.getAbsolutePath();
    }

    /**
     * @param key an application parameter, e.g. "GeneralData:InstancesConfigurationFileName"
     * @return the parameter's value as an absolute path
     */
    public static String getApplicationPathParameter(String key) {
        return getAbsolutePath(CoreManager.getITechnicalParameters().getXMLConfigMapper().getApplicationParameter(key));
    }
}
