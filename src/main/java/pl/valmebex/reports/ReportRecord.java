/*
 * Immutable report row as read by ReportRepository; assignedToUuid is null when no staff member is
 * assigned.
 */
package pl.valmebex.reports;

import java.util.UUID;

public record ReportRecord(
        int id,
        UUID reporterUuid,
        String reporterName,
        UUID targetUuid,
        String targetName,
        String reason,
        ReportStatus status,
        UUID assignedToUuid,
        long createdAt
) {
}
