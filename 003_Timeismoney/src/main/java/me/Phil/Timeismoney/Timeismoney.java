/*
 * Pays players money for time spent online. Joining stores a session start time in timePlayer, and
 * activity calls move that start forward past AFK gaps longer than maxAfk seconds. saveTime turns
 * the elapsed whole minutes, capped per session, into an amount. It limits that amount by a
 * per-day total kept in plugins/Timeismoney/day.txt and deposits it through the economy backend
 * chosen by eco. onEnable must load config fields and try Vault before loadAll opens sessions for
 * online players and picks a fallback backend. onDisable pays out every open session.
 */
package me.Phil.Timeismoney;

import com.iCo6.system.Account;

import cosine.boseconomy.BOSEconomy;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.ChatColor;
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
	 * Money per counted minute; saveTime multiplies it by the whole minutes of a session.
	 */
	public double amountMin = 0;
	/**
	 * Session cap in minutes, compared against whole elapsed minutes in both onCommand and
	 * saveTime.
	 */
	public double maxTimePerSession = 0;
	/**
	 * Ceiling on the amount credited per player per calendar day, enforced through day.txt by
	 * saveAmountDay.
	 */
	public double maxAmountperDay = 0 ;
	/**
	 * AFK threshold in seconds. An activity gap longer than this is removed from the session, and
	 * 0 disables the check because both AFK methods require maxAfk > 0.
	 */
	public long maxAfk = 0;

	/**
	 * Message texts are filled from the config in onEnable and on reload, then concatenated into
	 * chat messages.
	 */
	public String CASH_MACHINE_CREATED =  "";
	public String CASH_MACHINE_DESTROYED =  "";
	public String GET_MONEY =  "";
	public String HAS_BEEN_ADDED_TO_YOUR_ACCOUNT =  "";
	public String MAX_AMOUNT_PER_DAY_REACHED =  "";
	public String THANK_YOU =  "";
	public String NEW_SOLD =  "";
	public String HI =  "";
	public String TIME_SPENT =  "";
	public String MINUTE =  "";
	public String CONNECTION_TIME =  "";
	public String AFK_SECONDS_IGNORED =  "";
	public String CONFIGURATION_RELOADED = "";
	public String CURRENCY = "$";
	/**
	 * Set only when Vault registers an Economy provider; a non-null value makes loadAll choose eco
	 * 1.
	 */
	public Economy econ = null;
	public Permission perms = null;
	/**
	 * Backend selector: 0 none, 1 Vault, 2 iConomy, 3 BOSEconomy, 4 Essentials. With 0, saveTime
	 * still updates day.txt but deposits nothing.
	 */
	public int eco = 0;

	/**
	 * Last activity time in milliseconds per player name, used to measure AFK gaps.
	 */
	private ConcurrentHashMap<String, Long> lastPlayerActivity = new ConcurrentHashMap<String, Long>(100);

	/**
	 * Session start time in milliseconds per player name. Presence of an entry means a session is
	 * open, and addAfkTime shifts the value forward.
	 */
	private ConcurrentHashMap<String, Long> timePlayer = new ConcurrentHashMap<String, Long>(200);

	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args)	{

		// With no arguments, a player sender sees the current session minutes. For example, a
		// session started 95 minutes ago with a cap of 60 shows 60.
		if (args.length == 0) {
			if (sender instanceof Player){
				// getTime unboxes the stored start, so the sender needs an open session.
				long diff = getTime(sender.getName());
				//Cap at the max time per session
				if (diff >= maxTimePerSession) {
					diff = (long)maxTimePerSession;
				}

				sender.sendMessage(CONNECTION_TIME + diff + MINUTE);
			}
		}else{
			//Reload Config
			if (args[0].equalsIgnoreCase("reload")) {
				//Load Config File
				File customConfigFile = new File(getDataFolder(), "config.yml");
				// The file is read directly rather than through getConfig(), so the plugin's
				// cached configuration is not refreshed by a reload.
				FileConfiguration customConfig = YamlConfiguration.loadConfiguration(customConfigFile);

				//Get Values in Config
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
				CONFIGURATION_RELOADED = customConfig.getString("CONFIGURATION_RELOADED");	

				//Send Message
				sender.sendMessage(CONFIGURATION_RELOADED);
			}
		}
		// Always true, so Bukkit never prints the command usage, even for unknown arguments.
		return true;
	}

	public void onDisable() {
		// Pays open sessions before AFK timestamps are cleared.
		saveAll();
		lastPlayerActivity.clear();
		PluginDescriptionFile pdfFile = this.getDescription();
		this.logger.info(pdfFile.getName() + " is now disabled");
	}

	public void onEnable() {
		Server server = getServer();
		PluginManager pm = server.getPluginManager();
		// Both listeners receive this instance.
		pm.registerEvents(new ServerBlockListener(this),this);
		pm.registerEvents(new ServerPlayerListener(this), this);

		// Get the plugin description file
		PluginDescriptionFile pdfFile = this.getDescription();

		//Check Config File creation / Load
		this.getConfig().options().copyDefaults(true);

		// Setting a key to null removes it from the stored configuration.
		if(this.getConfig().contains("MAX_AMOUNT")){
			this.getConfig().set("MAX_AMOUNT", null);
		}

		// The presence of CASH_MACHINE_CREATED alone is taken to mean every message key exists;
		// otherwise all message keys are written with English defaults.
		if(!this.getConfig().contains("CASH_MACHINE_CREATED")){
			this.getConfig().set("CASH_MACHINE_CREATED", "Cash Machine Created.");
			this.getConfig().set("CASH_MACHINE_DESTROYED", "Cash Machine Destroyed.");
			this.getConfig().set("GET_MONEY", "<-Get money->");
			this.getConfig().set("HAS_BEEN_ADDED_TO_YOUR_ACCOUNT", "has been added to your account!");
			this.getConfig().set("MAX_AMOUNT_PER_DAY_REACHED", "Max Amount per day reached...");
			this.getConfig().set("THANK_YOU", "Thank you!");
			this.getConfig().set("NEW_SOLD", "New sold : ");
			this.getConfig().set("HI", "Hi ");
			this.getConfig().set("TIME_SPENT", "Time spent : ");
			this.getConfig().set("MINUTE", " min.");
			this.getConfig().set("CONNECTION_TIME", "Connection time : ");
			this.getConfig().set("AFK_SECONDS_IGNORED", " seconds of AFK ignored.");
			this.getConfig().set("CONFIGURATION_RELOADED", "Timeismoney Configuration Reloaded..");
		}

		if(!this.getConfig().contains("CURRENCY")){
			this.getConfig().set("CURRENCY", "$");
		}

		// Saved before the fields are read, so the file on disk matches the values in use.
		this.saveConfig();

		//Get Values in Config
		CASH_MACHINE_CREATED = this.getConfig().getString("CASH_MACHINE_CREATED");
		CASH_MACHINE_DESTROYED = this.getConfig().getString("CASH_MACHINE_DESTROYED");
		GET_MONEY = this.getConfig().getString("GET_MONEY");
		HAS_BEEN_ADDED_TO_YOUR_ACCOUNT = this.getConfig().getString("HAS_BEEN_ADDED_TO_YOUR_ACCOUNT");
		MAX_AMOUNT_PER_DAY_REACHED = this.getConfig().getString("MAX_AMOUNT_PER_DAY_REACHED");
		THANK_YOU = this.getConfig().getString("THANK_YOU");
		NEW_SOLD = this.getConfig().getString("NEW_SOLD");
		HI = this.getConfig().getString("HI");
		TIME_SPENT = this.getConfig().getString("TIME_SPENT");
		MINUTE = this.getConfig().getString("MINUTE");
		CONNECTION_TIME = this.getConfig().getString("CONNECTION_TIME");
		AFK_SECONDS_IGNORED = this.getConfig().getString("AFK_SECONDS_IGNORED");
		CONFIGURATION_RELOADED = this.getConfig().getString("CONFIGURATION_RELOADED");
		CURRENCY = this.getConfig().getString("CURRENCY");

		amountMin = this.getConfig().getDouble("AMOUNT_PER_MIN");
		maxTimePerSession = this.getConfig().getDouble("MAX_TIME_PER_SESSION");
		maxAmountperDay = this.getConfig().getDouble("MAX_AMOUNT_PER_DAY");
		maxAfk = this.getConfig().getLong("AFK_TIME_SECONDS");

		// Vault is tried first. Permissions are set up only when a Vault economy was found.
		if (setupEconomy()) {
			logger.info("[Timeismoney] Vault dependency found. Economy plugin found: " + econ.getName());
			setupPermissions();
		}


		// Must follow setupEconomy, because loadAll chooses eco 1 whenever econ is non-null.
		loadAll();

		this.logger.info(pdfFile.getName() + " is now enabled");
	}

	/**
	 * action 1 pays any open session and starts a new one at now. action 2 pays, keeps the stored
	 * start and messages the online player. Other values pay and close the session. Returns
	 * "amount;balance;flag", where flag is 1 when the daily cap cut the amount.
	 */
	public String saveTime(String playerName, int action){

		long now = System.currentTimeMillis();
		// Both stay 0.0 when the player has no open session.
		Double Amount = 0.0;
		Double balance = 0.0;
		long maxReached = 0;

		if (timePlayer.containsKey(playerName)){

			Long dernier = timePlayer.get(playerName);
			// Integer division gives whole minutes, so 119 seconds counts as 1.
			Long diff = (System.currentTimeMillis() - dernier)/60000;

			//Cap at the max time per session
			if (diff >= maxTimePerSession) {
				diff = (long)maxTimePerSession;
			}

			//Check if Max Amount per day limit reached
			Amount = saveAmountDay(playerName, diff * amountMin);
			// Any shortfall from the uncapped amount marks the daily cap as reached.
			if (Amount != diff * amountMin){
				maxReached = 1;
			}

			//Check eco system to use:
			switch (eco)
			{
			case 1 : //Vault;
				// When Vault's economy is not enabled, nothing is deposited and balance stays 0.0,
				// although day.txt has already recorded the amount.
				if(this.econ.isEnabled())
				{
					this.econ.depositPlayer(playerName, Amount);
					balance = this.econ.getBalance(playerName);
				}

				break;
			case 2 : //iConomy;
				// iConomy accounts are looked up by player name.
				Account account = new Account(playerName);
				account.getHoldings().add(Amount);
				balance = account.getHoldings().getBalance();
				break;
			case 3 : //BOSEconomy;
				BOSEconomy economy = (BOSEconomy) this.getServer().getPluginManager().getPlugin("BOSEconomy");
				economy.addPlayerMoney(playerName, Amount, false);
				balance = economy.getPlayerMoneyDouble(playerName);
				break;
			case 4 : //Essentials Eco
				try {
					// Essentials takes a BigDecimal. Any exception is swallowed, leaving balance
					// at 0.0 after the daily total was already updated.
					com.earth2me.essentials.api.Economy.add(playerName, BigDecimal.valueOf(Amount));
					balance = com.earth2me.essentials.api.Economy.getMoneyExact(playerName).doubleValue();
				} catch (Exception e) {
				}
				break;
			}


			// Removing the entry closes the session; action 1 then reopens it below with the time
			// captured at the start of this call.
			if (action != 2){
				timePlayer.remove(playerName);
			}

		}

		if (action == 1){
			timePlayer.put(playerName, now);
		}

		if (action == 2){
			if (maxReached==1){
				getServer().getPlayer(playerName).sendMessage(ChatColor.RED +"[Timeismoney] " + MAX_AMOUNT_PER_DAY_REACHED);
			}else{
				// Example output with CURRENCY "$": "22.5$ has been added to your account!" after
				// the prefix.
				getServer().getPlayer(playerName).sendMessage(ChatColor.GREEN + "[Timeismoney] : " + Amount.toString() +  CURRENCY + " " + HAS_BEEN_ADDED_TO_YOUR_ACCOUNT);
			}
		}

		// Example: "22.5;122.5;0".
		return Amount.toString() + ";" + balance.toString() + ";" + maxReached;
	}

	/**
	 * Whole minutes since the session start. The caller must ensure an entry exists, since the
	 * stored Long is unboxed.
	 */
	public Long getTime(String playerName){
		Long dernier = timePlayer.get(playerName);
		Long diff = (System.currentTimeMillis() - dernier)/60000;
		return  diff;
	}

	public void removeTime(String playerName){
		if (timePlayer.containsKey(playerName)){
			timePlayer.remove(playerName);
		}
	}

	/**
	 * Pays each open session with action 2, which messages the player and leaves the entry in
	 * place.
	 */
	public void saveAll(){
		Set<Map.Entry<String, Long>> e = timePlayer.entrySet();
		Iterator<Map.Entry<String, Long>> it = e.iterator();
		while(it.hasNext()){
			Map.Entry<String, Long> entry = it.next();
			String cle = entry.getKey();
			saveTime (cle,2);
		}
	}

	public void loadAll(){
		// Opens a session for each player already online, for example after a reload of the
		// plugin.
		for(Player myPlayer : getServer().getOnlinePlayers()) {
			String cle = myPlayer.getName();
			playerJoin (cle);
		}

		if (econ == null ){
			//Check which plugin is used (iConomy, Bose, Essentials)
			Plugin [ ] pls = this.getServer().getPluginManager().getPlugins( );
			// Each branch requires eco == 0, so the first matching enabled plugin in the manager's
			// order wins.
			for(Plugin candidate : pls) {
				if (candidate.getName().compareTo("iConomy")==0 && candidate.isEnabled() && eco==0){
					eco=2;
					this.logger.info("[Timeismoney] iConomy plugin found");
				} else 
					if (candidate.getName().compareTo("BOSEconomy")==0 && candidate.isEnabled()  && eco==0){
						eco=3;
						this.logger.info("[Timeismoney] BOSEconomy plugin found");
					}
					else
						if (candidate.getName().compareTo("Essentials")==0 && candidate.isEnabled() && eco==0) {
							eco=4;
							this.logger.info("[Timeismoney] Essentials Eco plugin found");
						}
			}
		}else{
			// Vault takes priority over the other backends whenever setupEconomy succeeded.
			eco = 1; //Vault
		}
	}

	/**
	 * Starts AFK tracking and a session, then normalises the player's day.txt row. A row from an
	 * earlier day is reset to 0 for today, today's row is rewritten unchanged, and a missing row
	 * is added with 0.
	 */
	public void playerJoin(String playerName){

		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String dat = dateFormat.format(new Date());

		//Start Time for AFK
		if (maxAfk >= 0){
			recordPlayerActivity(playerName);
		}

		//Start Time for player
		saveTime(playerName, 1);

		//check data
		String buffer="";
		try { 
			File dirs = new File("plugins/Timeismoney");
			File file = new File("plugins/Timeismoney/day.txt");
			String ligne;

			dirs.mkdirs();
			if (!file.exists()){
				file.createNewFile();
			}
			//File reading
			FileReader fr = new FileReader(file);
			BufferedReader br = new BufferedReader(fr);

			while ((ligne = br.readLine()) != null){
				// All lines are joined with ";" into one string and split back apart when the file
				// is rewritten.
				buffer= buffer + ligne + ";";
			}
			br.close();
			fr.close();

		}
		catch (Exception e) { }
		try { 
			File dirs = new File("plugins/Timeismoney");
			File file = new File("plugins/Timeismoney/day.txt");
			String[] temp;
			String[] tabbuffer;
			boolean trouve = false;

			dirs.mkdirs();
			if (!file.exists()){
				file.createNewFile();
			}

			//File writing
			FileWriter fw = new FileWriter(file, false);
			BufferedWriter bw = new BufferedWriter(fw);

			tabbuffer = buffer.split(";");
			for(int i=0;i<tabbuffer.length;i++){
				temp = tabbuffer[i].split(",");
				String joueur = temp[0];
				if (joueur.compareTo(playerName)==0){
					trouve = true;
					if (dat.compareTo(temp[1]) > 0 ){
						bw.write(playerName + "," + dat + ",0");
						bw.newLine();
					} 
					if (dat.compareTo(temp[1]) ==0 ){
						bw.write(playerName + "," + dat + "," + temp[2]);
						bw.newLine();
					} 
				}else{
					bw.write(tabbuffer[i]);
					bw.newLine();
				}
			}
			// A player with no row gets one for today with a total of 0.
			if (trouve == false){
				bw.write(playerName + "," + dat + ",0");
				bw.newLine();
			}

			bw.close();
			fw.close();
		}
		catch (Exception e) { }
	}

	/**
	 * Rewrites day.txt with this player's row credited and returns how much may actually be paid.
	 * Rows are "name,yyyy-MM-dd,amount", so names must not contain ',' or ';'. If the player has
	 * no row, one is added as for an earlier day.
	 */
	public double saveAmountDay(String playerName, double Amount){

		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String dat = dateFormat.format(new Date());
		String buffer="";
		// Stays 0 if reading or rewriting day.txt throws, so a failed file update pays nothing.
		double result=0;



		try { 
			File dirs = new File("plugins/Timeismoney");
			File file = new File("plugins/Timeismoney/day.txt");
			String ligne;

			dirs.mkdirs();
			if (!file.exists()){
				file.createNewFile();
			}
			//File reading
			FileReader fr = new FileReader(file);
			BufferedReader br = new BufferedReader(fr);

			while ((ligne = br.readLine()) != null){
				buffer= buffer + ligne + ";";
			}
			br.close();
			fr.close();

		}
		catch (Exception e) { }

		try { 
			File dirs = new File("plugins/Timeismoney");
			File file = new File("plugins/Timeismoney/day.txt");
			dirs.mkdirs();
			if (!file.exists()){
				file.createNewFile();
			}

			//File writing
			FileWriter fw = new FileWriter(file, false);
			BufferedWriter bw = new BufferedWriter(fw);
			String[] temp;
			String[] tabbuffer;
			boolean trouve = false;

			// Each element is one "name,date,amount" row; other players' rows are copied back as
			// they are.
			tabbuffer = buffer.split(";");
			for(int i=0;i<tabbuffer.length;i++){
				temp = tabbuffer[i].split(",");
				String joueur = temp[0];
				if (joueur.compareTo(playerName)==0){
					trouve = true;
					// The yyyy-MM-dd strings sort in date order, so a greater string means the
					// stored row is from an earlier day and the total starts over at Amount, up to
					// the cap.
					if (dat.compareTo(temp[1]) > 0 ){							
						result = Math.min(Amount, maxAmountperDay);
						bw.write(playerName + "," + dat + "," + result);
						bw.newLine();
					} 
					if (dat.compareTo(temp[1]) ==0 ){
						// Same day: the total is capped at maxAmountperDay and only the remaining
						// allowance, never below 0, is returned. For example, stored 80, max 100 and
						// Amount 30 writes 100 and returns 20.
						double total = Double.valueOf(temp[2]) + Amount;
						if (total > maxAmountperDay){
							bw.write(playerName + "," + dat + "," + maxAmountperDay);
							bw.newLine();
							result = Math.max(0, maxAmountperDay - Double.valueOf(temp[2]));
						}
						else
						{
							bw.write(playerName + "," + dat + "," + total);
							bw.newLine();
							// Within the cap, the full requested amount is paid and the total
							// grows by it.
							result = Amount;
						}
					} 
				}else{
					bw.write(tabbuffer[i]);
					bw.newLine();
				}
			}
			if (trouve == false){
				// A new row is capped the same way as a reset from an earlier day.
				result = Math.min(Amount, maxAmountperDay);
				bw.write(playerName + "," + dat + "," + result);
				bw.newLine();
			}

			bw.close();
			fw.close();
			return result;
		}
		catch (Exception e) { 
		}
		// Reached only when the rewrite threw, returning whatever result held at that point.
		return result;

	}

	/**
	 * Example: with maxAfk 300 and a gap of 420000 ms, the whole 420000 ms is taken out of the
	 * session, not just the excess, and the player sees "420" plus the AFK text.
	 */
	public void recordPlayerActivity(String playerName) {
		long now = System.currentTimeMillis();
		// Check that the player has been recorded and last event was more than maxAfk seconds ago
		Long dernier = lastPlayerActivity.get(playerName);
		if(dernier != null) {
			long ecart = now - dernier;
			if(maxAfk > 0 && ecart > maxAfk * 1000) {
				this.addAfkTime(playerName, ecart);
				getServer().getPlayer(playerName).sendMessage("[Timeismoney] " + ecart/1000 + AFK_SECONDS_IGNORED);
			}

			// The old stamp is removed before the new one is stored, so each player keeps a single
			// entry.
			this.lastPlayerActivity.remove(playerName);
		}

		// Set current time for activity
		this.lastPlayerActivity.put(playerName, now);
	}

	/**
	 * Same AFK deduction as recordPlayerActivity but without a message. It leaves no activity
	 * entry, so the next recordPlayerActivity call starts without a gap check.
	 */
	public void stoprecording(String playerName) {
		long now = System.currentTimeMillis();
		// Check that the player has been recorded and last event was more than maxAfk seconds ago
		Long dernier = lastPlayerActivity.get(playerName);
		if(dernier != null) {
			long ecart = now - dernier;
			if(maxAfk > 0 && ecart > maxAfk * 1000) {
				this.addAfkTime(playerName, ecart);
			}
			this.lastPlayerActivity.remove(playerName);
		}

	}

	/**
	 * Moves the session start forward by the AFK gap so those minutes are not paid. Example: a
	 * start of 10:00 plus a 7-minute gap becomes 10:07. Does nothing without an open session.
	 */
	public void addAfkTime(String playername, Long ecart){
		// Shift the start time forward so the AFK time is not counted
		if (timePlayer.containsKey(playername)){
			Long dernier = timePlayer.get(playername);
			dernier = dernier + ecart;
			timePlayer.remove(playername);
			timePlayer.put(playername, dernier);
		}
	}

	private boolean setupEconomy()
	{
		// Returns false when Vault is absent or has no Economy registration; loadAll then falls
		// back to the other plugins.
		if (getServer().getPluginManager().getPlugin("Vault") == null) {
			return false;
		}
		RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
		if (rsp == null) {
			return false;
		}
		econ = rsp.getProvider();
		if(econ != null)
			return true;
		else
			return false;
	}
    /**
     * Called only after a Vault economy was found. It dereferences the registration, so a
     * Permission provider must be registered.
     */
    private boolean setupPermissions() { 
        RegisteredServiceProvider<Permission> rsp = getServer().getServicesManager().getRegistration(Permission.class); 
        perms = rsp.getProvider(); 
        if(perms != null)
            return true;
        else
            return false; 
    }

}
