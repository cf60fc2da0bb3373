/*
 * Pays players for time spent online, using two text files under plugins/Timeismoney: times.txt
 * holds one "name,startMillis" row per open session, and day.txt holds one "name,yyyy-MM-dd,total"
 * row per player to cap daily earnings. Joining appends a session row and resets a day row from an
 * earlier day to 0. Quitting, or clicking a type 77 block beside an armed sign, turns the capped
 * minutes since the session start into money through saveAmountDay. That money goes to iConomy if
 * it is loaded and enabled, else BOSEconomy if loaded, else the Essentials Economy API. Stepping
 * on type 70 blocks in front of the sign clears it, or fills it with the player's minutes and the
 * GET_MONEY text that arms the click. Every file update reads the whole file, then truncates it
 * and writes it back row by row.
 */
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
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;

public class ServerPlayerListener implements Listener 
{

	/**
	 * Static and assigned by the constructor, so every handler and saveAmountDay read the last
	 * instance passed in; it is null before any listener is constructed.
	 */
	public static Timeismoney plugin;
	/**
	 * Used only by the per-row catch blocks that report times.txt rows they could not handle.
	 */
	public final Logger logger = Logger.getLogger("Minecraft");




    /**
     * Stores the plugin for the handlers, which read its limits, rates and message texts and call
     * its activity methods.
     */
    public ServerPlayerListener(Timeismoney instance) 
    {
    	plugin = instance;
    }

	/**
	 * Adds Amount to today's total in day.txt and returns how much may actually be paid. Rows are
	 * "name,yyyy-MM-dd,total". Example: maxAmountperDay 100, stored 80, Amount 30 gives a total of
	 * 110, so the row becomes 100 and 20 is returned; a total already over the cap returns 0. Only
	 * playerName's row changes. If there is no such row, one is added as for an earlier day.
	 */
	public double saveAmountDay(String playerName,double Amount)
	{//Personal Save amount by player with the limit per day
        // The date uses the JVM default time zone, so the daily cap starts over at local midnight;
        // join uses the same format so the dates compare.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String dat = dateFormat.format(new Date());
		
		
		//Load the file to gen
		String buffer = "";
		// Stays 0 when the player's row has a date later than today, because neither date branch
		// assigns it; callers pay whatever is returned.
		double result = 0;
        try {
        	  // Relative paths, resolved against the working directory of the server process.
        	  File dirs = new File("plugins/Timeismoney");
            File file = new File("plugins/Timeismoney/day.txt");
            // Creating the folder and file first lets the read succeed on first use; an empty file
            // leaves buffer as "".
            dirs.mkdirs();
            if(!file.exists())
                file.createNewFile();
            
            FileReader fr = new FileReader(file);
            BufferedReader br = new BufferedReader(fr);

            String ligne;
            while((ligne = br.readLine()) != null)
            {
            	// Rows are joined with ';' so that the write step below can split them apart again
            	// after the file is truncated.
            	buffer = buffer + ligne + ";";
            }
            br.close();
            fr.close();
        } 
        catch (final Exception e) { }
        
        //Create a new file
        try {
        	  File dirs = new File("plugins/Timeismoney");
            File file = new File("plugins/Timeismoney/day.txt");
            dirs.mkdirs();
            if(!file.exists())
                file.createNewFile();
            
            // Append false truncates day.txt here, so from this point each row survives only if
            // the loop writes it back.
            FileWriter fw = new FileWriter(file, false);
            BufferedWriter bw = new BufferedWriter(fw);
            
		    String[] tabbuffer = buffer.split(";");
		    boolean trouve = false;
		    for(int i = 0; i < tabbuffer.length; i++)
		    {
		    	// temp[0] is the name, temp[1] the date and temp[2] the stored total, in the order
		    	// the writes below produce.
		    	String[] temp = tabbuffer[i].split(",");
		    	
		    	String joueur = temp[0];
		    	
		    	// An exact, case-sensitive name match.
		    	if(joueur.compareTo(playerName) == 0)
		    	{//if the player is the same 
		    		trouve = true;
		    		// yyyy-MM-dd strings sort in date order, so string comparison works as date
		    		// comparison. A row from an earlier day restarts the total at Amount, up to the
		    		// cap. If the stored date is later than today, neither branch writes and the row
		    		// is not kept.
		    		if( dat.compareTo(temp[1]) > 0)
		            {//If the current date is later than the date in the file, we overwrite it
		    			result = Math.min(Amount, plugin.maxAmountperDay);
		    			bw.write(playerName + "," + dat + "," + result);
		    			bw.newLine();
		            }

		    		if( dat.compareTo(temp[1]) == 0)
		            {//If the date is the same we check the amount
		    			// Example: stored 40, Amount 25 and a cap of 100 give 65, which is within
		    			// the cap, so the row becomes 65 and 25 is returned.
		    			double total = Double.valueOf(temp[2]) + Amount;
		    			if(total > plugin.maxAmountperDay)
		    			{
		    				bw.write(playerName + "," + dat + "," + plugin.maxAmountperDay);
			    			bw.newLine();
			    			// Example: stored 100 and Amount 10 keep the row at 100 and return 0;
			    			// Math.max keeps the result at 0 rather than negative when the stored
			    			// total is above the cap.
			    			result =  Math.max(0, plugin.maxAmountperDay - Double.valueOf(temp[2]));
		    			}
		    			else//If no, we write the new amount with the actual one
		    			{
			    			bw.write(playerName + "," + dat + "," + total);
			    			bw.newLine();
			    			result =  Amount;
		    			}
		            }	
		    	}
		    	else//If not, we re-write the line as it was before
		    	{
		    		// Rows of other players are copied unchanged, so only this player's row is
		    		// touched.
		    		bw.write(tabbuffer[i]);
	    			bw.newLine();
		    	}
		    }
			// A first payout is capped the same way as a new day: Amount 150 with a cap of 100
			// writes 100 and returns 100.
			if(trouve == false)
			{//If not found, we start the day for the player
				result = Math.min(Amount, plugin.maxAmountperDay);
				bw.write(playerName + "," + dat + "," + result);
				bw.newLine();
			}

            // Closing the BufferedWriter flushes the rows; nothing reaches the file before that.
            bw.close();
            fw.close();
        } 
        catch (final Exception e) { }
        return result;
	
	}
	

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) 
    {
    	//Save the time of connexion into the file in the first part and copy the beginning of the file
        //with the last day when the player connect
    	
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String dat = dateFormat.format(new Date());
    	
    	// The join itself counts as activity, before any file work.
    	plugin.recordPlayerActivity(event.getPlayer().getName());
    	
        // The session start in milliseconds since the epoch; quit, the sign click and the info
        // plate all measure minutes from this value.
        String chaine = event.getPlayer().getName() + "," + String.valueOf(System.currentTimeMillis());
        try {
        	  File dirs = new File("plugins/Timeismoney");
            File file = new File("plugins/Timeismoney/times.txt");
            dirs.mkdirs();
            if(!file.exists())
                file.createNewFile();
            
            // Append mode keeps every earlier row, including any older row for the same player;
            // later readers handle each matching row on its own.
            FileWriter fw = new FileWriter(file, true);
            BufferedWriter bw = new BufferedWriter(fw);
            
            bw.write(chaine);
            bw.newLine();
            
 
            bw.close();
            fw.close();
        } 
        catch (final Exception e) { }

		
		//Save the date and the amount
		String buffer = "";
        try {
        	  File dirs = new File("plugins/Timeismoney");
            File file = new File("plugins/Timeismoney/day.txt");
            dirs.mkdirs();
            if(!file.exists())
                file.createNewFile();
            
            FileReader fr = new FileReader(file);
            BufferedReader br = new BufferedReader(fr);

            String ligne;
            while((ligne = br.readLine()) != null)
            {
            	// Same ';'-joined buffer as in saveAmountDay.
            	buffer = buffer + ligne + ";";
            }
            br.close();
            fr.close();
        } 
        catch (final Exception e) { }
        
        try {
        	  File dirs = new File("plugins/Timeismoney");
            File file = new File("plugins/Timeismoney/day.txt");
            boolean trouve = false;
            dirs.mkdirs();
            if(!file.exists())
                file.createNewFile();
            
            // Truncates day.txt, so each row has to be written back by the loop below.
            FileWriter fw = new FileWriter(file, false);
            BufferedWriter bw = new BufferedWriter(fw);
            
		    String[] tabbuffer = buffer.split(";");
		    for(int i = 0; i < tabbuffer.length; i++)
		    {
		    	String[] temp = tabbuffer[i].split(",");
		    	
		    	String joueur = temp[0];
		    	String player = event.getPlayer().getName();
		    	
		    	
		    	if(joueur.compareTo(player) == 0)
		    	{//if the player is the same 
		    		trouve = true;
		    		// A row from any earlier day becomes today's row with a total of 0, so the
		    		// first payout of the day starts from zero.
		    		if( dat.compareTo(temp[1]) > 0)
		            {//If the current date is later than the date in the file, we overwrite it
		    			bw.write(event.getPlayer().getName() + "," + dat + ",0");
		    			bw.newLine();
		            }

		    		if( dat.compareTo(temp[1]) == 0)
		            {//If the date is the same we copy it as it is
		    			// A row from today keeps its total, so rejoining on the same day does not
		    			// reset the daily cap.
		    			bw.write(event.getPlayer().getName() + "," + dat + "," + temp[2]);
		    			bw.newLine();
		            }	
		    	}
		    	else//If not, we copy the line as it is
		    	{
		    		bw.write(tabbuffer[i]);
	    			bw.newLine();
		    	}
		    }
			// A player with no row gets today's row with total 0, which saveAmountDay then finds.
			if(trouve == false)
			{
				bw.write(event.getPlayer().getName() + "," + dat + ",0");
				bw.newLine();
			}

            bw.close();
            fw.close();
        } 
        catch (final Exception e) { }
}
	

	
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) 
    {
		
		String buffer = "";
		// The plugin is told to stop recording before the session rows are paid.
		plugin.stoprecording(event.getPlayer().getName());
		//step 1 - load the file to gen
        try {
        	  File dirs = new File("plugins/Timeismoney");
            File file = new File("plugins/Timeismoney/times.txt");
            dirs.mkdirs();
            if(!file.exists())
                file.createNewFile();
            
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
        catch (final Exception e) { }
        
        //Create a new file
        try {
        	  File dirs = new File("plugins/Timeismoney");
            File file = new File("plugins/Timeismoney/times.txt");
            dirs.mkdirs();
            if(!file.exists())
                file.createNewFile();
            
            // Truncates times.txt; only rows written back below survive, and this player's rows
            // are never written back, which ends their sessions.
            FileWriter fw = new FileWriter(file, false);
            BufferedWriter bw = new BufferedWriter(fw);
            
		    String[] tabbuffer = buffer.split(";");
		    for(int i = 0; i < tabbuffer.length; i++)
		    { try {
		    	String[] temp = tabbuffer[i].split(",");
		    	
		    	String joueur = temp[0];
		    	String player = event.getPlayer().getName();
		    	// Parsed before the name check, so a row without a numeric second field is left
		    	// out and logged below, whoever's it is; the other rows are still written.
		    	long arrive = Long.parseLong(temp[1]);
		    	
		    	if(joueur.compareTo(player) == 0)
		    	{//if the player is the same 
		    		// Whole minutes since the session start; example: a start 25 minutes ago with
		    		// amountMin 2 asks saveAmountDay for 50.
		    		Long diff = (System.currentTimeMillis() - arrive)/1000/60;
		    		// A session longer than maxTimePerSession is paid as exactly maxTimePerSession
		    		// minutes.
		    		if(diff >= plugin.maxTimePerSession)
		    		{
		    			diff = (long) plugin.maxTimePerSession;
		    		}
		    		
		    		// Amount can be lower than diff * amountMin once the daily cap is reached; on
		    		// this path the player gets no message about it.
		    		Double Amount = saveAmountDay(player, diff * plugin.amountMin);
		    		//Add money to the player account
		    		//--------------------------------
		            final Plugin iConomy = plugin.getServer().getPluginManager().getPlugin("iConomy");
		 	        if (iConomy != null) 
		 	        {
		 	            // A loaded but disabled iConomy falls through to the same BOSEconomy and
		 	            // Essentials chain that is used when it is absent.
		 	            if (iConomy.isEnabled()) 
		 	            {
		 	                // The iConomy account is looked up by player name, and Amount is added
		 	                // to its holdings.
		 	                final Account account=new Account(player);
		 	                account.getHoldings().add(Amount);
		 	            } 
		 	            else 
		 	            {
		 	                BOSEconomy economy=null;
		 	        		final Plugin Bose = plugin.getServer().getPluginManager().getPlugin("BOSEconomy");
		 	        		if (Bose != null) 
		 	        		{
		 	        			economy = (BOSEconomy) Bose;
		 	        			// The third argument is false here and true on the sign path.
		 	        			economy.addPlayerMoney(player, Amount, false);
		 	        		}
		 	        		else Economy.add(player, Amount);
		 	            }
		 	        } 
		 	        else 
		 	        {
		 	            BOSEconomy economy=null;
		 	    		final Plugin Bose = plugin.getServer().getPluginManager().getPlugin("BOSEconomy");
		 	    		if (Bose != null) 
		 	    		{
		 	    			economy = (BOSEconomy) Bose;
		 	    			economy.addPlayerMoney(player, Amount, false);
		 	    		}
		 	    		else Economy.add(player, Amount);
		 	        }
		    	}
		    	else
		    	{//If not, we re-write the line as it was before
		    		// Other players' rows are written back unchanged, so their sessions keep
		    		// running.
		    		bw.write(tabbuffer[i]);
	    			bw.newLine();
		    	}
		    } catch (final Exception e) { logger.warning("[Timeismoney] times.txt line left out: " + tabbuffer[i] + " (" + e + ")"); }
		    }

            bw.close();
            fw.close();
        } 
        catch (final Exception e) { }
	}

    @EventHandler 
    public void onPlayerInteract(PlayerInteractEvent event) 
    {
    	Player p = event.getPlayer();
    	// Any interaction counts as activity, including stepping on blocks.
    	plugin.recordPlayerActivity(p.getName());
    	
        // Left and right clicks on a block are handled alike.
        if ((event.getAction() == Action.RIGHT_CLICK_BLOCK)||(event.getAction() == Action.LEFT_CLICK_BLOCK))
        {
        	Block b = event.getClickedBlock();
            if (b.getTypeId() == 77)
            {   
            	// && binds tighter than ||, so each pair of lines is one layout: a type 68 block
            	// next to the clicked block, a second type 77 beyond it on the same line, and two
            	// type 70 blocks one level down, running away from the type 68 block. The eight
            	// layouts cover the four directions and both sides.
            	if ((b.getRelative(0, 0, -1).getTypeId() == 68 && b.getRelative(0, 0, -2).getTypeId() == 77)&&
                        (b.getRelative(-1, -1, -1).getTypeId() == 70 && b.getRelative(-2, -1, -1).getTypeId() == 70)
                        ||(b.getRelative(0, 0, 1).getTypeId() == 68 && b.getRelative(0, 0, 2).getTypeId() == 77)&&
                        (b.getRelative(1, -1, 1).getTypeId() == 70 && b.getRelative(2, -1, 1).getTypeId() == 70)
                        ||(b.getRelative(1, 0, 0).getTypeId() == 68 && b.getRelative(2, 0, 0).getTypeId() == 77)&&
                        (b.getRelative(1, -1, -1).getTypeId() == 70 && b.getRelative(1, -1, -2).getTypeId() == 70)
                        ||(b.getRelative(-1, 0, 0).getTypeId() == 68 && b.getRelative(-2, 0, 0).getTypeId() == 77)&&
                        (b.getRelative(-1, -1, 1).getTypeId() == 70 && b.getRelative(-1, -1, 2).getTypeId() == 70)
                        ||(b.getRelative(0, 0, 1).getTypeId() == 68 && b.getRelative(0, 0, 2).getTypeId() == 77)&&
                        (b.getRelative(-1, -1, 1).getTypeId() == 70 && b.getRelative(-2, -1, 1).getTypeId() == 70)
                        ||(b.getRelative(0, 0, -1).getTypeId() == 68 && b.getRelative(0, 0, -2).getTypeId() == 77)&&
                        (b.getRelative(1, -1, -1).getTypeId() == 70 && b.getRelative(2, -1, -1).getTypeId() == 70)
                        ||(b.getRelative(-1, 0, 0).getTypeId() == 68 && b.getRelative(-2, 0, 0).getTypeId() == 77)&&
                        (b.getRelative(-1, -1, -1).getTypeId() == 70 && b.getRelative(-1, -1, -2).getTypeId() == 70)
                        ||(b.getRelative(1, 0, 0).getTypeId() == 68 && b.getRelative(2, 0, 0).getTypeId() == 77)&&
                        (b.getRelative(1, -1, 1).getTypeId() == 70 && b.getRelative(1, -1, 2).getTypeId() == 70))            	
            	{

                    // Finds the neighbour of type 68; later checks override earlier ones, so with
                    // type 68 on several sides the -z one wins.
                    int dx=0;
                    int dy=0;
                    int dz=0;
            		if (b.getRelative(1, 0, 0).getTypeId() == 68)
                    {dx=1;dy=0;dz=0;}
                    if (b.getRelative(-1, 0, 0).getTypeId() == 68)
                    {dx=-1;dy=0;dz=0;}
                    if (b.getRelative(0, 0, 1).getTypeId() == 68)
                    {dx=0;dy=0;dz=1;}
                    if (b.getRelative(0, 0, -1).getTypeId() == 68)
                    {dx=0;dy=0;dz=-1;}
            		// The cast relies on the type 68 block holding a Sign state.
            		Sign sign = (Sign)b.getRelative(dx,dy,dz).getState();
                    if (sign.getLine(3).length()>2 && sign.getLine(3).startsWith("§1"))
                        if (plugin.GET_MONEY.startsWith(sign.getLine(3).substring(2))) 
                        {
                            // The same read, truncate and rewrite of times.txt as on quit, except
                            // that the player gets a fresh session row afterwards.
                            String buffer = "";
                            //step 1 - load the file to gen
                            try {
                          	  File dirs = new File("plugins/Timeismoney");
                              File file = new File("plugins/Timeismoney/times.txt");
                              dirs.mkdirs();
                              if(!file.exists())
                                  file.createNewFile();
                              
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
                          catch (final Exception e) { }
                          
                          //Create a new file
                          try {
                          	  File dirs = new File("plugins/Timeismoney");
                              File file = new File("plugins/Timeismoney/times.txt");
                              dirs.mkdirs();
                              if(!file.exists())
                                  file.createNewFile();
                              
                              FileWriter fw = new FileWriter(file, false);
                              BufferedWriter bw = new BufferedWriter(fw);
                              
              		          String[] tabbuffer = buffer.split(";");
              		          // As on quit, a row that cannot be read or paid is left out and logged.
              		          for(int i = 0; i < tabbuffer.length; i++)
              		          { try {
              			        String[] temp = tabbuffer[i].split(",");
              			    	
                              	String joueur = temp[0];
                              	long arrive = Long.parseLong(temp[1]);
                              	if(joueur.compareTo(p.getName()) == 0)
                              	{//if the player is the same, we pay him for the time spent
                              		// Whole minutes, truncated: a start 150000 ms ago gives 2. The
                              		// value is capped at maxTimePerSession before pricing. With
                              		// maxTimePerSession 60 and amountMin 0.5, one payout is at most
                              		// 30 before the daily cap.
                              		Long diff = (System.currentTimeMillis() - arrive)/1000/60;
                              		if(diff >= plugin.maxTimePerSession)
                              		{
                              			diff = (long) plugin.maxTimePerSession;
                              		}
                    		    		
                              		// The same minute count and cap as on quit; the result is sent
                              		// through saveAmountDay to apply the daily cap.
                              		Double Amount = saveAmountDay(p.getName(), diff * plugin.amountMin);
                              		//Add money to the player account
                              		//------------------------------------------ 
                              		            final Plugin iConomy = plugin.getServer().getPluginManager().getPlugin("iConomy");
                              		 	        if (iConomy != null) 
                              		 	        {
                              		 	            if (iConomy.isEnabled()) 
                              		 	            {
                              		 	                final Account account=new Account(p.getName());
                              		 	                account.getHoldings().add(Amount);
                              		 	                
                              		 	                sign.setLine(2,"§A" + account.getHoldings().getBalance() + "$");
                              		 	            } 
                              		 	            else 
                              		 	            {
                              		 	                BOSEconomy economy=null;
                              		 	        		final Plugin Bose = plugin.getServer().getPluginManager().getPlugin("BOSEconomy");
                              		 	        		if (Bose != null) 
                              		 	        		{
                              		 	        			economy = (BOSEconomy) Bose;
                              		 	        			economy.addPlayerMoney(p.getName(), Amount, true);
                              		 	        			sign.setLine(2,"§A" + economy.getPlayerMoneyDouble(p.getName()) + "$");
                              		 	        		}
                              		 	        		else
                              		 	        		{
                              		 	        			Economy.add(p.getName(), Amount);
                              		 	        			sign.setLine(2,"§A" + Economy.getMoney(p.getName()) + "$");
                              		 	        		}
                              		 	            }
                              		 	        } 
                              		 	        else 
                              		 	        {
                              		 	            BOSEconomy economy=null;
                              		 	    		final Plugin Bose = plugin.getServer().getPluginManager().getPlugin("BOSEconomy");
                              		 	    		if (Bose != null) 
                              		 	    		{
                              		 	    			economy = (BOSEconomy) Bose;
                              		 	    			economy.addPlayerMoney(p.getName(), Amount, true);
                              		 	    			sign.setLine(2,"§A" + economy.getPlayerMoneyDouble(p.getName()) + "$");
                              		 	    		}
                              		 	    		else
                              		 	    		{
                              		 	    			Economy.add(p.getName(), Amount);
                              		 	    			sign.setLine(2,"§A" + Economy.getMoney(p.getName()) + "$");
                              		 	    		}
                              		 	        }
                            			p.sendMessage(ChatColor.GREEN + "[Timeismoney] : " + Amount+"$ " + plugin.HAS_BEEN_ADDED_TO_YOUR_ACCOUNT);
                            			// Example: 10 minutes at amountMin 2 asks for 20; if
                            			// saveAmountDay returns 5, the daily cap was hit and the
                            			// red message follows.
                            			if(Amount != diff * plugin.amountMin)
                            				p.sendMessage(ChatColor.RED + "[Timeismoney] " + plugin.MAX_AMOUNT_PER_DAY_REACHED);
                              	}
                              	else
                              	{//If not, we re-write the line as it was before
                              		bw.write(tabbuffer[i]);
                  	    			bw.newLine();
                              	}
                              } catch (final Exception e) { logger.warning("[Timeismoney] times.txt line left out: " + tabbuffer[i] + " (" + e + ")"); }
                              }
          		                 
          		          // Written after the loop, so it starts a new session from now even for a
          		          // player who had no row; the next payout counts only the minutes after
          		          // this click.
          		          String chaine = p.getName() + "," + String.valueOf(System.currentTimeMillis());
          		          bw.write(chaine);
          		          bw.newLine();
                                  bw.close();
                                  fw.close();
                              } 
                              catch (final Exception e) { }
                              sign.setLine(0, "§1" + plugin.THANK_YOU);
                              sign.setLine(1, "§1" + plugin.NEW_SOLD);
                              sign.setLine(3, "");
                              // Pushes the changed lines to the block in the world; without it
                              // none of the setLine calls show.
                              sign.update();
                        }
            	}
            }
        }
        // For PHYSICAL actions the clicked block is the block stepped on.
        if (event.getAction() == Action.PHYSICAL)
        {
        	Block b = event.getClickedBlock();
            if (b.getTypeId() == 70)
            {   
            	// The far plate: type 68 two blocks away and one up, between two type 77 blocks,
            	// with another type 70 block between this block and the sign.
            	if ((b.getRelative(2, 1, 0).getTypeId() == 68 && b.getRelative(2, 1, -1).getTypeId() == 77 && b.getRelative(2, 1, 1).getTypeId() == 77)&&b.getRelative(1, 0, 0).getTypeId() == 70 ||
            		(b.getRelative(-2, 1, 0).getTypeId() == 68 && b.getRelative(-2, 1, -1).getTypeId() == 77 && b.getRelative(-2, 1, 1).getTypeId() == 77)&&b.getRelative(-1, 0, 0).getTypeId() == 70 ||
            		(b.getRelative(0, 1, 2).getTypeId() == 68 && b.getRelative(-1, 1, 2).getTypeId() == 77 && b.getRelative(1, 1, 2).getTypeId() == 77)&&b.getRelative(0, 0, 1).getTypeId() == 70 ||
            		(b.getRelative(0, 1, -2).getTypeId() == 68 && b.getRelative(-1, 1, -2).getTypeId() == 77 && b.getRelative(1, 1, -2).getTypeId() == 77)&&b.getRelative(0, 0, -1).getTypeId() == 70)
            	{
            		//Blank sign
                    int dx=0;
                    int dy=0;
                    int dz=0;
            		// The same override order as for the click: a type 68 block at -z wins.
            		if (b.getRelative(2, 1, 0).getTypeId() == 68)
                    {dx=2;dy=1;dz=0;}
                    if (b.getRelative(-2, 1, 0).getTypeId() == 68)
                    {dx=-2;dy=1;dz=0;}
                    if (b.getRelative(0, 1, 2).getTypeId() == 68)
                    {dx=0;dy=1;dz=2;}
                    if (b.getRelative(0, 1, -2).getTypeId() == 68)
                    {dx=0;dy=1;dz=-2;}
    	            Sign sign = (Sign)b.getRelative(dx,dy,dz).getState();
            		// Blanking all four lines also disarms the sign, so walking toward it always
            		// starts from an empty sign.
            		sign.setLine(0, "");
            		sign.setLine(1, "");
            		sign.setLine(2, "");
            		sign.setLine(3, "");
            		sign.update();
            	}
            	
            	// The near plate: type 68 one block away and one up, between two type 77 blocks,
            	// with the far plate behind it on the side away from the sign.
            	if ((b.getRelative(1, 1, 0).getTypeId() == 68 && b.getRelative(1, 1, -1).getTypeId() == 77 && b.getRelative(1, 1, 1).getTypeId() == 77)&&b.getRelative(-1, 0, 0).getTypeId() == 70 ||
                		(b.getRelative(-1, 1, 0).getTypeId() == 68 && b.getRelative(-1, 1, -1).getTypeId() == 77 && b.getRelative(-1, 1, 1).getTypeId() == 77)&&b.getRelative(1, 0, 0).getTypeId() == 70 ||
                		(b.getRelative(0, 1, 1).getTypeId() == 68 && b.getRelative(-1, 1, 1).getTypeId() == 77 && b.getRelative(1, 1, 1).getTypeId() == 77)&&b.getRelative(0, 0, -1).getTypeId() == 70 ||
                		(b.getRelative(0, 1, -1).getTypeId() == 68 && b.getRelative(-1, 1, -1).getTypeId() == 77 && b.getRelative(1, 1, -1).getTypeId() == 77)&&b.getRelative(0, 0, 1).getTypeId() == 70)
                
            	{//If it's a pressure plate with a wall sign between two buttons in front of it, give information
                    int dx=0;
                    int dy=0;
                    int dz=0;
            		if (b.getRelative(1, 1, 0).getTypeId() == 68)
                    {dx=1;dy=1;dz=0;}
                    if (b.getRelative(-1, 1, 0).getTypeId() == 68)
                    {dx=-1;dy=1;dz=0;}
                    if (b.getRelative(0, 1, 1).getTypeId() == 68)
                    {dx=0;dy=1;dz=1;}
                    if (b.getRelative(0, 1, -1).getTypeId() == 68)
                    {dx=0;dy=1;dz=-1;}
    	            Sign sign = (Sign)b.getRelative(dx,dy,dz).getState();
    	            sign.setLine(0, "§1" + plugin.HI + p.getName());
            		try {
                      	  File dirs = new File("plugins/Timeismoney");
                          File file = new File("plugins/Timeismoney/times.txt");
                          dirs.mkdirs();
                          if(!file.exists())
                              file.createNewFile();
                          
                          FileReader fr = new FileReader(file);
                          BufferedReader br = new BufferedReader(fr);
      		             
                          String ligne;
                          // A line that cannot be read is skipped.
                          while((ligne = br.readLine()) != null)
                          { try {
                	          String[] temp = ligne.split(",");
                	    	
    						String joueur = temp[0];
    						long arrive = Long.parseLong(temp[1]);
    						if(joueur.compareTo(p.getName()) == 0)
    			    		{
    							// Example: a start 7 minutes 50 seconds ago shows 7, never more
    							// than maxTimePerSession.
    							Long diff = (System.currentTimeMillis() - arrive)/1000/60;
    							if(diff >= plugin.maxTimePerSession)
    			    			{
    								diff = (long) plugin.maxTimePerSession;
    			    			}
    						
    							sign.setLine(1, "§1" + plugin.TIME_SPENT);
    							sign.setLine(2, "§A" + String.valueOf(diff) + plugin.MINUTE);
    			    		}

                          } catch (final Exception e) { }
                          }
                          br.close();
                          fr.close();
                      } 
                      catch (final Exception e) { }

                      sign.setLine(3, "§1" + plugin.GET_MONEY);
            		sign.update();
            	}
            }
        }
    }
    
    //Action to check if the player is AFK on all this event
    //------------------------------------------------------
    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) 
    {
        // Cancelled events do not count as activity; the four handlers below follow the same rule.
        if (event.isCancelled()) 
        {
            return;
        }
    	plugin.recordPlayerActivity(event.getPlayer().getName());
    }
    
    @EventHandler
    public void onPlayerChat(AsyncPlayerChatEvent event) 
    {
        // AsyncPlayerChatEvent can fire off the main server thread, so recordPlayerActivity may be
        // called from another thread here.
        if (event.isCancelled()) 
        {
            return;
        }
    	plugin.recordPlayerActivity(event.getPlayer().getName());
    }
    
    @EventHandler
    public void onPlayerDropItem(PlayerDropItemEvent event) 
    {
        if (event.isCancelled()) 
        {
            return;
        }
    	plugin.recordPlayerActivity(event.getPlayer().getName());
    }
    
    @EventHandler
    public void onPlayerCommandPreprocess(PlayerCommandPreprocessEvent event) 
    {
        // Commands count as activity before they run, since this is the preprocess event.
        if (event.isCancelled()) 
        {
            return;
        }
    	plugin.recordPlayerActivity(event.getPlayer().getName());
    }
    
    @EventHandler
    public void onPlayerInteractEntity(PlayerInteractEntityEvent event) 
    {
    	
        // Interacting with an entity counts as activity unless the event was cancelled.
        if (event.isCancelled()) 
        {
            return;
        }
    	plugin.recordPlayerActivity(event.getPlayer().getName());
    }
}
