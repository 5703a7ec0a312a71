package pl.valmebex.moderation;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import io.papermc.paper.event.player.AsyncChatEvent;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;

import pl.valmebex.ValmeBexPlugin;
import pl.valmebex.reports.ReportRepository;

/**
 * Holds the staff states in memory (checking location, frozen, vanished and staff-chat players)
 * and, as a listener, enforces them. Audit rows go through ReportRepository.logAction.
 */
public final class ModerationManager implements Listener {
    private static final MiniMessage MINI_MESSAGE = MiniMessage.miniMessage();
    private static final String STAFF_PERMISSION = "valmebex.use";

    private final ValmeBexPlugin plugin;
    private final ReportRepository reportRepository;
    /**
     * These plain sets are used only from commands and synchronous events; the staff-chat set
     * below is not.
     */
    private final Set<UUID> frozenPlayers = new HashSet<>();
    private final Set<UUID> vanishedPlayers = new HashSet<>();
    // Read by the chat listener, which the server calls off its own thread.
    private final Set<UUID> staffChatPlayers = ConcurrentHashMap.newKeySet();
    /**
     * Null until /setchecking. It is held only in memory, so a restart clears it.
     */
    private Location checkingLocation;

    public ModerationManager(ValmeBexPlugin plugin, ReportRepository reportRepository) {
        this.plugin = plugin;
        this.reportRepository = reportRepository;
    }

    public void setCheckingLocation(Location location) {
        this.checkingLocation = location;
    }

    /**
     * @return false when no checking location is set or the player is already frozen.
     */
    public boolean startCheck(Player target, Player staff, String reason) {
        // The add also serves as the "already frozen" test. The location is checked first, so
        // nobody is frozen while no location is set.
        if (checkingLocation == null || !frozenPlayers.add(target.getUniqueId())) {
            return false;
        }
        teleport(target, checkingLocation);
        target.sendMessage(MINI_MESSAGE.deserialize(
                "<red>You are being checked by staff. Do not log out.</red>"));
        staff.sendMessage(MINI_MESSAGE.deserialize(
                "<green>Check started for <yellow>" + target.getName() + "</yellow>.</green>"));
        audit(staff, "CHECK_STARTED", target, "Check started: " + reason);
        return true;
    }

    /**
     * @return false when the player is not being checked or the server has no world to send them
     *         to; the player then stays as they were.
     */
    public boolean uncheck(Player target, Player staff) {
        List<World> worlds = Bukkit.getWorlds();
        // The world check comes first, so a player is never unfrozen when there is nowhere to send
        // them.
        if (worlds.isEmpty() || !frozenPlayers.remove(target.getUniqueId())) {
            return false;
        }
        // The player is released at the first world's spawn, not where they stood before the
        // check.
        teleport(target, worlds.get(0).getSpawnLocation());
        target.sendMessage(MINI_MESSAGE.deserialize("<green>Your check is over.</green>"));
        audit(staff, "CHECK_FINISHED", target, "Check finished");
        return true;
    }

    public void teleport(Player player, Location location) {
        player.teleport(location);
    }

    public void auditTeleport(Player staff, Player target, String action) {
        audit(staff, action, target, "Teleport between " + staff.getName() + " and " + target.getName());
    }

    /**
     * Hides the player from everyone online without the staff permission, or shows them again.
     *
     * @return true when the player is now vanished.
     */
    public boolean toggleVanish(Player player) {
        // Viewers with the staff permission are skipped both ways, so they keep seeing vanished
        // players.
        boolean vanished = toggle(vanishedPlayers, player);
        for (Player viewer : Bukkit.getOnlinePlayers()) {
            if (viewer.hasPermission(STAFF_PERMISSION)) {
                continue;
            }
            if (vanished) {
                viewer.hidePlayer(plugin, player);
            } else {
                viewer.showPlayer(plugin, player);
            }
        }
        return vanished;
    }

    /**
     * @return true when the player's chat now goes to staff only.
     */
    public boolean toggleStaffChat(Player player) {
        return toggle(staffChatPlayers, player);
    }

    public void sendStaffChatMessage(Player sender, Component message) {
        // The sender's name is added with Component.text, like other player-supplied text.
        Component formatted = MINI_MESSAGE.deserialize("<dark_aqua>[Staff chat]</dark_aqua> ")
                .append(Component.text(sender.getName() + ": ", NamedTextColor.AQUA))
                .append(message);
        for (Player staff : Bukkit.getOnlinePlayers()) {
            if (staff.hasPermission(STAFF_PERMISSION)) {
                staff.sendMessage(formatted);
            }
        }
    }

    @EventHandler
    public void onChat(AsyncChatEvent event) {
        // Cancelling stops the normal broadcast, so the text reaches only online staff.
        if (staffChatPlayers.contains(event.getPlayer().getUniqueId())) {
            event.setCancelled(true);
            sendStaffChatMessage(event.getPlayer(), event.message());
        }
    }

    /**
     * A frozen player may still look around; only a change of position is undone.
     */
    @EventHandler
    public void onMove(PlayerMoveEvent event) {
        if (event.hasChangedPosition() && frozenPlayers.contains(event.getPlayer().getUniqueId())) {
            event.setCancelled(true);
        }
    }

    /**
     * Players without the staff permission who join later must not see the vanished either.
     */
    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player joined = event.getPlayer();
        if (joined.hasPermission(STAFF_PERMISSION)) {
            return;
        }
        // Only vanished players who are online are hidden; offline UUIDs stay in the set.
        for (UUID vanishedUuid : vanishedPlayers) {
            Player vanished = Bukkit.getPlayer(vanishedUuid);
            if (vanished != null) {
                joined.hidePlayer(plugin, vanished);
            }
        }
    }

    private static boolean toggle(Set<UUID> players, Player player) {
        // add is false when the player was already in the set, so they are removed instead.
        if (players.add(player.getUniqueId())) {
            return true;
        }
        players.remove(player.getUniqueId());
        return false;
    }

    private void audit(Player staff, String action, Player target, String details) {
        // The UUIDs are read here, on the server thread, because the insert runs on another one.
        UUID actorUuid = staff.getUniqueId();
        UUID targetUuid = target.getUniqueId();
        // The insert runs off the server thread, so a slow database does not hold up the command.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            try {
                reportRepository.logAction(actorUuid, action, targetUuid, details);
            } catch (SQLException exception) {
                plugin.getLogger().log(Level.SEVERE, "Could not write a staff audit entry.", exception);
                // The failure message goes back through runTask, so the player is used on the
                // server thread.
                Bukkit.getScheduler().runTask(plugin, () -> staff.sendMessage(
                        MINI_MESSAGE.deserialize("<red>Could not save the audit entry.</red>")));
            }
        });
    }
}
