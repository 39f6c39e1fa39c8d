/* Stand-in for the teach pendant's SDK (not to be had): only the members the ForceControl plug-in calls. */
package cn.welterix.robot.plugin.domain.data;

import cn.welterix.robot.plugin.contribution.configuration.ConfigurationNodeContribution;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The settings a node keeps in the robot's installation; tells the node of each change. */
public class DataModelWrapper {
    private final Map<String, Object> values = new ConcurrentHashMap<>();
    private ConfigurationNodeContribution node;

    /** Hands the loaded model to its node. */
    public void load(ConfigurationNodeContribution node) {
        this.node = node;
        node.onModelChanged();
    }

    public void set(String key, int value) {
        put(key, value);
    }

    public void set(String key, boolean value) {
        put(key, value);
    }

    public void set(String key, String value) {
        put(key, value);
    }

    public int getInteger(String key) {
        return (Integer) values.getOrDefault(key, 0);
    }

    public boolean getBoolean(String key) {
        return (Boolean) values.getOrDefault(key, false);
    }

    public String getString(String key) {
        return (String) values.get(key);
    }

    private void put(String key, Object value) {
        values.put(key, value);
        if (node != null) {
            node.onModelChanged();
        }
    }
}
