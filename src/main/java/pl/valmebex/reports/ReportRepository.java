/*
 * Stores and reads player reports and staff audit entries through JDBC connections from
 * DatabaseManager, opening one connection per method call. Creating a report and advancing its
 * status each run in a manual transaction that writes the report row and an audit row together, so
 * a rollback discards both. Autocommit is restored in finally before the connection is released.
 * Reads map rows into ReportRecord through readReport, which parses the stored UUID and status
 * strings back into typed values.
 */
package pl.valmebex.reports;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import pl.valmebex.storage.DatabaseManager;

/**
 * Blocking JDBC access. Its callers run it from asynchronous tasks.
 */
public final class ReportRepository {
    private final DatabaseManager databaseManager;

    public ReportRepository(DatabaseManager databaseManager) {
        this.databaseManager = databaseManager;
    }

    public int createReport(
            UUID reporterUuid,
            String reporterName,
            UUID targetUuid,
            String targetName,
            String reason
    ) throws SQLException {
        try (Connection connection = databaseManager.getConnection()) {
            // Autocommit is turned off so the report insert and its audit entry commit together.
            connection.setAutoCommit(false);
            try {
                // One epoch-millisecond timestamp is shared by the report's created_at and its
                // audit entry.
                long now = System.currentTimeMillis();
                try (PreparedStatement statement = connection.prepareStatement("""
                        INSERT INTO reports (reporter_uuid, reporter_name, target_uuid, target_name, reason, status, created_at)
                        VALUES (?, ?, ?, ?, ?, 'OPEN', ?)
                        """)) {
                    // UUIDs are stored as their canonical string form, which readReport reverses
                    // with UUID.fromString.
                    statement.setString(1, reporterUuid.toString());
                    statement.setString(2, reporterName);
                    statement.setString(3, targetUuid.toString());
                    statement.setString(4, targetName);
                    statement.setString(5, reason);
                    statement.setLong(6, now);
                    statement.executeUpdate();
                }

                final int reportId;
                try (Statement statement = connection.createStatement();
                     ResultSet result = statement.executeQuery("SELECT last_insert_rowid()")) {
                    if (!result.next()) {
                        throw new SQLException("Could not retrieve the new report ID.");
                    }
                    reportId = result.getInt(1);
                }

                insertAuditEntry(
                        connection,
                        reporterUuid,
                        "REPORT_CREATED",
                        targetUuid,
                        "Report #" + reportId + " created",
                        now
                );
                // The commit happens only after both inserts succeed, and the id is returned after
                // it, so a caller never receives the id of a rolled-back row.
                connection.commit();
                return reportId;
            } catch (SQLException exception) {
                // An SQL failure in either insert undoes both, and the original exception is
                // rethrown to the caller.
                connection.rollback();
                throw exception;
            } finally {
                // Restoring autocommit leaves the connection in its default mode for later use.
                connection.setAutoCommit(true);
            }
        }
    }

    public List<ReportRecord> findActiveReports() throws SQLException {
        // Only OPEN and IN_PROGRESS rows are returned, newest first, with the id as the tiebreak
        // for reports created in the same millisecond.
        String sql = """
                SELECT id, reporter_uuid, reporter_name, target_uuid, target_name, reason,
                       status, assigned_to_uuid, created_at
                FROM reports
                WHERE status IN ('OPEN', 'IN_PROGRESS')
                ORDER BY created_at DESC, id DESC
                """;
        // An empty list, not an exception, means there are no active reports.
        List<ReportRecord> reports = new ArrayList<>();

        try (Connection connection = databaseManager.getConnection();
             PreparedStatement statement = connection.prepareStatement(sql);
             ResultSet result = statement.executeQuery()) {
            while (result.next()) {
                reports.add(readReport(result));
            }
        }

        return reports;
    }

    public Optional<ReportRecord> findById(int reportId) throws SQLException {
        try (Connection connection = databaseManager.getConnection();
             PreparedStatement statement = connection.prepareStatement("""
                     SELECT id, reporter_uuid, reporter_name, target_uuid, target_name, reason,
                            status, assigned_to_uuid, created_at
                     FROM reports WHERE id = ?
                     """)) {
            statement.setInt(1, reportId);
            try (ResultSet result = statement.executeQuery()) {
                // Only the first matching row is read, and no row gives Optional.empty.
                return result.next() ? Optional.of(readReport(result)) : Optional.empty();
            }
        }
    }

    /**
     * Writes one standalone audit entry stamped with the current time.
     */
    public void logAction(UUID actorUuid, String action, UUID targetUuid, String details) throws SQLException {
        try (Connection connection = databaseManager.getConnection()) {
            insertAuditEntry(connection, actorUuid, action, targetUuid, details, System.currentTimeMillis());
        }
    }

    /**
     * Moves the report to the next status and assigns it to the staff member.
     *
     * @return the new status, or empty when the report does not exist or is already resolved.
     */
    public Optional<ReportStatus> advanceStatus(int reportId, UUID staffUuid) throws SQLException {
        try (Connection connection = databaseManager.getConnection()) {
            connection.setAutoCommit(false);
            try {
                final ReportStatus currentStatus;
                final UUID targetUuid;
                try (PreparedStatement statement = connection.prepareStatement(
                        "SELECT status, target_uuid FROM reports WHERE id = ?"
                )) {
                    statement.setInt(1, reportId);
                    try (ResultSet result = statement.executeQuery()) {
                        if (!result.next()) {
                            // Each early return rolls back first, which ends the read-only
                            // transaction before finally resets autocommit.
                            connection.rollback();
                            return Optional.empty();
                        }
                        // valueOf and fromString throw IllegalArgumentException on malformed
                        // column values; the catch below rolls back and turns that into an
                        // SQLException.
                        currentStatus = ReportStatus.valueOf(result.getString("status"));
                        targetUuid = UUID.fromString(result.getString("target_uuid"));
                    }
                }

                if (currentStatus == ReportStatus.RESOLVED) {
                    connection.rollback();
                    return Optional.empty();
                }

                // Example: OPEN becomes IN_PROGRESS and IN_PROGRESS becomes RESOLVED; RESOLVED
                // never reaches this line because of the check above.
                ReportStatus newStatus = currentStatus.next();
                long now = System.currentTimeMillis();
                try (PreparedStatement statement = connection.prepareStatement("""
                        UPDATE reports
                        SET status = ?, assigned_to_uuid = ?, updated_at = ?
                        WHERE id = ? AND status = ?
                        """)) {
                    statement.setString(1, newStatus.name());
                    // Every advance overwrites the assignee, so the report stays assigned to
                    // whoever moved it last.
                    statement.setString(2, staffUuid.toString());
                    statement.setLong(3, now);
                    statement.setInt(4, reportId);
                    statement.setString(5, currentStatus.name());
                    // The "status = ?" condition lets the update succeed only while the status is
                    // still the one just read; if another writer changed it first, no row updates
                    // and the call returns empty instead of skipping or repeating a step.
                    if (statement.executeUpdate() != 1) {
                        connection.rollback();
                        return Optional.empty();
                    }
                }

                // The audit action name follows the new status, for example
                // REPORT_STATUS_IN_PROGRESS, and the details record both the old and the new
                // status.
                insertAuditEntry(
                        connection,
                        staffUuid,
                        "REPORT_STATUS_" + newStatus.name(),
                        targetUuid,
                        "Report #" + reportId + " moved from " + currentStatus + " to " + newStatus,
                        now
                );
                connection.commit();
                return Optional.of(newStatus);
            } catch (SQLException | IllegalArgumentException exception) {
                connection.rollback();
                // Non-SQL errors are wrapped so that callers only have to handle SQLException.
                if (exception instanceof SQLException sqlException) {
                    throw sqlException;
                }
                throw new SQLException("Report contains an invalid status or UUID.", exception);
            } finally {
                connection.setAutoCommit(true);
            }
        }
    }

    private ReportRecord readReport(ResultSet result) throws SQLException {
        // assigned_to_uuid is nullable, so it is read first and parsed only when present, while
        // the other UUID columns are parsed directly.
        String assignedUuid = result.getString("assigned_to_uuid");
        return new ReportRecord(
                result.getInt("id"),
                UUID.fromString(result.getString("reporter_uuid")),
                result.getString("reporter_name"),
                UUID.fromString(result.getString("target_uuid")),
                result.getString("target_name"),
                result.getString("reason"),
                ReportStatus.valueOf(result.getString("status")),
                assignedUuid == null ? null : UUID.fromString(assignedUuid),
                result.getLong("created_at")
        );
    }

    /**
     * Uses the caller's connection so the entry joins any transaction open on it, and the caller
     * decides when to commit.
     */
    private void insertAuditEntry(
            Connection connection,
            UUID actorUuid,
            String action,
            UUID targetUuid,
            String details,
            long createdAt
    ) throws SQLException {
        try (PreparedStatement statement = connection.prepareStatement("""
                INSERT INTO staff_audit_log (actor_uuid, action, target_uuid, details, created_at)
                VALUES (?, ?, ?, ?, ?)
                """)) {
            statement.setString(1, actorUuid.toString());
            statement.setString(2, action);
            statement.setString(3, targetUuid.toString());
            statement.setString(4, details);
            statement.setLong(5, createdAt);
            statement.executeUpdate();
        }
    }
}
