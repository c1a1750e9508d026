/*
 * Describes the launcher panel, whose destinations depend on the model's mode. In BootstrapUpdater
 * mode Next goes to the progress panel and Back is disabled; otherwise Next goes to the chosen
 * component's panel and Back to the installation panel.
 */
package research.ch.cern.unicos.bootstrap.wizard.descriptors;

import research.ch.cern.unicos.bootstrap.Bootstrap;
import research.ch.cern.unicos.bootstrap.wizard.BootstrapWizardGUI;
import research.ch.cern.unicos.bootstrap.wizard.BootstrapWizardModel;
import research.ch.cern.unicos.bootstrap.wizard.BootstrapWizardModel.BootstrapWizardMode;
import research.ch.cern.unicos.bootstrap.wizard.panels.LauncherPanel;
import research.ch.cern.unicos.wizard.components.WizardPanel;
import research.ch.cern.unicos.wizard.descriptors.WizardPanelDescriptor;

/**
 * Leads to the launcher panel of the chosen component, or in updater mode to the update.
 */
public class LauncherPanelDescriptor extends WizardPanelDescriptor {

    public LauncherPanelDescriptor(WizardPanel panel) {
        super(panel);
    }

    private BootstrapWizardModel getModel() {
        return ((BootstrapWizardGUI) wizard).getModel();
    }

    @Override
    public String getNextPanelDescriptor() {
        if (getModel().getBootstrapMode() == BootstrapWizardMode.BootstrapUpdater) {
            return "PROGRESS_PANEL";
        }
        // This is the panel id of the chosen radio button; when no component is listed it is null,
        // which disables Next.
        return ((LauncherPanel) getPanelComponent()).getSelectedComponent();
    }

    @Override
    public String getBackPanelDescriptor() {
        // A null back id makes refreshButtons disable Back.
        return getModel().getBootstrapMode() == BootstrapWizardMode.BootstrapUpdater ? null : "INSTALLATION_PANEL";
    }

    @Override
    public void aboutToDisplayPanel() {
        LauncherPanel panel = (LauncherPanel) getPanelComponent();
        // Updater mode requires areBootstrapUpdatesAvailable to have returned true first, since
        // only then is getBootstrapUpdate non-null.
        if (getModel().getBootstrapMode() == BootstrapWizardMode.BootstrapUpdater) {
            panel.showUpdate(Bootstrap.version, getModel().getBootstrapUpdate().getVersion());
        }
        else {
            panel.showComponents(getModel().getComponentPanels());
        }
    }
}
