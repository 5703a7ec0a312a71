/*
 * Handles the staff moderation commands sc, vanish, setchecking, check, uncheck, stafftp and
 * tphere, and routes each one to a private handler by its lower-cased registered command name.
 * Staff chat and vanish are dispatched before the player-only guard because they do their own
 * sender checks; every other command requires a Player sender. State changes, teleports and audit
 * entries go to the shared ModerationManager. This class parses arguments, resolves online players
 * by exact name and reports outcomes as MiniMessage text. Tab completion suggests online player
 * names for the four commands that take a player argument.
 */
package pl.valmebex.moderation;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public final class StaffToolsCommand implements CommandExecutor, TabCompleter {
    /**
     * One parser instance is shared by every handler in this class to turn the tagged feedback
     * strings into components.
     */
    private static final MiniMessage MINI_MESSAGE = MiniMessage.miniMessage();

    private final ModerationManager moderationManager;

    public StaffToolsCommand(ModerationManager moderationManager) {
        this.moderationManager = moderationManager;
    }

    @Override
    public boolean onCommand(
            CommandSender sender,
            Command command,
            String label,
            String[] args
    ) {
        // Branching on the registered command name rather than the typed label sends aliases to
        // the same handler, and Locale.ROOT keeps the lowercasing independent of the server's
        // locale.
        String commandName = command.getName().toLowerCase(Locale.ROOT);

        if (commandName.equals("sc")) {
            return handleStaffChat(sender, args);
        }

        if (commandName.equals("vanish")) {
            return handleVanish(sender);
        }

        // Every remaining command reads the sender's location or teleports someone, so non-player
        // senders stop here; returning true suppresses the usage text.
        if (!(sender instanceof Player staff)) {
            sender.sendMessage(MINI_MESSAGE.deserialize("<red>Only players can use this command.</red>"));
            return true;
        }

        return switch (commandName) {
            case "setchecking" -> setCheckingLocation(staff, args);
            case "check" -> checkPlayer(staff, args);
            case "uncheck" -> uncheckPlayer(staff, args);
            case "stafftp" -> teleportToPlayer(staff, args);
            case "tphere" -> teleportPlayerHere(staff, args);
            // Returning false makes Bukkit print the command's usage, which happens here only for
            // a name this executor is registered to but that is not listed above.
            default -> false;
        };
    }

    @Override
    public List<String> onTabComplete(
            CommandSender sender,
            Command command,
            String alias,
            String[] args
    ) {
        String commandName = command.getName().toLowerCase(Locale.ROOT);
        // Only the first argument of the four player-targeting commands is completed; any other
        // position or command gets an empty list, so no suggestions appear.
        if (args.length != 1 || !List.of("check", "uncheck", "stafftp", "tphere").contains(commandName)) {
            return List.of();
        }

        // Matching is a case-insensitive prefix test, so typing "st" suggests both "Steve" and
        // "stone".
        String input = args[0].toLowerCase(Locale.ROOT);
        return Bukkit.getOnlinePlayers().stream()
                .map(Player::getName)
                .filter(name -> name.toLowerCase(Locale.ROOT).startsWith(input))
                .toList();
    }

    private boolean setCheckingLocation(Player staff, String[] args) {
        // The command takes no arguments, so any extra text returns false and shows the usage.
        if (args.length != 0) {
            return false;
        }

        // Stores the staff member's current position in the manager; the failure message in
        // checkPlayer sends staff back to this command when a check cannot start.
        moderationManager.setCheckingLocation(staff.getLocation());
        staff.sendMessage(MINI_MESSAGE.deserialize(
                "<green>Checking location set to your current position.</green>"
        ));
        return true;
    }

    private boolean checkPlayer(Player staff, String[] args) {
        // A target name is required, and every word after it becomes the free-text reason.
        if (args.length < 1) {
            return false;
        }

        Player target = findOnlinePlayer(args[0]);
        if (target == null) {
            staff.sendMessage(MINI_MESSAGE.deserialize("<red>That player is not online.</red>"));
            return true;
        }
        // Staff cannot check themselves, and this is rejected before the manager is asked.
        if (target.equals(staff)) {
            staff.sendMessage(MINI_MESSAGE.deserialize("<red>You cannot check yourself.</red>"));
            return true;
        }

        // Example: "/check Alex using fly hack" gives args ["Alex","using","fly","hack"] and the
        // reason "using fly hack", while "/check Alex" alone falls back to "Staff check".
        String reason = args.length > 1
                ? String.join(" ", Arrays.copyOfRange(args, 1, args.length))
                : "Staff check";
        // startCheck signals failure by returning false rather than by throwing; on success this
        // method sends nothing further.
        boolean started = moderationManager.startCheck(target, staff, reason);
        if (!started) {
            staff.sendMessage(MINI_MESSAGE.deserialize(
                    "<red>Could not start the check. Set a location with /setchecking and make sure the player is not already frozen.</red>"
            ));
        }
        return true;
    }

    private boolean uncheckPlayer(Player staff, String[] args) {
        // Exactly one argument, the player name, is accepted; extra words return false and show
        // the usage.
        if (args.length != 1) {
            return false;
        }

        Player target = findOnlinePlayer(args[0]);
        if (target == null) {
            staff.sendMessage(MINI_MESSAGE.deserialize("<red>That player is not online.</red>"));
            return true;
        }

        // One false result stands for either cause, so a single error message names both
        // possibilities.
        boolean unchecked = moderationManager.uncheck(target, staff);
        if (unchecked) {
            staff.sendMessage(MINI_MESSAGE.deserialize(
                    "<green>Check completed for <yellow>" + target.getName() + "</yellow>; "
                            + "they were teleported to spawn.</green>"
            ));
        } else {
            staff.sendMessage(MINI_MESSAGE.deserialize(
                    "<red>Could not finish the check. The player may not be checked, "
                            + "or the spawn is unavailable.</red>"
            ));
        }
        return true;
    }

    private boolean teleportToPlayer(Player staff, String[] args) {
        if (args.length != 1) {
            return false;
        }

        Player target = findOnlinePlayer(args[0]);
        if (target == null) {
            staff.sendMessage(MINI_MESSAGE.deserialize("<red>That player is not online.</red>"));
            return true;
        }

        // Moves the staff member to the target's current position with Player.teleport, then
        // records the audit under an action name that sets this direction apart from tphere.
        staff.teleport(target);
        moderationManager.auditTeleport(staff, target, "STAFF_TELEPORT_TO_PLAYER");
        staff.sendMessage(MINI_MESSAGE.deserialize(
                "<green>Teleported to <yellow>" + target.getName() + "</yellow>.</green>"
        ));
        return true;
    }

    private boolean teleportPlayerHere(Player staff, String[] args) {
        if (args.length != 1) {
            return false;
        }

        Player target = findOnlinePlayer(args[0]);
        if (target == null) {
            staff.sendMessage(MINI_MESSAGE.deserialize("<red>That player is not online.</red>"));
            return true;
        }

        // Unlike stafftp, the target is moved through the manager rather than by calling teleport
        // directly, and the same audit call follows with a different action name.
        moderationManager.teleport(target, staff.getLocation());
        moderationManager.auditTeleport(staff, target, "STAFF_TELEPORT_PLAYER_HERE");
        staff.sendMessage(MINI_MESSAGE.deserialize(
                "<green>Teleported <yellow>" + target.getName() + "</yellow> to you.</green>"
        ));
        return true;
    }

    private boolean handleVanish(CommandSender sender) {
        if (sender instanceof Player player) {
            // toggleVanish returns the new state, where true means vanish is now on, and that
            // value picks the message.
            boolean enabled = moderationManager.toggleVanish(player);
            if (enabled) {
                player.sendMessage(MINI_MESSAGE.deserialize("<green>Vanish enabled.</green>"));
            } else {
                player.sendMessage(MINI_MESSAGE.deserialize("<yellow>Vanish disabled.</yellow>"));
            }
            return true;
        }
        sender.sendMessage(MINI_MESSAGE.deserialize("<red>Only players can use this command.</red>"));
        return true;
    }

    private boolean handleStaffChat(CommandSender sender, String[] args) {
        if (sender instanceof Player player) {
            // With no words the command toggles a persistent staff-chat mode; with words it sends
            // one message and leaves the mode as it is.
            if (args.length == 0) {
                boolean enabled = moderationManager.toggleStaffChat(player);
                if (enabled) {
                    player.sendMessage(MINI_MESSAGE.deserialize(
                            "<green>Staff chat enabled. Your messages will be sent to staff.</green>"
                    ));
                } else {
                    player.sendMessage(MINI_MESSAGE.deserialize("<yellow>Staff chat disabled.</yellow>"));
                }
                return true;
            }

            // The joined words become plain text, so any MiniMessage-style tags the player types
            // are shown literally instead of being parsed.
            Component message = Component.text(String.join(" ", args));
            moderationManager.sendStaffChatMessage(player, message);
            return true;
        }
        sender.sendMessage(MINI_MESSAGE.deserialize("<red>Only players can use this command.</red>"));
        return true;
    }

    private Player findOnlinePlayer(String playerName) {
        // getPlayerExact needs the full name, so partial or offline names give null, which every
        // caller turns into a "not online" message.
        return Bukkit.getPlayerExact(playerName);
    }
}
