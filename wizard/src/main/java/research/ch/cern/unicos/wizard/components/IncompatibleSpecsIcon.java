package research.ch.cern.unicos.wizard.components;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The icon shown when a plugin's code was generated from another specs file than the current one
 * (see SpecsChangeListener). Each icon is registered under the plugin id it is created with; it
 * starts hidden.
 */
public class IncompatibleSpecsIcon extends Label {

    private static final Map<String, IncompatibleSpecsIcon> ICONS = new ConcurrentHashMap<String, IncompatibleSpecsIcon>();

    public IncompatibleSpecsIcon(String pluginId) {
        icon = ERROR_ICON;
        setVisible(false);
        ICONS.put(pluginId, this);
    }

    /**
     * @return the icon registered under the plugin id, or null
     */
    public static IncompatibleSpecsIcon getIncompatibleSpecsIcon(String pluginId) {
        return ICONS.get(pluginId);
    }
}
