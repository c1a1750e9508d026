package research.ch.cern.unicos.bootstrap.nexussearchresults;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The root element of a search response: &lt;search-results&gt; whose &lt;data&gt; lists the found artifacts.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "search-results")
public class SearchResults {

    protected SearchResults.Data data;

    public SearchResults.Data getData() {
        return data;
    }

    /**
     * The list of the found artifacts.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Data {

        protected List<Artifact> artifact;

        /**
         * The live list of the found artifacts (never null).
         */
        public List<Artifact> getArtifact() {
            if (artifact == null) {
                artifact = new ArrayList<Artifact>();
            }
            return artifact;
        }
    }
}
