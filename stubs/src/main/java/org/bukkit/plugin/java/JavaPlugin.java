// Stand-in for the Paper server API, written for ValmeBex from what its code calls; not Paper's code.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.configuration.file.FileConfiguration;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin {
    private String name;
    private File dataFolder;
    private Map<String, Command> commands;
    private FileConfiguration config;
    private boolean enabled;

    /**
     * Server side: the loader hands over what plugin.yml declares before enabling the plug-in.
     */
    public final void init(String name, File dataFolder, Map<String, Command> commands) {
        this.name = name;
        this.dataFolder = dataFolder;
        this.commands = commands;
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public final String getName() {
        return name;
    }

    public final File getDataFolder() {
        return dataFolder;
    }

    public final Logger getLogger() {
        return Logger.getLogger(name);
    }

    public final boolean isEnabled() {
        return enabled;
    }

    /**
     * Server side: onEnable or onDisable runs when the state changes.
     */
    public final void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            getLogger().info((enabled ? "Enabling " : "Disabling ") + name);
            if (enabled) {
                onEnable();
            } else {
                onDisable();
            }
        }
    }

    public final Command getCommand(String name) {
        return commands.get(name);
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            File file = new File(dataFolder, "config.yml");
            try (InputStream values = file.exists() ? Files.newInputStream(file.toPath()) : InputStream.nullInputStream();
                 InputStream defaults = getClass().getClassLoader().getResourceAsStream("config.yml")) {
                config = new FileConfiguration(new Yaml().load(values), new Yaml().load(defaults));
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
        }
        return config;
    }

    /**
     * Copies the jar's config.yml into the data folder unless a file is already there.
     */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) {
            return;
        }
        dataFolder.mkdirs();
        try (InputStream defaults = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            // Without a config.yml in the jar, the null stream makes Files.copy throw
            // NullPointerException, whereas Bukkit's saveDefaultConfig throws
            // IllegalArgumentException for a missing embedded resource.
            Files.copy(defaults, file.toPath());
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }
}
