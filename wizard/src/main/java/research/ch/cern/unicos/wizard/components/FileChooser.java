package research.ch.cern.unicos.wizard.components;

import java.awt.Desktop;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.logging.Level;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import research.ch.cern.unicos.userreport.UABLogger;
import research.ch.cern.unicos.userreport.UserReportGenerator;
import research.ch.cern.unicos.wizard.AWizard;
import research.ch.cern.unicos.wizard.utilities.IRendererVisitor;

/**
 * It renders a label, a JtextField plus a JButton with the config file that was loaded.
 * By default it opens a file, not a folder
 * 
 */
public class FileChooser extends Component implements ActionListener, DocumentListener{

    protected JFileChooser jFileChooser;
    protected boolean selectFolders = false;
    protected boolean selectAbsolutePath = true;
    protected String title = "";
    protected FileChooser rootPathComponent = null;
    protected boolean showBrowseButton = true;
    protected boolean showClearButton = false;
    protected boolean showOpenButton = false;
    protected String basePath = null; //Can be used to init the FileChooser with a base folder
    protected String nodeValue = "";
    protected boolean dataLoaded = false;
    protected boolean rememberLastPath = false;
    protected Preferences pref;
    protected String preferenceKey = null;
    protected JButton browseButton = null;
    protected JButton clearButton = null;
    protected JButton openButton = null;
    protected String commandKey;
    protected int browseMnemonic = KeyEvent.VK_B;
    protected String browseTooltipText = "Alt-B";
    
	/**
	 * Constructor
	 */
    public FileChooser() {
		initComponent();
		// The preferences node comes from the package of the runtime class, so subclasses in other
		// packages use separate nodes.
		pref = Preferences.userNodeForPackage(this.getClass());
	}
	
    /**
     * Constructor
     * @param pathName
     */
    public FileChooser(String pathName) {
		initComponent();
		// The given path names a node under the user root.
		pref = Preferences.userRoot().node(pathName);
	}
    
    /**
     * Init the component
     */
    protected void initComponent() {
		
		weightx = 1.0;
		labelInsets = new Insets(2, 10, 2, 2);
		validationLabelInsets = new Insets(2, 0, 2, 0);
		swingComponentInsets = new Insets(2, 2, 2, 0);
		title = "Select File";
	}
    
    /**
     * Accept a visitor for component rendering
     * 
     * @param visitor to be accepted
     */
	public void accept(IRendererVisitor visitor){
		
		visitor.render(this);
	}
	
	/**
	 * Set if folders can be selected instead of files
	 * By default it is false
	 * @param value
	 */
	public void setSelectFolders(boolean value) {
		
		selectFolders = value;
		// The title is passed to showDialog as the approve button text.
		if(value) {
			title = "Select Folder";
		}else {
			title = "Select File";
		}
	}
	
	/**
	 * Get if folders can be selected instead of files
	 * By default it is false
	 * @return
	 */
	public boolean getSelectFolders() {
		return selectFolders;
	}
	
	/**
	 * 
	 * Set if browse button is shown
	 * @param value
	 */
	public void setShowBrowseButton(boolean value) {
		
		showBrowseButton = value;
	}
	
	/**
	 * Get if browse button is shown
	 * 
	 *
	 * @return 
	 */
	public boolean getShowBrowseButton() {
		return showBrowseButton;
	}
	
	/**
	 * Set if clear button is shown
	 * @param value
	 */
	public void setShowClearButton(boolean value) {
		
		showClearButton = value;
	}
	
	/**
	 * Get if clear button is shown
	 * @return 
	 */
	public boolean getShowClearButton() {
		return showClearButton;
	}
	
	/**
	 * Set if the complete folder path is selected, or relative to the root component.
	 * By default it is set to true
	 * @param value 
	 */
	public void setSelectAbsolutePath(boolean value) {
		
		selectAbsolutePath = value;
	}
	
	/**
	 * Get if selecting the complete folder is needed.
	 * By default it is set to true
	 * @return 
	 */
	public boolean getSelectAbsolutePath() {
		return selectAbsolutePath;
	}
	
	/**
	 * Set the root FileChooser (only plain FileChooser instances are accepted)
	 * @param root
	 */
	public void setRootPathComponent(FileChooser root) {
		
		// Subclasses are ignored without notice and the current root is kept, so only a plain
		// FileChooser can act as a root.
		if(root.getClass().equals(FileChooser.class)) {
			rootPathComponent = root;
		}
		
	}
	
	/**
	 * Set the base path to show the extended folder
	 * @param path
	 */
	public void setBasePath(String path) {
		
		basePath = path;
	}
	
	/**
	 * Get the base path to show the extended folder
	 * @return
	 */
	public String getBasePath() {
		
		return basePath;
	}
	
	/**
	 * Return the FileChooser component selected as root folder, if any
	 * @return
	 */
	public FileChooser getRootPathComponent() {
		return rootPathComponent;
	}
	
	/**
	 * Get the absolute file path
	 * @return
	 */
	public String getSelectedAbsolutePath() {
		
		String absolutePath = "";
		
		if(!dataLoaded) {
			loadData();
		}
		
		if(selectAbsolutePath) {
			return nodeValue;
		}else {
			// The relative value is appended to the root folder without the base path. For
			// example, root "/work/app/" and value "specs/a.xml" give "/work/app/specs/a.xml".
			absolutePath = getRootAbsolutePath(false) + nodeValue;
		}
		
		return absolutePath;
	}
	
	/**
	 * It loads data
	 */
	public void loadData() {
		
		if(xPath == null || xPath.equals("")) {
			return;
		}		
		
		this.setTooltipText();
		
		//After initializing the component read the data affected
        nodeValue = configMapper.getNodeValue(xPath);
        // This must be set before the relative branch below, because getSelectedAbsolutePath calls
        // loadData while dataLoaded is false and would otherwise recurse.
        dataLoaded = true;
        if(nodeValue == null || nodeValue.trim().equals("")) {
        	// Writing a space and then clearing changes the document even when the field was
        	// already empty, so document listeners still fire and validation runs.
        	this.setValue(" ");
        	this.setValue("");
        }else {
        	
        	if(selectAbsolutePath) {
        		this.setValue(nodeValue);
        	}else {
        		File file = new File(getSelectedAbsolutePath());
        		if(swingComponent != null) {
        			this.setValue(file.getAbsolutePath());
        		}
        	}
        }
    }
	
	/**
     * Load the given value, transforming it to an absolute path if the path is relative to the root
     */
    protected void loadData(String value) {
    	
        nodeValue = value;
        
        if(selectAbsolutePath) {
    		this.setValue(value);
    	}else {
    		File file = new File(getRootAbsolutePath(false) + nodeValue);
    		if(swingComponent != null) {
    			this.setValue(file.getAbsolutePath());
    		}
    	}
        oldValue = "";
    }
    
    /**
     * The nodeValue point to the complete path
     */
	protected Object getComponentData() {
	
		return nodeValue;
	}
	
	/**
	 * Get the root absolute path
	 * It checks if the path must be appended to the root path
	 * @param appendBasePath
	 * @return
	 */
	protected String getRootAbsolutePath(boolean appendBasePath) {
		
		String absolutePath = "";
		
		//Relative paths are resolved against the root component or the config file folder
		if(false == selectAbsolutePath) {
			
			if(rootPathComponent != null) {
				// This follows the chain of roots, each one resolving its own relative value
				// first.
				absolutePath = rootPathComponent.getSelectedAbsolutePath() + File.separator;
			}else {
				try {
					// If the config file folder can't be read, the prefix stays empty and the
					// value is resolved against the working directory.
					absolutePath = Component.getConfigMapper().getConfigResource().getFile().getParent() + File.separator;
				} catch (IOException e1) {
				    UABLogger.getLogger("UABLogger").log(Level.SEVERE, "Error trying to get the path of the UnicosApplication.xml file", UserReportGenerator.type.DATA);	
				}
				
				// The base path is added only when there is no root component and the caller asks
				// for it.
				if(basePath != null && appendBasePath) {
					absolutePath += basePath + File.separator;
				}
			}
		}else {
			// In absolute mode the stored value itself is the folder.
			absolutePath = nodeValue + File.separator;
		}
		
		return absolutePath;
	}
	
	/**
	 * Action performed
	 */
	public void actionPerformed(ActionEvent e) {
		
		String actionCommand = e.getActionCommand();
		
		// Any other action command is ignored.
		if(actionCommand.equals("Browse")) {
			browse();
		}else if(actionCommand.equals("Clear")) { 
			clear();
		}else if(actionCommand.equals("OpenFolder")) {
			open();
		}
	}

	/**
	 * Show the file/folder dialog
	 */
	protected void browse() {
		
		try {
			// This local variable hides the basePath field and already ends with the base path
			// when one is set.
			String basePath = getRootAbsolutePath(true);
			// Canonical URIs are used so that ".." and links don't break the containment test
			// below.
			URI basePathURI = new File(basePath).getCanonicalFile().toURI();
			jFileChooser = new JFileChooser(basePath);
			
			if(selectFolders) {
				jFileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			}
			
			JFrame parentFrame = AWizard.getWizardManager().getWizardGUI().getFrame();
			int returnVal = jFileChooser.showDialog(parentFrame, title);
	        if (returnVal == JFileChooser.APPROVE_OPTION) {
	            
	        	if(selectAbsolutePath) {
	        		nodeValue = jFileChooser.getSelectedFile().getAbsolutePath();
	        		this.setValue(nodeValue);
	        	}else {
	        		
	        		//Extract the file or selected folder. Take into account the base path if still not null
	        		String selectedFilePath = jFileChooser.getSelectedFile().getAbsolutePath();
	        		URI selectedFileURI = new File(selectedFilePath).getCanonicalFile().toURI();
	        		
	        		if(selectedFileURI.toString().contains(basePathURI.toString())) {
	        			if(this.basePath == null) {
	        				// For example, base "file:/work/app/" and selection
	        				// "file:/work/app/specs/a.xml" give "specs/a.xml".
	        				nodeValue = basePathURI.relativize(selectedFileURI).getPath();
	        			}else {
	        				//Remove everything until the extended folder is found
	        				basePath = basePath.substring(0, basePath.lastIndexOf(this.basePath));
	        				basePathURI = new File(basePath).getCanonicalFile().toURI();
	        				nodeValue = basePathURI.relativize(selectedFileURI).getPath();
	        			}
	        		}else {
	        			// A selection outside the allowed folder clears both the field and the
	        			// stored value.
	        			selectedFilePath = "";
	        			nodeValue = "";
	        			String message = "";
	        			if(selectFolders) {
	        				
	        				message = "The selected folder must be a child of: \n'" + basePath + "'";
	        			}else {
	        				message = "The selected file must be a child of: \n'" + basePath + "'";
	        			}
	        			JOptionPane.showMessageDialog(parentFrame, message, "Error", JOptionPane.ERROR_MESSAGE);
	        		}
	        		this.setValue(selectedFilePath);
	        	}
	        }
		}catch(Exception e) {
			// Any failure while browsing leaves the component empty and revalidated.
			UABLogger.getLogger("UABLogger").log(Level.SEVERE, "The selected specs file path is wrong: " + e.getMessage());
			((JTextField) swingComponent).setText("");
			nodeValue = "";
            validateData();
		}
	}
	
	/**
	 * Clear the text field
	 */
	protected void clear() {
			
		if(swingComponent != null) {
			nodeValue = "";
			this.setValue("");
		}
	}
	
	/**
	 * Open a selected file
	 */
	protected void open() {
		
		try {
			
			Desktop desktop = Desktop.getDesktop();
			String fileName = ((JTextField) swingComponent).getText();
			
			// The check uses the visible text, not nodeValue.
			if(fileName.equals("")) {
				String message = "Please select a file.";
				JOptionPane.showMessageDialog(wizardFrame, message, "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
			
			File file = new File(getSelectedAbsolutePath());
			if(!file.exists()) {
				String message = "The selected file/directory doesn't exist.";
				JOptionPane.showMessageDialog(wizardFrame, message, "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
			
			desktop.open(file);
		}catch(Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(wizardFrame, "Exception opening the selected file or folder", "Error", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	public void setSwingComponent(JComponent component){
		
		swingComponent = component;
		String lastPath = "";
		
		//Set the last opened folder
		if(rememberLastPath) {
			
			lastPath = getPreferenceValue();
			if(lastPath.contains(",")) {
				// Only the part before the first comma is used. For example, a stored "a,b" gives
				// "a".
				lastPath = lastPath.split(",")[0];
			}
			loadData(lastPath);
			validateData();
		}
	}

	public void setValue(Object value)
	{
	    ((JTextField) swingComponent).setText(value.toString());
	    ((JTextField) swingComponent).setToolTipText(value.toString());
	    
		if(rememberLastPath) {
			// With rememberLastPath, every value shown, including an empty one, becomes nodeValue,
			// which is saved to preferences. With relative paths a shown path is the absolute form
			// of nodeValue, which stays relative.
			if(selectAbsolutePath || value.toString().trim().equals("")) {
				nodeValue = value.toString();
			}
			setPreferenceValue(nodeValue);
		}
	}
	
	protected String getPreferenceValue() {
		
		// The key falls back to the label. With no key, nothing is read or stored.
		String key = (preferenceKey != null) ? preferenceKey : label;
		if(key == null) {
			return "";
		}
		
		return pref.get(key, "");
	}
	
	protected void setPreferenceValue(Object value) {
		
		String key = (preferenceKey != null) ? preferenceKey : label;
		if(key == null) {
			return;
		}
		pref.put(key, value.toString());
	}
	
	@Override
	public void addDocumentListener(DocumentListener listener) {
		
		if(swingComponent != null) {
			((JTextField) swingComponent).getDocument().addDocumentListener(listener);
			if(rememberLastPath) {
				// Setting the same text again replaces the document content, so the listener just
				// added gets events for the restored path.
				String text = ((JTextField) swingComponent).getText();
				((JTextField) swingComponent).setText(text);
			}
		}
	}
	
	@Override
	public void removeDocumentListener(DocumentListener listener) {
		
		if(swingComponent != null) {
			((JTextField) swingComponent).getDocument().removeDocumentListener(listener);
		}
	}
	
	/**
	 * Launch data validation
	 */
	@Override
	public void changedUpdate(DocumentEvent e) {
		validateData();
	}
	
	/**
	 * Launch data validation
	 */
	@Override
	public void insertUpdate(DocumentEvent e) {
		validateData();
	}
	
	/**
	 * Launch data validation
	 */
	@Override
	public void removeUpdate(DocumentEvent e) {
		validateData();
	}

	public boolean getRememberLastPath() {
		return rememberLastPath;
	}

	public void setRememberLastPath(boolean rememberLastPath) {
		this.rememberLastPath = rememberLastPath;
	}
	
	
	public String getCommandKey() {
		return commandKey;
	}

	public void setCommandKey(String commandKey) {
		this.commandKey = commandKey;
	}

	@Override
	public void setEnabled(boolean value) {
		
		//Enable the label and component
		super.setEnabled(value);
		
		if(browseButton != null) {
			browseButton.setEnabled(value);
		}
		
		if(clearButton != null) {
			clearButton.setEnabled(value);
		}
	}


	public String getBrowseTooltipText() {
		return browseTooltipText;
	}

	public void setBrowseTooltipText(String browseTooltipText) {
		this.browseTooltipText = browseTooltipText;
	}


	public void setBrowseButton(JButton button) {
	    browseButton = button;
	}

	public void setClearButton(JButton button) {
	    clearButton = button;
	}
	
	public void setOpenButton(JButton button) {
	    openButton = button;
	}


	public int getBrowseMnemonic() {
		return browseMnemonic;
	}

	public void setBrowseMnemonic(int browseKeyEvent) {
		this.browseMnemonic = browseKeyEvent;
	}

	public boolean getShowOpenButton() {
		return showOpenButton;
	}

	public void setShowOpenButton(boolean showOpenFolderButton) {
		this.showOpenButton = showOpenFolderButton;
	}

	@Override
	public void setVisible(boolean visible) {
		
		super.setVisible(visible);
		
	    if(browseButton != null) {
	    	// A button is shown only if the component is visible and its own flag is set.
	    	boolean browseButtonVisible = visible && showBrowseButton;
	        browseButton.setVisible(browseButtonVisible);
	    }

	    if(clearButton != null) {
	    	boolean clearButtonVisible = visible && showClearButton;
	        clearButton.setVisible(clearButtonVisible);
	    }

	    if(openButton != null) {
	    	boolean openButtonVisible = visible && showOpenButton;
	        openButton.setVisible(openButtonVisible);
        }
    }
	
	public String getPreferenceKey() {
		return preferenceKey;
	}

	public void setPreferenceKey(String preferenceKey) {
		this.preferenceKey = preferenceKey;
	}
	
	
}
