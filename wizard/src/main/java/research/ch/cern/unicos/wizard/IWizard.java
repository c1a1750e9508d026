package research.ch.cern.unicos.wizard;

/**
 * A wizard program: its window, its model, and the identity under which its files are found.
 */
public interface IWizard {

    IWizardGUI getWizardGUI();

    IWizardModel getWizardModel();

    String getId();

    String getDescription();

    String getVersionId();

    void start();
}
