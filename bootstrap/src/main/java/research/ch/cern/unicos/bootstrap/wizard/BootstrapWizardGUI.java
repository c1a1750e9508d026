/*
 * Builds the wizard window: a card panel holding each registered wizard panel, above a
 * right-aligned row of Back, Next, Finish and Cancel buttons that report to the controller with
 * their labels as action commands. Registering a panel puts its component in the card panel and
 * its descriptor in the model under the same id. setCurrentPanel then stores that id in the model,
 * runs the descriptor's hook, shows the card and sets the buttons from the descriptor's next and
 * back ids. A panel must be registered before it is made current, because an unknown id yields a
 * null descriptor.
 */
package research.ch.cern.unicos.bootstrap.wizard;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import research.ch.cern.unicos.wizard.IWizardController;
import research.ch.cern.unicos.wizard.IWizardGUI;
import research.ch.cern.unicos.wizard.IWizardModel;
import research.ch.cern.unicos.wizard.descriptors.WizardPanelDescriptor;

/**
 * The bootstrap wizard window: the registered panels, one at a time, above the Back, Next, Finish
 * and Cancel buttons, whose actions go to the controller.
 */
public class BootstrapWizardGUI implements IWizardGUI {

    /**
     * The controller tells the buttons apart by these strings, since each button's action command
     * is set to its label.
     */
    public static final String BACK = "Back";

    public static final String NEXT = "Next";

    public static final String FINISH = "Finish";

    public static final String CANCEL = "Cancel";

    private final BootstrapWizardModel model;

    private final JFrame frame = new JFrame();

    private final CardLayout cardLayout = new CardLayout();

    private final JPanel cardPanel = new JPanel(cardLayout);

    private final JButton backButton = new JButton(BACK);

    private final JButton nextButton = new JButton(NEXT);

    private final JButton finishButton = new JButton(FINISH);

    private final JButton cancelButton = new JButton(CANCEL);

    public BootstrapWizardGUI(IWizardModel model, final IWizardController controller) {
        // The model must be a BootstrapWizardModel, or this cast throws ClassCastException.
        this.model = (BootstrapWizardModel) model;

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        for (JButton button : new JButton[] {backButton, nextButton, finishButton, cancelButton}) {
            button.setActionCommand(button.getText());
            button.addActionListener(controller);
            buttons.add(button);
        }
        cardPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        cardPanel.setPreferredSize(new Dimension(640, 420));
        frame.getContentPane().add(cardPanel, BorderLayout.CENTER);
        frame.getContentPane().add(buttons, BorderLayout.SOUTH);
        // Closing the window does nothing by itself; the listener below clicks Cancel, so the
        // controller handles a close like the Cancel button.
        frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                cancelButton.doClick();
            }
        });
    }

    @Override
    public JFrame getFrame() {
        return frame;
    }

    public BootstrapWizardModel getModel() {
        return model;
    }

    public void setTitle(String title) {
        frame.setTitle(title);
    }

    public void registerWizardPanel(String id, WizardPanelDescriptor descriptor) {
        WizardPanelDescriptor old = model.getPanelDescriptor(id);
        // Re-registering an id takes the old panel out of the card panel before the new one is
        // added, and the model entry is replaced.
        if (old != null) {
            cardPanel.remove(old.getPanelComponent());
        }
        cardPanel.add(descriptor.getPanelComponent(), id);
        model.registerPanel(id, descriptor);
    }

    /**
     * Shows the panel registered under the id, calling its hook before it is shown.
     */
    public void setCurrentPanel(String id) {
        model.setCurrentPanelId(id);
        // The hook runs after the model's id changes, so it reads the new panel, and before the
        // card is shown, so the panel is already filled when it appears.
        model.getCurrentPanelDescriptor().aboutToDisplayPanel();
        cardLayout.show(cardPanel, id);
        refreshButtons();
    }

    /**
     * Enables the buttons as the current panel's next and back ids allow.
     */
    public void refreshButtons() {
        WizardPanelDescriptor descriptor = model.getCurrentPanelDescriptor();
        String next = descriptor.getNextPanelDescriptor();
        backButton.setEnabled(descriptor.getBackPanelDescriptor() != null);
        // A next id equal to FINISH enables Finish and disables Next; a null next id disables
        // both.
        nextButton.setEnabled(next != null && !WizardPanelDescriptor.FINISH.equals(next));
        finishButton.setEnabled(WizardPanelDescriptor.FINISH.equals(next));
    }

    public void showDialog() {
        // Packing sizes the frame to the card panel's 640 by 420 preferred size plus the button
        // row, and a null relative component centres it on the screen.
        frame.pack();
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
    }
}
