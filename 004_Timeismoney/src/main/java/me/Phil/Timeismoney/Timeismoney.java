/*
 * Main class of a Bukkit plugin. It loads payout limits and message texts from config.yml,
 * registers block and player listeners, and tracks each player's activity so that idle (AFK) time
 * is discounted. Arrival times sit in plugins/Timeismoney/times.txt as "name,millis" lines. The
 * no-argument command reads them to report minutes connected, and addAfkTime rewrites them to push
 * a player's arrival forward by an idle gap. lastPlayerActivity holds each player's last activity
 * time, which recordPlayerActivity refreshes and stoprecording drops. Both methods first check
 * whether the gap since the last entry exceeds the AFK limit.
 */
package me.Phil.Timeismoney;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Timeismoney extends JavaPlugin {
	
    public static Timeismoney plugin;
    public final Logger logger = Logger.getLogger("Minecraft"); 
    
    public double amountMin = 0; // Amount per minute
    public double maxTimePerSession = 0; // Max minutes counted per session
    public double maxAmountperDay = 0; // Max amount per day
    /**
     * A value of zero or less turns off the AFK check in both recordPlayerActivity and
     * stoprecording.
     */
    public long maxAfk = 0; // Seconds of inactivity after which the time is ignored
    
    /**
     * These start empty and are filled by onEnable and by reload. They are concatenated straight
     * into chat, so each text carries its own spacing, as the default " min." does.
     */
    public String CASH_MACHINE_CREATED="";
    public String CASH_MACHINE_DESTROYED="";
    public String GET_MONEY="";
    public String HAS_BEEN_ADDED_TO_YOUR_ACCOUNT="";
    public String MAX_AMOUNT_PER_DAY_REACHED="";
    public String THANK_YOU="";
    public String NEW_SOLD="";
    public String HI="";
    public String TIME_SPENT="";
    public String MINUTE="";
    public String CONNECTION_TIME="";
    public String AFK_SECONDS_IGNORED="";
    public String CONFIGURATION_RELOADED="";
	
	
	
	/**
	 * Always returns true, so Bukkit never shows a usage message. A non-player sending no
	 * arguments falls through to the final return and gets no reply.
	 */
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		
			// No arguments: show the player's connection time
	        if(args.length == 0)
	        {
	        	if(sender instanceof Player)
	        	{
	        		try {
	 		        	// The directory and file are created first so that a missing file reads as
	 		        	// empty, giving no message rather than an exception.
	 		        	File dirs = new File("plugins/Timeismoney");
	 		        	File file = new File("plugins/Timeismoney/times.txt");
	 		        	dirs.mkdirs();
	 		        	if(!file.exists())file.createNewFile();
	 		        	
	 					FileReader fr = new FileReader(file);
	 					BufferedReader br = new BufferedReader(fr);
	 					
	 					String ligne;
	 					// A line that cannot be read is skipped.
	 					while((ligne = br.readLine()) != null)
	 					{ try {
	 						String[] temp = ligne.split(",");
	 						String joueur = temp[0];
	 						// A line without a comma throws here and is skipped by the per-line
	 						// catch.
	 						long arrive = Long.parseLong(temp[1]);
	 						
	 						// Every line with this name is matched, so duplicate entries send one
	 						// message each.
	 						if(joueur.compareTo(sender .getName()) == 0)
	 						{
	 							// Integer division truncates: an arrival 630000 ms ago gives
	 							// 630000 / 60000 = 10 minutes.
	 							Long diff = ( System.currentTimeMillis() - arrive ) / (60 * 1000);
	 				        	
	 							// With MAX_TIME_PER_SESSION at 60 and 95 elapsed minutes, 60 is
	 							// shown. A setting of 0 reports 0 for any non-negative elapsed
	 							// time.
	 							if (diff >= maxTimePerSession) diff = (long) maxTimePerSession;
	 							
	 				        	sender.sendMessage(CONNECTION_TIME + diff + MINUTE);
	 						}
	 					} catch ( Exception e ) { }
	 					}
	 						
	 					br.close();
	 					fr.close();
	 						
	 				} 
	 				catch ( Exception e ) {
	 					
	 				}
					return true;
	        	}
	        }
	        
	      // "reload" argument: reload the configuration
	      else if(args[0].equalsIgnoreCase("reload"))
          {
	    	  	// The file is loaded into a fresh configuration rather than through getConfig().
	    	  	// Keys missing from the file therefore come back as 0 or null, since no defaults
	    	  	// are attached.
	    	  	File customConfigFile = new File(this.getDataFolder(), "config.yml");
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
    			CONFIGURATION_RELOADED = customConfig.getString("CONFIGURATION_RELOADED");
    			sender.sendMessage(CONFIGURATION_RELOADED);
          }
		return true;
		
	}

	/**
	 * Maps a player name to the millis of that player's last recorded activity. No entry means
	 * nothing has been recorded since enable or since stoprecording.
	 */
	private ConcurrentHashMap<String, Long > lastPlayerActivity = new ConcurrentHashMap<String, Long>();
	
	@Override
    public void onDisable() {
		lastPlayerActivity.clear();
		
		PluginDescriptionFile pdfFile = this.getDescription();
		logger.info( pdfFile.getName() + " is now disabled" );
	}

	@Override
	public void onEnable() {
		Server server = getServer();
		PluginManager pm = server.getPluginManager();
		
		// Listen to events
		pm.registerEvents(new ServerBlockListener(this), this);
		pm.registerEvents(new ServerPlayerListener(this), this);
		
		PluginDescriptionFile pdfFile = this.getDescription();
		
		// Copies the bundled defaults into the active config so that saveConfig writes them out.
		getConfig().options().copyDefaults(true);
		
		// remove the obsolete MAX_AMOUNT key
		 if (getConfig().contains("MAX_AMOUNT")) {getConfig().set("MAX_AMOUNT",null);}
		 
		// Write default messages
	    if (!getConfig().contains("CASH_MACHINE_CREATED")) {
	    	getConfig().set("CASH_MACHINE_CREATED","Cash Machine Created.");
	    	getConfig().set("CASH_MACHINE_DESTROYED","Cash Machine Destroyed.");
	    	getConfig().set("GET_MONEY","<-Get money->");
	    	getConfig().set("HAS_BEEN_ADDED_TO_YOUR_ACCOUNT","has been added to your account!");
	    	getConfig().set("MAX_AMOUNT_PER_DAY_REACHED","Max Amount per day reached...");
	    	getConfig().set("THANK_YOU","Thank you!");
	    	getConfig().set("NEW_SOLD","New sold : ");
	    	getConfig().set("HI","Hi ");
	    	getConfig().set("TIME_SPENT","Time spent : ");
	    	getConfig().set("MINUTE"," min.");
	    	getConfig().set("CONNECTION_TIME","Connection time : ");
	    	getConfig().set("AFK_SECONDS_IGNORED"," seconds of AFK ignored.");
	    	getConfig().set("CONFIGURATION_RELOADED","Timeismoney Configuration Reloaded..");
	    	
	    }
	    // Saving before the reads persists both the MAX_AMOUNT removal and the defaults.
	    saveConfig();
	    
	    
	    
	    // Get configuration values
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
	    CONFIGURATION_RELOADED = getConfig().getString("CONFIGURATION_RELOADED");
	    
	    // Missing numeric keys read as 0; for AFK_TIME_SECONDS that disables the AFK check.
	    amountMin = getConfig().getDouble("AMOUNT_PER_MIN");
	    maxTimePerSession = getConfig().getDouble("MAX_TIME_PER_SESSION");
	    maxAmountperDay = getConfig().getDouble("MAX_AMOUNT_PER_DAY");
	    maxAfk = getConfig().getLong("AFK_TIME_SECONDS");
	    
	    logger.info( pdfFile.getName() + " is now enabled" );
	}	
	
	// record player last activity
	public void recordPlayerActivity(String playerName) {
		//check
		long now = System.currentTimeMillis();       
		// Example: maxAfk is 300 and the previous activity was 420 s ago. Then ecart 420000 >
		// 300000, so 420000 ms is added to the arrival time and the player is told "420 seconds of
		// AFK ignored".
		Long dernier = lastPlayerActivity.get(playerName);
		if (dernier  != null) {
			long ecart = now - dernier;
			 if (maxAfk> 0 && ecart > maxAfk * 1000)
		        {
		        	addAfkTime(playerName,ecart);
		        	// The gap is shown in whole seconds, truncated.
		        	getServer().getPlayer(playerName).sendMessage("[Timeismoney] "+ (ecart/1000 + AFK_SECONDS_IGNORED));
		        }
			
			lastPlayerActivity.remove(playerName);
		}
		//record
		lastPlayerActivity.put(playerName, now);
	}
	
	// stop recording player activity
	public void stoprecording(String playerName) {
		//check
		long now = System.currentTimeMillis();       
		// Same gap check as recordPlayerActivity but without a chat message. Afterwards no entry
		// remains, so the next recordPlayerActivity starts fresh.
		Long dernier = lastPlayerActivity.get(playerName);
		if (dernier  != null) {
			long ecart = now - dernier;
			if (maxAfk> 0 && ecart > maxAfk * 1000)
	        {
	        	addAfkTime(playerName,ecart);
	        }
			lastPlayerActivity.remove(playerName);
		}
	}
	
	// Shift the player's recorded arrival time forward by the ignored AFK time
	public void addAfkTime( String playername, Long ecart)
	{
		// The whole file is joined into one string with ";" between lines. It must be read in full
		// first, because the writer below truncates the file when it opens.
		String buffer = "";
		
		try {
        	File dirs = new File("plugins/Timeismoney");
        	File file = new File("plugins/Timeismoney/times.txt");
        	dirs.mkdirs();
        	if(!file.exists())file.createNewFile();
        	
			FileReader fr = new FileReader(file);
			BufferedReader br = new BufferedReader(fr);
			
			String ligne;
			while((ligne = br.readLine()) != null)
			{
				buffer = buffer + ligne + ";";
			}
			br.close();
			fr.close();
		} 
		catch ( Exception e ) {
			
		}
		
		
		try {
        	File dirs = new File("plugins/Timeismoney");
        	File file = new File("plugins/Timeismoney/times.txt");
        	dirs.mkdirs();
			if(!file.exists())file.createNewFile();
        	
        	// Opening with append set to false empties the file at once, and the loop rewrites it
        	// from buffer.
        	FileWriter fw = new FileWriter(file, false);
        	BufferedWriter bw = new BufferedWriter(fw);
        	
        	String[] tabbuffer = buffer.split(";");
        	
			// A line that cannot be read is left out and logged, and the others are still written.
			for(int i = 0; i < tabbuffer.length ; i ++)
			{ try {
				String[] temp = tabbuffer[i].split(",");
				String joueur = temp[0];
				long valeur = Long.parseLong(temp[1]);
				
				// Every line for this player is shifted, not only the first.
				if(joueur.compareTo(playername) == 0)
				{
					// Example: "p,1000000" with ecart 420000 becomes "p,1420000". The command's
					// elapsed time for p then shrinks by 7 minutes.
					valeur = valeur + ecart;
					bw.write(joueur + "," + String.valueOf(valeur));
					bw.newLine();
				}
				else
				{
					// Lines for other players are written back unchanged.
					bw.write(tabbuffer[i]);
					bw.newLine();
				}
			} catch ( Exception e ) { logger.warning("[Timeismoney] times.txt line left out: " + tabbuffer[i] + " (" + e + ")"); }
			}
			
			bw.close();
			fw.close();
			
		} 
		catch ( Exception e ) {
			
		}
	}

}
