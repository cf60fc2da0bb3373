/*
 * Runs the plugin on the server from StandInTest and checks config.yml, day.txt, the log and the
 * printed output. The plugin holds each session's time itself: backdate lengthens it through
 * addAfkTime, and getTime reads it back. day.txt keeps one player,date,amount row per player. A
 * payout is capped first by MAX_TIME_PER_SESSION minutes, then by what is left of
 * MAX_AMOUNT_PER_DAY for today.
 */
package me.Phil.Timeismoney;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import standin.StandInTest;

public class TimeismoneyTest extends StandInTest {

	/**
	 * Looks up the enabled plugin by name so tests can reach its fields and methods.
	 */
	private Timeismoney plugin() {
		return (Timeismoney) server.getPluginManager().getPlugin("Timeismoney");
	}

	@Override
	protected void backdate(String player, long millis) {
		// Adding minus millis of AFK time lengthens the counted session by millis. So backdating
		// THREE_MINUTES at AMOUNT_PER_MIN 1 pays 3.0.
		plugin().addAfkTime(player, -millis);
	}

	@Test
	public void startWritesTheSettingsAndMessagesWithoutMaxAmount() throws Exception {
		// The old MAX_AMOUNT key is dropped, AMOUNT_PER_MIN 2 is kept, and each missing key gets
		// its default.
		write("config.yml", "AMOUNT_PER_MIN: 2", "MAX_AMOUNT: 60");
		start();
		String config = read("config.yml");
		assertTrue(config.startsWith("AMOUNT_PER_MIN: 2\nMAX_TIME_PER_SESSION: 60\nMAX_AMOUNT_PER_DAY: 100\nAFK_TIME_SECONDS: 300\nCASH_MACHINE_CREATED: Cash Machine Created.\n"));
		assertTrue(config.endsWith("CONFIGURATION_RELOADED: Timeismoney Configuration Reloaded..\nCURRENCY: $\n"));
		assertTrue(!config.contains("MAX_AMOUNT:"));
		assertTrue(log.toString().contains("Timeismoney is now enabled"));
	}

	@Test
	public void joinStartsTheTimerAndTodaysRow() throws Exception {
		write("day.txt", "Alice,2020-01-01,50.0", "Bob," + today() + ",20.0");
		start();
		server.join("Alice");
		server.join("Bob");
		server.join("Carol");
		// A row from an earlier day restarts at 0 for today, today's row keeps its 20.0, and a
		// player with no row gets one added.
		assertEquals("Alice," + today() + ",0\nBob," + today() + ",20.0\nCarol," + today() + ",0\n", read("day.txt"));
		assertEquals(0L, plugin().getTime("Alice"));
	}

	@Test
	public void reloadUsesTheEditedSettings() throws Exception {
		start("iConomy");
		server.join("Alice");
		// The file is edited after start, so only the reload command brings in 5 per minute and a
		// one second AFK limit.
		write("config.yml", read("config.yml").replace("AMOUNT_PER_MIN: 1", "AMOUNT_PER_MIN: 5").replace("AFK_TIME_SECONDS: 300", "AFK_TIME_SECONDS: 1"));
		server.command("Alice", "timeismoney reload");
		assertEquals("[to Alice] Timeismoney Configuration Reloaded..\n", printed());
		assertEquals(1, plugin().maxAfk);
		backdate("Alice", THREE_MINUTES);
		server.quit("Alice");
		// Three minutes at 5 per minute is 15.0.
		assertEquals("[iConomy] Alice +15.0 -> 15.0\n", printed());
	}

	@Test
	public void quitPaysCappedMinutesOnANewDayAndDropsTheSession() throws Exception {
		write("config.yml", "AMOUNT_PER_MIN: 10", "MAX_TIME_PER_SESSION: 2");
		start("Essentials");
		server.join("Alice");
		// The 100.0 is from an earlier day, so it does not count toward today's cap.
		write("day.txt", "Alice,2020-01-01,100.0");
		backdate("Alice", THREE_MINUTES);
		server.quit("Alice");
		server.stop();
		// Three minutes are cut to the two minute session cap, so 2 × 10 = 20.0, and the row moves
		// to today.
		assertEquals("[Essentials] Alice +20.0 -> 20.0\n", printed());
		assertEquals("Alice," + today() + ",20.0\n", read("day.txt"));
	}

	@Test
	public void quitPaysAPlayerWithoutADayRowAndNothingOverTheCap() throws Exception {
		write("config.yml", "AMOUNT_PER_MIN: 10");
		start("iConomy");
		server.join("Alice");
		server.join("Bob");
		write("day.txt", "Bob," + today() + ",120.0");
		backdate("Alice", THREE_MINUTES);
		backdate("Bob", THREE_MINUTES);
		server.quit("Alice");
		server.quit("Bob");
		// Alice earns 3 × 10 = 30.0 and gets a new row. Bob already has 120.0, over the cap of
		// 100, so he is paid 0.0 and his row is set to 100.0.
		assertEquals("[iConomy] Alice +30.0 -> 30.0\n[iConomy] Bob +0.0 -> 0.0\n", printed());
		assertEquals("Bob," + today() + ",100.0\nAlice," + today() + ",30.0\n", read("day.txt"));
	}

	@Test
	public void afkGapsAreLeftOutAndTold() throws Exception {
		write("config.yml", "AFK_TIME_SECONDS: 1");
		start();
		server.join("Alice");
		// The session starts just under three minutes, so counting the 1.1 second waits would push
		// it past three.
		backdate("Alice", 3 * 60000 - 500L);
		server.move("Alice");
		Thread.sleep(1100);
		server.move("Alice");
		Thread.sleep(1100);
		server.chat("Alice", "hi");
		Thread.sleep(1100);
		server.drop("Alice");
		Thread.sleep(1100);
		server.touch("Alice");
		Thread.sleep(1100);
		server.command("Alice", "timeismoney");
		String printed = printed();
		// With limit -1, split keeps the trailing piece, so this counts every notice. There is one
		// each for the second move, the chat, drop, touch and command, as each ends a gap over one
		// second.
		assertEquals(5, printed.split(" seconds of AFK ignored.\n", -1).length - 1);
		// With the gaps left out, the time stays under three minutes and shows as 2 whole minutes.
		assertTrue(printed.endsWith("[to Alice] Connection time : 2 min.\n"));
	}

	@Test
	public void buttonPaysUpToTheDailyCapOnceAndRestartsTheSession() throws Exception {
		write("config.yml", "AMOUNT_PER_MIN: 10");
		write("day.txt", "Alice," + today() + ",95.0");
		start("iConomy");
		server.join("Alice");
		build("Alice");
		backdate("Alice", THREE_MINUTES);
		server.step("Alice", 11, 64, 20);
		server.click("Alice", 10, 65, 19);
		// Three minutes at 10 would be 30.0, but 95.0 is already paid today. So only the 5.0 up to
		// the 100 cap is added, and the cap notice follows.
		assertEquals("[iConomy] Alice +5.0 -> 5.0\n[to Alice] \u00a7a[Timeismoney] : 5.0$ has been added to your account!\n"
				+ "[to Alice] \u00a7c[Timeismoney] Max Amount per day reached...\n", printed());
		assertArrayEquals(new String[] { "\u00a71Thank you!", "\u00a71New sold : ", "\u00a7A5.0$", "" }, server.sign(10, 65, 20));
		assertEquals("Alice," + today() + ",100.0\n", read("day.txt"));
		// The counted time is back at zero after the payout.
		assertEquals(0L, plugin().getTime("Alice"));
		server.click("Alice", 10, 65, 19);
		assertEquals("", printed());
	}

	@Test
	public void paysThroughVaultElseTheFirstEconomyListed() throws Exception {
		// Vault pays whenever it is installed. Otherwise the first economy in the list given to
		// start pays, so BOSEconomy beats iConomy and Essentials beats BOSEconomy. Nobody is
		// backdated, so each payout is 0.0.
		String[][] installed = { { "iConomy", "Vault" }, { "BOSEconomy", "iConomy" }, { "Essentials", "BOSEconomy" } };
		String[] paid = { "Vault", "BOSEconomy", "Essentials" };
		for (int i = 0; i < paid.length; i++) {
			start(installed[i]);
			server.join("Alice");
			server.quit("Alice");
			assertEquals("[" + paid[i] + "] Alice +0.0 -> 0.0\n", printed());
			server.stop();
		}
		// The first run's log opens with the Vault line.
		assertTrue(log.toString().startsWith("[Timeismoney] Vault dependency found. Economy plugin found: Vault\n"));
	}

	@Test
	public void stopPaysEveryOpenSession() throws Exception {
		start("iConomy");
		server.join("Alice");
		server.join("Bob");
		backdate("Alice", THREE_MINUTES);
		server.stop();
		String printed = printed();
		assertTrue(printed.contains("[iConomy] Alice +3.0 -> 3.0\n"));
		// Bob was never backdated, yet he is still paid, with 0.0.
		assertTrue(printed.contains("[iConomy] Bob +0.0 -> 0.0\n"));
		assertTrue(log.toString().endsWith("Timeismoney is now disabled\n"));
	}
}
