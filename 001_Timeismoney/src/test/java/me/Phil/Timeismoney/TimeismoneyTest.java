/*
 * Runs the plugin on the server from StandInTest and checks what it leaves behind: config.yml,
 * times.txt, the log, and the printed payouts and chat. Each session is a player,startMillis line
 * in times.txt, so backdate and several tests set up a session by writing that file before a quit
 * or a button press. A payout shows as the economy's printed line, with the amount added and then
 * the new balance.
 */
package me.Phil.Timeismoney;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;

import standin.StandInTest;

public class TimeismoneyTest extends StandInTest {

	@Override
	protected void backdate(String player, long millis) throws Exception {
		// Puts the session start millis earlier than now, so the next payout counts that many
		// milliseconds.
		write("times.txt", player + "," + (System.currentTimeMillis() - millis));
	}

	@Test
	public void startWritesTheSettingsAndStopLogs() throws Exception {
		start();
		// The settings written on first start are AMOUNT_PER_MIN 1 and MAX_AMOUNT 60.
		assertEquals("AMOUNT_PER_MIN: 1\nMAX_AMOUNT: 60\n", read("config.yml"));
		assertTrue(log.toString().contains("Timeismoney is now enabled"));
		server.stop();
		assertTrue(log.toString().contains("Timeismoney is now disabled"));
	}

	@Test
	public void joinWritesTheSessionStart() throws Exception {
		start();
		server.join("Alice");
		// Thirteen digits is the width of the current time in epoch milliseconds.
		assertTrue(read("times.txt").matches("Alice,\\d{13}\n"));
	}

	@Test
	public void quitPaysEachSessionOfThePlayerThroughIConomyAndDropsThem() throws Exception {
		start("Essentials", "iConomy");
		server.join("Alice");
		server.join("Bob");
		long now = System.currentTimeMillis();
		// Alice has two sessions, one three minutes old and one a minute old. Each is paid on its
		// own at AMOUNT_PER_MIN 1, so +3.0 then +1.0 gives a balance of 4.0, and only Bob's line
		// stays.
		write("times.txt", "Alice," + (now - THREE_MINUTES), "Bob," + now, "Alice," + (now - 60000));
		server.quit("Alice");
		assertEquals("[iConomy] Alice +3.0 -> 3.0\n[iConomy] Alice +1.0 -> 4.0\n", printed());
		assertEquals("Bob," + now + "\n", read("times.txt"));
	}

	@Test
	public void withoutIConomyQuitPaysThroughEssentials() throws Exception {
		// Only BOSEconomy is listed, yet the payout line comes from Essentials.
		start("BOSEconomy");
		server.join("Alice");
		backdate("Alice", THREE_MINUTES);
		server.quit("Alice");
		assertEquals("[Essentials] Alice +3.0 -> 3.0\n", printed());
	}

	@Test
	public void buttonPaysOnceAndRestartsTheSession() throws Exception {
		start("iConomy");
		server.join("Alice");
		build("Alice");
		backdate("Alice", THREE_MINUTES);
		// The plate at 11 64 20 is one level down and one step along x from the sign at 10 65 20.
		// The buttons are on the sign's two sides at z 19 and z 21.
		server.step("Alice", 11, 64, 20);
		server.click("Alice", 10, 65, 21);
		assertEquals("[iConomy] Alice +3.0 -> 3.0\n", printed());
		// The sign's lines are rewritten with the thanks and the new balance of 3.0.
		assertArrayEquals(new String[] { "\u00a71Thank you!", "\u00a71New sold : ", "\u00a7A3.0$", "" }, server.sign(10, 65, 20));
		// The payout restarts the session, so its new start is under a minute old.
		long start = Long.parseLong(read("times.txt").trim().split(",")[1]);
		assertTrue(System.currentTimeMillis() - start < 60000);
		// A press on the other button right after prints nothing, so a press pays only once.
		server.click("Alice", 10, 65, 19);
		assertEquals("", printed());
	}

	@Test
	public void aBadLineInTimesIsLeftOutAndLoggedAndTheOtherSessionsKept() throws Exception {
		start("iConomy");
		server.join("Alice");
		server.join("Bob");
		build("Alice");
		long now = System.currentTimeMillis();
		// Carol's line has no comma and no start time.
		write("times.txt", "Alice," + (now - THREE_MINUTES), "Carol", "Bob," + now);
		server.step("Alice", 11, 64, 20);
		server.click("Alice", 10, 65, 19);
		assertEquals("[iConomy] Alice +3.0 -> 3.0\n", printed());
		// Bob's kept line is written first, and Alice's restarted session is added after it.
		assertTrue(read("times.txt").matches("Bob," + now + "\nAlice,\\d{13}\n"));
		write("times.txt", "Alice," + (now - THREE_MINUTES), "Carol", "Bob," + now);
		server.quit("Alice");
		assertEquals("[iConomy] Alice +3.0 -> 6.0\n", printed());
		assertEquals("Bob," + now + "\n", read("times.txt"));
		// Carol's line is logged twice, once for the button press and once for the quit.
		assertEquals(2, log.toString().split("times.txt line left out: Carol").length - 1);
	}

	@Test
	public void aMachineFacingAnotherWayIsKnownByEachPiece() throws Exception {
		start();
		server.join("Alice");
		// Alice is made op before building, since the create message needs the timeismoney.create
		// permission.
		server.op("Alice");
		// Sign at 0 65 0, plates running north, buttons east and west of the sign.
		server.place("Alice", 0, 64, -1, Material.STONE_PLATE);
		server.place("Alice", 0, 64, -2, Material.STONE_PLATE);
		server.place("Alice", 1, 65, 0, Material.STONE_BUTTON);
		server.place("Alice", -1, 65, 0, Material.STONE_BUTTON);
		// Without the sign no piece completes the layout, so nothing is printed yet.
		assertEquals("", printed());
		server.place("Alice", 0, 65, 0, Material.WALL_SIGN);
		// Placing the sign, breaking a button, putting it back and breaking the far plate each
		// match the layout from that piece. This gives created, destroyed, created, destroyed in
		// turn.
		server.breakBlock("Alice", 1, 65, 0);
		server.place("Alice", 1, 65, 0, Material.STONE_BUTTON);
		server.breakBlock("Alice", 0, 64, -2);
		assertEquals("[to Alice] \u00a7c[Server] \u00a7fCash Machine Created.\n[to Alice] \u00a7c[Server] \u00a7fCash Machine Destroyed.\n"
				+ "[to Alice] \u00a7c[Server] \u00a7fCash Machine Created.\n[to Alice] \u00a7c[Server] \u00a7fCash Machine Destroyed.\n", printed());
	}
}
