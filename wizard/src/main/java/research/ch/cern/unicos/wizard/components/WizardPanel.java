package research.ch.cern.unicos.wizard.components;

import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import research.ch.cern.unicos.wizard.utilities.IRendererVisitor;
import research.ch.cern.unicos.wizard.utilities.SwingRendererVisitor;

/**
 * A wizard page: it holds wizard components and lays their widgets out on a grid.
 */
public class WizardPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    protected List<Component> wizardComponents = new ArrayList<Component>();

    public WizardPanel() {
        super(new GridBagLayout());
    }

    public List<Component> getWizardComponents() {
        return wizardComponents;
    }

    /**
     * Sets the components and renders them on this panel.
     */
    public void setWizardComponents(List<Component> components) throws Exception {
        wizardComponents = new ArrayList<Component>(components);
        render(new SwingRendererVisitor(this));
    }

    /**
     * Renders every component through the visitor, then loads its data, with validation
     * suspended meanwhile.
     */
    public void render(IRendererVisitor visitor) throws Exception {
        Component.setRenderingPanels(true);
        try {
            for (Component component : wizardComponents) {
                component.accept(visitor);
            }
            for (Component component : wizardComponents) {
                component.loadData();
            }
        }
        finally {
            Component.setRenderingPanels(false);
        }
        revalidate();
    }

    /**
     * @return the components whose command key is the given one
     */
    public List<Component> findComponentsByCommandKey(String commandKey) {
        List<Component> found = new ArrayList<Component>();
        for (Component component : wizardComponents) {
            String key = null;
            if (component instanceof FileChooser) {
                key = ((FileChooser) component).getCommandKey();
            }
            else if (component instanceof Select) {
                key = ((Select) component).getCommandKey();
            }
            else if (component instanceof RadioButton) {
                key = ((RadioButton) component).getCommandKey();
            }
            if (commandKey.equals(key)) {
                found.add(component);
            }
        }
        return found;
    }
}
