package research.ch.cern.unicos.userreport;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The wizard's logger, on java.util.logging.
 */
public class UABLogger {

    private final Logger logger;

    private UABLogger(Logger logger) {
        this.logger = logger;
    }

    public static UABLogger getLogger(String name) {
        return new UABLogger(Logger.getLogger(name));
    }

    public void log(Level level, String message) {
        logger.log(level, message);
    }

    /**
     * Logs a message filed under the given kind of report entry.
     */
    public void log(Level level, String message, UserReportGenerator.type type) {
        logger.log(level, type + ": " + message);
    }
}
