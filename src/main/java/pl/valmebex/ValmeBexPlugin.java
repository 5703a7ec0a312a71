/*
 * Starts and stops the plug-in. On enable it writes the default config and opens the database.
 * Only when that succeeds does it build one ReportRepository, which the report commands, the
 * reports menu and the moderation manager share. The menu and the moderation manager are
 * registered as event listeners, and on disable the database is closed.
 */
package pl.valmebex;

import java.sql.SQLException;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

import pl.valmebex.moderation.ModerationManager;
import pl.valmebex.moderation.StaffToolsCommand;
import pl.valmebex.reports.ReportCommand;
import pl.valmebex.reports.ReportRepository;
import pl.valmebex.reports.ReportsCommand;
import pl.valmebex.reports.ReportsMenu;
import pl.valmebex.storage.DatabaseManager;

/**
 * The start that the server calls: it opens the database, then wires the commands and listeners.
 */
public final class ValmeBexPlugin extends JavaPlugin {
    private DatabaseManager databaseManager;

    @Override
    public void onEnable() {
        // Writes config.yml only when the data folder has none, so an edited config is kept.
        saveDefaultConfig();
        databaseManager = new DatabaseManager(this);
        try {
            databaseManager.initialize();
        } catch (SQLException exception) {
            // Every job needs the database, so nothing is registered without it.
            getLogger().log(Level.SEVERE, "Could not open the database; disabling.", exception);
            // Disabling runs onDisable, which still closes this manager, since the field was set
            // before initialize failed.
            Bukkit.getPluginManager().disablePlugin(this);
            return;
        }

        ReportRepository reportRepository = new ReportRepository(databaseManager);
        ReportsMenu reportsMenu = new ReportsMenu(this, reportRepository);
        Bukkit.getPluginManager().registerEvents(reportsMenu, this);
        getCommand("report").setExecutor(new ReportCommand(this, reportRepository));
        ReportsCommand reportsCommand = new ReportsCommand(this, reportRepository, reportsMenu);
        getCommand("reports").setExecutor(reportsCommand);
        getCommand("reports").setTabCompleter(reportsCommand);

        ModerationManager moderationManager = new ModerationManager(this, reportRepository);
        Bukkit.getPluginManager().registerEvents(moderationManager, this);
        StaffToolsCommand staffToolsCommand = new StaffToolsCommand(moderationManager);
        // One StaffToolsCommand instance executes and tab-completes all seven commands. Each name
        // must be declared in plugin.yml, because getCommand returns null for an undeclared name.
        for (String name : List.of("sc", "vanish", "setchecking", "check", "uncheck", "stafftp", "tphere")) {
            getCommand(name).setExecutor(staffToolsCommand);
            getCommand(name).setTabCompleter(staffToolsCommand);
        }
    }

    @Override
    public void onDisable() {
        // Null when onEnable failed before creating it, for example while saving the config.
        if (databaseManager != null) {
            databaseManager.close();
        }
    }
}
