/*
 * Turns each wizard component into Swing widgets and adds them to one panel with
 * GridBagConstraints taken from the component's grid fields. Each widget is handed back to its
 * component, which is also registered as the widget's listener. Selects and file choosers go
 * through addLabels and addWidget; buttons and plain labels take a single weighted cell. After
 * each add, applyState pushes the flags set before rendering. The radio-button groups live only as
 * long as this visitor, so one visitor serves one render pass.
 */
package research.ch.cern.unicos.wizard.utilities;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import research.ch.cern.unicos.wizard.components.AButton;
import research.ch.cern.unicos.wizard.components.ApplicationLocationFileChooser;
import research.ch.cern.unicos.wizard.components.Component;
import research.ch.cern.unicos.wizard.components.FileChooser;
import research.ch.cern.unicos.wizard.components.Label;
import research.ch.cern.unicos.wizard.components.RadioButton;
import research.ch.cern.unicos.wizard.components.Select;

/**
 * Builds the Swing widgets of the wizard components on a panel with a GridBagLayout. A component
 * with a text label takes three columns from its gridX: the text label (labelGridWidth columns),
 * its widget (gridWidth columns) and its validation label.
 */
public class SwingRendererVisitor implements IRendererVisitor {

    /**
     * Every add passes GridBagConstraints, so this panel is expected to use a GridBagLayout.
     */
    private final JPanel panel;

    /** One group per command key: the radio buttons of a key exclude each other. */
    private final Map<String, ButtonGroup> buttonGroups = new HashMap<String, ButtonGroup>();

    public SwingRendererVisitor(JPanel panel) {
        this.panel = panel;
    }

    @Override
    public void render(AButton button) {
        JButton jButton = new JButton(button.getLabel(), button.getIcon());
        jButton.setBorderPainted(button.getBorderPainted());
        renderButton(button, jButton);
    }

    @Override
    public void render(RadioButton button) {
        // Before rendering, isSelected returns the stored flag, which becomes the initial state.
        JRadioButton jButton = new JRadioButton(button.getLabel(), button.getIcon(), button.isSelected());
        jButton.setActionCommand(button.getActionCommand());
        // A null command key becomes "null", so all keyless radio buttons share one group; a
        // ButtonGroup clears a preselected button added after another selected one.
        buttonGroups.computeIfAbsent(String.valueOf(button.getCommandKey()), key -> new ButtonGroup()).add(jButton);
        renderButton(button, jButton);
    }

    @Override
    public void render(Label label) {
        // A label takes one weighted cell at gridX and gets no validation label.
        JLabel jLabel = new JLabel(label.getLabel(), label.getIcon(), label.getLabelHorizontalAlignment());
        setSize(jLabel, label.getLabelWidth(), label.getLabelHeight());
        setTooltip(jLabel, label.getComponentDescription());
        label.setSwingComponent(jLabel);
        panel.add(jLabel, weighted(label, label.getGridX(), label.getLabelGridWidth(), label.getLabelGridHeight(),
                label.getLabelInsets()));
        applyState(label);
    }

    @Override
    public void render(FileChooser fileChooser) {
        JTextField field = new JTextField();
        // The user cannot type a path; the text changes only through the chooser's own handling.
        field.setEditable(false);
        renderChooser(fileChooser, field, true);
        // Registered after renderChooser has handed the field to the chooser.
        fileChooser.addDocumentListener(fileChooser);
        applyState(fileChooser);
    }

    @Override
    public void render(ApplicationLocationFileChooser fileChooser) {
        // The combo starts with an empty model, and only a Browse button follows it.
        renderChooser(fileChooser, new JComboBox<String>(new DefaultComboBoxModel<String>()), false);
        fileChooser.addItemListener(fileChooser);
        applyState(fileChooser);
    }

    @Override
    public void render(Select select) {
        addLabels(select);
        JComboBox<String> comboBox = new JComboBox<String>();
        // A placeholder at index 0 shifts every option by one, e.g. options A and B sit at indices
        // 1 and 2.
        comboBox.addItem("-");
        if (select.getOptionList() != null) {
            for (String option : select.getOptionList()) {
                comboBox.addItem(option);
            }
        }
        // Otherwise the combo keeps Swing's default action command.
        if (select.getActionCommand() != null) {
            comboBox.setActionCommand(select.getActionCommand());
        }
        setSize(comboBox, select.getWidth(), select.getHeight());
        select.setSwingComponent(comboBox);
        select.addActionListener(select);
        // NONE keeps the combo at its set size instead of stretching across its cells.
        addWidget(select, comboBox, GridBagConstraints.NONE);
        applyState(select);
    }

    private void renderButton(AButton button, AbstractButton jButton) {
        setSize(jButton, button.getWidth(), button.getHeight());
        setTooltip(jButton, button.getComponentDescription());
        // The component listens to its own widget.
        jButton.addActionListener(button);
        button.setSwingComponent(jButton);
        panel.add(jButton, weighted(button, button.getGridX(), button.getGridWidth(), button.getGridHeight(),
                button.getSwingComponentInsets()));
        applyState(button);
    }

    /**
     * The chooser's widget followed by its Browse button and, for a plain FileChooser, its Clear
     * and Open buttons (each shown as the chooser's flags say).
     */
    private void renderChooser(FileChooser fileChooser, JComponent widget, boolean clearAndOpen) {
        addLabels(fileChooser);
        setSize(widget, fileChooser.getWidth(), fileChooser.getHeight());
        fileChooser.setSwingComponent(widget);
        JPanel row = new JPanel(new GridBagLayout());
        row.setOpaque(false);
        GridBagConstraints constraints = new GridBagConstraints();
        // Only the widget has weight in the row, so any extra width goes to it and the buttons
        // keep their preferred size.
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        row.add(widget, constraints);
        // All three buttons report to the chooser, which tells them apart by action command; Open
        // sends "OpenFolder".
        JButton browse = addButton(row, fileChooser, "Browse", "Browse");
        browse.setMnemonic(fileChooser.getBrowseMnemonic());
        browse.setToolTipText(fileChooser.getBrowseTooltipText());
        fileChooser.setBrowseButton(browse);
        if (clearAndOpen) {
            fileChooser.setClearButton(addButton(row, fileChooser, "Clear", "Clear"));
            fileChooser.setOpenButton(addButton(row, fileChooser, "Open", "OpenFolder"));
        }
        // HORIZONTAL lets the row span the full width of the widget columns.
        addWidget(fileChooser, row, GridBagConstraints.HORIZONTAL);
    }

    private static JButton addButton(JPanel row, FileChooser fileChooser, String text, String actionCommand) {
        JButton button = new JButton(text);
        button.setActionCommand(actionCommand);
        button.addActionListener(fileChooser);
        GridBagConstraints constraints = new GridBagConstraints();
        // A 4-pixel gap to the left of each button.
        constraints.insets = new Insets(0, 4, 0, 0);
        row.add(button, constraints);
        return button;
    }

    /** The text label before the widget and the validation label after it. */
    private void addLabels(Component component) {
        JLabel textLabel = new JLabel(component.getLabel(), component.getLabelHorizontalAlignment());
        setSize(textLabel, component.getLabelWidth(), component.getLabelHeight());
        component.setTextLabel(textLabel);
        // Example: gridX 0, labelGridWidth 1 and gridWidth 2 put the text label in column 0, the
        // widget in columns 1 to 2 and the validation label in column 3.
        panel.add(textLabel, constraints(component, component.getGridX(), component.getLabelGridWidth(),
                component.getLabelGridHeight(), component.getLabelInsets()));
        JLabel validationLabel = new JLabel();
        // The validation mark has a fixed 16 by 16 size, whatever the component sizes.
        setSize(validationLabel, 16, 16);
        component.setValidationLabel(validationLabel);
        panel.add(validationLabel, constraints(component,
                component.getGridX() + component.getLabelGridWidth() + component.getGridWidth(), 1,
                component.getGridHeight(), component.getValidationLabelInsets()));
    }

    private void addWidget(Component component, JComponent widget, int fill) {
        // The widget starts right after the text label's columns.
        GridBagConstraints constraints = weighted(component, component.getGridX() + component.getLabelGridWidth(),
                component.getGridWidth(), component.getGridHeight(), component.getSwingComponentInsets());
        constraints.fill = fill;
        panel.add(widget, constraints);
    }

    /** Constraints of a widget, which takes the component's weights. */
    private static GridBagConstraints weighted(Component component, int gridX, int gridWidth, int gridHeight,
            Insets insets) {
        GridBagConstraints constraints = constraints(component, gridX, gridWidth, gridHeight, insets);
        // Labels placed by addLabels have no weight, so extra panel space goes to the widget
        // columns.
        constraints.weightx = component.getWeightx();
        constraints.weighty = component.getWeighty();
        return constraints;
    }

    private static GridBagConstraints constraints(Component component, int gridX, int gridWidth, int gridHeight,
            Insets insets) {
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = gridX;
        constraints.gridy = component.getGridY();
        constraints.gridwidth = gridWidth;
        constraints.gridheight = gridHeight;
        constraints.insets = insets;
        // WEST left-aligns anything that does not fill its cell.
        constraints.anchor = GridBagConstraints.WEST;
        return constraints;
    }

    private static void setSize(JComponent widget, int width, int height) {
        widget.setPreferredSize(new Dimension(width, height));
        // The minimum size is set too, so GridBagLayout does not shrink the widget below it when
        // space is short; the maximum is left alone.
        widget.setMinimumSize(new Dimension(width, height));
    }

    private static void setTooltip(JComponent widget, String text) {
        // Null or empty text leaves the widget without a tooltip.
        if (text != null && !text.isEmpty()) {
            widget.setToolTipText(text);
        }
    }

    /**
     * Gives the widgets the state set on the component before it was rendered (and shows a file
     * chooser's buttons as its flags say).
     */
    private static void applyState(Component component) {
        component.setVisible(component.getVisible());
        // Swing widgets start enabled, so only a disabled state needs pushing.
        if (!component.getEnabled()) {
            component.setEnabled(false);
        }
    }
}
