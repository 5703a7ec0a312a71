/*
 * Base class for the plug-in's integration tests. Before each test a Console starts over a fresh
 * temporary server folder and prints into a buffer, and after each test it stops. Subclasses drive
 * players with console lines through run, check the printed text with assertPrinted, and read the
 * plug-in's SQLite file directly with query.
 */
package pl.valmebex;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.Console;

/**
 * Starts the plug-in as the server loads it, from plugin.yml, and drives it with console lines.
 */
public abstract class ConsoleTest {
    /**
     * JUnit gives every test a new empty folder, so each test starts with no config and no
     * database.
     */
    @TempDir
    protected Path serverFolder;
    protected Console console;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();

    @BeforeEach
    protected void startServer() throws Exception {
        console = new Console(getClass().getClassLoader(), serverFolder.toFile(),
                new PrintStream(output, true, StandardCharsets.UTF_8));
    }

    @AfterEach
    void stopServer() {
        console.stop();
    }

    /**
     * Runs the lines, and any tasks already scheduled, and returns what they printed.
     */
    protected String run(String... lines) {
        // Cleared first, so the result holds only what these lines printed and not what earlier
        // calls printed.
        output.reset();
        for (String line : lines) {
            console.run(line);
        }
        // Runs what the lines scheduled, such as the asynchronous audit inserts, so their rows and
        // messages exist before the caller checks them.
        console.scheduler.runPending();
        return output.toString(StandardCharsets.UTF_8);
    }

    protected static void assertPrinted(String output, String... expected) {
        for (String text : expected) {
            assertTrue(output.contains(text), "missing \"" + text + "\" in:\n" + output);
        }
    }

    protected ValmeBexPlugin plugin() {
        return (ValmeBexPlugin) Bukkit.getPluginManager().getPlugin("ValmeBex");
    }

    protected static String uuid(String playerName) {
        return Bukkit.getPlayerExact(playerName).getUniqueId().toString();
    }

    /**
     * The first column of the first row, read from the plug-in's database file.
     */
    protected String query(String sql, Object... parameters) throws SQLException {
        try (Connection connection = DriverManager.getConnection(
                "jdbc:sqlite:" + serverFolder.resolve("plugins/ValmeBex/valmebex.db"));
             PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int index = 0; index < parameters.length; index++) {
                statement.setObject(index + 1, parameters[index]);
            }
            // execute returns false for a statement without a result set, such as a DROP TABLE,
            // and such a statement then gives null.
            if (!statement.execute()) {
                return null;
            }
            try (ResultSet result = statement.getResultSet()) {
                // For COUNT(*) this is the count as text, for example "0" on an empty table.
                return result.next() ? result.getString(1) : null;
            }
        }
    }
}
