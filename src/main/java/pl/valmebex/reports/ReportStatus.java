/*
 * Report lifecycle states; next() steps OPEN to IN_PROGRESS to RESOLVED, where it stays.
 */
package pl.valmebex.reports;

public enum ReportStatus {
    OPEN,
    IN_PROGRESS,
    RESOLVED;

    public ReportStatus next() {
        return switch (this) {
            case OPEN -> IN_PROGRESS;
            case IN_PROGRESS, RESOLVED -> RESOLVED;
        };
    }
}
