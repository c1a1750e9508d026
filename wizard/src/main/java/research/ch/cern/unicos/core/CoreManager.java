/*
 * A single process-wide instance, reached through getITechnicalParameters, holds the loaded
 * application's mapper, which is null until setXMLConfigMapper is called.
 */
package research.ch.cern.unicos.core;

import research.ch.cern.unicos.utilities.XMLConfigMapper;

/**
 * Holds the parameters of the application the running program has loaded.
 */
public final class CoreManager implements ITechnicalParameters {

    private static final CoreManager INSTANCE = new CoreManager();

    /**
     * Volatile, so a mapper set on one thread is seen by getters on other threads.
     */
    private volatile XMLConfigMapper xmlConfigMapper;

    private CoreManager() {}

    public static ITechnicalParameters getITechnicalParameters() {
        return INSTANCE;
    }

    @Override
    public XMLConfigMapper getXMLConfigMapper() {
        return xmlConfigMapper;
    }

    @Override
    public void setXMLConfigMapper(XMLConfigMapper mapper) {
        xmlConfigMapper = mapper;
    }
}
