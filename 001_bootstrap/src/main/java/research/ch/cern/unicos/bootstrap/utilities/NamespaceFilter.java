package research.ch.cern.unicos.bootstrap.utilities;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.XMLFilterImpl;

/**
 * A SAX filter that moves the elements of a document into a namespace (addNamespace true: the elements without a
 * namespace get the given one) or out of it (addNamespace false: the elements of the given namespace lose it). Elements
 * of other namespaces pass unchanged.
 */
public class NamespaceFilter extends XMLFilterImpl {

    private final String namespaceUri;

    private final boolean addNamespace;

    public NamespaceFilter(String namespaceUri, boolean addNamespace) {
        this.namespaceUri = namespaceUri;
        this.addNamespace = addNamespace;
    }

    private String filter(String uri) {
        if (addNamespace) {
            return (uri == null || uri.isEmpty()) ? namespaceUri : uri;
        }
        return namespaceUri.equals(uri) ? "" : uri;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        super.startElement(filter(uri), localName, qName, atts);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(filter(uri), localName, qName);
    }
}
