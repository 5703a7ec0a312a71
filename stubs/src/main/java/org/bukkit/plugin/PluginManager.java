// Stand-in for the Paper server API, written for ValmeBex from what its code calls; not Paper's code.
package org.bukkit.plugin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Loads the one plug-in of this server, keeps its permission defaults and calls its listeners.
 */
public final class PluginManager {
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final List<Listener> listeners = new ArrayList<>();
    private JavaPlugin plugin;

    /**
     * Server side: reads plugin.yml through the loader, creates the main class and enables it.
     */
    @SuppressWarnings("unchecked")
    public JavaPlugin loadPlugin(ClassLoader loader, File pluginsFolder) throws IOException, ReflectiveOperationException {
        Map<String, Object> description;
        try (InputStream input = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(input);
        }
        Map<String, Command> commands = new HashMap<>();
        ((Map<String, Map<String, String>>) description.getOrDefault("commands", Map.of())).forEach((name, values) ->
                commands.put(name, new Command(name, values.get("usage"), values.get("permission"))));
        ((Map<String, Map<String, Object>>) description.getOrDefault("permissions", Map.of())).forEach((name, values) ->
                permissionDefaults.put(name, String.valueOf(values.get("default"))));
        String name = (String) description.get("name");
        plugin = (JavaPlugin) Class.forName((String) description.get("main"), true, loader)
                .getDeclaredConstructor().newInstance();
        plugin.init(name, new File(pluginsFolder, name), commands);
        plugin.setEnabled(true);
        return plugin;
    }

    public JavaPlugin getPlugin(String name) {
        return plugin != null && plugin.getName().equals(name) ? plugin : null;
    }

    /**
     * A permission that no plug-in declares defaults to op, as on a server.
     */
    public String getPermissionDefault(String permission) {
        return permissionDefaults.getOrDefault(permission, "op");
    }

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        // Bukkit refuses a disabled plug-in here, but this stub ignores the plug-in.
        listeners.add(listener);
    }

    /**
     * Each @EventHandler method gets the events of exactly its parameter's class.
     */
    public void callEvent(Event event) {
        for (Listener listener : List.copyOf(listeners)) {
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0] == event.getClass()) {
                    try {
                        method.invoke(listener, event);
                    } catch (ReflectiveOperationException exception) {
                        // Bukkit logs a failing listener and goes on, but this stops the event.
                        throw new IllegalStateException("A listener failed.", exception);
                    }
                }
            }
        }
    }

    public void disablePlugin(JavaPlugin plugin) {
        plugin.setEnabled(false);
        listeners.clear();
    }
}
