/**
 * JAXB binding of the repository manager's search results (the data_index service). The service answers without a
 * namespace; RepositoryQuery's NamespaceFilter puts the elements in this one before unmarshalling.
 */
@XmlSchema(namespace = Bootstrap.searchResultsNamespaceURI, elementFormDefault = XmlNsForm.QUALIFIED)
package research.ch.cern.unicos.bootstrap.nexussearchresults;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;

import research.ch.cern.unicos.bootstrap.Bootstrap;
