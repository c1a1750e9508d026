package research.ch.cern.unicos.wizard;

import javax.swing.JFrame;

/**
 * The wizard window.
 */
public interface IWizardGUI {

    /**
     * @return the frame, parent of every dialog of the wizard
     */
    JFrame getFrame();
}
