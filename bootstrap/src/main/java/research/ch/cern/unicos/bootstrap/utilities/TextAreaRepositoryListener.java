/*
 * Shows repository events as a running log in a Swing text pane, one line per event. Unresolved
 * artifacts and text passed to appendErrorText appear in a red error style. A single shared
 * instance comes from getInstance; it writes nothing until setTextPane attaches a pane and creates
 * the two named styles, and clean empties the log. Each write appends at the end of the document
 * and moves the caret there, so the view follows the newest line. Events not overridden here fall
 * back to the empty handlers of AbstractRepositoryListener.
 */
package research.ch.cern.unicos.bootstrap.utilities;

import java.awt.Color;

import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

import org.eclipse.aether.AbstractRepositoryListener;
import org.eclipse.aether.RepositoryEvent;

public class TextAreaRepositoryListener extends AbstractRepositoryListener {

	private JTextPane textPane;
	private StyledDocument doc;
	
	private final String NORMAL_STYLE="NormalStyle";
	private final String ERROR_STYLE="ErrorStyle"; 
	
	/**
	 * Created lazily by getInstance and then shared by every caller.
	 */
	private static TextAreaRepositoryListener myself=null;
	
	/**
	 * Private, so getInstance is the only way to obtain the listener.
	 */
	private TextAreaRepositoryListener(){
		
	}
	
	public void setTextPane(JTextPane textPane){
		this.textPane=textPane;
		doc=textPane.getStyledDocument();
		
		// The document's own default style gets font size 10, so text already using it changes
		// too. NORMAL_STYLE is then added as a named child of that style.
		Style normalStyle=doc.getStyle(StyleContext.DEFAULT_STYLE);
		StyleConstants.setFontSize(normalStyle, 10);
		doc.addStyle(NORMAL_STYLE, normalStyle);

		// ERROR_STYLE is a new red child of the default style of the application-wide StyleContext,
		// which itself stays unchanged.
		Style errorStyle= doc.addStyle(ERROR_STYLE, StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE));
	     StyleConstants.setForeground(errorStyle, Color.red);
		
	}
	
	public static TextAreaRepositoryListener getInstance(){
		if(myself==null)
			myself=new TextAreaRepositoryListener();
		return myself;
	}
	
	public void clean() {
		// Before setTextPane, doc is null as well, so both clean and insertString return early
		// instead of writing.
		if( null == textPane) {
			return;
		}
		try {
			doc.remove(0,doc.getLength());
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
	}
	
	private void updateScroll(){
		// Moving the caret to the end of the document scrolls the pane to the last inserted line.
		textPane.setCaretPosition(textPane.getDocument().getLength());
	}
	
	private void insertString(String style,String str){
		try {
			if( null == textPane ){
				return;
			}
			
			// Styles are looked up by name in the pane's document, so they exist only after
			// setTextPane has added them.
			Style docStyle=doc.getStyle(style);
			doc.insertString(doc.getLength(), str, docStyle);
			updateScroll();
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
	}
	
	private void insertString(String str){
		insertString(NORMAL_STYLE,str);
	}

	public void artifactDeployed(RepositoryEvent event) {
	    insertString("Deployed " + event.getArtifact() + " to " + event.getRepository() + "\n");
	}

    public void artifactDeploying(RepositoryEvent event) {
    	insertString("Deploying " + event.getArtifact() + " to " + event.getRepository() + "\n");
    }

    public void artifactDescriptorInvalid(RepositoryEvent event) {
    	insertString("Invalid artifact descriptor for " + event.getArtifact() + ": "
                        + event.getException().getMessage() + "\n");
    }

    public void artifactDescriptorMissing(RepositoryEvent event) {
    	insertString("Missing artifact descriptor for " + event.getArtifact() + "\n");
    }

    public void artifactInstalled(RepositoryEvent event) {
    	insertString("Installed " + event.getArtifact() + " to " + event.getFile() + "\n");
    }

    public void artifactInstalling(RepositoryEvent event) {
    	insertString("Installing " + event.getArtifact() + " to " + event.getFile() + "\n");
    }

    public void artifactResolved(RepositoryEvent event) {
    	// A resolved event without a repository is reported as a failure in the red style;
    	// otherwise the source repository is shown.
    	if(event.getRepository()==null){
    		String text="Unable to resolve artifact "+event.getArtifact()+"\n";
    		insertString(ERROR_STYLE,text);
    	}else{
    		insertString("Resolved artifact " + event.getArtifact() + " from "+ event.getRepository() + "\n");
    	}
    }

    public void artifactResolving(RepositoryEvent event) {
    	insertString("Resolving artifact " + event.getArtifact() + "\n");
    }

    public void metadataDeployed(RepositoryEvent event) {
    	insertString("Deployed " + event.getMetadata() + " to "+ event.getRepository() + "\n");
    }

    public void metadataDeploying(RepositoryEvent event) {
    	insertString("Deploying " + event.getMetadata() + " to "+ event.getRepository() + "\n");
    }

    public void metadataInstalled(RepositoryEvent event) {
    	insertString("Installed " + event.getMetadata() + " to "+ event.getFile() + "\n");
    }

    public void metadataInstalling(RepositoryEvent event) {
    	insertString("Installing " + event.getMetadata() + " to "+ event.getFile() + "\n");
    }

    public void metadataInvalid(RepositoryEvent event) {
    	insertString("Invalid metadata " + event.getMetadata() + "\n");
    }

    public void metadataResolved(RepositoryEvent event) {
    	insertString("Resolved metadata " + event.getMetadata()
                        + " from " + event.getRepository() + "\n");
    }

    public void metadataResolving(RepositoryEvent event) {
    	insertString("Resolving metadata " + event.getMetadata()
                        + " from " + event.getRepository() + "\n");
    }

	/**
	 * Callers supply their own line break; none is added here.
	 */
	public void appendErrorText(String text) {
		insertString(ERROR_STYLE,text);	
	}

}
