/*
 * Runs the plugin on the server from StandInTest and checks config.yml, times.txt, day.txt, the
 * log and the printed output. Here each session is a player,startMillis line in times.txt, so
 * backdate and several tests set a session up by writing that file. day.txt holds a
 * player,date,amount row per player for the daily cap. Payouts are cut to MAX_TIME_PER_SESSION
 * minutes and to what is left of MAX_AMOUNT_PER_DAY. The tests cover bad times.txt lines, AFK gaps
 * from many kinds of activity, and the order in which economies are chosen.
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
		// Writes a start the given millis before now, so the next payout counts that much time.
		write("times.txt", player + "," + (System.currentTimeMillis() - millis));
	}

	@Test
	public void startWritesTheSettingsAndMessagesWithoutMaxAmountAndStopLogs() throws Exception {
		write("config.yml", "AMOUNT_PER_MIN: 2", "MAX_AMOUNT: 60");
		start();
		String config = read("config.yml");
		// The old MAX_AMOUNT key is dropped, AMOUNT_PER_MIN 2 stays, and the other keys get
		// defaults.
		assertTrue(config.startsWith("AMOUNT_PER_MIN: 2\nMAX_TIME_PER_SESSION: 60\nMAX_AMOUNT_PER_DAY: 100\nAFK_TIME_SECONDS: 300\nCASH_MACHINE_CREATED: Cash Machine Created.\n"));
		// This config ends at CONFIGURATION_RELOADED, with no CURRENCY key.
		assertTrue(config.endsWith("CONFIGURATION_RELOADED: Timeismoney Configuration Reloaded..\n"));
		assertTrue(!config.contains("MAX_AMOUNT:"));
		server.stop();
		// No economy is named, so the log holds only the enable and disable lines.
		assertEquals("Timeismoney is now enabled\nTimeismoney is now disabled\n", log.toString());
	}

	@Test
	public void joinWritesTheSessionStartAndTodaysRow() throws Exception {
		write("day.txt", "Alice,2020-01-01,50.0", "Bob," + today() + ",20.0");
		start();
		server.join("Alice");
		server.join("Bob");
		server.join("Carol");
		// Each join adds one 13 digit epoch millis start, in join order.
		assertTrue(read("times.txt").matches("Alice,\\d{13}\nBob,\\d{13}\nCarol,\\d{13}\n"));
		// An earlier day's row restarts at 0, today's 20.0 is kept, and Carol's row is added.
		assertEquals("Alice," + today() + ",0\nBob," + today() + ",20.0\nCarol," + today() + ",0\n", read("day.txt"));
	}

	@Test
	public void reloadUsesTheEditedSettings() throws Exception {
		start("iConomy");
		server.join("Alice");
		write("config.yml", read("config.yml").replace("AMOUNT_PER_MIN: 1", "AMOUNT_PER_MIN: 5").replace("AFK_TIME_SECONDS: 300", "AFK_TIME_SECONDS: 1"));
		server.command("Alice", "timeismoney reload");
		assertEquals("[to Alice] Timeismoney Configuration Reloaded..\n", printed());
		// Three minutes at the reloaded 5 per minute is 15.0 at the quit below.
		assertEquals(1, ((Timeismoney) server.getPluginManager().getPlugin("Timeismoney")).maxAfk);
		backdate("Alice", THREE_MINUTES);
		server.quit("Alice");
		assertEquals("[iConomy] Alice +15.0 -> 15.0\n", printed());
	}

	@Test
	public void quitPaysCappedMinutesOnANewDayAndDropsTheSession() throws Exception {
		write("config.yml", "AMOUNT_PER_MIN: 10", "MAX_TIME_PER_SESSION: 2");
		start("iConomy");
		server.join("Alice");
		server.join("Bob");
		long now = System.currentTimeMillis();
		// Alice's line starts three minutes ago, and Bob's starts now.
		write("times.txt", "Alice," + (now - THREE_MINUTES), "Bob," + now);
		write("day.txt", "Alice,2020-01-01,100.0");
		server.quit("Alice");
		// Three minutes are cut to the two minute session cap, so 2 × 10 = 20.0. The earlier day's
		// 100.0 does not count.
		assertEquals("[iConomy] Alice +20.0 -> 20.0\n", printed());
		assertEquals("Alice," + today() + ",20.0\n", read("day.txt"));
		// Only Alice's session line is removed on her quit.
		assertEquals("Bob," + now + "\n", read("times.txt"));
	}

	@Test
	public void quitPaysAPlayerWithoutADayRowAndNothingOverTheCap() throws Exception {
		write("config.yml", "AMOUNT_PER_MIN: 10");
		start("iConomy");
		server.join("Alice");
		server.join("Bob");
		long now = System.currentTimeMillis();
		write("times.txt", "Alice," + (now - THREE_MINUTES), "Bob," + (now - THREE_MINUTES));
		write("day.txt", "Bob," + today() + ",120.0");
		server.quit("Alice");
		server.quit("Bob");
		// Alice earns 3 × 10 = 30.0 with a new row. Bob is over the 100 cap at 120.0, so he is
		// paid 0.0 and his row is set to 100.0.
		assertEquals("[iConomy] Alice +30.0 -> 30.0\n[iConomy] Bob +0.0 -> 0.0\n", printed());
		assertEquals("Bob," + today() + ",100.0\nAlice," + today() + ",30.0\n", read("day.txt"));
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
		// Chat messages follow the payout line here, so only its start is checked.
		assertTrue(printed().startsWith("[iConomy] Alice +3.0 -> 3.0\n"));
		// Bob's line is kept first, and Alice's restarted session follows it.
		assertTrue(read("times.txt").matches("Bob," + now + "\nAlice,\\d{13}\n"));
		write("times.txt", "Alice," + (now - THREE_MINUTES), "Carol", "Bob," + now);
		server.quit("Alice");
		// The iConomy balance carries over, so 3.0 more makes 6.0.
		assertEquals("[iConomy] Alice +3.0 -> 6.0\n", printed());
		assertEquals("Bob," + now + "\n", read("times.txt"));
		// The AFK limit drops to one second, so the 1.1 second wait before Bob moves is long
		// enough to count as a gap.
		write("config.yml", read("config.yml").replace("AFK_TIME_SECONDS: 300", "AFK_TIME_SECONDS: 1"));
		server.command("Bob", "timeismoney reload");
		write("times.txt", "Carol", "Bob," + now);
		Thread.sleep(1100);
		server.move("Bob");
		// After the gap, times.txt holds only Bob's line with a fresh start, and Carol's line is
		// left out again.
		assertTrue(read("times.txt").matches("Bob,\\d{13}\n"));
		// Carol's line is logged once each for the button press, the quit and Bob's move.
		assertEquals(3, log.toString().split("times.txt line left out: Carol").length - 1);
	}

	@Test
	public void afkGapsOfAnyActivityAreLeftOutAndTold() throws Exception {
		write("config.yml", "AFK_TIME_SECONDS: 1");
		start();
		server.join("Alice");
		// The start is just under three minutes, so counting the 1.1 second waits would pass
		// three.
		backdate("Alice", 3 * 60000 - 500L);
		server.move("Alice");
		Thread.sleep(1100);
		server.chat("Alice", "hi");
		Thread.sleep(1100);
		server.drop("Alice");
		Thread.sleep(1100);
		server.touch("Alice");
		Thread.sleep(1100);
		// A click on a spot with no machine still counts as activity and ends a gap.
		server.click("Alice", 0, 64, 0);
		Thread.sleep(1100);
		server.place("Alice", 0, 64, 0, Material.STONE_PLATE);
		Thread.sleep(1100);
		server.breakBlock("Alice", 0, 64, 0);
		Thread.sleep(1100);
		server.command("Alice", "timeismoney");
		String printed = printed();
		// Seven actions follow a wait over one second: chat, drop, touch, click, place, break and
		// command. Each brings one notice.
		assertEquals(7, printed.split(" seconds of AFK ignored.\n", -1).length - 1);
		// With the gaps left out, the session stays under three minutes and shows as 2 min.
		assertTrue(printed.endsWith("[to Alice] Connection time : 2 min.\n"));
	}

	@Test
	public void buttonPaysUpToTheDailyCapOnceAndRestartsTheSession() throws Exception {
		write("config.yml", "AMOUNT_PER_MIN: 10");
		write("day.txt", "Alice," + today() + ",95.0");
		start("BOSEconomy");
		server.join("Alice");
		build("Alice");
		backdate("Alice", THREE_MINUTES);
		server.step("Alice", 11, 64, 20);
		server.click("Alice", 10, 65, 19);
		// 95.0 is already paid today, so 3 × 10 = 30.0 is cut to the 5.0 left under 100, and the
		// cap notice follows.
		assertEquals("[BOSEconomy] Alice +5.0 -> 5.0\n[to Alice] \u00a7a[Timeismoney] : 5.0$ has been added to your account!\n"
				+ "[to Alice] \u00a7c[Timeismoney] Max Amount per day reached...\n", printed());
		assertArrayEquals(new String[] { "\u00a71Thank you!", "\u00a71New sold : ", "\u00a7A5.0$", "" }, server.sign(10, 65, 20));
		assertEquals("Alice," + today() + ",100.0\n", read("day.txt"));
		// The payout restarts the session, so the new start is under a minute old.
		long start = Long.parseLong(read("times.txt").trim().split(",")[1]);
		assertTrue(System.currentTimeMillis() - start < 60000);
		// A second press right after pays and prints nothing.
		server.click("Alice", 10, 65, 19);
		assertEquals("", printed());
	}

	@Test
	public void paysThroughIConomyElseBOSEconomyElseEssentials() throws Exception {
		// iConomy pays even when listed after BOSEconomy, and BOSEconomy beats Essentials. With
		// nothing listed, Essentials still pays.
		String[][] installed = { { "BOSEconomy", "iConomy" }, { "Essentials", "BOSEconomy" }, {} };
		String[] paid = { "iConomy", "BOSEconomy", "Essentials" };
		for (int i = 0; i < paid.length; i++) {
			start(installed[i]);
			server.join("Alice");
			backdate("Alice", THREE_MINUTES);
			server.quit("Alice");
			assertEquals("[" + paid[i] + "] Alice +3.0 -> 3.0\n", printed());
		}
	}
}
