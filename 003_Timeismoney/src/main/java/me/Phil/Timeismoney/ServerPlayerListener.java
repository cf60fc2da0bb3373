/*
 * Listens to player events for the Timeismoney plugin and drives sign-based structures built from
 * stone buttons, stone plates and a wall sign. Join and quit are handed to the plugin's session
 * methods. Movement, chat, item drops, commands and entity interaction count as player activity.
 * Stepping on the plate next to the sign prints the player's time on it. Stepping on the farther
 * plate blanks the sign. Pressing a button beside the sign pays out through saveTime(name, 1) and
 * shows the returned amount.
 */
package me.Phil.Timeismoney;

import java.util.logging.Logger;

import org.bukkit.Material;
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

public class ServerPlayerListener implements Listener {
	/**
	 * Static, so every listener reads whichever instance the most recent constructor stored; each
	 * handler dereferences it, so a listener must be constructed before events arrive.
	 */
	public static Timeismoney plugin;
	public final Logger logger = Logger.getLogger("Minecraft");

	public ServerPlayerListener(Timeismoney instance) {
		plugin = instance;
	}
	/**
	 * The plugin receives only the player's name; names are the key for every call in this
	 * listener.
	 */
	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent event) {
		plugin.playerJoin(event.getPlayer().getName());
	}

	/**
	 * stoprecording runs only when maxAfk is zero or more. saveTime(name, 0) runs on every quit.
	 */
	@EventHandler
	public void onPlayerQuit(PlayerQuitEvent event){
		if(plugin.maxAfk>=0){
			plugin.stoprecording(event.getPlayer().getName());
		}
		plugin.saveTime(event.getPlayer().getName(),0);
	}
	
	/**
	 * Handles block clicks (button payout) and physical triggers (plate print and clear). In each
	 * case, the clicked block's type and the blocks around it must match a fixed layout before the
	 * sign is touched.
	 */
	@EventHandler
	public void onPlayerInteract(PlayerInteractEvent event)	{

		Player p = event.getPlayer();
		// Right/Left click
		if (event.getAction() == Action.RIGHT_CLICK_BLOCK || event.getAction() == Action.LEFT_CLICK_BLOCK){

			// Right/Left click the button
			Block b = event.getClickedBlock();
			// Only stone buttons count; other button types or blocks fall through without effect.
			if(b.getType()==Material.STONE_BUTTON){
				// Button next to a wall sign, a second button past the sign and two
				// pressure plates one level below, in any of the eight orientations
				if((b.getRelative(0,0,-1).getType()==Material.WALL_SIGN&&
						b.getRelative(0,0,-2).getType()==Material.STONE_BUTTON&&
						b.getRelative(-1,-1,-1).getType()==Material.STONE_PLATE&&
						b.getRelative(-2,-1,-1).getType()==Material.STONE_PLATE)||

						(b.getRelative(0,0,1).getType()==Material.WALL_SIGN&&
						b.getRelative(0,0,2).getType()==Material.STONE_BUTTON&&
						b.getRelative(1,-1,1).getType()==Material.STONE_PLATE&&
						b.getRelative(2,-1,1).getType()==Material.STONE_PLATE) ||

						(b.getRelative(1,0,0).getType()==Material.WALL_SIGN&&
						b.getRelative(2,0,0).getType()==Material.STONE_BUTTON&&
						b.getRelative(1,-1,-1).getType()==Material.STONE_PLATE&&
						b.getRelative(1,-1,-2).getType()==Material.STONE_PLATE) ||

						(b.getRelative(-1,0,0).getType()==Material.WALL_SIGN&&
						b.getRelative(-2,0,0).getType()==Material.STONE_BUTTON&&
						b.getRelative(-1,-1,1).getType()==Material.STONE_PLATE&&
						b.getRelative(-1,-1,2).getType()==Material.STONE_PLATE) ||

						(b.getRelative(0,0,1).getType()==Material.WALL_SIGN&&
						b.getRelative(0,0,2).getType()==Material.STONE_BUTTON&&
						b.getRelative(-1,-1,1).getType()==Material.STONE_PLATE&&
						b.getRelative(-2,-1,1).getType()==Material.STONE_PLATE) ||

						(b.getRelative(0,0,-1).getType()==Material.WALL_SIGN&&
						b.getRelative(0,0,-2).getType()==Material.STONE_BUTTON&&
						b.getRelative(1,-1,-1).getType()==Material.STONE_PLATE&&
						b.getRelative(2,-1,-1).getType()==Material.STONE_PLATE) ||

						(b.getRelative(-1,0,0).getType()==Material.WALL_SIGN&&
						b.getRelative(-2,0,0).getType()==Material.STONE_BUTTON&&
						b.getRelative(-1,-1,-1).getType()==Material.STONE_PLATE&&
						b.getRelative(-1,-1,-2).getType()==Material.STONE_PLATE) ||

						(b.getRelative(1,0,0).getType()==Material.WALL_SIGN&&
						b.getRelative(2,0,0).getType()==Material.STONE_BUTTON&&
						b.getRelative(1,-1,1).getType()==Material.STONE_PLATE&&
						b.getRelative(1,-1,2).getType()==Material.STONE_PLATE)){

					// Each of the eight layouts above puts a wall sign on one of these four
					// neighbours, so at least one branch below always overwrites the zero offset.
					int dx=0;
					int dy=0;
					int dz=0;
					// Later tests override earlier ones, so when several neighbours are wall
					// signs, a sign on the z axis is chosen over one on the x axis.
					if((b.getRelative(1,0,0).getType()==Material.WALL_SIGN)){
						dx=1;
						dy=0;
						dz=0;
					}
					if((b.getRelative(-1,0,0).getType()==Material.WALL_SIGN)){
						dx=-1;
						dy=0;
						dz=0;
					}
					if((b.getRelative(0,0,1).getType()==Material.WALL_SIGN)){
						dx=0;
						dy=0;
						dz=1;
					}
					if((b.getRelative(0,0,-1).getType()==Material.WALL_SIGN)){
						dx=0;
						dy=0;
						dz=-1;
					}
					// The line-3 check skips the two-character colour code written by the print
					// branch, then compares with the same-length prefix of GET_MONEY, so shortened
					// sign text still matches and longer text does not.
					Sign sign = (Sign) b.getRelative(dx,dy,dz).getState();
					// Only pay out while the sign still shows the get-money prompt
					if(sign.getLine(3).length()>2&&
							plugin.GET_MONEY.startsWith(sign.getLine(3).substring(2))){

						// Field 1 of the semicolon-separated result is written to the sign as the
						// amount, followed by the currency text.
						String result = plugin.saveTime(event.getPlayer().getName(),1);
						String[] chaines = result.split(";");
						sign.setLine(2, "\u00A7A"+chaines[1]+plugin.CURRENCY);
						sign.setLine(0, 
								"\u00A71"+plugin.THANK_YOU);
						sign.setLine(1, 
								"\u00A71"+plugin.NEW_SOLD);
						sign.setLine(3, "");
						sign.update();	
					}
				}
			}
		}
		// PHYSICAL actions come from a player stepping on a pressure plate; the clicked block is
		// that plate.
		if(event.getAction() ==Action.PHYSICAL){
			Block b = event.getClickedBlock();
			// REMOVE 
			if(b.getType()==Material.STONE_PLATE){

				// Clear layout: the wall sign is two blocks away and one block up, flanked by a
				// button on each side, with a second plate between this one and the sign.
				if((b.getRelative(2,1,0).getType()==Material.WALL_SIGN&&
						b.getRelative(2,1,-1).getType()==Material.STONE_BUTTON&&
						b.getRelative(2,1,1).getType()==Material.STONE_BUTTON&&
						b.getRelative(1,0,0).getType()==Material.STONE_PLATE)||

						(b.getRelative(-2,1,0).getType()==Material.WALL_SIGN&&
						b.getRelative(-2,1,-1).getType()==Material.STONE_BUTTON&&
						b.getRelative(-2,1,1).getType()==Material.STONE_BUTTON&&
						b.getRelative(-1,0,0).getType()==Material.STONE_PLATE)||

						(b.getRelative(0,1,2).getType()==Material.WALL_SIGN&&
						b.getRelative(-1,1,2).getType()==Material.STONE_BUTTON&&
						b.getRelative(1,1,2).getType()==Material.STONE_BUTTON&&
						b.getRelative(0,0,1).getType()==Material.STONE_PLATE)||

						(b.getRelative(0,1,-2).getType()==Material.WALL_SIGN&&
						b.getRelative(-1,1,-2).getType()==Material.STONE_BUTTON&&
						b.getRelative(1,1,-2).getType()==Material.STONE_BUTTON&&
						b.getRelative(0,0,-1).getType()==Material.STONE_PLATE)){

					int dx=0;
					int dy=0;
					int dz=0;
					if((b.getRelative(2,1,0).getType()==Material.WALL_SIGN)){
						dx=2;
						dy=1;
						dz=0;
					}
					if((b.getRelative(-2,1,0).getType()==Material.WALL_SIGN)){
						dx=-2;
						dy=1;
						dz=0;
					}
					if((b.getRelative(0,1,2).getType()==Material.WALL_SIGN)){
						dx=0;
						dy=1;
						dz=2;
					}
					if((b.getRelative(0,1,-2).getType()==Material.WALL_SIGN)){
						dx=0;
						dy=1;
						dz=-2;
					}
					// The layout check guarantees this block is a wall sign, so its state is a
					// Sign. Blanking all four lines also removes the get-money prompt that the
					// button branch requires.
					Sign sign = (Sign) b.getRelative(dx,dy,dz).getState();
					sign.setLine(0, "");
					sign.setLine(1, "");
					sign.setLine(2, "");
					sign.setLine(3, "");
					sign.update();

				}
			}	
			// PRINT
			if(b.getType()==Material.STONE_PLATE){

				// Print layout: the sign is one block away and one block up, flanked by buttons,
				// with the other plate on the opposite side. This test runs after the clear test,
				// so a plate that fits both layouts leaves the sign printed.
				if((b.getRelative(1,1,0).getType()==Material.WALL_SIGN&&
						b.getRelative(1,1,-1).getType()==Material.STONE_BUTTON&&
						b.getRelative(1,1,1).getType()==Material.STONE_BUTTON&&
						b.getRelative(-1,0,0).getType()==Material.STONE_PLATE)||
						(b.getRelative(-1,1,0).getType()==Material.WALL_SIGN&&
						b.getRelative(-1,1,-1).getType()==Material.STONE_BUTTON&&
						b.getRelative(-1,1,1).getType()==Material.STONE_BUTTON&&
						b.getRelative(1,0,0).getType()==Material.STONE_PLATE)|| 

						(b.getRelative(0,1,1).getType()==Material.WALL_SIGN&&
						b.getRelative(-1,1,1).getType()==Material.STONE_BUTTON&&
						b.getRelative(1,1,1).getType()==Material.STONE_BUTTON&&
						b.getRelative(0,0,-1).getType()==Material.STONE_PLATE)||

						(b.getRelative(0,1,-1).getType()==Material.WALL_SIGN&&
						b.getRelative(-1,1,-1).getType()==Material.STONE_BUTTON&&
						b.getRelative(1,1,-1).getType()==Material.STONE_BUTTON&&
						b.getRelative(0,0,1).getType()==Material.STONE_PLATE)){

					// As in the clear branch, the layout test guarantees one of the four offsets
					// below is assigned.
					int dx=0;
					int dy=0;
					int dz=0;
					if((b.getRelative(1,1,0).getType()==Material.WALL_SIGN)){
						dx=1;
						dy=1;
						dz=0;
					}
					if((b.getRelative(-1,1,0).getType()==Material.WALL_SIGN)){
						dx=-1;
						dy=1;
						dz=0;
					}
					if((b.getRelative(0,1,1).getType()==Material.WALL_SIGN)){
						dx=0;
						dy=1;
						dz=1;
					}
					if((b.getRelative(0,1,-1).getType()==Material.WALL_SIGN)){
						dx=0;
						dy=1;
						dz=-1;
					}
					Sign sign = (Sign) b.getRelative(dx,dy,dz).getState();
					sign.setLine(0, "\u00A71"+plugin.HI+p.getName());
					Long diff = plugin.getTime(p.getName());
					// Caps the displayed minutes, e.g. 150 with maxTimePerSession 120 shows 120.
					if(diff>=plugin.maxTimePerSession) diff=(long)plugin.maxTimePerSession;
					sign.setLine(1, "\u00A71"+plugin.TIME_SPENT);
					sign.setLine(2,"\u00A7A"+String.valueOf(diff)+plugin.MINUTE);
					sign.setLine(3, "\u00A71"+plugin.GET_MONEY);
					sign.update();
				}
			}
		}
	}
	/**
	 * Only an uncancelled move counts, and only while maxAfk is zero or more.
	 */
	@EventHandler
	public void onPlayerMove(PlayerMoveEvent event) {
		if (!event.isCancelled()&& plugin.maxAfk >= 0 ) {
			plugin.recordPlayerActivity(event.getPlayer().getName());
		}

	}

	/**
	 * Unlike the move handler, this condition is an OR. An uncancelled chat always counts, and
	 * with a negative maxAfk a cancelled one counts too.
	 */
	@EventHandler
	public void onPlayerChat(AsyncPlayerChatEvent event) {
		if (!event.isCancelled() || plugin.maxAfk < 0) {
				plugin.recordPlayerActivity(event.getPlayer().getName());
		}
	}


    /**
     * Same OR condition as the chat handler, applied to item drops.
     */
    @EventHandler
    public void onPlayerDropItem(PlayerDropItemEvent event) {
        if (!event.isCancelled() || plugin.maxAfk < 0) {
                plugin.recordPlayerActivity(event.getPlayer().getName());
        }
    }
    
    /**
     * Same OR condition, applied to any command before it is processed.
     */
    @EventHandler
    public void onPlayerCommandPreprocess(PlayerCommandPreprocessEvent event) {
        if (!event.isCancelled() || plugin.maxAfk < 0) {
                plugin.recordPlayerActivity(event.getPlayer().getName());
        }
    }
    
    /**
     * Same OR condition, applied to right-clicking an entity.
     */
    @EventHandler
    public void onPlayerInteractEntity(PlayerInteractEntityEvent event) {
        if (!event.isCancelled() || plugin.maxAfk < 0) {
                plugin.recordPlayerActivity(event.getPlayer().getName());
        }
    }
}
