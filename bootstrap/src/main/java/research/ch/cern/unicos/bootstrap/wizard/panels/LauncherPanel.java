package research.ch.cern.unicos.bootstrap.wizard.panels;

import java.awt.BorderLayout;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;

import research.ch.cern.unicos.wizard.components.WizardPanel;

/**
 * In Launcher mode it lists the installed components, one to choose; in updater mode it names
 * the installed and the new bootstrap version.
 */
public class LauncherPanel extends WizardPanel {

    private static final long serialVersionUID = 1L;

    private final JLabel title = new JLabel();

    private final Box list = Box.createVerticalBox();

    private final JScrollPane scrollPane = new JScrollPane(list);

    private final Map<JRadioButton, String> buttons = new LinkedHashMap<JRadioButton, String>();

    public LauncherPanel() {
        setLayout(new BorderLayout(5, 5));
        add(title, BorderLayout.NORTH);
        add(scrollPane, BorderLayout.CENTER);
    }

    /**
     * Lists the installed components.
     * @param components panel id -> text shown
     */
    public void showComponents(Map<String, String> components) {
        title.setText("<html><h2>Launch a UAB component</h2><p>Choose the component to launch, then Next. "
                + "Back installs other components.</p></html>");
        list.removeAll();
        buttons.clear();
        ButtonGroup group = new ButtonGroup();
        for (Map.Entry<String, String> entry : components.entrySet()) {
            JRadioButton button = new JRadioButton(entry.getValue(), buttons.isEmpty());
            group.add(button);
            buttons.put(button, entry.getKey());
            list.add(button);
        }
        scrollPane.setVisible(true);
        list.revalidate();
        list.repaint();
    }

    /**
     * Names the installed and the new bootstrap version.
     */
    public void showUpdate(String installedVersion, String newVersion) {
        title.setText("<html><h2>UAB Bootstrap update</h2><p>Installed version: <b>" + installedVersion
                + "</b></p><p>New version: <b>" + newVersion + "</b></p><br>"
                + "<p>Next installs the new version. Cancel keeps the installed one.</p></html>");
        scrollPane.setVisible(false);
    }

    /**
     * @return the panel id of the component chosen, or null
     */
    public String getSelectedComponent() {
        for (Map.Entry<JRadioButton, String> entry : buttons.entrySet()) {
            if (entry.getKey().isSelected()) {
                return entry.getValue();
            }
        }
        return null;
    }
}
