// Stand-in for the Paper server API, written for ValmeBex from what its code calls; not Paper's code.
package org.bukkit.command;

import java.util.List;

import net.kyori.adventure.text.Component;

/**
 * A command declared in plugin.yml. The server checks its permission before the executor runs and
 * shows its usage when the executor returns false.
 */
public final class Command {
    private final String name;
    private final String usage;
    private final String permission;
    private CommandExecutor executor;
    private TabCompleter tabCompleter;

    public Command(String name, String usage, String permission) {
        this.name = name;
        this.usage = usage;
        this.permission = permission;
    }

    public String getName() {
        return name;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(TabCompleter tabCompleter) {
        this.tabCompleter = tabCompleter;
    }

    private boolean testPermission(CommandSender sender) {
        return permission == null || sender.hasPermission(permission);
    }

    public void execute(CommandSender sender, String label, String[] args) {
        if (!testPermission(sender)) {
            sender.sendMessage(Component.text("You do not have permission to use this command."));
        } else if (!executor.onCommand(sender, this, label, args)) {
            sender.sendMessage(Component.text(usage.replace("<command>", label)));
        }
    }

    /**
     * Without a completer this gives no names; Bukkit falls back to online player names.
     */
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        return tabCompleter == null || !testPermission(sender)
                ? List.of()
                : tabCompleter.onTabComplete(sender, this, alias, args);
    }
}
