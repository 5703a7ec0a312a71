// Stand-in for the Paper server, written for ValmeBex; not Paper's code. It does the server's part.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import io.papermc.paper.event.player.AsyncChatEvent;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Loads one plug-in into plugins/NAME/ under the server folder and reads lines that act as
 * players, as the README lists them. What a player gets is printed as "[NAME] text".
 */
public final class Console {
    /**
     * The running server, which org.bukkit.Bukkit answers for.
     */
    public static Console server;

    public final Map<String, Player> players = new LinkedHashMap<>();
    public final World world = new World();
    public final BukkitScheduler scheduler = new BukkitScheduler();
    public final PluginManager pluginManager = new PluginManager();
    private final CommandSender console = new CommandSender("console");
    private final PrintStream out;
    private final JavaPlugin plugin;

    public Console(ClassLoader pluginLoader, File serverFolder, PrintStream out)
            throws IOException, ReflectiveOperationException {
        server = this;
        this.out = out;
        plugin = pluginManager.loadPlugin(pluginLoader, new File(serverFolder, "plugins"));
        scheduler.runPending();
    }

    public static void main(String[] args) throws Exception {
        URL jar = new File(args[0]).toURI().toURL();
        Console console = new Console(new URLClassLoader(new URL[] {jar}, Console.class.getClassLoader()),
                new File("."), System.out);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = input.readLine()) != null; ) {
            console.run(line);
        }
        console.stop();
    }

    public static void print(CommandSender receiver, String text) {
        server.out.println("[" + receiver.getName() + "] " + text);
    }

    public static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    /**
     * Runs one line, split on single spaces as a client sends it, then every task it scheduled.
     */
    public void run(String line) {
        String[] words = line.split(" ", -1);
        try {
            if (words[0].equals("join")) {
                Player player = new Player(words[1], words.length > 2 && words[2].equals("staff"), world.getSpawnLocation());
                players.put(words[1].toLowerCase(Locale.ROOT), player);
                pluginManager.callEvent(new PlayerJoinEvent(player));
            } else if (words[0].equals("quit")) {
                // The player is only marked offline and dropped from the map. No PlayerQuitEvent
                // is fired, whereas Paper fires one to listeners when a player leaves.
                players.remove(words[1].toLowerCase(Locale.ROOT)).quit();
            } else {
                act(words[0].equals("console") ? console : players.get(words[0].toLowerCase(Locale.ROOT)), words);
            }
        } catch (RuntimeException exception) {
            System.err.println("Could not run \"" + line + "\": " + exception);
        }
        scheduler.runPending();
    }

    private void act(CommandSender sender, String[] words) {
        Objects.requireNonNull(sender, "no such player online");
        switch (words[1]) {
            case "tab" -> command(sender, Arrays.copyOfRange(words, 2, words.length), true);
            case "chat" -> chat((Player) sender, String.join(" ", Arrays.copyOfRange(words, 2, words.length)));
            case "click" -> click((Player) sender, Integer.parseInt(words[2]), words[3].equals("right"));
            case "move" -> ((Player) sender).move(new Location(world,
                    Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4])));
            default -> command(sender, Arrays.copyOfRange(words, 1, words.length), false);
        }
    }

    private void command(CommandSender sender, String[] typed, boolean tab) {
        String label = typed[0].substring(1);
        String[] args = Arrays.copyOfRange(typed, 1, typed.length);
        Command command = plugin.getCommand(label.toLowerCase(Locale.ROOT));
        if (!typed[0].startsWith("/") || command == null) {
            sender.sendMessage(Component.text("Unknown command."));
        } else if (tab) {
            print(sender, "tab: " + String.join(", ", command.tabComplete(sender, label, args)));
        } else {
            command.execute(sender, label, args);
        }
    }

    private void chat(Player player, String text) {
        // The chat event is fired on the calling thread, whereas Paper fires AsyncChatEvent off
        // the main thread for player chat. The line then goes to every player in the map and is
        // not passed through a renderer.
        AsyncChatEvent event = new AsyncChatEvent(player, Component.text(text));
        pluginManager.callEvent(event);
        if (!event.isCancelled()) {
            Component line = Component.text("<" + player.getName() + "> ").append(event.message());
            players.values().forEach(viewer -> viewer.sendMessage(line));
        }
    }

    /**
     * A click that no listener cancels takes the item out of its slot, as on a server.
     */
    public InventoryClickEvent click(Player player, int rawSlot, boolean rightClick) {
        InventoryClickEvent event = new InventoryClickEvent(player, rawSlot, rightClick);
        pluginManager.callEvent(event);
        if (!event.isCancelled() && event.getCurrentItem() != null) {
            print(player, "took " + event.getCurrentItem() + " from slot " + rawSlot);
            // The taken item is simply removed from the inventory. On a server it would move onto
            // the player's cursor instead.
            event.getClickedInventory().setItem(event.getSlot(), null);
        }
        return event;
    }

    public void stop() {
        pluginManager.disablePlugin(plugin);
    }
}
