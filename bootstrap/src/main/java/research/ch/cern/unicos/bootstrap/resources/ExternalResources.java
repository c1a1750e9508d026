package research.ch.cern.unicos.bootstrap.resources;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The resources groups declared by a component, used instead of the resources subgroup matching its own group.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "externalResources")
public class ExternalResources {

    protected List<ExternalResource> externalResource;

    /**
     * The live list of the declared resources groups (never null).
     */
    public List<ExternalResource> getExternalResource() {
        if (externalResource == null) {
            externalResource = new ArrayList<ExternalResource>();
        }
        return externalResource;
    }
}
