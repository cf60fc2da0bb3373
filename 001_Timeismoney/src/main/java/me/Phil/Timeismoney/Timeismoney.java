/*
 * Plugin entry point. On enable it copies the default config, reads the per-minute rate and the
 * minute cap into fields the listeners read, and registers the block and player listeners. Any
 * command from a player reports the capped minutes for each of that player's records in times.txt.
 */
package me.Phil.Timeismoney;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Timeismoney extends JavaPlugin {
	public static Timeismoney plugin;
	public final Logger logger = Logger.getLogger("Minecraft");
	/**
	 * Money per whole minute, read from AMOUNT_PER_MIN; it stays 0 until onEnable runs.
	 */
	public double amountMin = 0;
	/**
	 * Cap in minutes on every payout and display, read from the MAX_AMOUNT key. With a cap of 0,
	 * any elapsed time of zero or more minutes counts as 0.
	 */
	public double maxTimePerSession = 0;
	

	/**
	 * The command name and arguments are ignored. A player gets one message per record of theirs,
	 * other senders get none, and returning true keeps Bukkit from showing usage text.
	 */
	@Override
	public boolean onCommand(CommandSender sender, Command command,
			String label, String[] args) {
		if (sender instanceof Player) {
		try {
			File dirs = new File("plugins/Timeismoney");
			File file = new File("plugins/Timeismoney/times.txt");
			dirs.mkdirs();
			if(!file.exists()) file.createNewFile();
			FileReader fr = new FileReader (file);
			BufferedReader br = new BufferedReader(fr);
			String ligne;
			while((ligne=br.readLine())!=null){

				// A line that cannot be read is skipped.
				try {
					String[] temp = ligne.split(",");
					String joueur = temp[0];
					long arrive = Long.parseLong(temp[1]);
					if (joueur.compareTo(sender.getName()) == 0) {	
					Long diff = ((System.currentTimeMillis() - arrive) / 60000);
					if(diff>=maxTimePerSession)
					{
						diff = (long) maxTimePerSession;
					}
					sender.sendMessage("Connection time : " + diff +" min.");
					}
				} catch (Exception e) {}
				}
			br.close();
			fr.close();
			
		} catch (Exception e){}
		}
					return true;
	}
	
	@Override
	public void onDisable() {
		PluginDescriptionFile pdfFile = this.getDescription();
		logger.info(pdfFile.getName() + " is now disabled");
	}

	@Override
	public void onEnable() {
		Server server = getServer();
		PluginManager pm = server.getPluginManager();
		PluginDescriptionFile pdfFile = this.getDescription();
		
		this.getConfig().options().copyDefaults(true);
		this.saveConfig();
		
		// getDouble returns 0 for a key found in neither the config nor its defaults, so an absent
		// rate pays nothing.
		amountMin = this.getConfig().getDouble("AMOUNT_PER_MIN");
		maxTimePerSession = this.getConfig().getDouble("MAX_AMOUNT");

		// Both fields are set before the listeners are registered, so no handler sees their
		// starting zeros.
		pm.registerEvents(new ServerBlockListener(this), this);

		pm.registerEvents(new ServerPlayerListener(this), this);

		logger.info(pdfFile.getName() + " is now enabled");
	}

}
