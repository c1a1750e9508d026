package research.ch.cern.unicos.bootstrap.utilities;

/**
 * The component has no launcher panel file to tell its actions.
 */
public class ComponentNotFoundException extends Exception {

    private static final long serialVersionUID = 1L;

    public ComponentNotFoundException(String componentId) {
        super("No launcher panel file for the component " + componentId);
    }
}
