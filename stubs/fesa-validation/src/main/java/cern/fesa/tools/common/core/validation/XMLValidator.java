/*
 * STAND-IN for the FESA XML validator, which no registry serves: it checks a value against the simple type that an
 * XML schema gives to an element or attribute, using Xerces' schema model.
 */
package cern.fesa.tools.common.core.validation;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.xerces.impl.dv.InvalidDatatypeValueException;
import org.apache.xerces.impl.dv.ValidatedInfo;
import org.apache.xerces.impl.dv.XSSimpleType;
import org.apache.xerces.impl.validation.ValidationState;
import org.apache.xerces.impl.xs.XSImplementationImpl;
import org.apache.xerces.xs.XSAttributeUse;
import org.apache.xerces.xs.XSComplexTypeDefinition;
import org.apache.xerces.xs.XSConstants;
import org.apache.xerces.xs.XSElementDeclaration;
import org.apache.xerces.xs.XSModel;
import org.apache.xerces.xs.XSModelGroup;
import org.apache.xerces.xs.XSNamedMap;
import org.apache.xerces.xs.XSObject;
import org.apache.xerces.xs.XSParticle;
import org.apache.xerces.xs.XSSimpleTypeDefinition;
import org.apache.xerces.xs.XSTypeDefinition;

import cern.fesa.tools.Config;

/**
 * Validates a value against the schema: "" when it is valid, else the reason.
 */
public final class XMLValidator {

    private static final Map<String, XSModel> MODELS = new ConcurrentHashMap<String, XSModel>();

    private XMLValidator() {}

    public static String validateElement(ElementLocation location, String schemaUri, String value, Config config) {
        XSElementDeclaration element = findElement(location, schemaUri);
        if (element == null) {
            return "Element '" + location.getElement() + "' is not declared under '" + location.getRoot() + "'";
        }
        XSTypeDefinition type = element.getTypeDefinition();
        if (type instanceof XSComplexTypeDefinition) {
            type = ((XSComplexTypeDefinition) type).getSimpleType();
        }
        if (type == null) {
            return "Element '" + location.getElement() + "' has no simple content";
        }
        return validate((XSSimpleTypeDefinition) type, value);
    }

    public static String validateAttribute(AttributeLocation location, String schemaUri, String value, Config config) {
        XSElementDeclaration element = findElement(location, schemaUri);
        if (element != null && element.getTypeDefinition() instanceof XSComplexTypeDefinition) {
            for (Object use : ((XSComplexTypeDefinition) element.getTypeDefinition()).getAttributeUses()) {
                if (((XSAttributeUse) use).getAttrDeclaration().getName().equals(location.getAttribute())) {
                    return validate(((XSAttributeUse) use).getAttrDeclaration().getTypeDefinition(), value);
                }
            }
        }
        return "Attribute '" + location.getAttribute() + "' of '" + location.getElement() + "' is not declared";
    }

    private static String validate(XSSimpleTypeDefinition type, String value) {
        ValidationState context = new ValidationState();
        context.setExtraChecking(false);
        try {
            ((XSSimpleType) type).validate(value, context, new ValidatedInfo());
            return "";
        }
        catch (InvalidDatatypeValueException e) {
            return e.getMessage();
        }
    }

    private static XSElementDeclaration findElement(ElementLocation location, String schemaUri) {
        XSModel model = MODELS.get(schemaUri);
        if (model == null) {
            model = new XSImplementationImpl().createXSLoader(null).loadURI(schemaUri);
            if (model == null) {
                throw new IllegalArgumentException("Cannot load the schema " + schemaUri);
            }
            MODELS.put(schemaUri, model);
        }
        XSNamedMap roots = model.getComponents(XSConstants.ELEMENT_DECLARATION);
        for (int i = 0; i < roots.getLength(); i++) {
            XSElementDeclaration root = (XSElementDeclaration) roots.item(i);
            if (root.getName().equals(location.getRoot())) {
                return find(root, location.getElement(), new HashSet<Object>());
            }
        }
        return null;
    }

    /** Depth-first search of the element declarations under a term, each complex type once. */
    private static XSElementDeclaration find(XSObject term, String name, Set<Object> seen) {
        if (term instanceof XSElementDeclaration) {
            XSElementDeclaration element = (XSElementDeclaration) term;
            if (element.getName().equals(name)) {
                return element;
            }
            XSTypeDefinition type = element.getTypeDefinition();
            if (type instanceof XSComplexTypeDefinition && seen.add(type)) {
                XSParticle particle = ((XSComplexTypeDefinition) type).getParticle();
                return particle == null ? null : find(particle.getTerm(), name, seen);
            }
        }
        else if (term instanceof XSModelGroup) {
            for (Object particle : ((XSModelGroup) term).getParticles()) {
                XSElementDeclaration found = find(((XSParticle) particle).getTerm(), name, seen);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
