package me.Phil.Timeismoney;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;

public class ServerPlayerListener implements Listener {

	/**
	 * Static, so every listener shares the plugin passed to the most recent constructor.
	 */
	public static Timeismoney plugin;
	public final Logger logger = Logger.getLogger("Minecraft");

	public ServerPlayerListener(Timeismoney instance) {
		plugin = instance;
	}

	@EventHandler
	public void onPlayerJoin(org.bukkit.event.player.PlayerJoinEvent event) {

		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date();
		String dat = dateFormat.format(date);

		// We start the Idle timer if the maximum allowed AFK time is >= 0
		if (plugin.maxAfk >= 0) {
			plugin.recordPlayerActivity(event.getPlayer().getName());
		}
		plugin.saveTime(event.getPlayer().getName(), 1);
		String buffer = "";

		try {

			// Creating a file that will be used as database
			File dirs = new File("plugins/Timeismoney");
			// Relative to the server's working directory, not to the plugin's data folder.
			File file = new File("plugins/Timeismoney/day.txt");
			dirs.mkdirs();
			if (!file.exists())
				file.createNewFile();

			// The buffer with the content of the whole file is being read
			FileReader fr = new FileReader(file);
			BufferedReader br = new BufferedReader(fr);
			String ligne;

			// reading the file and saving each line's content to the buffer
			while ((ligne = br.readLine()) != null) {
				buffer = buffer + ligne + ";";
			}
			br.close();
			fr.close();
		} catch (Exception e) {
		}

		// The player is added to the file
		try {

			// Creating the file
			File dirs = new File("plugins/Timeismoney");
			File file = new File("plugins/Timeismoney/day.txt");
			boolean trouve = false;
			dirs.mkdirs();
			if (!file.exists())
				file.createNewFile();

			// We list all the lines to find if the player is here
			FileWriter fw = new FileWriter(file, false);
			BufferedWriter bw = new BufferedWriter(fw);
			// Each entry in day.txt is "name,date,amount". The read above joins lines with ";" so
			// this split gets them back one entry per element.
			String[] tabbuffer = buffer.split(";");
			for (int i = 0; i < tabbuffer.length; i++) {
				String[] temp = tabbuffer[i].split(",");
				String joueur = temp[0];
				String player = event.getPlayer().getName();

				// If the player's entry is from an earlier day it is reset to
				// zero, if it is from today it is kept
				if (joueur.compareTo(player) == 0) {
					trouve = true;
					// A zero-padded yyyy-MM-dd string sorts in the same order as the days it
					// names, so string comparison gives earlier, same or later day. An entry dated
					// after today matches neither branch and is not written back, and trouve stays
					// true so it is not re-added.
					if (dat.compareTo(temp[1]) > 0) {
						bw.write(event.getPlayer().getName() + "," + dat + ",0");
						bw.newLine();
					}
					if (dat.compareTo(temp[1]) == 0) {
						bw.write(event.getPlayer().getName() + "," + dat + ","
								+ temp[2]);
						bw.newLine();
					}
				} else {
					bw.write(tabbuffer[i]);
					bw.newLine();
				}
			}

			// if not found then add the player to the file with value zero
			if (!trouve) {
				bw.write(event.getPlayer().getName() + "," + dat + ",0");
				bw.newLine();
			}
			bw.close();
			fw.close();
		} catch (Exception e) {
		}
	}

	@EventHandler
	public void onPlayerQuit(org.bukkit.event.player.PlayerQuitEvent event) {
		if (plugin.maxAfk >= 0) {
			plugin.stoprecording(event.getPlayer().getName());
		}

		plugin.saveTime(event.getPlayer().getName(), 0);

	}

	@EventHandler
	public void onPlayerInteract(PlayerInteractEvent event) {
		Player p = event.getPlayer();

		// Checks, when the player clicks on the button next to the sign, the
		// text inside to make sure it is about executing the order to get
		// money

		if (event.getAction() == Action.RIGHT_CLICK_BLOCK
				|| event.getAction() == Action.LEFT_CLICK_BLOCK) {
			Block b = event.getClickedBlock();
			// Accepts eight layouts. The clicked type-77 block sits on one side of a type-68
			// block, with another type-77 on the far side. Two type-70 blocks lie in a row one
			// level lower, starting under the type-68 block and running either way along the other
			// axis.
			if (b.getTypeId() == 77
					&& ((b.getRelative(0, 0, -1).getTypeId() == 68
							&& b.getRelative(0, 0, -2).getTypeId() == 77
							&& b.getRelative(-1, -1, -1).getTypeId() == 70 && b
								.getRelative(-2, -1, -1).getTypeId() == 70)
							|| (b.getRelative(0, 0, 1).getTypeId() == 68
									&& b.getRelative(0, 0, 2).getTypeId() == 77
									&& b.getRelative(1, -1, 1).getTypeId() == 70 && b
										.getRelative(2, -1, 1).getTypeId() == 70)
							|| (b.getRelative(1, 0, 0).getTypeId() == 68
									&& b.getRelative(2, 0, 0).getTypeId() == 77
									&& b.getRelative(1, -1, -1).getTypeId() == 70 && b
										.getRelative(1, -1, -2).getTypeId() == 70)
							|| (b.getRelative(-1, 0, 0).getTypeId() == 68
									&& b.getRelative(-2, 0, 0).getTypeId() == 77
									&& b.getRelative(-1, -1, 1).getTypeId() == 70 && b
										.getRelative(-1, -1, 2).getTypeId() == 70)
							|| (b.getRelative(0, 0, 1).getTypeId() == 68
									&& b.getRelative(0, 0, 2).getTypeId() == 77
									&& b.getRelative(-1, -1, 1).getTypeId() == 70 && b
										.getRelative(-2, -1, 1).getTypeId() == 70)
							|| (b.getRelative(0, 0, -1).getTypeId() == 68
									&& b.getRelative(0, 0, -2).getTypeId() == 77
									&& b.getRelative(1, -1, -1).getTypeId() == 70 && b
										.getRelative(2, -1, -1).getTypeId() == 70)
							|| (b.getRelative(-1, 0, 0).getTypeId() == 68
									&& b.getRelative(-2, 0, 0).getTypeId() == 77
									&& b.getRelative(-1, -1, -1).getTypeId() == 70 && b
										.getRelative(-1, -1, -2).getTypeId() == 70)
							|| (b.getRelative(1, 0, 0).getTypeId() == 68
									&& b.getRelative(2, 0, 0).getTypeId() == 77
									&& b.getRelative(1, -1, 1).getTypeId() == 70 && b
										.getRelative(1, -1, 2).getTypeId() == 70))) {
				int dx = 0;
				int dy = 0;
				int dz = 0;
				// More than one neighbour can match. Later checks overwrite earlier ones, so a
				// z-axis type-68 neighbour wins over an x-axis one.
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
				Sign sign = (Sign) b.getRelative(dx, dy, dz).getState();
				
				// Line 3 must hold more than the two-character colour code. The payout below and the
				// reset branch blank it, so a second click does nothing until the prompt is
				// written again.
				if (sign.getLine(3).length() > 2){
					// What follows the colour code must equal the start of GET_MONEY, so a
					// shortened prompt still matches. A line longer than GET_MONEY does not.
					if (plugin.GET_MONEY.startsWith(sign.getLine(3).substring(2))) {
					String result = plugin
							.saveTime(event.getPlayer().getName(), 1);
					// Read here as added amount, new total, and a flag where 1 means the daily
					// maximum was reached.
					String chaines[] = result.split(";");
					sign.setLine(2, "§A" + chaines[1] + plugin.CURRENCY);
					p.sendMessage(ChatColor.GREEN + "[Timeismoney] : "
							+ chaines[0] + plugin.CURRENCY + " " + plugin.HAS_BEEN_ADDED_TO_YOUR_ACCOUNT);
					if (Long.parseLong(chaines[2]) == 1) {
						p.sendMessage(ChatColor.RED + "[Timeismoney] " + plugin.MAX_AMOUNT_PER_DAY_REACHED);
					}
					sign.setLine(0, "§1" + plugin.THANK_YOU);
					sign.setLine(1, "§1" + plugin.NEW_SOLD);
					sign.setLine(3, "");
					// important to update the sign text
					sign.update();
				}
					}
				
				
			}

		}

		if (event.getAction() == Action.PHYSICAL) {
			// For PHYSICAL actions this is the block stepped on, not one that was clicked.
			Block b = event.getClickedBlock();
			// Reset functionality
			// when the plate two blocks away from the sign is pressed,
			// the sign is cleared
			if (b.getTypeId() == 70
					&& ((b.getRelative(2, 1, 0).getTypeId() == 68
							&& b.getRelative(2, 1, -1).getTypeId() == 77
							&& b.getRelative(2, 1, 1).getTypeId() == 77 && b
								.getRelative(1, 0, 0).getTypeId() == 70)
							|| (b.getRelative(-2, 1, 0).getTypeId() == 68
									&& b.getRelative(-2, 1, -1).getTypeId() == 77
									&& b.getRelative(-2, 1, 1).getTypeId() == 77 && b
										.getRelative(-1, 0, 0).getTypeId() == 70)
							|| (b.getRelative(0, 1, 2).getTypeId() == 68
									&& b.getRelative(-1, 1, 2).getTypeId() == 77
									&& b.getRelative(1, 1, 2).getTypeId() == 77 && b
										.getRelative(0, 0, 1).getTypeId() == 70)
							|| (b.getRelative(0, 1, -2).getTypeId() == 68
									&& b.getRelative(-1, 1, -2).getTypeId() == 77
									&& b.getRelative(1, 1, -2).getTypeId() == 77 && b
										.getRelative(0, 0, -1).getTypeId() == 70))) {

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

				Sign sign = (Sign) b.getRelative(dx, dy, dz).getState();

				sign.setLine(0, "");
				sign.setLine(1, "");
				sign.setLine(2, "");
				sign.setLine(3, "");
				sign.update();
			}

			// Uses logic similar to the previous code to check the pressed
			// plate next to the sign, then writes the player's time spent
			// on the sign together with the prompt to get the money

			if (b.getTypeId() == 70
					&& ((b.getRelative(1, 1, 0).getTypeId() == 68
							&& b.getRelative(1, 1, -1).getTypeId() == 77
							&& b.getRelative(1, 1, 1).getTypeId() == 77 && b
								.getRelative(-1, 0, 0).getTypeId() == 70)
							|| (b.getRelative(-1, 1, 0).getTypeId() == 68
									&& b.getRelative(-1, 1, -1).getTypeId() == 77
									&& b.getRelative(-1, 1, 1).getTypeId() == 77 && b
										.getRelative(1, 0, 0).getTypeId() == 70)
							|| (b.getRelative(0, 1, 1).getTypeId() == 68
									&& b.getRelative(-1, 1, 1).getTypeId() == 77
									&& b.getRelative(1, 1, 1).getTypeId() == 77 && b
										.getRelative(0, 0, -1).getTypeId() == 70)
							|| (b.getRelative(0, 1, -1).getTypeId() == 68
									&& b.getRelative(-1, 1, -1).getTypeId() == 77
									&& b.getRelative(1, 1, -1).getTypeId() == 77 && b
										.getRelative(0, 0, 1).getTypeId() == 70))) {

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
				sign.setLine(
						0,
						"§1" + plugin.HI
								+ p.getName());

				Long diff = plugin.getTime(p.getName());
				// Capped for display only; the stored time is not changed here.
				if (diff >= plugin.maxTimePerSession) {
					diff = (long) plugin.maxTimePerSession;
				}
				sign.setLine(1, "§1" + plugin.TIME_SPENT);
				sign.setLine(2, "§A" + String.valueOf(diff) + plugin.MINUTE);

				sign.setLine(3, "§1" + plugin.GET_MONEY
						);
				sign.update();
			}
		}
	}

	@EventHandler
	public void onPlayerMove(org.bukkit.event.player.PlayerMoveEvent event) {
		// We don't need to generate an event that is already cancelled
		// We do not need to track player activity if maxafk is < 0
		if (!event.isCancelled() && plugin.maxAfk >= 0) {
			plugin.recordPlayerActivity(event.getPlayer().getName());
		}
	}

	@EventHandler
	public void onPlayerChat(
			org.bukkit.event.player.AsyncPlayerChatEvent event) {
		// We don't need to generate an event that is already cancelled
		// We do not need to track player activity if maxafk is < 0
		if (event.isCancelled() || plugin.maxAfk < 0) {
		} else {
			plugin.recordPlayerActivity(event.getPlayer().getName());
		}
	}

	@EventHandler
	public void onPlayerDropItem(
			org.bukkit.event.player.PlayerDropItemEvent event) {
		// We don't need to generate an event that is already cancelled
		// We do not need to track player activity if maxafk is < 0
		if (event.isCancelled() || plugin.maxAfk < 0) {
		} else {
			plugin.recordPlayerActivity(event.getPlayer().getName());
		}
	}

	@EventHandler
	public void onPlayerCommandPreprocess(
			org.bukkit.event.player.PlayerCommandPreprocessEvent event) {
		// We don't need to generate an event that is already cancelled
		// We do not need to track player activity if maxafk is < 0
		if (event.isCancelled() || plugin.maxAfk < 0) {
		} else {
			plugin.recordPlayerActivity(event.getPlayer().getName());
		}
	}

	@EventHandler
	public void onPlayerInteractEntity(
			org.bukkit.event.player.PlayerInteractEntityEvent event) {
		// We don't need to generate an event that is already cancelled
		// We do not need to track player activity if maxafk is < 0
		if (event.isCancelled() || plugin.maxAfk < 0) {
		} else {
			plugin.recordPlayerActivity(event.getPlayer().getName());
		}
	}

}
