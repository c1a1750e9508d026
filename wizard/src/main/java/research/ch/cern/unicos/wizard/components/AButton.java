package research.ch.cern.unicos.wizard.components;

import java.awt.Insets;
import java.io.IOException;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.springframework.core.io.ClassPathResource;

import research.ch.cern.unicos.wizard.utilities.IRendererVisitor;

/**
 * Base class for all types of button interfaces - e.g. Check Button, radio Button, Button etc.. The derived classes will be
 * passed to the swing renderers in order to perform the actual rendering of the button interface.<br>
 * This component does not hold any value. It can be linked to an image icon.
 */
public abstract class AButton extends Component {

  /**
   * The image icon of the button.
   */
  protected Icon icon = null;

  /**
   * True if its border is drawn.
   */
  protected boolean borderPainted = true;

  /**
   * Constructs a new button wizard component with the default button geometry.
   */
  protected AButton() {
    super();
    // Default geometry shared by all buttons: 100 by 23, with little horizontal and full vertical
    // weight, and no insets.
    width = 100;
    height = 23;
    weightx = 0.1;
    weighty = 1f;
    swingComponentInsets = new Insets(0, 0, 0, 0);
  }

  /**
   * Passes the button object to the swing visitor to be rendered.
   *
   * @param visitor
   *          The visitor to render the component
   * @throws Exception
   *           An exception is thrown when there is a failure in the rendering.
   */
  @Override
  public void accept(final IRendererVisitor visitor) throws Exception {
    // The overload is chosen for the static type AButton. A subclass that needs its own render
    // overload must override accept.
    visitor.render(this);
  }

  /**
   * Loads the icon from the given class path resource.
   *
   * @param iconName
   *          Class path of the icon
   */
  public void setIconClassPath(final String iconName) {
    try {
      // If the resource cannot be resolved, the IOException is printed and the previous icon is
      // kept.
      icon = new ImageIcon(new ClassPathResource(iconName).getURL());
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Set the icon to be used for the button.
   *
   * @param icon
   *          Icon for button
   */
  public void setIcon(final Icon icon) {
    this.icon = icon;
  }

  /**
   * Get the icon used for the button.
   *
   * @return Icon
   */
  public Icon getIcon() {
    return icon;
  }

  /**
   * Set the boolean to indicate whether the border is painted or not.
   *
   * @param set
   *          true if the border must be painted
   */
  public void setBorderPainted(final boolean set) {
    borderPainted = set;
  }

  /**
   * Get the boolean to indicate whether the border is painted or not.
   *
   * @return boolean true if border painted
   */
  public boolean getBorderPainted() {
    return borderPainted;
  }
}
