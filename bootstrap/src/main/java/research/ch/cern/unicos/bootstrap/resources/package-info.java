/**
 * JAXB binding of the resources groups that a component declares (inside a search result's artifact).
 */
@XmlSchema(namespace = Bootstrap.resourcesNamespaceURI, elementFormDefault = XmlNsForm.QUALIFIED)
package research.ch.cern.unicos.bootstrap.resources;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;

import research.ch.cern.unicos.bootstrap.Bootstrap;
