package research.ch.cern.unicos.wizard;

import research.ch.cern.unicos.wizard.descriptors.WizardPanelDescriptor;

/**
 * The wizard state.
 */
public interface IWizardModel {

    /**
     * @return the descriptor of the panel on display
     */
    WizardPanelDescriptor getCurrentPanelDescriptor();
}
