package me.Phil.Timeismoney;

import com.earth2me.essentials.api.Economy;
import com.iCo6.system.Account;

import cosine.boseconomy.BOSEconomy;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Timeismoney extends JavaPlugin {

	public static Timeismoney plugin;
	public final Logger logger = Logger.getLogger("Minecraft");
	public double amountMin = 0;
	public double maxTimePerSession = 0;
	public double maxAmountperDay = 0;
	public long maxAfk = 0;
	public String CASH_MACHINE_CREATED = "";
	public String CASH_MACHINE_DESTROYED = "";
	public String GET_MONEY = "";
	public String HAS_BEEN_ADDED_TO_YOUR_ACCOUNT = "";
	public String MAX_AMOUNT_PER_DAY_REACHED = "";
	public String THANK_YOU = "";
	public String NEW_SOLD = "";
	public String HI = "";
	public String TIME_SPENT = "";
	public String MINUTE = "";
	public String CONNECTION_TIME = "";
	public String AFK_SECONDS_IGNORED = "";
	public String CONFIGURATION_RELOADED = "";
	public String CURRENCY = "$";

	private ConcurrentHashMap<String, Long> lastPlayerActivity = new ConcurrentHashMap<String, Long>(
			50);

	private ConcurrentHashMap<String, Long> timePlayer = new ConcurrentHashMap<String, Long>(
			100);

	// ///////////////////////////////
	// Check player's time
	// ///////////////////////////////
	public boolean onCommand(CommandSender sender, Command command,
			String label, String[] args) {

		// No argument: show the player's connection time
		if (args.length == 0) {
			if (sender instanceof Player) {
				Long diff = getTime(sender.getName());
				// Capped at maxTimePerSession like a payout.
				if (diff >= maxTimePerSession) {
					diff = (long) maxTimePerSession;
				}
				sender.sendMessage(CONNECTION_TIME + diff + MINUTE);
			}
		} else if ((args[0].equalsIgnoreCase("reload"))) {
			// Reload Bukkit config.yml file
			File customConfigFile = new File(getDataFolder(), "config.yml");
			// Reads config.yml straight from disk rather than the cached getConfig(), so edits
			// made while the server runs are picked up. Keys missing from the file come back as 0
			// or null.
			FileConfiguration customConfig = YamlConfiguration
					.loadConfiguration(customConfigFile);

			amountMin = customConfig.getDouble("AMOUNT_PER_MIN");
			maxTimePerSession = customConfig.getDouble("MAX_TIME_PER_SESSION");
			maxAmountperDay = customConfig.getDouble("MAX_AMOUNT_PER_DAY");
			maxAfk = customConfig.getLong("AFK_TIME_SECONDS");
			CASH_MACHINE_CREATED = customConfig
					.getString("CASH_MACHINE_CREATED");
			CASH_MACHINE_DESTROYED = customConfig
					.getString("CASH_MACHINE_DESTROYED");
			GET_MONEY = customConfig.getString("GET_MONEY");
			HAS_BEEN_ADDED_TO_YOUR_ACCOUNT = customConfig
					.getString("HAS_BEEN_ADDED_TO_YOUR_ACCOUNT");
			MAX_AMOUNT_PER_DAY_REACHED = customConfig
					.getString("MAX_AMOUNT_PER_DAY_REACHED");
			THANK_YOU = customConfig.getString("THANK_YOU");
			NEW_SOLD = customConfig.getString("NEW_SOLD");
			HI = customConfig.getString("HI");
			TIME_SPENT = customConfig.getString("TIME_SPENT");
			MINUTE = customConfig.getString("MINUTE");
			CONNECTION_TIME = customConfig.getString("CONNECTION_TIME");
			AFK_SECONDS_IGNORED = customConfig.getString("AFK_SECONDS_IGNORED");
			CURRENCY = customConfig.getString("CURRENCY");
			CONFIGURATION_RELOADED = customConfig
					.getString("CONFIGURATION_RELOADED");

			sender.sendMessage(CONFIGURATION_RELOADED);
		}
		return true;
	}

	// //////////////////////////////
	// ON DISABLE
	// ///////////////////////////////

	public void onDisable() {
		// save everything

		saveAll();

		// clear the CHM
		lastPlayerActivity.clear();

		PluginDescriptionFile pdfFile = this.getDescription();
		this.logger.info(pdfFile.getName() + " is now disabled");
	}

	// ///////////////////////////////
	// ON ENABLE
	// ///////////////////////////////
	public void onEnable() {
		// Register listeners
		Server server = getServer();
		PluginManager pm = server.getPluginManager();
		pm.registerEvents(new ServerBlockListener(this), this);
		pm.registerEvents(new ServerPlayerListener(this), this);

		// Get pdFile
		PluginDescriptionFile pdfFile = this.getDescription();

		// copyDefaults must be set before saveConfig so the bundled defaults get written to disk.
		this.getConfig().options().copyDefaults(true);

		// MAX_AMOUNT is dropped from the saved file, and MAX_TIME_PER_SESSION is read instead.
		if (getConfig().contains("MAX_AMOUNT")) {
			getConfig().set("MAX_AMOUNT", null);
		}
		// All message defaults hang on this one key: if it exists, the other messages are not
		// back-filled.
		if (!getConfig().contains("CASH_MACHINE_CREATED")) {
			// Set configuration value when the value is missing
			getConfig().set("CASH_MACHINE_CREATED", "Cash Machine Created.");
			getConfig().set("CASH_MACHINE_DESTROYED",
					"Cash Machine Destroyed.");
			getConfig().set("GET_MONEY", "<-Get money->");
			getConfig().set("HAS_BEEN_ADDED_TO_YOUR_ACCOUNT",
					"has been added to your account!");
			getConfig().set("MAX_AMOUNT_PER_DAY_REACHED",
					"Max Amount per day reached...");
			getConfig().set("THANK_YOU", "Thank you!");
			getConfig().set("NEW_SOLD", "New sold : ");
			getConfig().set("HI", "Hi ");
			getConfig().set("TIME_SPENT", "Time spent : ");
			getConfig().set("MINUTE", " min.");
			getConfig().set("CONNECTION_TIME", "Connection time : ");
			getConfig().set("AFK_SECONDS_IGNORED", " seconds of AFK ignored.");
			getConfig().set("CONFIGURATION_RELOADED",
					"Timeismoney Configuration Reloaded..");
		}
		// CURRENCY is checked on its own, so files that already have messages still get it.
		if (!getConfig().contains("CURRENCY")) {
			getConfig().set("CURRENCY", "$");
		}
		// Save configuration file
		saveConfig();

		// Load Bukkit config.yml file
		// GET MESSAGE

		CASH_MACHINE_CREATED = getConfig().getString("CASH_MACHINE_CREATED");
		CASH_MACHINE_DESTROYED = getConfig()
				.getString("CASH_MACHINE_DESTROYED");
		GET_MONEY = getConfig().getString("GET_MONEY");
		HAS_BEEN_ADDED_TO_YOUR_ACCOUNT = getConfig().getString(
				"HAS_BEEN_ADDED_TO_YOUR_ACCOUNT");
		MAX_AMOUNT_PER_DAY_REACHED = getConfig().getString(
				"MAX_AMOUNT_PER_DAY_REACHED");
		THANK_YOU = getConfig().getString("THANK_YOU");
		NEW_SOLD = getConfig().getString("NEW_SOLD");
		HI = getConfig().getString("HI");
		TIME_SPENT = getConfig().getString("TIME_SPENT");
		MINUTE = getConfig().getString("MINUTE");
		CONNECTION_TIME = getConfig().getString("CONNECTION_TIME");
		AFK_SECONDS_IGNORED = getConfig().getString("AFK_SECONDS_IGNORED");
		CONFIGURATION_RELOADED = getConfig().getString(
				"CONFIGURATION_RELOADED");
		CURRENCY = getConfig().getString("CURRENCY");

		// GET CONFIG
		amountMin = getConfig().getDouble("AMOUNT_PER_MIN");
		maxTimePerSession = getConfig().getDouble("MAX_TIME_PER_SESSION");
		maxAmountperDay = getConfig().getDouble("MAX_AMOUNT_PER_DAY");
		maxAfk = getConfig().getLong("AFK_TIME_SECONDS");

		// Write in log
		this.logger.info(pdfFile.getName() + " is now enabled");

	}

	// ////////////////////////////////
	// ADD PLAYER WITH CURRENT TIME
	// ///////////////////////////////
	// 1 = pay out the elapsed time and restart the timer
	// 2 = pay out the elapsed time and keep the timer
	// other = pay out the elapsed time and remove the timer
	public String saveTime(String playerName, int action) {
		// Current milliseconds
		long now = System.currentTimeMillis();
		Double Amount = 0.0;
		Double balance = 0.0;
		long maxReached = 0;
		if (timePlayer.containsKey(playerName)) {
			Long dernier = timePlayer.get(playerName);
			// time in min since last connection
			Long diff = ((System.currentTimeMillis() - dernier) / 60000);
			// Cap the time to the maximum per session
			if (diff >= maxTimePerSession) {
				diff = (long) maxTimePerSession;
			}

			// Save and Load the daily amount (do not exceed daily limit)
			Amount = saveAmountDay(playerName, diff * amountMin);

			// Check if player has reached limit
			if (Amount != diff * amountMin) {
				maxReached = 1;
			}

			// Check iConomy or BOSEconomy
			String plugins = "";
			Plugin pls[] = this.getServer().getPluginManager().getPlugins();
			for (Plugin plugin : pls)
				plugins = plugins + plugin.toString() + ";";
			// The economy is chosen by matching plugin names in one joined string. iConomy wins
			// over BOSEconomy, and anything else falls through to the Essentials Economy API.
			// There, an exception leaves balance at 0.0 and the funds unchanged.
			if (plugins.contains("iConomy")) {
				Account account = new Account(playerName);
				account.getHoldings().add(Amount);
				balance = account.getHoldings().getBalance();
			} else if (plugins.contains("BOSEconomy")) {
				BOSEconomy economy = (BOSEconomy) this.getServer().getPluginManager()
						.getPlugin("BOSEconomy");
				economy.addPlayerMoney(playerName, Amount, false);
				balance = economy.getPlayerMoneyDouble(playerName);
			} else {
				try {
					Economy.add(playerName, Amount);
					balance = Economy.getMoney(playerName);
				} catch (Exception ex) {
				}
			}
			// Action 2 keeps the original start time. Action 1 removes the timer here and puts it
			// back with now below.
			if (action != 2) {
				timePlayer.remove(playerName);
			}
		}
		if (action == 1) {
			// time in milliseconds since the January 1,1970 GMT
			timePlayer.put(playerName, now);
		}

		// Result format is "amount;balance;flag", with flag 1 when the daily limit cut the payout.
		return Amount.toString() + ";" + balance.toString() + ";" + maxReached;
	}

	// ////////////////////////////////
	// GET PLAYER TIME
	// ///////////////////////////////
	public Long getTime(String playerName) {
		// Precondition: the player must have a timer. Otherwise get returns null and the unboxing
		// in the subtraction throws NullPointerException.
		Long dernier = timePlayer.get(playerName);
		// time in min since last connection
		Long diff = ((System.currentTimeMillis() - dernier) / 60000);
		return diff;
	}

	// ////////////////////////////////
	// REMOVE PLAYER WITH CURRENT TIME
	// ///////////////////////////////

	public void removeTime(String playerName) {
		if (timePlayer.containsKey(playerName)) {
			timePlayer.remove(playerName);
		}

	}

	// ////////////////////////////////
	// SAVE EVERYTHING (ON DISABLE)
	// ///////////////////////////////

	public void saveAll() {
		for (Map.Entry<String, Long> entry : timePlayer.entrySet()) {
			String cle = entry.getKey();

			// Action 2 pays out each running timer without removing it, so the map is not changed
			// while it is iterated.
			saveTime(cle, 2);

		}

	}

	// ////////////////////////////////
	// DAILY AMOUNT : GET / SAVE
	// ///////////////////////////////
	public double saveAmountDay(String playerName, double Amount) {
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String dat = dateFormat.format(new Date());
		String buffer = "";
		double result = 0;
		try {
			File dirs = new File("plugins/Timeismoney");
			File file = new File("plugins/Timeismoney/day.txt");
			dirs.mkdirs();
			if (!file.exists()) {
				file.createNewFile();
			}

			FileReader fr = new FileReader(file);

			// wrap the FileReader in a BufferedReader
			BufferedReader br = new BufferedReader(fr);

			String ligne;

			while ((ligne = br.readLine()) != null) {
				buffer = buffer + ligne + ";";
			}

			br.close();
			fr.close();

		} catch (Exception ex) {
		}
		try {
			File dirs = new File("plugins/Timeismoney");
			File file = new File("plugins/Timeismoney/day.txt");
			dirs.mkdirs();
			if (!file.exists()) {
				file.createNewFile();
			}

			FileWriter fw = new FileWriter(file, false);

			BufferedWriter bw = new BufferedWriter(fw);
			// The file was already read into buffer, so the truncating writer above loses nothing.
			// Only the line matching playerName is rewritten; if no line matches, one is added as
			// for a new day.
			String[] tabbuffer = buffer.split(";");
			boolean trouve = false;
			for (int i = 0; i < tabbuffer.length; i++) {
				String[] temp = tabbuffer[i].split(",");
				String joueur = temp[0];
				if (joueur.compareTo(playerName) == 0) {
					trouve = true;
					// Stored date is older: start a new day, up to the limit
					if (dat.compareTo(temp[1]) > 0) {
						result = Math.min(Amount, maxAmountperDay);
						bw.write(playerName + "," + dat + "," + result);
						bw.newLine();
					}
					if (dat.compareTo(temp[1]) == 0) {

						double total = Double.valueOf(temp[2]) + Amount;
						// Past the limit, the stored total is pinned at maxAmountperDay and only
						// the remainder, never below 0, is paid. For example, 80 stored plus 30
						// requested against 100 stores 100 and returns 20.
						if (total > maxAmountperDay) {
							bw.write(playerName + "," + dat + ","
									+ maxAmountperDay);
							bw.newLine();
							result = Math.max(0, maxAmountperDay - Double.valueOf(temp[2]));
						} else {
							bw.write(playerName + "," + dat + "," + total);
							bw.newLine();
							result = Amount;
						}
					}
				} else {
					bw.write(tabbuffer[i]);
					bw.newLine();
				}
			}
			// No line yet: start the day, up to the limit
			if (!trouve) {
				result = Math.min(Amount, maxAmountperDay);
				bw.write(playerName + "," + dat + "," + result);
				bw.newLine();
			}

			bw.close();
			fw.close();

			return result;

		} catch (Exception ex) {

		}
		return result;
	}

	// ////////////////////////////////
	// RECORD ACTIVITY
	// ///////////////////////////////
	public void recordPlayerActivity(String playerName) {
		long now = System.currentTimeMillis();

		// Check last known activity
		Long dernier = lastPlayerActivity.get(playerName);
		// Without a previous entry this is the first activity and there is no gap to measure.
		if (dernier != null) {
			// Record AFK time
			long ecart = now - dernier;
			// A gap longer than maxAfk seconds is added to the session start in addAfkTime, so
			// those idle minutes are not paid. For example, with maxAfk 300 a 420000 ms gap moves
			// the start 420 s later. maxAfk 0 turns this off.
			if ((maxAfk > 0) && (ecart > maxAfk * 1000)) {
				addAfkTime(playerName, ecart);
				this.getServer()
						.getPlayer(playerName)
						.sendMessage(
								"[Timeismoney] " + (ecart / 1000)
										+ AFK_SECONDS_IGNORED);
			}
			// Get rid of last entry
			lastPlayerActivity.remove(playerName);
		}
		// Add or reset timer
		lastPlayerActivity.put(playerName, now);

	}

	// ////////////////////////////////
	// STOP RECORD ACTIVITY
	// ///////////////////////////////
	public void stoprecording(String playerName) {
		long now = System.currentTimeMillis();

		// Check last known activity
		Long dernier = lastPlayerActivity.get(playerName);
		// Same AFK accounting as recordPlayerActivity, but without a message and without
		// restarting the activity timer.
		if (dernier != null) {
			// Record AFK time
			long ecart = now - dernier;
			if ((maxAfk > 0) && (ecart > maxAfk * 1000)) {
				addAfkTime(playerName, ecart);
			}
			// Get rid of last entry
			lastPlayerActivity.remove(playerName);
		}

	}

	// ////////////////////////////////
	// ADD AFK TIME
	// ///////////////////////////////
	public void addAfkTime(String playername, Long ecart) {
		// Only players with a running timer are shifted. Remove-then-put replaces the start time
		// with the later one.
		if (timePlayer.containsKey(playername)) {
			Long dernier = timePlayer.get(playername);
			dernier = dernier + ecart;
			timePlayer.remove(playername);
			timePlayer.put(playername, dernier);
		}
	}
}
