/*
 * Opens a configured file in the desktop's default application when clicked, making a relative
 * path absolute first and reporting failures in an error dialog over the wizard frame.
 */
package research.ch.cern.unicos.wizard.components;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.swing.JOptionPane;

import research.ch.cern.unicos.utilities.AbsolutePathBuilder;
import research.ch.cern.unicos.wizard.AWizard;

public class OpenFileButton extends AButton{

	protected String filePath = null; 
	

	/**
	 * Click events.
	 * It opens the configured file with the desktop default application,
	 * resolving relative paths to absolute ones first.
	 */
	public void actionPerformed(ActionEvent e) {

		String path = getFilePath();
		
		// With no path set, a click does nothing.
		if(path == null) {
			return;
		}
		
		File file = new File(path);
		// Only relative paths go through AbsolutePathBuilder; absolute ones are used as given.
		if(!file.isAbsolute()) {
			file = new File(AbsolutePathBuilder.getAbsolutePath(path));
		}
		
		try {
			Desktop.getDesktop().open(file);
		}catch(FileNotFoundException | IllegalArgumentException e1) {
			JOptionPane.showMessageDialog(AWizard.getWizardManager().getWizardGUI().getFrame(), "The selected file doesn't exist:\n" + file.getAbsolutePath(), "Error", JOptionPane.ERROR_MESSAGE);
		}catch(IOException e1) {
			JOptionPane.showMessageDialog(AWizard.getWizardManager().getWizardGUI().getFrame(), "The selected file can't be opened:\n" + file.getAbsolutePath(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	public void setFilePath(String file) {
		filePath = file;
	}
	
	public String getFilePath() {
		return filePath;
	}
}
