package research.ch.cern.unicos.wizard.components;

import java.io.File;
import java.util.logging.Level;

import research.ch.cern.unicos.userreport.UABLogger;
import research.ch.cern.unicos.userreport.UserReportGenerator;
import research.ch.cern.unicos.utilities.UabRegistryManager;
import research.ch.cern.unicos.wizard.AWizard;

/**
 * The file location is computed from the repository, groupId, and the wizard's id and version, so
 * a path set by callers is never used.
 */
public class DocumentationFileButton extends OpenFileButton {

    /**
     * The group id used to build the documentation file location in the repository
     */
    protected String groupId;

    /**
     * the classifier
     */
    protected String classifier = "javadoc-pdf";

    /**
     * the extension
     */
    protected String extension = "pdf";

    /**
     * Constructor
     */
    public DocumentationFileButton() {
        // set the documentation icon
        setIconClassPath("/research/ch/cern/unicos/wizard/icons/helpBook.png");

        // remove the border
        setBorderPainted(false);
    }

    /**
     * Get the file path.
     */
    public String getFilePath() {

        // get the wizard Id
        String wizardId = AWizard.getWizardManager().getId();

        // get the wizard version ID
        String wizardVersion = AWizard.getWizardManager().getVersionId();

        // The path stays empty if building it throws, for example when groupId is null.
        String filePath = "";
        try {

            // Dots become directories in groupId and in the wizard id folder, but not in the file
            // name. For example, repository R, groupId "a.b", id "x.y", version "1.0" and the
            // defaults give R/a/b/x/y/1.0/x.y-1.0-javadoc-pdf.pdf.
            filePath = UabRegistryManager.getInstance().getRepositoryLocation() + File.separator +
                    groupId.replace(".", File.separator) + File.separator +
                    wizardId.replace(".", File.separator) + File.separator +
                    wizardVersion + File.separator + wizardId + "-" + wizardVersion + "-" + classifier + "." +
                    extension;
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return filePath;
    }

    /**
     * This function should never be called.
     */
    public void setFilePath(String path) {
        // The path argument is ignored. The only effect is logging, because the location is always
        // derived in getFilePath.
        String messageLine1 = "The setFilePath(String) method of the wizard component '" +
                this.getClass().getCanonicalName() + "'" + " cannot be used.";

        // getSuperclass names the immediate parent, so a subclass of this class would point at
        // DocumentationFileButton.
        String messageLine2 = "Please use the wizard component '" + this.getClass().getSuperclass().getCanonicalName() +
                "' instead.";

        // The warning and the hint go to the same logger at different levels, WARNING and CONFIG.
        UABLogger.getLogger("UABLogger").log(Level.WARNING, messageLine1, UserReportGenerator.type.DATA);
        UABLogger.getLogger("UABLogger").log(Level.CONFIG, messageLine2, UserReportGenerator.type.DATA);
    }

    /**
     * @return the groupId
     */
    public String getGroupId() {
        return groupId;
    }

    /**
     * @param groupId the groupId to set
     */
    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * @return the classifier
     */
    public String getClassifier() {
        return classifier;
    }

    /**
     * @param classifier the classifier to set
     */
    public void setClassifier(String classifier) {
        this.classifier = classifier;
    }

    /**
     * @return the extension
     */
    public String getExtension() {
        return extension;
    }

    /**
     * @param extension the extension to set
     */
    public void setExtension(String extension) {
        this.extension = extension;
    }

}
