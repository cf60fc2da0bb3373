/*
 * Tracks how long each player is online in plugins/Timeismoney/times.txt, one "name,milliseconds"
 * record per line, and pays that time out as money at a per-minute rate. Joining appends a record,
 * and quitting pays every record for that player and rewrites the file without them. Clicking a
 * block of type 77 beside a sign that carries the payout marker also pays, then appends a fresh
 * record. Stepping on blocks of type 70 near such a sign either blanks it or writes the player's
 * minutes and the marker onto it. All handlers read the rate and the minute cap from the plugin
 * instance that the constructor stores.
 */
package me.Phil.Timeismoney;

import com.earth2me.essentials.api.Economy;
import com.iCo6.system.Account;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.logging.Logger;

import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;

public class ServerPlayerListener implements Listener {
	/**
	 * Static and set by the constructor; every handler reads amountMin and maxTimePerSession
	 * through it.
	 */
	public static Timeismoney plugin;
	/**
	 * Shared server logger; here it only reports times.txt records that the quit and sign handlers
	 * drop.
	 */
	public final Logger logger = Logger.getLogger("Minecraft");

	/**
	 * The field is static, so each construction replaces the plugin that every listener instance
	 * reads.
	 */
	public ServerPlayerListener(Timeismoney instance) {
		plugin = instance;
	}

	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent event) {
		// The record is the name, a comma, then the current epoch time in milliseconds; every
		// reader parses the second comma-separated part as a long.
		String chaine = event.getPlayer().getName() + "," + String.valueOf(System.currentTimeMillis());
		try {
			File dirs = new File("plugins/Timeismoney");
			File file = new File("plugins/Timeismoney/times.txt");
			// mkdirs does nothing when the directory exists, and the file is created only when
			// missing, so the first join sets up the storage.
			dirs.mkdirs();
			if (!file.exists()) {
				file.createNewFile();
			}
			// Append mode keeps earlier records. A player who joins twice with no payout in
			// between gets two records, and each one is paid separately later.
			FileWriter fw = new FileWriter(file, true);
			BufferedWriter bw = new BufferedWriter(fw);
			bw.write(chaine);
			bw.newLine();
			bw.close();
			fw.close();
		} catch (Exception e) {
		}
	}

	@EventHandler
	public void onPlayerQuit(PlayerQuitEvent event) {
		// The whole file is gathered into one string with ';' after each line and split again
		// below, so it is fully read before the writer truncates it.
		String buffer = "";
		try {
			File dirs = new File("plugins/Timeismoney");
			File file = new File("plugins/Timeismoney/times.txt");
			dirs.mkdirs();
			if (!file.exists()) {
				file.createNewFile();
			}
			FileReader fr = new FileReader(file);
			BufferedReader br = new BufferedReader(fr);
			String ligne;
			while ((ligne = br.readLine()) != null) {
				buffer = buffer + ligne + ";";
			}
			br.close();
			fr.close();
		} catch (Exception e) {
		}

		try {
			File dirs = new File("plugins/Timeismoney");
			File file = new File("plugins/Timeismoney/times.txt");
			dirs.mkdirs();
			if (!file.exists()) {
				file.createNewFile();
			}
			// Opening with append false truncates the file. Only other players' records are
			// written back, so the quitting player's record is dropped once paid. A record that
			// cannot be read or paid is left out and logged, and the others are still written.
			FileWriter fw = new FileWriter(file, false);
			BufferedWriter bw = new BufferedWriter(fw);
			// split drops trailing empty strings, so the ';' after the last line adds no extra
			// entry.
			String[] tabbuffer = buffer.split(";");
			for (int i = 0; i < tabbuffer.length; i++) { try {
				String[] temp = tabbuffer[i].split(",");
				String joueur = temp[0];
				String player = event.getPlayer().getName();
				long arrive = Long.parseLong(temp[1]);
				// compareTo returns 0 only for an exact, case-sensitive name match.
				if (joueur.compareTo(player) == 0) {

					// Whole minutes by integer division: 150000 ms gives 2. The cap is a double,
					// so diff is widened to compare it. With a cap of 30.5, 30 minutes stays 30
					// and 31 becomes (long) 30.5 = 30.
					Long diff = ((System.currentTimeMillis() - arrive) / 60000);
					if (diff >= plugin.maxTimePerSession) {
						diff = (long) plugin.maxTimePerSession;
					}

					// The iConomy Account is used only when a plugin named iConomy is present and
					// enabled; in every other case the amount goes through Economy.add.
					Plugin iConomy = plugin.getServer().getPluginManager().getPlugin("iConomy");
					if (iConomy != null) {
						if (iConomy.isEnabled() == true) {
							Account account = new Account(player);
							// The payment is minutes times the rate: 45 minutes at 0.5 per minute
							// adds 22.5.
							account.getHoldings().add(diff * plugin.amountMin);
						} else {

							Economy.add(player, diff * plugin.amountMin);
						}

					} else {
						Economy.add(player, diff * plugin.amountMin);
					}

				}
				else {
					// Other players' records are copied back unchanged, so their join times
					// survive this player's payout.
					bw.write(tabbuffer[i]);
					bw.newLine();
				}
			} catch (Exception e) { logger.warning("[Timeismoney] times.txt line left out: " + tabbuffer[i] + " (" + e + ")"); }
			}
			bw.close();
			fw.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Reacts to clicks on a block of type 77 in one of the recognised layouts, and to physical
	 * triggers on a block of type 70.
	 */
	@EventHandler
	public void onPlayerInteract(PlayerInteractEvent event) {

		Player p = event.getPlayer();

		if (event.getAction() == Action.RIGHT_CLICK_BLOCK || event.getAction() == Action.LEFT_CLICK_BLOCK) {
			Block b = event.getClickedBlock();

			// Eight layouts are accepted along x or z: a type-68 block next to the clicked block,
			// a second type-77 block two away on the same line, and two type-70 blocks one level
			// down in the type-68 block's row, one and two blocks to the side. Each direction
			// appears twice, once per side.
			if (b.getTypeId() == 77 && (b.getRelative(0, 0, -1).getTypeId() == 68 && b.getRelative(0, 0, -2).getTypeId() == 77 && b.getRelative(-1, -1, -1).getTypeId() == 70 && b.getRelative(-2, -1, -1).getTypeId() == 70
					|| b.getRelative(0, 0, 1).getTypeId() == 68 && b.getRelative(0, 0, 2).getTypeId() == 77 && b.getRelative(1, -1, 1).getTypeId() == 70 && b.getRelative(2, -1, 1).getTypeId() == 70
					|| b.getRelative(1, 0, 0).getTypeId() == 68 && b.getRelative(2, 0, 0).getTypeId() == 77 && b.getRelative(1, -1, -1).getTypeId() == 70 && b.getRelative(1, -1, -2).getTypeId() == 70
					|| b.getRelative(-1, 0, 0).getTypeId() == 68 && b.getRelative(-2, 0, 0).getTypeId() == 77 && b.getRelative(-1, -1, 1).getTypeId() == 70 && b.getRelative(-1, -1, 2).getTypeId() == 70
					|| b.getRelative(0, 0, 1).getTypeId() == 68 && b.getRelative(0, 0, 2).getTypeId() == 77 && b.getRelative(-1, -1, 1).getTypeId() == 70 && b.getRelative(-2, -1, 1).getTypeId() == 70
					|| b.getRelative(0, 0, -1).getTypeId() == 68 && b.getRelative(0, 0, -2).getTypeId() == 77 && b.getRelative(1, -1, -1).getTypeId() == 70 && b.getRelative(2, -1, -1).getTypeId() == 70
					|| b.getRelative(-1, 0, 0).getTypeId() == 68 && b.getRelative(-2, 0, 0).getTypeId() == 77 && b.getRelative(-1, -1, -1).getTypeId() == 70 && b.getRelative(-1, -1, -2).getTypeId() == 70
					|| b.getRelative(1, 0, 0).getTypeId() == 68 && b.getRelative(2, 0, 0).getTypeId() == 77 && b.getRelative(1, -1, 1).getTypeId() == 70 && b.getRelative(1, -1, 2).getTypeId() == 70)) {
				// The type-68 neighbour is located again. If several neighbours qualify, the last
				// check that matches (z - 1) wins.
				int dx = 0;
				int dy = 0;
				int dz = 0;
				if (b.getRelative(1, 0, 0).getTypeId() == 68) {
					dx = 1;
					dy = 0;
					dz = 0;
				}
				if (b.getRelative(-1, 0, 0).getTypeId() == 68) {
					dx = -1;
					dy = 0;
					dz = 0;
				}
				if (b.getRelative(0, 0, 1).getTypeId() == 68) {
					dx = 0;
					dy = 0;
					dz = 1;
				}
				if (b.getRelative(0, 0, -1).getTypeId() == 68) {
					dx = 0;
					dy = 0;
					dz = -1;
				}
				// getState gives a snapshot of the block. Lines set on it reach the world only
				// when sign.update() runs at the end.
				Sign sign = (Sign) b.getRelative(dx, dy, dz).getState();
				if ("\u00a71<-Get money->".equals(sign.getLine(3))) {

					// Same read-then-truncate rewrite as on quit, with minutes and cap computed
					// the same way.
					String buffer = "";
					try {
						File dirs = new File("plugins/Timeismoney");
						File file = new File("plugins/Timeismoney/times.txt");
						dirs.mkdirs();
						if (!file.exists()) {
							file.createNewFile();
						}
						FileReader fr = new FileReader(file);
						BufferedReader br = new BufferedReader(fr);
						String ligne;
						while ((ligne = br.readLine()) != null) {
							buffer = buffer + ligne + ";";
						}
						br.close();
						fr.close();
					} catch (Exception e) {
					}

					try {
						File dirs = new File("plugins/Timeismoney");
						File file = new File("plugins/Timeismoney/times.txt");
						dirs.mkdirs();
						if (!file.exists()) {
							file.createNewFile();
						}
						FileWriter fw = new FileWriter(file, false);
						BufferedWriter bw = new BufferedWriter(fw);
						String[] tabbuffer = buffer.split(";");
						// As on quit, a record that cannot be read or paid is left out and logged.
						for (int i = 0; i < tabbuffer.length; i++) { try {
							String[] temp = tabbuffer[i].split(",");
							String joueur = temp[0];
							long arrive = Long.parseLong(temp[1]);
							if (joueur.compareTo(p.getName()) == 0) {

								Long diff = ((System.currentTimeMillis() - arrive) / 60000);
								if (diff >= plugin.maxTimePerSession) {
									diff = (long) plugin.maxTimePerSession;
								}

								Plugin iConomy = plugin.getServer().getPluginManager().getPlugin("iConomy");
								if (iConomy != null) {
									if (iConomy.isEnabled() == true) {
										Account account = new Account(p.getName());
										account.getHoldings().add(diff * plugin.amountMin);
										sign.setLine(2, "\u00a7A" + String.valueOf(account.getHoldings().getBalance()) + "$");
									} else {

										Economy.add(p.getName(), diff * plugin.amountMin);
										sign.setLine(2, "\u00a7A" + String.valueOf(Economy.getMoney(p.getName())) + "$");
									}

								} else {
									Economy.add(p.getName(), diff * plugin.amountMin);
									sign.setLine(2, "\u00a7A" + String.valueOf(Economy.getMoney(p.getName())) + "$");
								}

							}
							else {
								bw.write(tabbuffer[i]);
								bw.newLine();
							}
						} catch (Exception e) { logger.warning("[Timeismoney] times.txt line left out: " + tabbuffer[i] + " (" + e + ")"); }
						}
						// Restart the player's timer after paying out
						String chaine2 = p.getName() + "," + String.valueOf(System.currentTimeMillis());
						// This record is written even when the file held none for the player. A
						// click with no record pays nothing but still starts a timer from now.
						bw.write(chaine2);
						bw.newLine();
						bw.close();
						fw.close();
					} catch (Exception e) {
					}

					sign.setLine(0, "\u00a71Thank you!");
					sign.setLine(1, "\u00a71New sold : ");
					sign.setLine(3, "");
					sign.update();
				}
			}
		}
		// PHYSICAL covers triggers such as stepping on a block; getClickedBlock then returns that
		// block.
		if (event.getAction() == Action.PHYSICAL) {
			Block b = event.getClickedBlock();
			// Far layout: the type-68 block is two blocks away along x or z and one level up, with
			// type-77 blocks on both sides of it and a second type-70 block between it and the
			// triggered one.
			if (b.getTypeId() == 70 && (b.getRelative(2, 1, 0).getTypeId() == 68 && b.getRelative(2, 1, -1).getTypeId() == 77 && b.getRelative(2, 1, 1).getTypeId() == 77 && b.getRelative(1, 0, 0).getTypeId() == 70
					|| b.getRelative(-2, 1, 0).getTypeId() == 68 && b.getRelative(-2, 1, -1).getTypeId() == 77 && b.getRelative(-2, 1, 1).getTypeId() == 77 && b.getRelative(-1, 0, 0).getTypeId() == 70
					|| b.getRelative(0, 1, 2).getTypeId() == 68 && b.getRelative(-1, 1, 2).getTypeId() == 77 && b.getRelative(1, 1, 2).getTypeId() == 77 && b.getRelative(0, 0, 1).getTypeId() == 70
					|| b.getRelative(0, 1, -2).getTypeId() == 68 && b.getRelative(-1, 1, -2).getTypeId() == 77 && b.getRelative(1, 1, -2).getTypeId() == 77
					&& b.getRelative(0, 0, -1).getTypeId() == 70)) {

				int dx = 0;
				int dy = 0;
				int dz = 0;
				if (b.getRelative(2, 1, 0).getTypeId() == 68) {
					dx = 2;
					dy = 1;
					dz = 0;
				}
				if (b.getRelative(-2, 1, 0).getTypeId() == 68) {
					dx = -2;
					dy = 1;
					dz = 0;
				}
				if (b.getRelative(0, 1, 2).getTypeId() == 68) {
					dx = 0;
					dy = 1;
					dz = 2;
				}
				if (b.getRelative(0, 1, -2).getTypeId() == 68) {
					dx = 0;
					dy = 1;
					dz = -2;
				}
				// Blanking all four lines also removes the marker, so the sign does not pay until
				// the nearer block arms it again.
				Sign sign = (Sign) b.getRelative(dx, dy, dz).getState();
				sign.setLine(0, "");
				sign.setLine(1, "");
				sign.setLine(2, "");
				sign.setLine(3, "");

				sign.update();

			}

			// Near layout: the type-68 block is one block away and one level up, with type-77
			// blocks on both sides and another type-70 block on the far side. Walking across both
			// blocks toward the sign therefore blanks it first and arms it second.
			if (b.getTypeId() == 70 && (b.getRelative(1, 1, 0).getTypeId() == 68 && b.getRelative(1, 1, -1).getTypeId() == 77 && b.getRelative(1, 1, 1).getTypeId() == 77 && b.getRelative(-1, 0, 0).getTypeId() == 70
					|| b.getRelative(-1, 1, 0).getTypeId() == 68 && b.getRelative(-1, 1, -1).getTypeId() == 77 && b.getRelative(-1, 1, 1).getTypeId() == 77 && b.getRelative(1, 0, 0).getTypeId() == 70
					|| b.getRelative(0, 1, 1).getTypeId() == 68 && b.getRelative(-1, 1, 1).getTypeId() == 77 && b.getRelative(1, 1, 1).getTypeId() == 77 && b.getRelative(0, 0, -1).getTypeId() == 70
					|| b.getRelative(0, 1, -1).getTypeId() == 68 && b.getRelative(-1, 1, -1).getTypeId() == 77 && b.getRelative(1, 1, -1).getTypeId() == 77
					&& b.getRelative(0, 0, 1).getTypeId() == 70)) {
				int dx = 0;
				int dy = 0;
				int dz = 0;
				if (b.getRelative(1, 1, 0).getTypeId() == 68) {
					dx = 1;
					dy = 1;
					dz = 0;
				}
				if (b.getRelative(-1, 1, 0).getTypeId() == 68) {
					dx = -1;
					dy = 1;
					dz = 0;
				}
				if (b.getRelative(0, 1, 1).getTypeId() == 68) {
					dx = 0;
					dy = 1;
					dz = 1;
				}
				if (b.getRelative(0, 1, -1).getTypeId() == 68) {
					dx = 0;
					dy = 1;
					dz = -1;
				}
				Sign sign = (Sign) b.getRelative(dx, dy, dz).getState();
				sign.setLine(0, "\u00a71Hi " + p.getName());

				try {
					File dirs = new File("plugins/Timeismoney");
					File file = new File("plugins/Timeismoney/times.txt");
					dirs.mkdirs();
					if (!file.exists()) {
						file.createNewFile();
					}
					FileReader fr = new FileReader(file);
					BufferedReader br = new BufferedReader(fr);
					String ligne;
					// A line that cannot be read is skipped.
					while ((ligne = br.readLine()) != null) { try {

						String[] temp = ligne.split(",");
						String joueur = temp[0];
						long arrive = Long.parseLong(temp[1]);
						if (joueur.compareTo(p.getName()) == 0) {

							// This is the same whole-minute, capped figure a payout would use
							// right now.
							Long diff = ((System.currentTimeMillis() - arrive) / 60000);
							if (diff >= plugin.maxTimePerSession) {
								diff = (long) plugin.maxTimePerSession;
							}
							sign.setLine(1, "\u00a71Time spent : ");
							sign.setLine(2, "\u00a7A" + String.valueOf(diff) + " min.");
						}

					} catch (Exception e) {}
					}
					br.close();
					fr.close();

				} catch (Exception e) {
				}
				sign.setLine(3, "\u00a71<-Get money->");

				sign.update();
			}
		}
	}

}
