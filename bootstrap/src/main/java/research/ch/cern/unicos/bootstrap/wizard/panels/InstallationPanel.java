/*
 * Shows one check box for each component version the model supplies, in list order, and maps each
 * box back to its artifact so the chosen ones can be read out. Installed versions appear checked,
 * labelled as installed and disabled.
 */
package research.ch.cern.unicos.bootstrap.wizard.panels;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

import research.ch.cern.unicos.bootstrap.utilities.ArtifactExt;
import research.ch.cern.unicos.wizard.components.WizardPanel;

/**
 * Lists the component versions the repository manager offers; the user picks those to install.
 * Installed ones are shown checked and can't be picked again.
 */
public class InstallationPanel extends WizardPanel {

    private static final long serialVersionUID = 1L;

    private final Box list = Box.createVerticalBox();

    private final Map<JCheckBox, ArtifactExt> boxes = new LinkedHashMap<JCheckBox, ArtifactExt>();

    public InstallationPanel() {
        setLayout(new BorderLayout(5, 5));
        add(new JLabel("<html><h2>Install UAB components</h2><p>Choose the component versions to install:</p></html>"),
                BorderLayout.NORTH);
        add(new JScrollPane(list), BorderLayout.CENTER);
    }

    public void setComponents(List<ArtifactExt> components) {
        // Both the boxes and the map are cleared, so showing the panel again replaces the list
        // instead of adding to it.
        list.removeAll();
        boxes.clear();
        for (ArtifactExt artifact : components) {
            String text = artifact.getGroupId() + " : " + artifact.getArtifactId() + "  v" + artifact.getVersion();
            // For example, group g, artifact a and version 1.2, when installed, give the label "g
            // : a  v1.2  (installed)" on a checked box.
            JCheckBox box = new JCheckBox(artifact.isInstalled() ? text + "  (installed)" : text, artifact.isInstalled());
            box.setEnabled(!artifact.isInstalled());
            boxes.put(box, artifact);
            list.add(box);
        }
        // Revalidate and repaint make the changed list lay out and redraw while the panel is
        // showing.
        list.revalidate();
        list.repaint();
    }

    /**
     * @return the components chosen and not installed yet
     */
    public List<ArtifactExt> getSelectedComponents() {
        List<ArtifactExt> selected = new ArrayList<ArtifactExt>();
        for (Map.Entry<JCheckBox, ArtifactExt> entry : boxes.entrySet()) {
            // Installed boxes are checked, so they are filtered out here to return only new picks.
            if (entry.getKey().isSelected() && !entry.getValue().isInstalled()) {
                selected.add(entry.getValue());
            }
        }
        return selected;
    }

    public List<JCheckBox> getCheckBoxes() {
        // A new list is returned, so callers who change it don't change the map.
        return new ArrayList<JCheckBox>(boxes.keySet());
    }
}
