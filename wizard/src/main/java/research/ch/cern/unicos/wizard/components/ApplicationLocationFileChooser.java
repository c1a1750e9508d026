package research.ch.cern.unicos.wizard.components;

import java.awt.FontMetrics;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.prefs.Preferences;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.event.DocumentListener;

import research.ch.cern.unicos.wizard.utilities.IRendererVisitor;

/**
 * The Application location file chooser. The derived classes must implement swing input or selection component for actual
 * rendering to be done. The derived classes will be passed to the swing renderers in order to perform the actual rendering of
 * the data.<br>
 * This file chooser relies on a combo box to display the directories that have already been selected.
 *
 */
public class ApplicationLocationFileChooser extends FileChooser implements ItemListener {

  /**
   * Flag to detect events origins. It is used for the ItemListener.
   */
  protected boolean active;

  /**
   * Maximum number of paths shown on the combo box.
   */
  protected int rememberNumPaths = 20;

  /**
   * Constructor for ApplicationLocationFileChooser. By default, have the feature of rememberLastPath parameter on.
   */
  public ApplicationLocationFileChooser() {
    active = true;
    initComponent();
    // The node follows the runtime class's package, so subclasses in other packages store their
    // paths separately.
    pref = Preferences.userNodeForPackage(this.getClass());
  }

  /**
   * Constructor for ApplicationLocationFileChooser. By default, have the feature of rememberLastPath parameter on. This
   * constructor allows the developer to set a particular preferences path that will be used to store the application
   * information.
   *
   * @param pathName
   *          preferences node path
   */
  public ApplicationLocationFileChooser(final String pathName) {
    active = true;
    initComponent();
    pref = Preferences.userRoot().node(pathName);
  }

  /**
   * Gets the maximum number of path that will be remembered.
   *
   * @return int number of project locations as an int
   */
  public int getRememberNumPaths() {
    return rememberNumPaths;
  }

  /**
   * Sets the maximum number of path that will be remembered.
   *
   * @param num
   *          int number of project locations to store
   */
  public void setRememberNumPaths(final int num) {
    rememberNumPaths = num;
  }

  /**
   * Initialize the component with the default values.
   */
  @Override
  protected void initComponent() {
    super.initComponent();
    rememberLastPath = true;
    selectAbsolutePath = true;
    // The super setters are called directly because this class's overrides ignore their arguments.
    super.setSelectFolders(true);
    super.setShowBrowseButton(true);
  }

  /**
   * Passes the file chooser to the swing visitor to be rendered on zone. Later on the swing Visitor will render it.
   *
   * @param visitor
   *          The visitor to render the component
   */
  @Override
  public void accept(final IRendererVisitor visitor) {
    visitor.render(this);
  }

  /**
   * Get the boolean value representing if rememberLastPath option is set.
   *
   * @return True indicates that last selected path is being saved
   */
  @Override
  public boolean getRememberLastPath() {
    return rememberLastPath;
  }

  /**
   * Set the component to display the designated paths.
   *
   * @param obj
   *          Object to be assigned. It is a string with path(s) separated by comma.
   */
  @Override
  public void setValue(final Object obj) {
    // Precondition: swingComponent is a JComboBox with a DefaultComboBoxModel and obj is non-null.
    // A single path moves to the front, replacing any existing copy. Several paths are appended in
    // order, skipping duplicates, until the cap is reached. Example: [a,b,c] with "b" gives
    // [b,a,c]; [a] with "x,y" gives [a,x,y] and selects x.
    JComboBox<String> cmb = (JComboBox<String>) swingComponent;
    DefaultComboBoxModel<String> model = (DefaultComboBoxModel<String>) cmb.getModel();
    String[] paths = obj.toString().split(",");
    if (paths.length == 1) {
      // Clearing the flag keeps itemStateChanged from reordering the list while the model is
      // changed here.
      active = false;
      for (int i = 0; i < model.getSize(); i++) {
        if (model.getElementAt(i).toString().equals(paths[0])) {
          model.removeElementAt(i);
          break;
        }
      }
      model.insertElementAt(paths[0], 0);
      active = true;
    } else {
      active = false;
      for (int i = 0; i < paths.length && model.getSize() < rememberNumPaths; i++) {
        if (model.getIndexOf(paths[i]) < 0) {
          model.addElement(paths[i]);
        }
      }
      active = true;
    }
    // Drops the oldest entries (the tail) until at most rememberNumPaths remain.
    while (model.getSize() > rememberNumPaths) {
      model.removeElementAt(model.getSize() - 1);
    }
    // A value made only of commas splits into no elements. Then nothing is selected or saved.
    if (paths.length > 0) {
      model.setSelectedItem(paths[0]);
      cmb.setToolTipText(paths[0]);
      savePaths();
    }

    validateData();
  }

  /**
   * Save the value of the path(s) from the combo box into the preferences node.
   */
  protected void savePaths() {
    JComboBox<String> cmb = (JComboBox<String>) swingComponent;
    // An empty combo saves nothing, so the stored preference keeps its previous value.
    if (cmb.getModel().getSize() > 0) {
      // Stored as one comma-joined string, most recent first, e.g. [a,b] gives "a,b". A path
      // containing a comma comes back as separate entries.
      String value = cmb.getItemAt(0);
      nodeValue = value;
      for (int i = 1; i < cmb.getItemCount(); i++) {
        value = value + "," + cmb.getItemAt(i);
      }
      setPreferenceValue(value);
    }
  }

  /**
   * Assign an action listener to the swingComponent.
   *
   * @param listener
   *          Action listener that will be added and listen for events
   */
  @Override
  public void addActionListener(final ActionListener listener) {
    if (swingComponent != null) {
      ((JComboBox<String>) swingComponent).addActionListener(listener);
    }
  }

  /**
   * Assign a document listener to the swingComponent. Empty implementation because the documentListener is not allowed for this
   * type of component.
   *
   * @param listener
   *          Document listener that will be added and listen for the changes of the combo box selected value.
   */
  @Override
  public void addDocumentListener(final DocumentListener listener) {
  }

  /**
   * Set the JComponent assigned to this object.
   *
   * @param component
   *          The component that will be set
   */
  @Override
  public void setSwingComponent(final JComponent component) {
    swingComponent = component;
    String paths = getPreferenceValue();
    // Saved paths are loaded from preferences as soon as the combo is attached, before the
    // renderer is installed.
    loadData(paths);
    JComboBox<String> comboBox = (JComboBox<String>) component;
    comboBox.setRenderer(new PathComboBoxRenderer(comboBox));
  }

  /**
   * Set the value on the combo box.
   *
   * @param evt
   *          The event to be completed
   */
  public void itemStateChanged(final ItemEvent evt) {
    // Only SELECTED events are handled, since each change also fires DESELECTED. The flag stops
    // re-entry, because insertItemAt and setSelectedIndex fire further ItemEvents.
    if (evt.getStateChange() == ItemEvent.SELECTED) {
      if (active) {
        active = false;
        JComboBox<String> comboBox = (JComboBox<String>) swingComponent;
        String value = comboBox.getSelectedItem().toString();
        DefaultComboBoxModel<String> model = (DefaultComboBoxModel<String>) comboBox.getModel();
        for (int i = 0; i < model.getSize(); i++) {
          if (model.getElementAt(i).toString().equals(value)) {
            model.removeElementAt(i);
            break;
          }
        }
        comboBox.insertItemAt(value, 0);
        comboBox.setSelectedIndex(0);
        comboBox.setToolTipText(value);
        savePaths();
        validateData();
        active = true;
      }
    }
  }

  /**
   * Assign an ItemListener to the swingComponent. In this implementation, the value of the JComboBox is modified.
   *
   * @param listener
   *          Item listener that will be added and listen for item change events from the combo box
   */
  @Override
  public void addItemListener(final ItemListener listener) {
    if (swingComponent != null) {
      JComboBox<String> comboBox = (JComboBox<String>) swingComponent;
      comboBox.addItemListener(listener);
      // Re-inserting and selecting the first path makes the combo show the most recent one. The
      // flag keeps this listener from reacting to the resulting events.
      if (comboBox.getModel().getSize() > 0) {
        active = false;
        String value = comboBox.getItemAt(0);
        DefaultComboBoxModel<String> model = (DefaultComboBoxModel<String>) comboBox.getModel();
        model.removeElementAt(0);
        model.insertElementAt(value, 0);
        comboBox.setSelectedIndex(0);
        active = true;
      }
    }
  }

  /**
   * Remove an ItemListener from swingComponent.
   *
   * @param listener
   *          Item listener that will be removed
   */
  @Override
  public void removeItemListener(final ItemListener listener) {
    if (swingComponent != null) {
      ((JComboBox<String>) swingComponent).removeItemListener(listener);
    }
  }

  /**
   * Set the boolean value for Boolean parameter rememberLastPath. Empty implementation because this feature is mandatory.
   *
   * @param set
   *          The boolean to set
   */
  @Override
  public void setRememberLastPath(final boolean set) {
  }

  /**
   * Set the boolean value to indicate whether absolute paths are selected. Empty implementation because absolute paths are
   * always selected on this file chooser.
   *
   * @param set
   *          true if absolute paths are selected
   */
  @Override
  public void setSelectAbsolutePath(final boolean set) { // forces to developers to use default configuration from the
                                                         // constructor.
  }

  /**
   * Set the boolean value to indicate user will be able to select directories. Empty implementation because this feature is
   * mandatory.
   *
   * @param set
   *          true if there are selectable directories.
   */
  @Override
  public void setSelectFolders(final boolean set) {
  }

  /**
   * Set the boolean value to indicate user will be able to see the Browse button. Empty implementation because the browse
   * button is always shown on this file chooser.
   *
   * @param set
   *          true indicates the browse button will be shown.
   */
  @Override
  public void setShowBrowseButton(final boolean set) {
  }

  /**
   * Inner class to create a renderer for the combo box. When a path is wider than the combo box, it keeps the first 9
   * characters and the end of the path, joined by " ... ".
   *
   */
  class PathComboBoxRenderer extends DefaultListCellRenderer {

    private static final long serialVersionUID = 930912837487075552L;
    private JComboBox<String> comboBox = null;

    /**
     * Constructor for PathComboBoxRenderer.
     *
     * @param jComboBox
     *          The combo box to be used.
     */
    public PathComboBoxRenderer(final JComboBox<String> jComboBox) {
      comboBox = jComboBox;
    }

    @Override
    public java.awt.Component getListCellRendererComponent(final @SuppressWarnings("rawtypes") JList list, final Object value,
        final int index, final boolean isSelected, final boolean cellHasFocus) {

      int comboWidth = comboBox.getSize().width;
      String label = value.toString();
      FontMetrics metrics = comboBox.getFontMetrics(comboBox.getFont());
      int width = metrics.stringWidth(label);
      if (comboWidth > 0 && width > comboWidth) {
        // The label is shortened only when it is wider than the combo, and it must then be at
        // least 9 characters long.
        String shortened = label.substring(0, 9) + " ... ";
        int i = 1;
        // Index -1 is the closed combo's own display cell, so a wider margin is reserved there
        // than for popup rows.
        int diff = index == -1 ? comboWidth - metrics.stringWidth("           ") : comboWidth - metrics.stringWidth("   ");
        // The tail grows one character at a time until the text reaches diff. The loop leaves i
        // one past the last tried length, so the line below keeps i-1 tail characters. Example: if
        // a 4-character tail first reaches diff, the label is the first 9 characters, " ... ",
        // then the last 4.
        do {
          shortened = label.substring(0, 9) + " ... " + label.substring(label.length() - i);
          i++;
        } while (metrics.stringWidth(shortened) < diff);
        label = label.substring(0, 9) + " ... " + label.substring(label.length() - i + 1);
      }
      JComponent comp = (JComponent) super.getListCellRendererComponent(list, label, index, isSelected, cellHasFocus);
      // Popup rows get the full path as their tooltip; the closed display cell does not.
      if (-1 < index && null != value) {
        list.setToolTipText(value.toString());
      }
      return comp;
    }
  }
}
