/*
 * Pays players in-game money for the minutes they spend online, with a per-session minute cap, a
 * per-day money cap kept in a text file, and long idle gaps left out of the paid time. timePlayer
 * holds when each player's unpaid interval began; saveTime turns the elapsed whole minutes into an
 * amount, cuts it down through saveAmountDay and deposits it, either through the Vault economy
 * found at enable or through an enabled iConomy, BOSEconomy or Essentials plugin.
 * recordPlayerActivity and stoprecording measure gaps between activity and, through addAfkTime,
 * push the interval start forward past long ones. Settings and message texts come from config.yml
 * in onEnable and again on the reload subcommand.
 */
package me.Phil.Timeismoney;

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

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class Timeismoney extends JavaPlugin {

	public static Timeismoney plugin;
	public final Logger logger = Logger.getLogger("Minecraft");
	/**
	 * Money credited per whole minute; maxTimePerSession caps the minutes paid at once, and maxAfk
	 * is in seconds, with 0 turning the idle check off.
	 */
	public double amountMin = 0d;
	public double maxTimePerSession = 0d;
	public double maxAmountperDay = 0d;
	public long maxAfk =0;
	
	/**
	 * Message texts shown to players, filled from config.yml in onEnable and on reload.
	 */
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
	/**
	 * Stays null when Vault or an economy provider is absent, which sends saveTime down the
	 * direct-plugin path.
	 */
	public Economy econ = null;
	public Permission perms = null;

	/**
	 * Player name to the time in milliseconds of that player's last recorded activity.
	 */
	private ConcurrentHashMap<String, Long> lastPlayerActivity = new ConcurrentHashMap<String, Long>(
			100);
	/**
	 * Player name to the start, in milliseconds, of the interval not yet paid; addAfkTime moves it
	 * forward so idle gaps are not counted.
	 */
	private ConcurrentHashMap<String, Long> timePlayer = new ConcurrentHashMap<String, Long>(
			200);

	/**
	 * With no arguments, a player sees the minutes of the open interval. The only subcommand is
	 * reload, which reads config.yml straight from disk into the fields. Any other argument does
	 * nothing, and the method always returns true.
	 */
	public boolean onCommand(CommandSender sender, Command command,
			String label, String[] args) {
		if ((args.length == 0)) {
			if (sender instanceof Player) {
				Long diff = getTime(sender.getName());
				// The shown time is clamped like the payment: with a session cap of 60, 75 elapsed
				// minutes display as 60.
				if (diff >= maxTimePerSession) {
					diff = (long) maxTimePerSession;
				}
				sender.sendMessage(CONNECTION_TIME + diff+ MINUTE);
			}
		}else{
			if(args[0].equalsIgnoreCase("reload")){
				File customConfigFile = new File(getDataFolder(), "config.yml");
				FileConfiguration customConfig = YamlConfiguration.loadConfiguration(customConfigFile);
				amountMin = customConfig.getDouble("AMOUNT_PER_MIN");
				maxTimePerSession = customConfig.getDouble("MAX_TIME_PER_SESSION");
				maxAmountperDay = customConfig.getDouble("MAX_AMOUNT_PER_DAY");
				maxAfk = customConfig.getLong("AFK_TIME_SECONDS");
				CASH_MACHINE_CREATED = customConfig.getString("CASH_MACHINE_CREATED");
				CASH_MACHINE_DESTROYED = customConfig.getString("CASH_MACHINE_DESTROYED");
				GET_MONEY = customConfig.getString("GET_MONEY");
				HAS_BEEN_ADDED_TO_YOUR_ACCOUNT = customConfig.getString("HAS_BEEN_ADDED_TO_YOUR_ACCOUNT");
				MAX_AMOUNT_PER_DAY_REACHED = customConfig.getString("MAX_AMOUNT_PER_DAY_REACHED");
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

		}
		return true;
	}

	@Override
	public void onDisable() {

		// Pays each open interval before shutdown, then clears the idle tracking.
		saveAll();
		lastPlayerActivity.clear();
		PluginDescriptionFile pdfFile = this.getDescription();
		logger.info(pdfFile.getName() + " is now disabled");

	}

	@Override
	public void onEnable() {
		final Server server = this.getServer();
		final PluginManager pm = server.getPluginManager();
		pm.registerEvents(new ServerBlockListener(this), this);
		pm.registerEvents(new ServerPlayerListener(this), this);
		PluginDescriptionFile pdfFile = this.getDescription();
		
		// Merges the defaults bundled with the plugin into the loaded config before the checks
		// below.
		getConfig().options().copyDefaults(true);
		if (getConfig().contains("MAX_AMOUNT")){
			getConfig().set("MAX_AMOUNT", null);
		}
		// Only the presence of CASH_MACHINE_CREATED decides whether the thirteen default message
		// texts are written.
		if (!getConfig().contains("CASH_MACHINE_CREATED")){
			getConfig().set("CASH_MACHINE_CREATED", "Cash Machine Created.");
			getConfig().set("CASH_MACHINE_DESTROYED", "Cash Machine Destroyed.");
			getConfig().set("GET_MONEY", "<-Get money->");
			getConfig().set("HAS_BEEN_ADDED_TO_YOUR_ACCOUNT", "has been added to your account!");
			getConfig().set("MAX_AMOUNT_PER_DAY_REACHED", "Max Amount per day reached...");
			getConfig().set("THANK_YOU", "Thank you!");
			getConfig().set("NEW_SOLD", "New sold : ");
			getConfig().set("HI", "Hi ");
			getConfig().set("TIME_SPENT", "Time spent : ");
			getConfig().set("MINUTE", " min.");
			getConfig().set("CONNECTION_TIME", "Connection time : ");
			getConfig().set("AFK_SECONDS_IGNORED", " seconds of AFK ignored.");
			getConfig().set("CONFIGURATION_RELOADED", "Timeismoney Configuration Reloaded..");
		}
		if (!getConfig().contains("CURRENCY")){
			getConfig().set("CURRENCY", "$");
		}
		// Writes the merged and completed config back to disk before the values are read into
		// fields.
		saveConfig();
		CASH_MACHINE_CREATED = getConfig().getString("CASH_MACHINE_CREATED");
		CASH_MACHINE_DESTROYED = getConfig().getString("CASH_MACHINE_DESTROYED");
		GET_MONEY = getConfig().getString("GET_MONEY");
		HAS_BEEN_ADDED_TO_YOUR_ACCOUNT = getConfig().getString("HAS_BEEN_ADDED_TO_YOUR_ACCOUNT");
		MAX_AMOUNT_PER_DAY_REACHED = getConfig().getString("MAX_AMOUNT_PER_DAY_REACHED");
		THANK_YOU = getConfig().getString("THANK_YOU");
		NEW_SOLD = getConfig().getString("NEW_SOLD");
		HI = getConfig().getString("HI");
		TIME_SPENT = getConfig().getString("TIME_SPENT");
		MINUTE = getConfig().getString("MINUTE");
		CONNECTION_TIME = getConfig().getString("CONNECTION_TIME");
		AFK_SECONDS_IGNORED = getConfig().getString("AFK_SECONDS_IGNORED");
		CONFIGURATION_RELOADED = getConfig()
		.getString("CONFIGURATION_RELOADED");
		CURRENCY = getConfig().getString("CURRENCY");
		amountMin = getConfig().getDouble("AMOUNT_PER_MIN");
		maxTimePerSession = getConfig().getDouble("MAX_TIME_PER_SESSION");
		maxAmountperDay = getConfig().getDouble("MAX_AMOUNT_PER_DAY");
		maxAfk = getConfig().getLong("AFK_TIME_SECONDS");
		
		// Permissions are looked up only when an economy provider was found.
		if (setupEconomy()) { logger.info("[Timeismoney] Vault dependency found. Economy plugin found: " + econ.getName()); 
		// Setup the permissions
		setupPermissions ();
		
		}
		
		logger.info(pdfFile.getName() + " is now enabled");

	}

	/**
	 * Action 1 pays and starts a new interval at now, even for a player with no open one; action 2
	 * pays and keeps the interval start; any other value pays and removes it. Returns
	 * "amount;balance;flag", where the flag is 1 when the daily cap cut the amount.
	 */
	public String saveTime(String playerName, int action) {

		long now = System.currentTimeMillis();
		Double Amount = 0d;
		Double balance=0d;
		long maxReached =0;

		if (timePlayer.containsKey(playerName)) {
			Long dernier = timePlayer.get(playerName);
			// Whole minutes, truncated: 150 seconds give 2 minutes, and the leftover 30 seconds
			// are lost once the entry is reset or removed.
			Long diff = (System.currentTimeMillis() - dernier) / (60 * 1000);

			if (diff >= maxTimePerSession) {
				diff = (long) maxTimePerSession;
			}
			
				// With 0.5 per minute and 30 minutes, 15 is asked for; saveAmountDay returns the
				// part the daily cap still allows, and that is what gets deposited.
				Amount = saveAmountDay(playerName,diff * amountMin);
				if(Amount != (diff * amountMin)){maxReached= 1;}
			


			if (econ == null) {

				// Walks the plugin list and pays through the first enabled iConomy, BOSEconomy or
				// Essentials in that list; paye stops a second payment. A failing Essentials call
				// is swallowed and the balance stays 0.
				Plugin[] pls = getServer().getPluginManager().getPlugins();
				boolean paye = false;
				for (Plugin p1 : pls) {
					if (p1.getName().compareTo("iConomy") == 0 && !paye) {

						if (p1.isEnabled()) {
							
							Account account = new Account(playerName);
							account.getHoldings().add(Amount);
							balance =account.getHoldings().getBalance();

							paye = true;
						}

					} else if (p1.getName().compareTo("BOSEconomy") == 0
							&& !paye) {

						if (p1.isEnabled()) {
							BOSEconomy economy = (BOSEconomy) getServer().getPluginManager()
									.getPlugin("BOSEconomy");
							economy.addPlayerMoney(playerName, Amount, false);
							balance =economy.getPlayerMoneyDouble(playerName);

							paye = true;
						}

					} else if (p1.getName().compareTo("Essentials") == 0
							&& !paye) {

						if (p1.isEnabled()) {
							try{
								com.earth2me.essentials.api.Economy.add(playerName, Amount);
								balance =com.earth2me.essentials.api.Economy.getMoney(playerName);
	
								paye = true;
							}catch(Exception e){}
						}

					}
				}
			} else {
				if (econ.isEnabled()) {
					econ.depositPlayer(playerName, Amount);
					balance =econ.getBalance(playerName);
				}
			}

			// Action 2 keeps the entry so saveAll can walk the map without removing from it.
			if (action != 2) {
				timePlayer.remove(playerName);
			}
		}

		if (action == 1) {
			timePlayer.put(playerName, now);
		}
		
		return Amount.toString()+";"+balance.toString()+";"+maxReached;
	}

	/**
	 * Minutes since the interval start, truncated. The player must have an entry, since a missing
	 * one unboxes null and throws a NullPointerException.
	 */
	public Long getTime(String playerName) {
		Long dernier = timePlayer.get(playerName);
		Long diff = (System.currentTimeMillis() - dernier) / (60 * 1000);

		return diff;
	}

	/**
	 * Drops the open interval without paying for it.
	 */
	public void removeTime(String playerName) {
		if (timePlayer.containsKey(playerName)) {
			timePlayer.remove(playerName);

		}

	}

	/**
	 * Pays every open interval with action 2, so no entry is removed or restarted.
	 */
	public void saveAll() {

		for (Map.Entry<String, Long> entry : timePlayer.entrySet()) {
			String cle = entry.getKey();
			saveTime(cle, 2);
		}

	}

	// Caps the daily earnings; day.txt holds one "player,date,total" line per player
	public double saveAmountDay(String playerName, double Amount){
		// Today's date in the same yyyy-MM-dd form stored in day.txt, so string comparison matches
		// calendar order.
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String dat = dateFormat.format(new Date());
		String buffer = "";
		double result = 0;
		try {

			// The path is relative to the server's working directory, not taken from
			// getDataFolder.
			File dirs = new File("plugins/Timeismoney");
			File file = new File("plugins/Timeismoney/day.txt");
			dirs.mkdirs();
			if(!file.exists()){file.createNewFile();}
			FileReader fr = new FileReader(file);
			BufferedReader br = new BufferedReader(fr);


			String ligne;

			while ((ligne = br.readLine()) != null) {

				// Lines are joined with ';' here and split again below, so the whole file is held
				// in memory before it is rewritten.
				buffer = buffer + ligne + ";";

			}

			br.close();
			fr.close();

		} catch (Exception e) {

		}

		try {

			File dirs = new File("plugins/Timeismoney");
			File file = new File("plugins/Timeismoney/day.txt");
			dirs.mkdirs();
			if(!file.exists()){file.createNewFile();}
			// Opening without append truncates day.txt; every line is written back, with other
			// players' lines copied unchanged.
			FileWriter fw = new FileWriter(file, false);
			BufferedWriter bw = new BufferedWriter(fw);
			
			String[] tabbuffer = buffer.split(";");
			boolean trouve = false;

			for (int i = 0; i < tabbuffer.length; i++) {

				String[] temp = tabbuffer[i].split(",");
				String joueur = temp[0];

				if (joueur.compareTo(playerName) == 0) {
					trouve = true;
					// Dates in yyyy-MM-dd form compare as strings in calendar order, so a result
					// above 0 means the stored line is from an earlier day and the total restarts
					// at Amount, up to the cap.
					if(dat.compareTo(temp[1]) > 0){
						result = Math.min(Amount, maxAmountperDay);
						bw.write(playerName + "," + dat + "," + result);
						bw.newLine();
					}
					// A stored date later than today matches neither branch, so that line is not
					// written back and result stays 0.
					if(dat.compareTo(temp[1]) == 0){
						double total = Double.valueOf(temp[2])+Amount;
						// The return value is the part actually credited. With a cap of 100, 90
						// already stored and Amount 20, the line becomes 100 and 10 is returned; a
						// total already over the cap returns 0.
						if(total > maxAmountperDay){
							bw.write(playerName + "," + dat + ","	+ maxAmountperDay );
							bw.newLine();
							result = Math.max(0, maxAmountperDay - Double.valueOf(temp[2]));
						}else{
							bw.write(playerName + "," + dat + ","	+ total );
							bw.newLine();
							result = Amount;
						}
						
					}
				} else {
					bw.write(tabbuffer[i]);
					bw.newLine();
				}
			}
			// A player with no line yet starts today's total, up to the cap.
			if (!trouve) {
				result = Math.min(Amount, maxAmountperDay);
				bw.write(playerName + "," + dat + "," + result);
				bw.newLine();
			}

			bw.close();
			fw.close();

		} catch (Exception e) {

		}
		
		// Any I/O exception is swallowed, and result keeps the value set before it, which is 0 if
		// none was set.
		return result;
	}
	/**
	 * A gap longer than maxAfk seconds since the last activity is treated as idle, and the whole
	 * gap, not just the excess, is taken out of the paid time. With maxAfk 300 and a gap of 420000
	 * ms, 420 seconds are removed and the player is told "420".
	 */
	public void recordPlayerActivity(String playerName) {

		long now = System.currentTimeMillis();
		Long dernier = lastPlayerActivity.get(playerName);
		if (dernier != null) {
			long ecart = now - dernier;
			if (maxAfk > 0 && ecart > maxAfk * 1000) {
				addAfkTime(playerName, ecart);
				getServer().getPlayer(playerName).sendMessage(
						"[Timeismoney] " + ecart / 1000 + AFK_SECONDS_IGNORED);
			}
			lastPlayerActivity.remove(playerName);
		}
		// The first call for a player only stores the time; gaps are measured from the second call
		// on.
		lastPlayerActivity.put(playerName, now);
	}

	/**
	 * Handles a final idle gap like recordPlayerActivity but sends no message, and leaves no
	 * activity entry, so the next call starts fresh.
	 */
	public void stoprecording(String playerName) {

		long now = System.currentTimeMillis();
		Long dernier = lastPlayerActivity.get(playerName);
		if (dernier != null) {
			long ecart = now - dernier;
			if (maxAfk > 0 && ecart > maxAfk * 1000) {
				addAfkTime(playerName, ecart);
			}
			lastPlayerActivity.remove(playerName);
		}

	}

	/**
	 * Moving the start later shrinks the elapsed time: a start of 10:00 plus a 7-minute gap
	 * becomes 10:07, so a payment at 10:30 covers 23 minutes. Nothing happens when the player has
	 * no open interval.
	 */
	public void addAfkTime(String playername, Long ecart) {

		if (timePlayer.containsKey(playername)) {

			Long dernier = timePlayer.get(playername);
			dernier = dernier + ecart;
			timePlayer.remove(playername);
			timePlayer.put(playername, dernier);

		}

	}

	/**
	 * Returns false when Vault is not loaded or no Economy service is registered, leaving econ
	 * null.
	 */
	private boolean setupEconomy() {
        if (getServer().getPluginManager().getPlugin("Vault") == null) {
            return false;
        }
        RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
        if (rsp == null) {
            return false;
        }
        econ = rsp.getProvider();
        return econ != null;
    }

	/**
	 * Looks up the Permission service registered with Bukkit and stores its provider in perms.
	 */
	private boolean setupPermissions () { 
        RegisteredServiceProvider<Permission> rsp = getServer().getServicesManager().getRegistration(Permission.class);
        perms = rsp.getProvider();
        return perms != null;
    }
}
