/*
 * A wizard panel that stacks a status line above a read-only text pane and a progress bar below
 * it. The text pane is handed to the shared TextAreaRepositoryListener so that the listener can
 * write the log into it. Callers drive the bar through getProgressBar and the status line through
 * setStatus.
 */
package research.ch.cern.unicos.bootstrap.wizard.panels;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

import research.ch.cern.unicos.bootstrap.utilities.TextAreaRepositoryListener;
import research.ch.cern.unicos.wizard.components.WizardPanel;

/**
 * Shows the log and the progress of an installation.
 */
public class ProgressPanel extends WizardPanel {

    private static final long serialVersionUID = 1L;

    /**
     * Starts as a single space rather than empty, so the label keeps one text line of height in
     * the north slot before any status arrives.
     */
    private final JLabel status = new JLabel(" ");

    private final JProgressBar progressBar = new JProgressBar();

    public ProgressPanel() {
        setLayout(new BorderLayout(5, 5));
        JTextPane textPane = new JTextPane();
        textPane.setEditable(false);
        TextAreaRepositoryListener.getInstance().setTextPane(textPane);
        // Makes the bar draw its percentage text on top of the fill.
        progressBar.setStringPainted(true);
        add(status, BorderLayout.NORTH);
        add(new JScrollPane(textPane), BorderLayout.CENTER);
        add(progressBar, BorderLayout.SOUTH);
    }

    public JProgressBar getProgressBar() {
        return progressBar;
    }

    public void setStatus(String text) {
        status.setText(text);
    }
}
