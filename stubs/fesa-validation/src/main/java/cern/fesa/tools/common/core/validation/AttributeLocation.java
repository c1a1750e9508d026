package cern.fesa.tools.common.core.validation;

/**
 * Stand-in for the FESA validation location (no registry serves it): the attribute named
 * {@code attribute} of the element located as in {@link ElementLocation}.
 */
public class AttributeLocation extends ElementLocation {

    private final String attribute;

    public AttributeLocation(String root, String element, String attribute) {
        super(root, element);
        this.attribute = attribute;
    }

    public String getAttribute() {
        return attribute;
    }
}
