package research.ch.cern.unicos.bootstrap.nexussearchresults;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Creates the search results binding objects (JAXB's entry point for this package).
 */
@XmlRegistry
public class ObjectFactory {

    public SearchResults createSearchResults() {
        return new SearchResults();
    }

    public SearchResults.Data createSearchResultsData() {
        return new SearchResults.Data();
    }

    public Artifact createArtifact() {
        return new Artifact();
    }
}
