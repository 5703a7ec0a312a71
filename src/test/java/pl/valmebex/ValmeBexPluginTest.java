/*
 * Checks the plug-in's lifecycle. Starting creates the config and an empty database, stopping
 * disables the plug-in and ends the database pool's threads, and a report survives a restart. The
 * database manager refuses connections before initialize and after close.
 */
package pl.valmebex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.sql.SQLException;
import java.util.List;

import org.junit.jupiter.api.Test;

import pl.valmebex.storage.DatabaseManager;

class ValmeBexPluginTest extends ConsoleTest {

    @Test
    void startCreatesConfigAndDatabaseAndStopClosesThePool() throws Exception {
        assertTrue(Files.exists(serverFolder.resolve("plugins/ValmeBex/config.yml")));
        assertEquals("0", query("SELECT COUNT(*) FROM reports"));
        assertEquals("0", query("SELECT COUNT(*) FROM staff_audit_log"));
        run("join Alex", "join Steve", "Alex /report Steve spam");
        // Collected after a report has been filed, so the database has been used; pool threads are
        // found by their name prefix.
        List<Thread> poolThreads = Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.getName().startsWith("ValmeBex-SQLite")).toList();
        assertFalse(poolThreads.isEmpty());

        console.stop();
        assertFalse(plugin().isEnabled());
        for (Thread thread : poolThreads) {
            thread.join(5000);
            assertFalse(thread.isAlive(), thread.getName());
        }

        // Starts again over the same folder, so the report filed before the stop is still counted
        // as active.
        startServer();
        assertPrinted(run("join Mod staff", "Mod /reports"), "[Mod] opened Active reports (1)");
    }

    @Test
    void getConnectionFailsBeforeInitializeAndAfterClose() throws SQLException {
        DatabaseManager databaseManager = new DatabaseManager(plugin());
        assertThrows(SQLException.class, databaseManager::getConnection);
        databaseManager.initialize();
        databaseManager.close();
        assertThrows(SQLException.class, databaseManager::getConnection);
    }
}
