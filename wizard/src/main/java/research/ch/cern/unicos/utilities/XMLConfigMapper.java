package research.ch.cern.unicos.utilities;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.springframework.core.io.Resource;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import research.ch.cern.unicos.parametershandling.ClassParameter;
import research.ch.cern.unicos.parametershandling.ParameterList;

/**
 * An application's XML parameters file, loaded in memory. Its elements are found by their child
 * {@code <name>} element; a parameter keeps its data in {@code <value>}, {@code <defaultValue>} and
 * {@code <description>} children, and a {@code <parameterList>} holds further parameters:
 *
 * <pre>
 * &lt;parameters&gt;
 *   &lt;parameterList&gt;&lt;name&gt;GeneralData&lt;/name&gt;
 *     &lt;parameter&gt;&lt;name&gt;Name&lt;/name&gt;&lt;value&gt;demo&lt;/value&gt;&lt;description&gt;...&lt;/description&gt;&lt;/parameter&gt;
 *   &lt;/parameterList&gt;
 *   &lt;parameterList&gt;&lt;name&gt;TechnicalData&lt;/name&gt;
 *     &lt;parameterList&gt;&lt;name&gt;PluginsList&lt;/name&gt; (one parameterList per plugin id) ...
 * </pre>
 *
 * For example the application parameter "GeneralData:Name" is the node
 * {@code /parameters/*[name='GeneralData']/*[name='Name']}.
 */
public class XMLConfigMapper {

    private static final String TECHNICAL_ROOT = "/parameters/*[name='TechnicalData']/*[name='PluginsList']";

    private final Resource configResource;

    private final Document document;

    private final XPath xpath = XPathFactory.newInstance().newXPath();

    /**
     * Loads the parameters file.
     */
    public XMLConfigMapper(Resource configResource) throws Exception {
        this.configResource = configResource;
        try (InputStream in = configResource.getInputStream()) {
            document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        }
    }

    public Resource getConfigResource() {
        return configResource;
    }

    /**
     * @return the value of the parameter at the XPath, "" if it has none, null if there is no such
     *         parameter
     */
    public String getNodeValue(String xPath) {
        Element node = find(xPath);
        return node == null ? null : childText(node, "value");
    }

    /**
     * Sets the value of the parameter at the XPath in the loaded document (nothing if there is no
     * such parameter).
     */
    public void setNodeValue(String xPath, String value) {
        Element node = find(xPath);
        if (node == null) {
            return;
        }
        Element valueNode = child(node, "value");
        if (valueNode == null) {
            valueNode = document.createElement("value");
            node.appendChild(valueNode);
        }
        valueNode.setTextContent(value);
    }

    /**
     * @return the description of the parameter at the XPath, or null
     */
    public String getNodeDescription(String xPath) {
        Element node = find(xPath);
        Element description = node == null ? null : child(node, "description");
        return description == null ? null : description.getTextContent().trim();
    }

    /**
     * @return the node at the XPath as a {@link ParameterList} (a parameterList element) or a
     *         {@link ClassParameter} (any other parameter), or null
     */
    public Object getNode(String xPath) {
        Element node = find(xPath);
        return node == null ? null : toObject(node);
    }

    /**
     * @param path names separated by ':' from the top of the file, e.g. "GeneralData:Name"
     * @return the parameter's value, or null
     */
    public String getApplicationParameter(String path) {
        return getNodeValue(toXPath("/parameters", path));
    }

    /**
     * @param path names separated by ':' from the plugins list of the technical data, e.g.
     *        "pluginId:GenerationInfo:InstancesLastModified"
     * @return the parameter's value, or null
     */
    public String getTechnicalParameter(String path) {
        return getNodeValue(toXPath(TECHNICAL_ROOT, path));
    }

    private static String toXPath(String root, String path) {
        StringBuilder xPath = new StringBuilder(root);
        for (String name : path.split(":")) {
            xPath.append("/*[name='").append(name).append("']");
        }
        return xPath.toString();
    }

    private Object toObject(Element node) {
        if (!"parameterList".equals(node.getNodeName())) {
            return new ClassParameter(childText(node, "value"), childText(node, "defaultValue"));
        }
        List<Object> items = new ArrayList<Object>();
        for (Node item = node.getFirstChild(); item != null; item = item.getNextSibling()) {
            if (item instanceof Element && child((Element) item, "name") != null) {
                items.add(toObject((Element) item));
            }
        }
        return new ParameterList(childText(node, "name"), items);
    }

    private Element find(String xPath) {
        try {
            return (Element) xpath.evaluate(xPath, document, XPathConstants.NODE);
        }
        catch (XPathExpressionException e) {
            throw new IllegalArgumentException("Wrong XPath " + xPath, e);
        }
    }

    private static Element child(Element node, String name) {
        for (Node item = node.getFirstChild(); item != null; item = item.getNextSibling()) {
            if (item instanceof Element && name.equals(item.getNodeName())) {
                return (Element) item;
            }
        }
        return null;
    }

    private static String childText(Element node, String name) {
        Element child = child(node, name);
        return child == null ? "" : child.getTextContent().trim();
    }
}
