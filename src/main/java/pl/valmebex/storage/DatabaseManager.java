/*
 * Owns a HikariCP pool over a SQLite file and creates the report and staff audit tables at
 * startup. initialize must run before getConnection, which refuses to hand out connections while
 * the pool is missing or closed. close shuts the pool down and is also used to clean up when table
 * creation fails.
 */
package pl.valmebex.storage;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import pl.valmebex.ValmeBexPlugin;

public final class DatabaseManager implements AutoCloseable {

    private final ValmeBexPlugin plugin;
    /**
     * Null until initialize runs, so it cannot be final.
     */
    private HikariDataSource dataSource;

    public DatabaseManager(ValmeBexPlugin plugin) {
        this.plugin = plugin;
    }

    public void initialize() throws SQLException {
        // The file name from config resolves inside the plugin data folder, defaulting to
        // valmebex.db.
        Path databasePath = plugin.getDataFolder().toPath()
                .resolve(plugin.getConfig().getString("database.file", "valmebex.db"));

        HikariConfig config = new HikariConfig();
        config.setPoolName("ValmeBex-SQLite");
        config.setDriverClassName("org.sqlite.JDBC");
        // An absolute path keeps the URL independent of the server's working directory.
        config.setJdbcUrl("jdbc:sqlite:" + databasePath.toAbsolutePath());
        // Pool size comes from config with a default of 1, and values below 1 are raised to 1,
        // e.g. 0 or -3 both give 1.
        config.setMaximumPoolSize(Math.max(1, plugin.getConfig().getInt("database.pool-size", 1)));
        config.setConnectionTestQuery("SELECT 1");

        dataSource = new HikariDataSource(config);
        try (Connection connection = dataSource.getConnection();
             Statement statement = connection.createStatement()) {
            // IF NOT EXISTS leaves existing tables and their rows untouched on later starts;
            // status defaults to OPEN, while assigned_to_uuid and updated_at may stay null.
            statement.executeUpdate("""
                    CREATE TABLE IF NOT EXISTS reports (
                        id INTEGER PRIMARY KEY AUTOINCREMENT,
                        reporter_uuid TEXT NOT NULL,
                        reporter_name TEXT NOT NULL,
                        target_uuid TEXT NOT NULL,
                        target_name TEXT NOT NULL,
                        reason TEXT NOT NULL,
                        status TEXT NOT NULL DEFAULT 'OPEN',
                        assigned_to_uuid TEXT,
                        created_at INTEGER NOT NULL,
                        updated_at INTEGER
                    )
                    """);

            statement.executeUpdate("""
                    CREATE TABLE IF NOT EXISTS staff_audit_log (
                        id INTEGER PRIMARY KEY AUTOINCREMENT,
                        actor_uuid TEXT NOT NULL,
                        action TEXT NOT NULL,
                        target_uuid TEXT,
                        details TEXT NOT NULL,
                        created_at INTEGER NOT NULL
                    )
                    """);
        } catch (SQLException exception) {
            // A failed schema step closes the new pool so no half-initialized pool stays open,
            // then the original exception is rethrown to the caller.
            close();
            throw exception;
        }
    }

    public Connection getConnection() throws SQLException {
        // Covers both a call before initialize and a call after close.
        if (dataSource == null || dataSource.isClosed()) {
            throw new SQLException("The database connection pool is not initialized.");
        }
        return dataSource.getConnection();
    }

    @Override
    public void close() {
        // Repeated calls, or a call before initialize, do nothing.
        if (dataSource != null && !dataSource.isClosed()) {
            dataSource.close();
        }
    }
}
