package research.ch.cern.unicos.bootstrap.resources;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Creates the external resources binding objects (JAXB's entry point for this package).
 */
@XmlRegistry
public class ObjectFactory {

    public ExternalResources createExternalResources() {
        return new ExternalResources();
    }

    public ExternalResource createExternalResource() {
        return new ExternalResource();
    }
}
