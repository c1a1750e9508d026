package research.ch.cern.unicos.bootstrap.wizard.descriptors;

import research.ch.cern.unicos.wizard.components.WizardPanel;
import research.ch.cern.unicos.wizard.descriptors.WizardPanelDescriptor;

/**
 * The progress panel leads nowhere while the work goes on; the controller says where it leads
 * once the work is done.
 */
public class ProgressPanelDescriptor extends WizardPanelDescriptor {

    private String nextPanel;

    public ProgressPanelDescriptor(WizardPanel panel) {
        super(panel);
    }

    public void setNextPanelDescriptor(String id) {
        nextPanel = id;
    }

    @Override
    public String getNextPanelDescriptor() {
        return nextPanel;
    }
}
