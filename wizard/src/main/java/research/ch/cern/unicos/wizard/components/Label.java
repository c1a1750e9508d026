/*
 * Holds an optional icon and renders through a visitor but carries no data: loading does nothing,
 * its data is an empty string and validation results are dropped.
 */
package research.ch.cern.unicos.wizard.components;

import java.awt.Insets;
import java.io.IOException;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.springframework.core.io.ClassPathResource;

import research.ch.cern.unicos.wizard.utilities.IRendererVisitor;

public class Label extends Component {

	protected Icon icon = null;
	
	public Label() {

		labelInsets = new Insets(3, 3, 3, 3);
	}
	
	public void accept(IRendererVisitor visitor){
		visitor.render(this);
	}

	@Override
	public void loadData() {}
	
	@Override
	protected Object getComponentData() {
		return "";
	}
	
	@Override
	protected void setValidationResult(String validationResult){}
	
	/**
	 * The icon is resolved from the classpath; if that fails the stack trace is printed and the
	 * previous icon stays.
	 */
	public void setIconClassPath(String path) {
	    try {
		icon = new ImageIcon(new ClassPathResource(path).getURL());
	    } catch (IOException e) {
	     e.printStackTrace();
	    }
	}

	public void setIcon(Icon icon) {
		this.icon = icon;
	}

	public Icon getIcon() {
		return icon;
	}

}
