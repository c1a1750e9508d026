package research.ch.cern.unicos.wizard.components;

import cern.fesa.tools.Config;
import cern.fesa.tools.common.core.validation.AttributeLocation;
import cern.fesa.tools.common.core.validation.ElementLocation;
import cern.fesa.tools.common.core.validation.XMLValidator;

import java.awt.Color;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentListener;

import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;

import research.ch.cern.unicos.utilities.XMLConfigMapper;
import research.ch.cern.unicos.wizard.AWizard;
import research.ch.cern.unicos.wizard.IWizard;
import research.ch.cern.unicos.wizard.utilities.IRendererVisitor;

/**
 * Generic Component class. All Components extend this class
 * @see ADocumentComponent
 * @see IWizardComponent
 */
public abstract class Component implements ActionListener, ChangeListener {

    /**
     * The label
     */
    protected String label = "";

    /**
     * The internal path of this node in the Wizard document
     */
    protected String xPath;

    /**
     * The root of the location used for the schema validation
     */
    protected String locationRoot;

    /**
     * The element of the location used for the schema validation
     */
    protected String locationElement;

    /**
     * The XML document attribute name
     */
    protected String locationAttribute;

    /**
     * Width in pixels
     */
    protected int width = 175;

    /**
     * Height in pixels
     */
    protected int height = 20;

    /**
     * Grid X coordinate
     */
    protected int gridX = 0;

    /**
     * Grid Y coordinate
     */
    protected int gridY = 0;

    /**
     * Grid width
     */
    protected int gridWidth = 1;

    /**
     * Grid height
     */
    protected int gridHeight = 1;

    /**
     * Label grid width
     */
    protected int labelGridWidth = 1;

    /**
     * Label grid height
     */
    protected int labelGridHeight = 1;

    /**
     * X weight
     */
    protected double weightx = 0.0;

    /**
     * Y weight
     */
    protected double weighty = 0.0;

    /**
     * Determines if the component is enabled or not
     */
    private boolean enabled = true;

    /**
     * Determines if the component is visible or not
     */
    private boolean visible = true;

    /**
     * The Swing component
     */
    protected JComponent swingComponent = null;

    /**
     * The Validation label
     */
    protected JLabel validationLabel = null;

    /**
     * The text label
     */
    protected JLabel textLabel = null;

    /**
     * The description of the component to be rendered as a tooltip
     */
    public String componentDescription = null;

    /**
     * TAG property
     */
    protected Object tag = null;

    /**
     * Text Label Width
     */
    public int labelWidth = 130;

    /**
     * Text Label Height
     */
    public int labelHeight = 20;

    /**
     * The Wizard Component's horizontal alignment (right aligned by default)
     */
    private int labelHorizontalAlignment = SwingConstants.RIGHT;

    /**
     * Keeps the old value of any Wizard component
     */
    protected Object oldValue;

    /**
     * Path to the schema.
     */
    protected static Resource schema;

    /**
     * Reference to the XMLConfigMapper to update the XML file.
     */
    protected static volatile XMLConfigMapper configMapper;

    /**
     * The data of this component is valid.
     */
    protected Boolean dataValid = null;

    /**
     * Events are fired with this component as the source. PropertyChangeSupport only notifies
     * listeners registered for that property name, and it skips an event whose old and new values
     * are equal and non-null.
     */
    private PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    /**
     * Validation error icon
     */
    public static Icon ERROR_ICON;

    /**
     * Whether the validation result must be shown or not.
     * It can be disable when the form is loaded.
     * It can be enable just after the form is loaded or after an 'apply' not a 'reset' action.
     */
    protected static boolean showValidationResult;

    /**
     * Disables the validation of the data. The panels are loading the components and thus
     * all the validations that otherwise will take place might generate inconsistency within the
     * XML data.
     */
    protected static boolean renderingPanels;

    /**
     * Custom validation error message.
     */
    protected String validationMessage;

    /**
     * Reference to the WizardUI frame.
     */
    protected static JFrame wizardFrame;

    protected Insets labelInsets;

    protected Insets swingComponentInsets;

    protected Insets validationLabelInsets;

    static {
        try {
            // Loaded once per class. If the resource cannot be read, the stack trace is printed
            // and ERROR_ICON stays null, so an error state then shows no icon.
            ERROR_ICON =
                    new ImageIcon(new ClassPathResource("/research/ch/cern/unicos/wizard/icons/errorIcon.png").getURL());
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Constructor
     */
    public Component() {

        // retrieves the wizard frame to display message dialogs
        IWizard wizard = AWizard.getWizardManager();
        // The wizard manager and its GUI must already exist when any component is built. The frame
        // is a static field, so every new component overwrites it for all of them.
        wizardFrame = wizard.getWizardGUI().getFrame();

        // init the default insets
        this.labelInsets = new Insets(4, 10, 4, 5);
        // Each component gets its own Insets objects, so changing one component's insets does not
        // affect another's.
        this.swingComponentInsets = new Insets(4, 10, 4, 5);
        this.validationLabelInsets = new Insets(3, 5, 3, 2);
    }

    /**
     * Accept an IRendererVisitor.
     * @param visitor the visitor to accept
     * @throws Exception generic exception
     */
    public abstract void accept(IRendererVisitor visitor) throws Exception;

    /**
     * Sets the value which indicates if the validation result must be shown or not.
     * It applies for all wizard components.
     * @param value the value to set
     */
    public static void setShowValidationResult(boolean value) {
        // Static, so it switches the error display on or off for every component at once. When it
        // is false, setValidationResult always shows the neutral border and no icon.
        showValidationResult = value;
    }

    public static boolean getShowValidationResult() {
        return showValidationResult;
    }

    /**
     * Sets the value which indicates if this instance is loading the panels or not.
     * @param value The value to set
     */
    public static void setRenderingPanels(boolean value) {
        // Static and shared. While it is true, canBeValidated returns false and setNodeValue
        // refuses to write, so nothing reaches the XML document during panel loading.
        Component.renderingPanels = value;
    }

    /**
     * @return The value which indicates if this instance is loading the panels or not.
     */
    public static boolean getRenderingPanels() {
        return Component.renderingPanels;
    }

    /**
     * Sets the schema.
     * @param aSchema the schema to set
     */
    public static void setSchema(Resource aSchema) {
        Component.schema = aSchema;
    }

    /**
     * Sets the reference to the XMLConfigMapper.
     * @param config the XMLConfigMapper
     */
    public static synchronized void setConfigMapper(XMLConfigMapper config) {
        // The field is volatile and both accessors are synchronized. Instance code still reads
        // configMapper directly without locking.
        Component.configMapper = config;
    }

    /**
     * @return Returns the attached XMLConfigMapper Object.
     */
    public static synchronized XMLConfigMapper getConfigMapper() {
        return Component.configMapper;
    }

    /**
     * @return the label's text
     */
    public String getLabel() {
        return label;
    }

    /**
     * Sets the label's text
     * @param label The label to set
     */
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * @return the xpath
     */
    public String getXPath() {
        return xPath;
    }

    /**
     * Sets the xpath
     * @param path the xPath to set
     */
    public void setXPath(String path) {
        this.xPath = path;
    }

    /**
     * @return the locationRoot
     */
    public String getLocationRoot() {
        return locationRoot;
    }

    /**
     * @param root the locationRoot to set
     */
    public void setLocationRoot(String root) {
        this.locationRoot = root;
    }

    /**
     * @return the locationElement
     */
    public String getLocationElement() {
        return locationElement;
    }

    /**
     * @param element the locationElement to set
     */
    public void setLocationElement(String element) {
        this.locationElement = element;
    }

    /**
     * @return the locationAttribute
     */
    public String getLocationAttribute() {
        return locationAttribute;
    }

    /**
     * @param attribute the locationAttribute to set
     */
    public void setLocationAttribute(String attribute) {
        this.locationAttribute = attribute;
    }

    /**
     * @return the width
     */
    public int getWidth() {
        return width;
    }

    /**
     * @param width the width to set
     */
    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * @return the height
     */
    public int getHeight() {
        return height;
    }

    /**
     * @param height the height to set
     */
    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * @return the gridX
     */
    public int getGridX() {
        return gridX;
    }

    /**
     * @param gridX the gridX to set
     */
    public void setGridX(int gridX) {
        this.gridX = gridX;
    }

    /**
     * @return the gridWidth
     */
    public int getGridWidth() {
        return gridWidth;
    }

    /**
     * @param gridWidth the gridWidth to set
     */
    public void setGridWidth(int gridWidth) {
        this.gridWidth = gridWidth;
    }

    /**
     * @return the gridHeight
     */
    public int getGridHeight() {
        return gridHeight;
    }

    /**
     * @param gridHeight the gridHeight to set
     */
    public void setGridHeight(int gridHeight) {
        this.gridHeight = gridHeight;
    }

    /**
     * @return the labelGridWidth
     */
    public int getLabelGridWidth() {
        return labelGridWidth;
    }

    /**
     * @param labelGridWidth the labelGridWidth to set
     */
    public void setLabelGridWidth(int labelGridWidth) {
        this.labelGridWidth = labelGridWidth;
    }

    /**
     * @return the labelGridHeight
     */
    public int getLabelGridHeight() {
        return labelGridHeight;
    }

    /**
     * @param labelGridHeight the labelGridHeight to set
     */
    public void setLabelGridHeight(int labelGridHeight) {
        this.labelGridHeight = labelGridHeight;
    }

    /**
     * @return the gridY
     */
    public int getGridY() {
        return gridY;
    }

    /**
     * @param gridY the gridY to set
     */
    public void setGridY(int gridY) {
        this.gridY = gridY;
    }

    /**
     * @return weightx
     */
    public double getWeightx() {
        return weightx;
    }

    /**
     * @param weightx The weightx to set.
     */
    public void setWeightx(double weightx) {
        this.weightx = weightx;
    }

    /**
     * @return weighty
     */
    public double getWeighty() {
        return weighty;
    }

    /**
     * @param weighty The weighty to set.
     */
    public void setWeighty(double weighty) {
        this.weighty = weighty;
    }

    /**
     * Sets the Object TAG property
     * @param o the TAG value
     */
    public void setTag(Object o) {
        this.tag = o;
    }

    /**
     * @return Returns the TAG property
     */
    public Object getTag() {
        return this.tag;
    }

    /**
     * @return the swingComponent
     */
    public JComponent getSwingComponent() {
        return swingComponent;
    }

    /**
     * @param component the swingComponent to set
     */
    public void setSwingComponent(JComponent component) {
        swingComponent = component;
    }

    /**
     * @param component the validation label to set
     */
    public void setValidationLabel(JLabel component) {
        validationLabel = component;
    }

    /**
     * @return the validation label
     */
    public JLabel getValidationLabel() {
        return validationLabel;
    }

    /**
     * Sets the label text component associated to this component
     * @param component
     */
    public void setTextLabel(JLabel component) {
        textLabel = component;
    }

    /**
     * Returns the texxt label text component associated to this component
     * @return the label text
     */
    public JLabel getTextLabel() {
        return textLabel;
    }

    /**
     * Sets the text label width value
     * @param value
     */
    public void setLabelWidth(int value) {
        labelWidth = value;
    }

    /**
     * Returns the text label width value
     * @return the value
     */
    public int getLabelWidth() {
        return labelWidth;
    }

    /**
     * Sets the label height value
     * @param value
     */
    public void setLabelHeight(int value) {
        labelHeight = value;
    }

    /**
     * Returns the label height value
     * @return the value
     */
    public int getLabelHeight() {
        return labelHeight;
    }

    /**
     * Enables/disables the component
     * @param value must be true or false
     */
    public void setEnabled(boolean value) {
        // Only the text label and the Swing component are toggled here; the validation label keeps
        // its state.
        enabled = value;
        if (textLabel != null) {
            textLabel.setEnabled(value);
        }

        if (swingComponent != null) {
            swingComponent.setEnabled(value);
        }

        // resets the component old value
        if (false == enabled) {
            // Clearing oldValue makes the next validateData after re-enabling treat the current
            // text as changed. It is then validated and written again, not skipped as unchanged.
            oldValue = null;
        }
    }

    /**
     * Returns the enabled/disabled state
     * @return true or false
     */
    public boolean getEnabled() {
        return enabled;
    }

    /**
     * Makes the component visible and then validates the data
     */
    public void enableComponent() {
        // The order matters. canBeValidated requires visible to be true, so validating before
        // showing the component would just mark it valid without checking it.
        setVisible(true);
        validateData();
    }

    /**
     * Hides the current component and then validates the data
     */
    public void disableComponent() {
        // Once hidden, canBeValidated is false, so validateData marks the component valid and
        // clears its error display. A hidden component therefore never blocks the form.
        setVisible(false);
        validateData();
    }

    /**
     * Makes the component visible or not
     * @param value - boolean indicating whether the component shall become visible or not
     */
    public void setVisible(boolean value) {
        if (textLabel != null) {
            textLabel.setVisible(value);
        }

        if (swingComponent != null) {
            swingComponent.setVisible(value);
        }

        if (validationLabel != null) {
            validationLabel.setVisible(value);
        }

        // resets the component old value
        if (false == value) {
            // Same reason as in setEnabled: a component that becomes visible again revalidates its
            // current value.
            oldValue = null;
        }

        boolean previousValue = visible;
        visible = value;

        // "visible" is fired only on a real change, so repeated calls with the same value notify
        // nobody.
        if (previousValue != visible) {
            firePropertyChange("visible", previousValue, visible);
        }
    }

    /**
     * Returns whether the component is visible or not
     * @return true or false
     */
    public boolean getVisible() {
        return visible;
    }

    /**
     * Returns a string retrieved from the swing component
     * @return the content of the swing component
     */
    protected Object getComponentData() {
        // This assumes the Swing component is a JTextField. A component built on another Swing
        // type gets a ClassCastException here unless this method is overridden.
        return ((JTextField) swingComponent).getText();
    }

    /**
     * Gets the description of the current component, either the one set explicitly or the one
     * provided by the XMLConfigMapper
     * @return the text
     */
    public String getComponentDescription() {
        String description = "";

        // An explicitly set description wins, even an empty one. The mapper is consulted only when
        // none was set, and "" is returned if there is no mapper or no xPath.
        if (componentDescription != null) {
            return componentDescription;
        }

        if (configMapper != null && xPath != null) {
            description = configMapper.getNodeDescription(xPath);
        }

        return description;
    }

    /**
     * Sets a description to this component
     * @param description The text
     */
    public void setComponentDescription(String description) {
        this.componentDescription = description;
    }

    /**
     * Sets the tooltip text of the current component
     */
    protected void setTooltipText() {
        String description = getComponentDescription();
        // A null description leaves any existing tooltip unchanged.
        if (description != null && textLabel != null) {
            textLabel.setToolTipText(description);
        }
    }

    /**
     * Retrieves the corresponding value from the XML document and puts it inside the Swing
     * component.
     */
    public void loadData() {

        // With no xPath nothing is loaded and the tooltip is not set either. Past this check
        // configMapper is used without a null test, so it must be set before loadData runs.
        if (xPath == null || xPath.equals("")) {
            return;
        }

        Object value = configMapper.getNodeValue(xPath);

        // A null value from the mapper leaves the field's current text untouched.
        if (value != null && swingComponent != null) {
            if (value.equals("")) {
                ((JTextField) swingComponent).setText(" ");
            }
            ((JTextField) swingComponent).setText(value.toString());
        }

        setTooltipText();
    }

    /**
     * Removes all data in the swing component.
     */
    public void clean() {
        // Only JTextField contents are cleared; other Swing types keep their data. The instanceof
        // test already excludes null.
        if ((swingComponent != null) && (swingComponent instanceof JTextField)) {
            ((JTextField) swingComponent).setText("");
        }
    }

    /**
     * Triggered on an action event of this component.
     * Validates the content by calling <code>validateData()</code>
     */
    public void actionPerformed(ActionEvent e) {
        validateData();
    }

    /**
     * @return Returns the data valid value.
     */
    public boolean getDataValid() {
        // A component that has never been validated reports false, not true.
        if (dataValid == null) {
            return false;
        }
        else {
            return dataValid.booleanValue();
        }
    }

    /**
     * Adds the specified action listener to receive action events from this component.
     * @param listener The ActionListener to add
     */
    public void addActionListener(ActionListener listener) {
        // Like getComponentData, this assumes a JTextField.
        if (this.swingComponent != null) {
            ((JTextField) this.swingComponent).addActionListener(listener);
        }
    }

    /**
     * Removes the specified action listener.
     * @param listener The ActionListener to remove
     */
    public void removeActionListener(ActionListener listener) {
        if (this.swingComponent != null) {
            ((JTextField) this.swingComponent).removeActionListener(listener);
        }
    }

    /**
     * These four methods do nothing in this class, so listeners passed to them are not registered.
     */
    public void addItemListener(ItemListener listener) {}

    public void removeItemListener(ItemListener listener) {}

    public void addDocumentListener(DocumentListener l) {}

    public void removeDocumentListener(DocumentListener listener) {}


    /**
     * Checks if this component can be validated or not. The component cannot be validated
     * if any of the following cases is true:
     * <li>
     * The component is not enabled or not visible.
     * </li>
     * 
     * <li>
     * The main swing component is null.
     * </li>
     * 
     * <li>
     * The Wizard panels are still loading.
     * </li>
     * 
     * <li>
     * The locationRoot or locationElement are null or empty.
     * </li>
     * 
     * <li>
     * The schema the XML is validated against is null.
     * </li>
     * 
     * @return true if the component can be validated, false otherwise.
     */
    protected boolean canBeValidated() {
        //
        // Check if components are visible or enabled
        //
        if ((this.enabled == false) || (visible == false)) {
            // Checks run in this order. A disabled or hidden component is never validated,
            // whatever its location settings.
            return false;
        }

        //
        // Check if the Swing component exists
        //
        if (this.swingComponent == null) {
            return false;
        }

        if (renderingPanels == true) {
            // Panels still loading: validation is suppressed so that partially built forms do not
            // write to the XML document.
            return false;
        }

        //
        // Check if the locationRoot or the locationElement are valid
        //
        if (this.locationRoot == null || this.locationRoot.equals("") || this.locationElement == null
                || this.locationElement.equals("") || schema == null) {
            // locationAttribute is optional here. When it is empty, validateData validates the
            // element instead of an attribute.
            return false;
        }

        return true;
    }

    /**
     * Validates the data against the schema. If the component cannot be validated:
     * <li>dataValid is true</li>
     * <li>the property change event is fired (because the dataValid value has changed)</li>
     * <li>the validation result is empty</li>
     * <li>the validation label is updated</li>
     * <li>the new value is not set</li>
     */
    public void validateData() {

        String validationResult = "";

        //
        // If the component cannot be validated mark it as true and fire the
        // property change event
        //
        if (this.canBeValidated() == false) {
            // A component that cannot be validated always counts as valid, and its error display
            // is reset.
            setDataValid(true);
            setValidationResult("");
            return;
        }

        try {
            //
            // Retrieve the value from the swing component
            //
            Object value = getComponentData();

            //
            // Test if component value has changed
            //
            if (value == null || value.equals(oldValue)) {
                // An unchanged or null value returns early without touching dataValid or the
                // display, so the previous result stays in force.
                return;
            }

            //
            // Test if the value or attribute is valid, and set the internal xml file, in case
            // everything is ok
            //
            if (locationAttribute == null || locationAttribute.equals("")) {
                //
                // Case where there is no associated attribute
                //
                ElementLocation location = new ElementLocation(locationRoot, locationElement);

                // Validates the element and returns the validation result
                validationResult =
                        XMLValidator.validateElement(location, schema.getURI().toString(), value.toString(),
                                new Config());

            }
            else {
                //
                // Case where there is an associated attribute
                //
                AttributeLocation location =
                        new AttributeLocation(locationRoot, locationElement, locationAttribute);

                // Validates the attribute and returns the validation result
                validationResult =
                        XMLValidator.validateAttribute(location, schema.getURI().toString(),
                                value.toString(), new Config());
            }

            /*
             * Display the validation result in the GUI using the validation label
             */
            setValidationResult(validationResult);

            //
            // If the validation result is empty the set internal value
            // of the Wizard's XML document
            //
            if (validationResult.length() == 0) {

                //
                // It sets the internal value field in the XML Wizard data file
                // If the internal value is not set the field are not changed
                boolean setNodeValueOk = setNodeValue(value);

                //
                // If setting the internal value went wrong then return
                if (setNodeValueOk == false) {
                    // If the write is refused (panels rendering, no mapper, or empty xPath), this
                    // returns before oldValue and dataValid are updated. The same value is
                    // therefore tried again on the next validation.
                    return;
                }
            }

            //
            // Set old value to the current data
            oldValue = value;
        }
        catch (Exception e) {
            e.printStackTrace();
            // A value that could not be checked is not valid.
            validationResult = e.toString();
            setValidationResult(validationResult);
        }

        // oldValue was updated above even for an invalid value, so re-entering the same invalid
        // text is not validated again and dataValid stays false.
        setDataValid((validationResult.length() == 0));
    }

    /**
     * Displays the validation result using the validation label. Checks also if
     * the validation result is displayed inside the Wizard GUI.
     * @param validationResult
     */
    protected void setValidationResult(String validationResult) {
        // activate the validation label using the icon
        if (false == getShowValidationResult()) {
            // set predefined color border in case the result is empty
            if (swingComponent != null) {
                // While results are hidden, every result, including an error, gets the neutral
                // border and no icon.
                swingComponent.setBorder(BorderFactory.createCompoundBorder(
                        BorderFactory.createLineBorder(new Color(0x7F9DB9), 1),
                        BorderFactory.createEmptyBorder(1, 1, 1, 1)));
            }

            if (validationLabel != null) {
                validationLabel.setIcon(null);
            }
            return;
        }

        // nothing to do if no validation label exists.
        if (validationLabel == null) {
            // Without a validation label the border is not changed either, so errors show neither
            // a red border nor an icon.
            return;
        }

        if (validationResult.length() != 0) {
            // set red border for the component
            swingComponent.setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createLineBorder(Color.red, 1),
                    BorderFactory.createEmptyBorder(1, 1, 1, 1)));

            // The label is made visible here, which undoes a setVisible(false) on it.
            validationLabel.setIcon(ERROR_ICON);
            validationLabel.setVisible(true);

            // A non-empty custom message replaces the validator's text in the tooltip. The red
            // border and icon are shown either way.
            if (validationMessage != null && !validationMessage.equals("")) {
                // display message defined in the code
                validationLabel.setToolTipText(validationMessage);
            }
            else {
                // display the validation error message.
                validationLabel.setToolTipText(validationResult);
            }
        }
        else {
            // set predefined color border in case the result is empty
            swingComponent.setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createLineBorder(new Color(0x7F9DB9), 1),
                    BorderFactory.createEmptyBorder(1, 1, 1, 1)));
            // The icon is cleared, but the label's visibility and its previous tooltip are left as
            // they are.
            validationLabel.setIcon(null);
        }
    }

    /**
     * Sets the value in the Swing component
     * @param value the value to set
     */
    public void setValue(Object value) throws Exception {}

    /**
     * Sets the node value inside the XML document
     * @param value The value to set
     * @return true if the value is correctly set, false otherwise
     */
    protected boolean setNodeValue(Object value) {
        // Don't set node value if the panels are being created or clean.
        if (Component.getRenderingPanels())
            return false;

        // value must be non-null because its toString() is written. validateData only calls this
        // with a non-null value.
        if (configMapper != null && xPath != null && xPath.length() > 0) {
            // Sets the node value in the DOM
            configMapper.setNodeValue(xPath, value.toString());
            // true is the only outcome that lets validateData record the value as oldValue.
            return true;
        }

        return false;
    }

    /**
     * Sets the data valid value and fires a property change event.
     * @param newValue
     */
    public void setDataValid(boolean newValue) {
        // The first call, while dataValid is still null, always fires. Later calls fire only when
        // the value flips. The event's old value is always !newValue.
        if (dataValid == null || dataValid.booleanValue() != newValue) {
            dataValid = new Boolean(newValue);
            firePropertyChange("dataValid", !newValue, newValue);
        }
    }

    /**
     * Interface method implemented because this Component implements ChangeListener
     */
    public void stateChanged(ChangeEvent e) {}

    // /////////////////////////////////////////////////////////////////
    // Property Change Listeners
    // /////////////////////////////////////////////////////////////////

    /**
     * Add a property change listener to this component. The listener will be notified of any of the following
     * property changes:
     * 
     * <li>dataValid (boolean)</li>
     * <li>visible (boolean)</li>
     * 
     * @param propertyName The property to use when registering the listener
     * @param listener PropertyChangeListener to register
     */
    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(propertyName, listener);
    }

    /**
     * Remove the given property listener from this component
     * @param propertyName Property to unregister
     * @param listener Listener to remove
     */
    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(propertyName, listener);
    }

    /**
     * Inform listeners of a change that occurred in the given property
     * @param propertyName The name of the property that changed
     * @param oldValue The old value of the property that changed
     * @param newValue The new value of the property that changed
     */
    protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        // Subclasses may fire further property names through this, but only listeners registered
        // under the same name receive them.
        propertyChangeSupport.firePropertyChange(propertyName, oldValue, newValue);
    }

    /**
     * @return the labelHorizontalAlignment
     */
    public int getLabelHorizontalAlignment() {
        return labelHorizontalAlignment;
    }

    /**
     * @param labelHorizontalAlignment the labelHorizontalAlignment to set
     */
    public void setLabelHorizontalAlignment(int labelHorizontalAlignment) {
        this.labelHorizontalAlignment = labelHorizontalAlignment;
    }

    /**
     * @return the validationMessage
     */
    public String getValidationMessage() {
        return this.validationMessage;
    }

    /**
     * @param validationMessage the validationMessage to set
     */
    public void setValidationMessage(String validationMessage) {
        this.validationMessage = validationMessage;
    }

    /**
     * @return the labelInsets
     */
    public Insets getLabelInsets() {
        // These insets getters return the live object, so mutating the result changes this
        // component's layout directly.
        return labelInsets;
    }

    /**
     * @param labelInsets the labelInsets to set
     */
    public void setLabelInsets(Insets labelInsets) {
        this.labelInsets = labelInsets;
    }

    /**
     * @return the swingComponentInsets
     */
    public Insets getSwingComponentInsets() {
        return swingComponentInsets;
    }

    /**
     * @param swingComponentInsets the swingComponentInsets to set
     */
    public void setSwingComponentInsets(Insets swingComponentInsets) {
        this.swingComponentInsets = swingComponentInsets;
    }

    /**
     * @return the validationLabelInsets
     */
    public Insets getValidationLabelInsets() {
        return validationLabelInsets;
    }

    /**
     * @param validationLabelInsets the validationLabelInsets to set
     */
    public void setValidationLabelInsets(Insets validationLabelInsets) {
        this.validationLabelInsets = validationLabelInsets;
    }

}
