package cern.fesa.tools.common.core.validation;

/**
 * Stand-in for the FESA validation location (no registry serves it): the element named
 * {@code element} found under the schema's global element named {@code root}.
 */
public class ElementLocation {

    private final String root;

    private final String element;

    public ElementLocation(String root, String element) {
        this.root = root;
        this.element = element;
    }

    public String getRoot() {
        return root;
    }

    public String getElement() {
        return element;
    }
}
