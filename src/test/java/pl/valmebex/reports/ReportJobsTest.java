/*
 * Tests the report flow end to end: /report storing a row and alerting staff, the paged reports
 * menu, status advancing on left click, and teleports by right click and by /reports tp. It also
 * checks that a failed audit insert undoes its change. Some tests build their own DatabaseManager
 * and ReportRepository over the same file to call the repository or the menu directly, and close
 * it when done.
 */
package pl.valmebex.reports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.SQLException;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import pl.valmebex.ConsoleTest;
import pl.valmebex.storage.DatabaseManager;

class ReportJobsTest extends ConsoleTest {

    @BeforeEach
    void joinPlayers() {
        // Only Mod has the staff permission; Alex files the reports and Steve is their target.
        run("join Mod staff", "join Alex", "join Steve");
    }

    @Test
    void reportIsStoredAndStaffAreNotified() throws SQLException {
        String output = run("Alex /report Steve flying fast");
        assertPrinted(output, "[Alex] Report #1 submitted.",
                "[Mod] [ValmeBex] New report: Alex reported Steve - flying fast [TELEPORT #1]");
        // The reported player is told nothing about the report.
        assertFalse(output.contains("[Steve]"), output);
        assertEquals("OPEN", query("SELECT status FROM reports WHERE id = 1 AND target_uuid = ? AND reason = ?",
                uuid("Steve"), "flying fast"));
        assertEquals("1", query("SELECT COUNT(*) FROM staff_audit_log WHERE action = 'REPORT_CREATED'"));
    }

    @Test
    void reportRefusesBadRequests() throws SQLException {
        assertPrinted(run("console /report Steve spam"), "[console] Only players can use this command.");
        assertPrinted(run("Alex /report Steve"), "[Alex] /report <player> <reason...>");
        assertPrinted(run("Alex /report Nobody spam"), "[Alex] That player is not online.");
        // The target is looked up regardless of case, so alex is Alex and is refused as a
        // self-report.
        assertPrinted(run("Alex /report alex spam"), "[Alex] You cannot report yourself.");
        assertEquals("0", query("SELECT COUNT(*) FROM reports"));
    }

    @Test
    void menuPagesActiveReportsNewestFirst() {
        assertPrinted(run("Alex /reports"), "[Alex] You do not have permission");
        assertPrinted(run("Mod /reports"), "[Mod] opened Active reports (0)", "[Mod]   22 BARRIER No active reports.",
                "[Mod]   49 BOOK Page 1/1");
        // Forty-six reports fill slots 0 to 44 of page 1 with #46 down to #2, newest first, and
        // leave #1 for page 2. The bottom row keeps its controls at 45, 49 and 53.
        for (int number = 1; number <= 46; number++) {
            run("Alex /report Steve reason " + number);
        }
        String firstPage = run("Mod /reports");
        assertPrinted(firstPage, "[Mod] opened Active reports (46)", "[Mod]   0 PAPER #46 | Steve | Reporter: Alex",
                "[Mod]   44 PAPER #2 |", "[Mod]   49 BOOK Page 1/2", "[Mod]   53 ARROW Next page");
        // Page 1 has nothing in slot 45, since there is no previous page.
        assertFalse(firstPage.contains("  45 "), firstPage);

        assertPrinted(run("Mod click 53 left"), "[Mod]   0 PAPER #1 |", "[Mod]   45 ARROW Previous page",
                "[Mod]   49 BOOK Page 2/2");
        // A status change reopens the page that the staff member was on.
        assertPrinted(run("Mod click 0 left"), "[Mod] Report #1 is now IN_PROGRESS.", "[Mod]   0 CLOCK #1 |",
                "[Mod]   49 BOOK Page 2/2");
        // The arrow in slot 45 goes back to page 1.
        assertPrinted(run("Mod click 45 left"), "[Mod]   49 BOOK Page 1/2");
    }

    @Test
    void menuPageIsClampedToTheReportsThereAre() throws SQLException {
        for (int number = 1; number <= 46; number++) {
            run("Alex /report Steve reason " + number);
        }
        DatabaseManager databaseManager = new DatabaseManager(plugin());
        databaseManager.initialize();
        ReportsMenu reportsMenu = new ReportsMenu(plugin(), new ReportRepository(databaseManager));
        Player mod = Bukkit.getPlayerExact("Mod");
        // Page 5 is past the last page and shows page 2; page -1 below shows page 1.
        reportsMenu.open(mod, 5);
        // run with no lines only runs scheduled tasks and returns what the open call printed.
        assertPrinted(run(), "[Mod]   49 BOOK Page 2/2");
        reportsMenu.open(mod, -1);
        assertPrinted(run(), "[Mod]   49 BOOK Page 1/2");
        databaseManager.close();
    }

    @Test
    void noItemMovesWhileTheMenuIsOpen() {
        run("Alex /report Steve spam", "Mod /reports");
        Player mod = Bukkit.getPlayerExact("Mod");
        // Both a click on the page book and a click at slot 60, past the menu's last slot 53, are
        // cancelled.
        assertTrue(console.click(mod, 49, false).isCancelled());
        assertTrue(console.click(mod, 60, true).isCancelled());
        InventoryDragEvent drag = new InventoryDragEvent(mod.getOpenInventory());
        Bukkit.getPluginManager().callEvent(drag);
        assertTrue(drag.isCancelled());
        // The book is still in slot 49, so neither the clicks nor the drag moved it.
        assertNotNull(mod.getOpenInventory().getTopInventory().getItem(49));
    }

    @Test
    void leftClickAdvancesTheStatusUntilResolved() throws SQLException {
        run("Alex /report Steve spam", "Mod /reports");
        // The first left click moves OPEN to IN_PROGRESS and turns the icon into a clock. The
        // second click moves it to RESOLVED, which drops it from the active list.
        assertPrinted(run("Mod click 0 left"), "[Mod] Report #1 is now IN_PROGRESS.", "[Mod]   0 CLOCK #1 |");
        assertPrinted(run("Mod click 0 left"), "[Mod] Report #1 is now RESOLVED.", "[Mod] opened Active reports (0)");
        // The status change also assigns the report to the staff member who clicked.
        assertEquals("RESOLVED", query("SELECT status FROM reports WHERE assigned_to_uuid = ?", uuid("Mod")));
        // Each of the two steps writes one audit row.
        assertEquals("2", query("SELECT COUNT(*) FROM staff_audit_log WHERE actor_uuid = ? AND action IN "
                + "('REPORT_STATUS_IN_PROGRESS', 'REPORT_STATUS_RESOLVED')", uuid("Mod")));
    }

    @Test
    void resolvedAndUnknownReportsDoNotAdvance() throws SQLException {
        DatabaseManager databaseManager = new DatabaseManager(plugin());
        databaseManager.initialize();
        ReportRepository reportRepository = new ReportRepository(databaseManager);
        UUID staff = UUID.randomUUID();
        int reportId = reportRepository.createReport(UUID.randomUUID(), "Alex", UUID.randomUUID(), "Steve", "spam");
        // The first advance gives IN_PROGRESS and the second gives RESOLVED. A resolved report and
        // an unknown ID then both give empty.
        reportRepository.advanceStatus(reportId, staff);
        assertEquals(Optional.of(ReportStatus.RESOLVED), reportRepository.advanceStatus(reportId, staff));
        assertEquals(Optional.empty(), reportRepository.advanceStatus(reportId, staff));
        assertEquals(Optional.empty(), reportRepository.advanceStatus(reportId + 1, staff));
        // One row for the creation and one for each successful step; the two refused advances add
        // none.
        assertEquals("3", query("SELECT COUNT(*) FROM staff_audit_log"));
        databaseManager.close();
    }

    @Test
    void aFailedAuditRowUndoesItsChange() throws SQLException {
        run("Alex /report Steve spam", "Mod /reports");
        // With the audit table gone, every audit insert fails.
        query("DROP TABLE staff_audit_log");
        assertPrinted(run("Alex /report Steve again"), "[Alex] Could not save the report.");
        assertPrinted(run("Mod click 0 left"), "[Mod] Could not update the report status.");
        // Both the second report and the status change were undone, so one OPEN report remains.
        assertEquals("1", query("SELECT COUNT(*) FROM reports"));
        assertEquals("OPEN", query("SELECT status FROM reports"));
    }

    @Test
    void rightClickAndTpTeleportToTheReportedPlayer() {
        run("Alex /report Steve spam", "Steve move 5 64 5", "Mod /reports");
        // A right click teleports Mod to where Steve is now.
        assertPrinted(run("Mod click 0 right"), "[Mod] teleported to 5.0 64.0 5.0",
                "[Mod] Teleported to the player from report #1.");
        run("Steve move 7 64 7");
        assertPrinted(run("Mod /reports tp 1"), "[Mod] teleported to 7.0 64.0 7.0");
        assertPrinted(run("Mod /reports tp abc"), "[Mod] Enter a valid report ID.");
        // Zero is refused like text that is not a number, before any report is looked up.
        assertPrinted(run("Mod /reports tp 0"), "[Mod] Enter a valid report ID.");
        assertPrinted(run("Mod /reports tp 9"), "[Mod] Report #9 was not found.");
        // The report exists, but its target has quit.
        assertPrinted(run("quit Steve", "Mod /reports tp 1"), "[Mod] The reported player is offline.");
    }

    @Test
    void reportsTabCompletesTp() {
        // tp is the only subcommand offered, and no report IDs are suggested after it.
        assertEquals("[Mod] tab: tp", run("Mod tab /reports ").strip());
        assertEquals("[Mod] tab:", run("Mod tab /reports tp ").strip());
    }
}
