/*
 * Shows a fixed welcome text at the top of a border layout; the panel holds no state and takes no
 * input, and leaves navigation to its descriptor.
 */
package research.ch.cern.unicos.bootstrap.wizard.panels;

import java.awt.BorderLayout;

import javax.swing.JLabel;

import research.ch.cern.unicos.wizard.components.WizardPanel;

/**
 * The first panel in Installer mode: what the bootstrap does.
 */
public class IntroductionPanel extends WizardPanel {

    private static final long serialVersionUID = 1L;

    public IntroductionPanel() {
        setLayout(new BorderLayout());
        // The text sits in the NORTH region, so it keeps its natural height instead of stretching
        // over the panel.
        add(new JLabel("<html><h2>Welcome to the UAB Bootstrap</h2>"
                + "<p>No UAB component is installed yet.</p><br>"
                + "<p>The next page lists the components that the repository manager offers. "
                + "Choose the ones to install: they are installed with their dependencies, "
                + "their resources and their documentation. Then launch them from this bootstrap.</p>"
                + "</html>"), BorderLayout.NORTH);
    }
}
