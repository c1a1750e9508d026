/*
 * Describes the installation panel: Next always leads to the progress panel, Back leads to the
 * launcher or introduction panel depending on the mode, and each display refills the check boxes
 * from the model.
 */
package research.ch.cern.unicos.bootstrap.wizard.descriptors;

import research.ch.cern.unicos.bootstrap.wizard.BootstrapWizardGUI;
import research.ch.cern.unicos.bootstrap.wizard.BootstrapWizardModel;
import research.ch.cern.unicos.bootstrap.wizard.BootstrapWizardModel.BootstrapWizardMode;
import research.ch.cern.unicos.bootstrap.wizard.panels.InstallationPanel;
import research.ch.cern.unicos.wizard.components.WizardPanel;
import research.ch.cern.unicos.wizard.descriptors.WizardPanelDescriptor;

public class InstallationPanelDescriptor extends WizardPanelDescriptor {

    public InstallationPanelDescriptor(WizardPanel panel) {
        super(panel);
    }

    @Override
    public String getNextPanelDescriptor() {
        return "PROGRESS_PANEL";
    }

    @Override
    public String getBackPanelDescriptor() {
        BootstrapWizardModel model = ((BootstrapWizardGUI) wizard).getModel();
        return model.getBootstrapMode() == BootstrapWizardMode.Launcher ? "LAUNCHER_PANEL" : "INTRODUCTION_PANEL";
    }

    /**
     * The first display asks the repository manager; later displays reuse the cached list until
     * the model is reset, and a failed query lists only the components the registry holds.
     */
    @Override
    public void aboutToDisplayPanel() {
        ((InstallationPanel) getPanelComponent()).setComponents(((BootstrapWizardGUI) wizard).getModel().getUabComponents());
    }
}
