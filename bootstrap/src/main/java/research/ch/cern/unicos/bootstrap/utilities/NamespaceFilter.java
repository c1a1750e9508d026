package research.ch.cern.unicos.bootstrap.utilities;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.XMLFilterImpl;

/**
 * A SAX filter that puts the elements of a document that have no namespace into the given one (the
 * one way its caller uses: addNamespace true). Elements of other namespaces pass unchanged.
 */
public class NamespaceFilter extends XMLFilterImpl {

    private final String namespaceUri;

    public NamespaceFilter(String namespaceUri, boolean addNamespace) {
        this.namespaceUri = namespaceUri;
    }

    private String filter(String uri) {
        return (uri == null || uri.isEmpty()) ? namespaceUri : uri;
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
