package research.ch.cern.unicos.bootstrap.repositories;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The repositories settings file (&lt;home&gt;/repositories.xml): the repository manager's base address (the search
 * service lies below it) and the address of the Maven repository the artifacts are downloaded from.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "repositories")
public class Repositories {

    protected String repositoryManager;
    protected String mavenRepository;

    public String getRepositoryManager() {
        return repositoryManager;
    }

    public String getMavenRepository() {
        return mavenRepository;
    }
}
