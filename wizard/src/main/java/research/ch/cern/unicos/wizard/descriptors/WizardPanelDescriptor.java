package research.ch.cern.unicos.wizard.descriptors;

import research.ch.cern.unicos.wizard.IWizardGUI;
import research.ch.cern.unicos.wizard.components.WizardPanel;

/**
 * Describes one panel of a wizard: the panel itself, the panels before and after it, and the
 * hook the wizard calls before its display.
 */
public class WizardPanelDescriptor {

    /** Identifier returned by {@link #getNextPanelDescriptor()} when the panel ends the wizard. */
    public static final String FINISH = "FINISH";

    /** The wizard window the panels belong to. */
    protected static IWizardGUI wizard;

    private final WizardPanel panel;

    public WizardPanelDescriptor(WizardPanel panel) {
        this.panel = panel;
    }

    public static void setWizard(IWizardGUI gui) {
        wizard = gui;
    }

    public WizardPanel getPanelComponent() {
        return panel;
    }

    /**
     * @return the id of the next panel, {@link #FINISH} if this panel ends the wizard, or null
     *         when there is no next panel
     */
    public String getNextPanelDescriptor() {
        return null;
    }

    /**
     * @return the id of the previous panel, or null
     */
    public String getBackPanelDescriptor() {
        return null;
    }

    /** Called before the panel is shown. */
    public void aboutToDisplayPanel() {}
}
