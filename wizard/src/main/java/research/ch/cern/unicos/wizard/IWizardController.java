package research.ch.cern.unicos.wizard;

import java.awt.event.ActionListener;

/**
 * Receives the actions of the wizard's buttons (Back, Next, Finish, Cancel).
 */
public interface IWizardController extends ActionListener {
}
