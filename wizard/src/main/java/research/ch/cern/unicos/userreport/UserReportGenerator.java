package research.ch.cern.unicos.userreport;

/**
 * The user report: the kinds of entry a message may be filed under.
 */
public class UserReportGenerator {

    /** Kinds of report entry. */
    public enum type {
        /** A problem in the application's data. */
        DATA
    }
}
