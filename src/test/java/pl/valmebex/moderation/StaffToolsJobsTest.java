/*
 * Drives the staff tools through console lines: staff chat, vanish, freezing and releasing a
 * checked player, audited teleports and tab completion. Two staff members and one ordinary player
 * join before each test. Results are read from the lines each player was sent, and audit rows are
 * read from the database file.
 */
package pl.valmebex.moderation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.sql.SQLException;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import pl.valmebex.ConsoleTest;

class StaffToolsJobsTest extends ConsoleTest {

    @BeforeEach
    void joinPlayers() {
        // Mod and Helper join with staff and are given the staff commands. Steve joins without it
        // and is refused them, as the first staff chat check shows.
        run("join Mod staff", "join Helper staff", "join Steve");
    }

    @Test
    void staffChatReachesOnlyStaff() {
        assertPrinted(run("Steve /sc"), "[Steve] You do not have permission");
        assertPrinted(run("Mod /sc"), "[Mod] Staff chat enabled.");
        // While staff chat is on, Mod's chat line is cancelled and sent only to players with the
        // staff permission, so nothing reaches Steve.
        String staffChat = run("Mod chat meeting now");
        assertPrinted(staffChat, "[Mod] [Staff chat] Mod: meeting now", "[Helper] [Staff chat] Mod: meeting now");
        assertFalse(staffChat.contains("[Steve]"), staffChat);
        assertPrinted(run("Mod /sc"), "[Mod] Staff chat disabled.");
        assertPrinted(run("Mod chat hello"), "[Steve] <Mod> hello");

        // /sc with words sends that one message to staff chat without turning the mode on, so
        // Helper's next chat line is public. The <red> tag arrives as literal text.
        String once = run("Helper /sc <red>note", "Helper chat public again");
        assertPrinted(once, "[Mod] [Staff chat] Helper: <red>note", "[Steve] <Helper> public again");
        assertFalse(once.contains("[Steve] [Staff chat]"), once);
        assertPrinted(run("console /sc"), "[console] Only players can use this command.");
    }

    @Test
    void vanishHidesFromPlayersWithoutThePermission() {
        // Late joins after Mod vanished, so the join listener must hide Mod from Late too; Helper
        // has the permission and still sees Mod.
        String enabled = run("Mod /vanish", "join Late");
        assertPrinted(enabled, "[Steve] can no longer see Mod", "[Mod] Vanish enabled.", "[Late] can no longer see Mod");
        assertFalse(enabled.contains("[Helper] can no longer see"), enabled);
        assertPrinted(run("Mod /vanish"), "[Steve] can see Mod again", "[Late] can see Mod again",
                "[Mod] Vanish disabled.");
    }

    @Test
    void checkFreezesThePlayerAtTheCheckingLocation() throws SQLException {
        // No checking location is set yet, so the check is refused.
        assertPrinted(run("Mod /check Steve"), "[Mod] Could not start the check.");
        run("Mod move 10 70 10");
        assertPrinted(run("Mod /setchecking"), "[Mod] Checking location set to your current position.");
        // The words after the name become the reason, stored in the audit row as "Check started:
        // flying fast".
        assertPrinted(run("Mod /check Steve flying fast"), "[Steve] teleported to 10.0 70.0 10.0",
                "[Steve] You are being checked by staff.", "[Mod] Check started for Steve.");
        // Steve is frozen, so the change of position is cancelled and Steve stays at the checking
        // location.
        assertPrinted(run("Steve move 11 70 10"), "[Steve] could not move and stays at 10.0 70.0 10.0");
        // A second check of the same player fails because the frozen set already holds Steve.
        assertPrinted(run("Mod /check Steve"), "[Mod] Could not start the check.");
        assertPrinted(run("Mod /check Nobody"), "[Mod] That player is not online.");
        assertPrinted(run("Mod /check Mod"), "[Mod] You cannot check yourself.");
        assertEquals("Check started: flying fast", query("SELECT details FROM staff_audit_log "
                + "WHERE action = 'CHECK_STARTED' AND actor_uuid = ? AND target_uuid = ?", uuid("Mod"), uuid("Steve")));
    }

    @Test
    void uncheckReleasesThePlayerAtSpawn() throws SQLException {
        assertPrinted(run("Mod /uncheck Steve"), "[Mod] Could not finish the check.");
        run("Mod move 10 70 10", "Mod /setchecking", "Mod /check Steve");
        // Release sends Steve to the spawn of the first world, 0 64 0, and the next move then
        // succeeds.
        assertPrinted(run("Mod /uncheck Steve"), "[Steve] teleported to 0.0 64.0 0.0",
                "[Mod] Check completed for Steve; they were teleported to spawn.");
        assertPrinted(run("Steve move 1 64 0"), "[Steve] moved to 1.0 64.0 0.0");
        assertEquals("1", query("SELECT COUNT(*) FROM staff_audit_log WHERE action = 'CHECK_FINISHED' "
                + "AND actor_uuid = ? AND target_uuid = ?", uuid("Mod"), uuid("Steve")));
    }

    @Test
    void staffTeleportsAreAudited() throws SQLException {
        run("Steve move 5 64 5");
        // Each direction of teleport logs its own action name, and each is counted once below.
        assertPrinted(run("Mod /stafftp Steve"), "[Mod] teleported to 5.0 64.0 5.0", "[Mod] Teleported to Steve.");
        run("Mod move 9 64 9");
        assertPrinted(run("Mod /tphere Steve"), "[Steve] teleported to 9.0 64.0 9.0", "[Mod] Teleported Steve to you.");
        String audited = "SELECT COUNT(*) FROM staff_audit_log WHERE action = ? AND actor_uuid = ? AND target_uuid = ?";
        assertEquals("1", query(audited, "STAFF_TELEPORT_TO_PLAYER", uuid("Mod"), uuid("Steve")));
        assertEquals("1", query(audited, "STAFF_TELEPORT_PLAYER_HERE", uuid("Mod"), uuid("Steve")));
    }

    @Test
    void playerCommandsTabCompleteOnlineNames() {
        // Names are offered by the typed prefix regardless of case, so s gives Steve. Nothing is
        // offered after a complete name or for vanish.
        assertEquals("[Mod] tab: Steve", run("Mod tab /check s").strip());
        assertEquals("[Mod] tab: Mod, Helper, Steve", run("Mod tab /tphere ").strip());
        assertEquals("[Mod] tab:", run("Mod tab /stafftp Steve ").strip());
        assertEquals("[Mod] tab:", run("Mod tab /vanish ").strip());
    }
}
