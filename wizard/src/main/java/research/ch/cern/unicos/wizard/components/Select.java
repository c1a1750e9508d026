package research.ch.cern.unicos.wizard.components;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComboBox;

import research.ch.cern.unicos.wizard.utilities.IRendererVisitor;

/**
 * It renders a label and a combo box
 * 
 */
public class Select extends Component implements PropertyChangeListener {
	private List<String> optionList;
	private Object previousValue = null;
	private String actionCommand;
	protected boolean linkedComponentsInitialized = false;
	private String commandKey;
	
	/**
	 * Map containing the list of components linked to the select depending on the selected item
	 */
	private Map<String, List<Component>> linkedComponentsMap; 

	/**
	 * Constructor
	 */
	public Select() {
		this.setWidth(100);
		labelInsets = new Insets(2, 10, 2, 2);
		validationLabelInsets = new Insets(2, 0, 2, 0);
		swingComponentInsets = new Insets(2, 10, 2, 0);
	}
    
    public void accept(IRendererVisitor visitor) {
      visitor.render(this);
    }
    
  /**
   * Override default actionPerformed to have the components enabled or disabled again
   */
  public void actionPerformed(ActionEvent e){
    
    JComboBox comboBox = ((JComboBox) swingComponent);
    // "-" is the dummy item that clean selects. It is replaced by the previous selection or,
    // failing that, by the first real option. For example, items ["-", "A", "B"] with no previous
    // value give "A".
    String selection = comboBox.getSelectedItem().toString();

    //Although a previous value could not have been found in this Select, there can be
    //a linked Select with a previous value
    if("-".equals(selection) && previousValue != null){
      selection = previousValue.toString();
    }else if("-".equals(selection) && comboBox.getItemCount() > 1){
      selection = comboBox.getItemAt(1).toString();
    }
    
    enableLinkedComponents(selection);
    // This is kept so that enableComponent can restore the linked state later.
    previousValue = selection;
    
    //Validate data if any changes in the combo box
    validateData();
  }
  
  /**
   * Enable and disable the linked components for the selected item
   * @param selection
   */
	private void enableLinkedComponents(String selection) {
		
		if(linkedComponentsMap == null) {
			return;
		}
		
		Set<String> keys = linkedComponentsMap.keySet();
		
		//Disable all the items that don't match the selection
		for(String key:keys) {
			
			if(key.equals(selection)) {
				continue;
			}
			
			List<Component> components = linkedComponentsMap.get(key);
			
			for(Component component: components) {
				component.disableComponent();
			}
		}
		
		//If the select component is not visible it will not enable the linked components
		if(!swingComponent.isVisible()) {
			return;
		}
		
		//Enable the linked components depending on the selected value
		for(String key:keys) {
			
			if(!key.equals(selection)) {
				continue;
			}
			
			List<Component> components = linkedComponentsMap.get(key);
			
			for(Component component: components) {
				component.enableComponent();
			}
			
			// Map keys are unique, so nothing else can match.
			break;
		}
	}
  
  @Override
  public void enableComponent() {
    super.enableComponent();
    
    if(previousValue != null){
      enableLinkedComponents(previousValue.toString());
    }
  }
  
  @Override
  public void disableComponent() {
    
    super.disableComponent();
    
    // Disabling the select disables the components of every option.
    if(linkedComponentsMap != null) {
    	Collection<List<Component>> componentCollection = linkedComponentsMap.values();
    	for(List<Component> components: componentCollection) {
    		for(Component component: components) {
    			component.disableComponent();
    		}
    	}
    }
  }
	
	public List<String> getOptionList() {
		return optionList;
	}

	public void setOptionList(List<String> aList) {
		this.optionList = aList;
	}
	  
	  /**
	   * Replace swing add method with own implementation
	   * 
	   */
	  public void addActionListener(ActionListener l){
	    
	    ((JComboBox) swingComponent).addActionListener(l);
	  }

	public String getCommandKey() {
		return commandKey;
	}

	public void setCommandKey(String commandKey) {
		this.commandKey = commandKey;
	}
	
	/**
	 * The component data is the selected item
	 */
	protected Object getComponentData() {
		
		return ((JComboBox) swingComponent).getSelectedItem();
	}
	
	/**
	 * Set the field value
	 */
	@Override
	public void setValue(Object value) throws Exception {
		
		if(xPath == null || xPath.equals("")) {
			JComboBox component = ((JComboBox) swingComponent);
			component.setSelectedItem(value);
			
			// A non-editable combo ignores values that aren't in its list, so an unknown value, or
			// one of a different type, raises the exception.
			if(!value.equals(component.getSelectedItem())) {
				throw new Exception("Wrong parameter value. " + label + " '" + value + "'");
			}
		}else {

			this.setNodeValue(value);
		}
	}
	
	/**
	 * Load the data for the combobox's selected item.
	 * This method will check if the selected item is null to enable or disable the linked components
	 */
	@Override
	public void loadData() {
		
		//Clean the validation result
		this.setValidationResult("");
		
		//Initialize linked components, if any (only once is needed)
		if(!linkedComponentsInitialized) {
			// This runs once so that the visibility listeners are not registered twice.
			initializeLinkedComponents();
		}
		
		if(xPath == null || xPath.equals("")) {
			return;
		}
		
		//Initialize the linked components to avoid selecting a wrong select item the first time the component is loaded
		if(linkedComponentsMap != null) {
			Collection<List<Component>> componentCollection = linkedComponentsMap.values();
			for(List<Component> components: componentCollection) {
				for(Component component: components) {
					component.loadData();
				}
			}
		}

		Object value = configMapper.getNodeValue(xPath);

		// An empty config value selects the first item and leaves the linked components unchanged.
		if(value != null && value.equals("")) {
			((JComboBox) swingComponent).setSelectedIndex(0);
		}else if(value != null && swingComponent != null){
			((JComboBox) swingComponent).setSelectedItem(value.toString());
			enableLinkedComponents(value.toString());
		}
		
		validateData();
		
		//Set the tooltip if defined
		this.setTooltipText();
	}

	/**
	 * Set the linked components as visible when Select element is visible.
	 */
	protected void initializeLinkedComponents() {
		
		if(linkedComponentsMap == null) {
			return;
		}
		
		// The set removes duplicates, so a component shared by several options gets one listener.
		Set<Component> componentSet = new HashSet<Component>();
		Set<String> keys = linkedComponentsMap.keySet();
		
		for(String key: keys) {
			List<Component> components = linkedComponentsMap.get(key);
			componentSet.addAll(components);
		}
		
		//Set the visible property change listener only for changing the linked components visibility
		for(Component component: componentSet) {
			component.addPropertyChangeListener("visible", this);
		}
		
		linkedComponentsInitialized = true;
	}
	
	/**
	 * Enable or disable the label and swing component.
	 * If the swingComponent is enabled it will enable the components linked to the selected option.
	 * @param value
	 */
	public void setEnabled(boolean value){
	    
	    //Enable the label and component
	    super.setEnabled(value);
	    
	    JComboBox combo = ((JComboBox) swingComponent);
	    
	    // Selecting the same index again still fires an action event, so action listeners re-apply
	    // the linked states.
	    if(value && combo != null && combo.getItemCount() > 0){
	      int selectIndex = combo.getSelectedIndex();
	      combo.setSelectedIndex(selectIndex);
	    }
	  }
	
	/**
	 * Clean the field by selecting the first dummy item
	 */
	@Override
	public void clean() {
		if(swingComponent != null) {
			((JComboBox) swingComponent).setSelectedItem("-");
		}
	}

	public String getActionCommand() {
		return actionCommand;
	}

	public void setActionCommand(String actionCommand) {
		this.actionCommand = actionCommand;
	}

	public Map<String, List<Component>> getLinkedComponentsMap() {
		return linkedComponentsMap;
	}

	public void setLinkedComponentsMap(Map<String, List<Component>> linkedComponentsMap) {
		
		this.linkedComponentsMap = linkedComponentsMap;
	}
	
	/**
	   * change visibility of components
	   * 
	   * @param evt
	   *          PropertyChange event object
	   */
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
		  
			 // The cast relies on only linked Components being registered as sources.
			 Component source = (Component) evt.getSource();
			 Object newValue = evt.getNewValue();
			
			//Get the current option
			 JComboBox comboBox = ((JComboBox) swingComponent);
		     String selection = comboBox.getSelectedItem().toString();
		
		     //Although a previous value could not have been found in this Select, there can be
		      //a linked Select with a previous value
		      if("-".equals(selection) && previousValue != null){
		        selection = previousValue.toString();
		      }else if("-".equals(selection) && comboBox.getItemCount() > 1){
		        selection = comboBox.getItemAt(1).toString();
		      }
		    
		      //Get the list of components
		      List<Component> components = linkedComponentsMap.get(selection);
		      
		      // Sources not linked to the current option are ignored.
		      if(components == null) {
		    	  return;
		      }
		      
		      Set<Component> componentSet = new HashSet<>(components);
		      // A linked component is forced back to this select's visibility. The nested event
		      // this causes carries a matching value, so the recursion stops there.
		      boolean changeVisibility = componentSet.contains(source) && !newValue.equals(this.getVisible());
			  
			  if (changeVisibility){
				  source.setVisible(this.getVisible());
			  }
		}

}
