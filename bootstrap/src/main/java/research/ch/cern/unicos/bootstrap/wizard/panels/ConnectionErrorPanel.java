package research.ch.cern.unicos.bootstrap.wizard.panels;

import java.awt.BorderLayout;

import javax.swing.JLabel;

import research.ch.cern.unicos.wizard.components.WizardPanel;

/**
 * Shown when the repository manager can't be reached.
 */
public class ConnectionErrorPanel extends WizardPanel {

    private static final long serialVersionUID = 1L;

    private final JLabel message = new JLabel();

    public ConnectionErrorPanel() {
        setLayout(new BorderLayout());
        add(message, BorderLayout.NORTH);
    }

    /**
     * @param address the address that was tried
     * @param reason what went wrong
     */
    public void setError(String address, String reason) {
        message.setText("<html><h2>Connection error</h2><p>The repository manager can't be reached at:</p><p><b>"
                + address + "</b></p><br><p>" + reason + "</p><br>"
                + "<p>Check the network and the settings file repositories.xml of the UAB home folder.</p></html>");
    }

    public String getMessage() {
        return message.getText();
    }
}
