package research.ch.cern.unicos.bootstrap.repositories;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Creates the repositories settings binding objects (JAXB's entry point for this package).
 */
@XmlRegistry
public class ObjectFactory {

    public Repositories createRepositories() {
        return new Repositories();
    }
}
