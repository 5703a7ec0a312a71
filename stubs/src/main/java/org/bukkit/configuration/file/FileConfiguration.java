// Stand-in for the Paper server API, written for ValmeBex from what its code calls; not Paper's code.
package org.bukkit.configuration.file;

import java.util.Map;

/**
 * A loaded config.yml; a path missing from it is read from the defaults, then from the argument.
 */
public final class FileConfiguration {
    private final Map<?, ?> values;
    private final Map<?, ?> defaults;

    public FileConfiguration(Map<?, ?> values, Map<?, ?> defaults) {
        this.values = values;
        this.defaults = defaults;
    }

    public String getString(String path, String defaultValue) {
        Object value = get(path);
        return value == null ? defaultValue : value.toString();
    }

    public int getInt(String path, int defaultValue) {
        return get(path) instanceof Number number ? number.intValue() : defaultValue;
    }

    private Object get(String path) {
        Object value = find(values, path);
        // Unlike Bukkit, the jar default here outranks the argument.
        return value != null ? value : find(defaults, path);
    }

    private static Object find(Object section, String path) {
        for (String key : path.split("\\.")) {
            if (!(section instanceof Map<?, ?> map)) {
                return null;
            }
            section = map.get(key);
        }
        return section;
    }
}
