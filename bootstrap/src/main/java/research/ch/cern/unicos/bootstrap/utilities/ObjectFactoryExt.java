package research.ch.cern.unicos.bootstrap.utilities;

import research.ch.cern.unicos.bootstrap.nexussearchresults.Artifact;

/**
 * Given to the unmarshaller as its "com.sun.xml.bind.ObjectFactory": the JAXB runtime then builds every Artifact of
 * the search results through createArtifact(), so the results hold ArtifactExt objects.
 */
public class ObjectFactoryExt {

    /**
     * The return type must stay Artifact: the runtime picks the factory method by it.
     */
    public Artifact createArtifact() {
        return new ArtifactExt();
    }
}
