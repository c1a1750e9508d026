/*
 * Describes the introduction panel: Next leads to the installation panel, while Back and the
 * display hook keep the base class behaviour.
 */
package research.ch.cern.unicos.bootstrap.wizard.descriptors;

import research.ch.cern.unicos.wizard.components.WizardPanel;
import research.ch.cern.unicos.wizard.descriptors.WizardPanelDescriptor;

public class IntroductionPanelDescriptor extends WizardPanelDescriptor {

    public IntroductionPanelDescriptor(WizardPanel panel) {
        super(panel);
    }

    @Override
    public String getNextPanelDescriptor() {
        return "INSTALLATION_PANEL";
    }
}
