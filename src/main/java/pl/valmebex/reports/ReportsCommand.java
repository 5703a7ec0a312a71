/*
 * Implements the reports command for players: with no arguments it opens the reports menu at page
 * 0, and with "tp <id>" it teleports the sender to the player named in that report. The id is
 * parsed and range-checked on the main thread, the database lookup runs in an asynchronous task,
 * and every outcome (found, missing or failed) is scheduled back onto the main thread before any
 * message or teleport. Tab completion offers only the tp keyword, and only for the first argument.
 */
package pl.valmebex.reports;

import java.sql.SQLException;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

import pl.valmebex.ValmeBexPlugin;

public final class ReportsCommand implements CommandExecutor, TabCompleter {
    private static final MiniMessage MINI_MESSAGE = MiniMessage.miniMessage();

    private final ValmeBexPlugin plugin;
    private final ReportRepository reportRepository;
    private final ReportsMenu reportsMenu;

    public ReportsCommand(
            ValmeBexPlugin plugin,
            ReportRepository reportRepository,
            ReportsMenu reportsMenu
    ) {
        this.plugin = plugin;
        this.reportRepository = reportRepository;
        this.reportsMenu = reportsMenu;
    }

    @Override
    public boolean onCommand(
            CommandSender sender,
            Command command,
            String label,
            String[] args
    ) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(MINI_MESSAGE.deserialize("<red>Only players can use this command.</red>"));
            return true;
        }

        if (args.length == 0) {
            // A bare command opens the menu at page index 0.
            reportsMenu.open(player, 0);
            return true;
        }

        // Any other argument shape, including "tp" without an id or with extra words, returns
        // false so Bukkit shows the usage.
        if (args.length == 2 && args[0].equalsIgnoreCase("tp")) {
            teleportToReportTarget(player, args[1]);
            return true;
        }

        return false;
    }

    private void teleportToReportTarget(Player staff, String rawReportId) {
        final int reportId;
        try {
            // Example: "abc" or "99999999999" fails parsing and "0" or "-3" fails the range check,
            // and all of them give the same message.
            reportId = Integer.parseInt(rawReportId);
        } catch (NumberFormatException exception) {
            staff.sendMessage(MINI_MESSAGE.deserialize("<red>Enter a valid report ID.</red>"));
            return;
        }
        if (reportId < 1) {
            staff.sendMessage(MINI_MESSAGE.deserialize("<red>Enter a valid report ID.</red>"));
            return;
        }

        // findById blocks on JDBC, so it runs asynchronously, and the staff Player captured here
        // is used again later on the main thread.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            try {
                reportRepository.findById(reportId).ifPresentOrElse(
                        report -> Bukkit.getScheduler().runTask(plugin, () -> {
                            // The target is found by the UUID stored in the report, not by the
                            // stored name, and only while that player is online.
                            Player target = Bukkit.getPlayer(report.targetUuid());
                            if (target == null) {
                                staff.sendMessage(MINI_MESSAGE.deserialize(
                                        "<red>The reported player is offline.</red>"
                                ));
                                return;
                            }
                            staff.teleport(target);
                            staff.sendMessage(MINI_MESSAGE.deserialize(
                                    "<green>Teleported to the player from report #" + reportId + ".</green>"
                            ));
                        }),
                        () -> Bukkit.getScheduler().runTask(plugin, () -> staff.sendMessage(
                                MINI_MESSAGE.deserialize("<red>Report #" + reportId + " was not found.</red>")
                        ))
                );
            } catch (SQLException exception) {
                plugin.getLogger().log(Level.SEVERE, "Could not load report " + reportId + ".", exception);
                Bukkit.getScheduler().runTask(plugin, () -> staff.sendMessage(
                        MINI_MESSAGE.deserialize("<red>Could not load the report.</red>")
                ));
            }
        });
    }

    @Override
    public List<String> onTabComplete(
            CommandSender sender,
            Command command,
            String alias,
            String[] args
    ) {
        // Empty input or any prefix of "tp", such as "t", suggests it, and only in the first
        // argument position.
        if (args.length == 1 && "tp".startsWith(args[0].toLowerCase(Locale.ROOT))) {
            return List.of("tp");
        }
        return List.of();
    }
}
