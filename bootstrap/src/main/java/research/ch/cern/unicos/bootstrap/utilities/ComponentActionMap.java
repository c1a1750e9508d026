package research.ch.cern.unicos.bootstrap.utilities;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.core.io.FileSystemResource;

import research.ch.cern.unicos.bootstrap.Bootstrap;
import research.ch.cern.unicos.updates.registry.UabComponent;
import research.ch.cern.unicos.utilities.UabRegistryManager;

/**
 * Tells which actions, with which parameters, each installed component version takes, from the
 * launcher panel files of the installed versions.
 */
public class ComponentActionMap {

    private static ComponentActionMap instance;

    private ComponentActionMap() {
    }

    public static synchronized ComponentActionMap getInstance() {
        if (instance == null) {
            instance = new ComponentActionMap();
        }
        return instance;
    }

    /**
     * @return the launcher panel file of the component version
     */
    public static File getPanelFile(String artifactId, String version) {
        return new File(Bootstrap.componentPanelsLocation, artifactId + "-" + version + ".xml");
    }

    /**
     * @return the beans (list "components", map "actions") of the component version's launcher
     *         panel file, or null when it has none
     */
    public static DefaultListableBeanFactory loadPanelFile(String artifactId, String version) {
        File file = getPanelFile(artifactId, version);
        if (!file.exists()) {
            return null;
        }
        DefaultListableBeanFactory factory = new DefaultListableBeanFactory();
        new XmlBeanDefinitionReader(factory).loadBeanDefinitions(new FileSystemResource(file));
        return factory;
    }

    /**
     * @param componentId groupId:artifactId:version
     * @return the actions of the component version: action -> the command keys it takes
     */
    @SuppressWarnings("unchecked")
    private Map<String, Set<String>> getActions(String componentId) throws ComponentNotFoundException {
        String[] id = componentId.split(":");
        DefaultListableBeanFactory factory = loadPanelFile(id[1], id[2]);
        if (factory == null) {
            throw new ComponentNotFoundException(componentId);
        }
        return factory.getBean("actions", Map.class);
    }

    /**
     * @return true when the component version takes the action with these parameters, false when
     *         it doesn't offer the action
     * @throws ComponentNotFoundException when the component version has no launcher panel file
     * @throws TooManyParametersException when the action doesn't take some of the parameters
     */
    public boolean checkComponentAction(String componentId, String action, Map<String, String> params)
            throws ComponentNotFoundException, TooManyParametersException {
        Set<String> keys = getActions(componentId).get(action);
        if (keys == null) {
            return false;
        }
        List<String> extra = new ArrayList<String>();
        for (String key : params.keySet()) {
            if (!keys.contains(key)) {
                extra.add(key);
            }
        }
        if (!extra.isEmpty()) {
            throw new TooManyParametersException(extra);
        }
        return true;
    }

    /**
     * @return the ids (groupId:artifactId:version) of the installed versions of the component that
     *         take the action with these parameters
     */
    public List<String> findComponentsWithAction(String groupId, String artifactId, String action,
            Map<String, String> params) {
        List<String> found = new ArrayList<String>();
        for (UabComponent component : UabRegistryManager.getInstance().getUabComponents(groupId, artifactId)) {
            String id = groupId + ":" + artifactId + ":" + component.getVersion();
            try {
                if (checkComponentAction(id, action, params)) {
                    found.add(id);
                }
            }
            catch (ComponentNotFoundException | TooManyParametersException e) {
                // that version doesn't take the action with these parameters
            }
        }
        return found;
    }
}
