/*
 * Lets a player file a report with a reason against another online player, saves it off the main
 * server thread, then confirms to the reporter and alerts staff. Sender, argument count and target
 * are validated on the main thread, and the UUIDs, names and reason are copied into locals before
 * a blocking insert is handed to an asynchronous task. Results come back to the server thread
 * through runOnServerThread, which drops the callback once the plugin is no longer enabled. The
 * staff alert carries a clickable button that runs the reports tp subcommand with the new id.
 */
package pl.valmebex.reports;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.UUID;
import java.util.logging.Level;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import pl.valmebex.ValmeBexPlugin;

public final class ReportCommand implements CommandExecutor {
    private static final MiniMessage MINI_MESSAGE = MiniMessage.miniMessage();

    private final ValmeBexPlugin plugin;
    private final ReportRepository reportRepository;

    public ReportCommand(ValmeBexPlugin plugin, ReportRepository reportRepository) {
        this.plugin = plugin;
        this.reportRepository = reportRepository;
    }

    @Override
    public boolean onCommand(
            CommandSender sender,
            Command command,
            String label,
            String[] args
    ) {
        if (!(sender instanceof Player reporter)) {
            sender.sendMessage(MINI_MESSAGE.deserialize("<red>Only players can use this command.</red>"));
            return true;
        }

        // At least a target name and one word of reason are required; fewer arguments return false
        // so the usage is shown.
        if (args.length < 2) {
            return false;
        }

        Player target = Bukkit.getPlayerExact(args[0]);
        if (target == null) {
            reporter.sendMessage(MINI_MESSAGE.deserialize("<red>That player is not online.</red>"));
            return true;
        }
        // Self-reports are rejected by comparing UUIDs.
        if (target.getUniqueId().equals(reporter.getUniqueId())) {
            reporter.sendMessage(MINI_MESSAGE.deserialize("<red>You cannot report yourself.</red>"));
            return true;
        }

        // Plain values are captured here so the async task and the later callbacks work from a
        // snapshot, even if either player leaves in the meantime.
        UUID reporterUuid = reporter.getUniqueId();
        String reporterName = reporter.getName();
        UUID targetUuid = target.getUniqueId();
        String targetName = target.getName();
        // Example: "/report Alex spam in chat" yields the reason "spam in chat".
        String reason = String.join(" ", Arrays.copyOfRange(args, 1, args.length));

        // createReport blocks on JDBC, so it runs off the main thread, and every message-sending
        // step is scheduled back through runOnServerThread.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            try {
                int reportId = reportRepository.createReport(
                        reporterUuid,
                        reporterName,
                        targetUuid,
                        targetName,
                        reason
                );
                runOnServerThread(() -> {
                    // The reporter may disconnect while the insert runs, so the confirmation is
                    // skipped for offline reporters, but staff are still notified.
                    if (reporter.isOnline()) {
                        reporter.sendMessage(MINI_MESSAGE.deserialize(
                                "<green>Report #" + reportId + " submitted.</green>"
                        ));
                    }
                    notifyStaff(reportId, reporterName, targetName, reason);
                });
            } catch (SQLException exception) {
                // On failure only the reporter is told, and staff get no alert for a report that
                // was never stored.
                plugin.getLogger().log(Level.SEVERE, "Could not save a player report.", exception);
                runOnServerThread(() -> {
                    if (reporter.isOnline()) {
                        reporter.sendMessage(MINI_MESSAGE.deserialize(
                                "<red>Could not save the report.</red>"
                        ));
                    }
                });
            }
        });
        return true;
    }

    private void notifyStaff(int reportId, String reporterName, String targetName, String reason) {
        // Player names and the reason are added with Component.text so they are never parsed as
        // MiniMessage tags; only fixed strings go through the parser.
        Component message = MINI_MESSAGE.deserialize(
                        "<dark_gray>[<gold>ValmeBex</gold>]</dark_gray> "
                                + "<yellow>New report:</yellow> "
                )
                .append(Component.text(reporterName, NamedTextColor.WHITE))
                .append(MINI_MESSAGE.deserialize(" <gray>reported</gray> "))
                .append(Component.text(targetName, NamedTextColor.WHITE))
                .append(MINI_MESSAGE.deserialize(" <dark_gray>-</dark_gray> "))
                .append(Component.text(reason, NamedTextColor.GRAY))
                .append(MINI_MESSAGE.deserialize(" "))
                .append(Component.text("[TELEPORT #" + reportId + "]", NamedTextColor.GOLD)
                        .clickEvent(ClickEvent.runCommand("/reports tp " + reportId))
                        .hoverEvent(HoverEvent.showText(MINI_MESSAGE.deserialize(
                                "<yellow>Click to teleport to the player.</yellow>"
                        ))));

        for (Player staff : Bukkit.getOnlinePlayers()) {
            // Only holders of valmebex.use receive the notification.
            if (staff.hasPermission("valmebex.use")) {
                staff.sendMessage(message);
            }
        }
    }

    private void runOnServerThread(Runnable task) {
        // Bukkit refuses to schedule tasks for a disabled plugin, so the callback is dropped
        // quietly here instead of failing on the async thread.
        if (!plugin.isEnabled()) {
            return;
        }
        try {
            Bukkit.getScheduler().runTask(plugin, task);
        } catch (IllegalStateException ignored) {
            // The plugin was disabled while the asynchronous task was running.
        }
    }
}
