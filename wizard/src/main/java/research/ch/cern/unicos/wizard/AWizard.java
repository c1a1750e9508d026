package research.ch.cern.unicos.wizard;

/**
 * Base class of a wizard program. The last wizard constructed is the running one, which the
 * components and their dialogs reach through {@link #getWizardManager()}.
 */
public abstract class AWizard implements IWizard {

    private static IWizard wizardManager;

    protected AWizard() {
        wizardManager = this;
    }

    /**
     * @return the running wizard
     */
    public static IWizard getWizardManager() {
        return wizardManager;
    }
}
