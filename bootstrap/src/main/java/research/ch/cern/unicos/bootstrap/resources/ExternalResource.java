package research.ch.cern.unicos.bootstrap.resources;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * A resources group declared by a component; when checkCompatibility is set, only the resources versions compatible
 * with the component version are offered.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "externalResource")
public class ExternalResource {

    protected String groupId;
    protected boolean checkCompatibility;

    public String getGroupId() {
        return groupId;
    }

    public boolean isCheckCompatibility() {
        return checkCompatibility;
    }
}
