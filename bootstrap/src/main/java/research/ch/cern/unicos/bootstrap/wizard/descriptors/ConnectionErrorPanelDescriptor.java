/*
 * Describes the connection error panel: Back leads to the launcher panel in Launcher mode and to
 * the introduction panel in the Installer and BootstrapUpdater modes, reading the mode from the
 * model through the wizard GUI.
 */
package research.ch.cern.unicos.bootstrap.wizard.descriptors;

import research.ch.cern.unicos.bootstrap.wizard.BootstrapWizardGUI;
import research.ch.cern.unicos.bootstrap.wizard.BootstrapWizardModel.BootstrapWizardMode;
import research.ch.cern.unicos.wizard.components.WizardPanel;
import research.ch.cern.unicos.wizard.descriptors.WizardPanelDescriptor;

public class ConnectionErrorPanelDescriptor extends WizardPanelDescriptor {

    public ConnectionErrorPanelDescriptor(WizardPanel panel) {
        super(panel);
    }

    @Override
    public String getBackPanelDescriptor() {
        return ((BootstrapWizardGUI) wizard).getModel().getBootstrapMode() == BootstrapWizardMode.Launcher
                ? "LAUNCHER_PANEL" : "INTRODUCTION_PANEL";
    }
}
