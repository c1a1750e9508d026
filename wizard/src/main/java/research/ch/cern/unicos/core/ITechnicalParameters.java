package research.ch.cern.unicos.core;

import research.ch.cern.unicos.utilities.XMLConfigMapper;

/**
 * Access to the parameters of the loaded application.
 */
public interface ITechnicalParameters {

    /**
     * @return the mapper of the application's parameters file, or null if none is loaded
     */
    XMLConfigMapper getXMLConfigMapper();

    /**
     * Sets the mapper of the application's parameters file (the program loading it calls this).
     */
    void setXMLConfigMapper(XMLConfigMapper mapper);
}
