package research.ch.cern.unicos.utilities;

import java.util.List;

import research.ch.cern.unicos.updates.registry.UabComponent;

/**
 * Access to the UAB registry: the installed UAB components and their resources.
 */
public interface IRegistryManager {

    /**
     * @return every installed component version
     */
    List<UabComponent> getUabComponents();

    /**
     * @return the installed versions of one component, oldest first
     */
    List<UabComponent> getUabComponents(String groupId, String artifactId);

    /**
     * @return the local repository folder holding the installed artifacts
     */
    String getRepositoryLocation();

    /**
     * Records an installed component version, replacing the entry of the same group, artifact and version.
     */
    void addUabComponent(UabComponent component);

    /**
     * Writes the registry to its file.
     */
    void save();
}
