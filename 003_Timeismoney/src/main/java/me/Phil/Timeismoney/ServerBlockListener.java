/*
 * Checks, on each block place and break, whether the block belongs to a fixed shape: two stone
 * pressure plates in a row on one level, and one level up, one block past the row's end, a wall
 * sign with a stone button on each side across the row. onBlockPlace first requires the
 * timeismoney.create permission, asked of the plugin's perms handler when it is set and of Bukkit
 * otherwise, while onBlockBreak asks for none. Both handlers branch on the block's own type and
 * test each position that block can hold in the shape, facing any of the four horizontal
 * directions. On a match they only send the player a chat line built from text held on the plugin,
 * and nothing about a shape is kept between events.
 */
package me.Phil.Timeismoney;

import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;

public class ServerBlockListener implements Listener {
	/**
	 * Static, so each new listener replaces the reference for every instance; the handlers read
	 * perms and the two message texts from it, so it must be set before any event arrives.
	 */
	public static Timeismoney plugin;
	public final Logger logger = Logger.getLogger("Minecraft");

	public ServerBlockListener(Timeismoney instance) {
		plugin = instance;
	}

	/*
	 * OnBlockPlace
	 * I check the permission of the creator and if he has the ability to create a bankmachine.
	 * Then I check if the block placed completes the pattern of stone plates, sign and buttons forming the machine.
	 * If it does, I message the creator.
	 */

	@EventHandler
	public void onBlockPlace(BlockPlaceEvent pose){
		final ChatColor RED = ChatColor.RED;
		final ChatColor WHITE  = ChatColor.WHITE;

		Block b = pose.getBlockPlaced();
		Player p = pose.getPlayer();

		// ok stays false unless the check passes; when plugin.perms is null the same node is
		// checked as a plain Bukkit permission on the player.
		boolean ok = false;
		if (plugin.perms != null) {
			if (plugin.perms.has(p,"timeismoney.create")) {
				ok = true;
			}
		} else {
			if (p.hasPermission("timeismoney.create")) {
				ok = true;
			}
		}

		// Without the permission the method ends with no message, and the placement itself goes
		// ahead because the event is never cancelled.
		if (ok) {
			{
				//registering a machine by its stone plate
				if (b.getType() == Material.STONE_PLATE) {
					// Eight alternatives: the first four treat b as the plate next to the sign,
					// the last four as the far plate, each in the +x, -x, +z and -z direction.
					// Example: b at (10,64,5) matches the first line with the other plate at
					// (9,64,5), the sign at (11,65,5) and buttons at (11,65,4) and (11,65,6);
					// placing (9,64,5) last instead matches the fifth line against the same
					// blocks.
					if ((b.getRelative(1, 1, 0).getType() == Material.WALL_SIGN && b.getRelative(1,1,-1).getType() == Material.STONE_BUTTON && b.getRelative(1,1,1).getType() == Material.STONE_BUTTON && b.getRelative(-1,0,0).getType() == Material.STONE_PLATE) || 
							(b.getRelative(-1, 1, 0).getType() == Material.WALL_SIGN && b.getRelative(-1,1,-1).getType() == Material.STONE_BUTTON && b.getRelative(-1,1,1).getType() == Material.STONE_BUTTON && b.getRelative(1,0,0).getType() == Material.STONE_PLATE) || 
							(b.getRelative(0, 1, 1).getType() == Material.WALL_SIGN && b.getRelative(-1,1,1).getType() == Material.STONE_BUTTON && b.getRelative(1,1,1).getType() == Material.STONE_BUTTON && b.getRelative(0,0,-1).getType() == Material.STONE_PLATE) || 
							(b.getRelative(0, 1, -1).getType() == Material.WALL_SIGN && b.getRelative(-1,1,-1).getType() == Material.STONE_BUTTON && b.getRelative(1,1,-1).getType() == Material.STONE_BUTTON && b.getRelative(0,0,1).getType() == Material.STONE_PLATE) ||
							(b.getRelative(2, 1, 0).getType() == Material.WALL_SIGN && b.getRelative(2,1,-1).getType() == Material.STONE_BUTTON && b.getRelative(2,1,1).getType() == Material.STONE_BUTTON && b.getRelative(1,0,0).getType() == Material.STONE_PLATE) || 
							(b.getRelative(-2, 1, 0).getType() == Material.WALL_SIGN && b.getRelative(-2,1,-1).getType() == Material.STONE_BUTTON && b.getRelative(-2,1,1).getType() == Material.STONE_BUTTON && b.getRelative(-1,0,0).getType() == Material.STONE_PLATE) || 
							(b.getRelative(0, 1, 2).getType() == Material.WALL_SIGN && b.getRelative(-1,1,2).getType() == Material.STONE_BUTTON && b.getRelative(1,1,2).getType() == Material.STONE_BUTTON && b.getRelative(0,0,1).getType() == Material.STONE_PLATE) ||
							(b.getRelative(0, 1, -2).getType() == Material.WALL_SIGN && b.getRelative(-1,1,-2).getType() == Material.STONE_BUTTON && b.getRelative(1,1,-2).getType() == Material.STONE_BUTTON && b.getRelative(0,0,-1).getType() == Material.STONE_PLATE)) {
						p.sendMessage(RED + "[Server] "+ WHITE + plugin.CASH_MACHINE_CREATED);
					}
				}
			}

			{
				// A sign completes the shape when both plates lie one level down, one and two
				// blocks away on one side, and the buttons sit on its two sides across that line.
				if (b.getType() == Material.WALL_SIGN) {
					// Only four alternatives, one for each direction the plates can run, since the
					// sign has a single place in the shape. Example: a sign at (11,65,5) with
					// plates at (10,64,5) and (9,64,5) and buttons at (11,65,4) and (11,65,6)
					// matches the second line.
					if ((b.getRelative(1, -1, 0).getType() == Material.STONE_PLATE && b.getRelative(2,-1,0).getType() == Material.STONE_PLATE && b.getRelative(0,0,1).getType() == Material.STONE_BUTTON && b.getRelative(0,0,-1).getType() == Material.STONE_BUTTON) || 
							(b.getRelative(-1, -1, 0).getType() == Material.STONE_PLATE && b.getRelative(-2,-1,0).getType() == Material.STONE_PLATE && b.getRelative(0,0,1).getType() == Material.STONE_BUTTON && b.getRelative(0,0,-1).getType() == Material.STONE_BUTTON) || 
							(b.getRelative(0, -1, 1).getType() == Material.STONE_PLATE && b.getRelative(0,-1,2).getType() == Material.STONE_PLATE && b.getRelative(-1,0,0).getType() == Material.STONE_BUTTON && b.getRelative(1, 0, 0).getType() == Material.STONE_BUTTON) || 
							(b.getRelative(0, -1, -1).getType() == Material.STONE_PLATE && b.getRelative(0,-1,-2).getType() == Material.STONE_PLATE && b.getRelative(-1,0,0).getType() == Material.STONE_BUTTON && b.getRelative(1, 0, 0).getType() == Material.STONE_BUTTON)) { 
						p.sendMessage(RED + "[Server] "+ WHITE + plugin.CASH_MACHINE_CREATED);
					}
				}
			}

			{
				// A button can be either end of the button row, so each direction needs two
				// alternatives, one with the sign on each side of b.
				if (b.getType() == Material.STONE_BUTTON) {
					// Lines one, two, five and six cover buttons in a row along z, lines three,
					// four, seven and eight a row along x; within each group the sign lies on
					// either side of b and the plates run either way from the sign. Example: b at
					// (11,65,6) matches the first line with the sign at (11,65,5), the other
					// button at (11,65,4) and plates at (10,64,5) and (9,64,5).
					if ((b.getRelative(0, 0, -1).getType() == Material.WALL_SIGN && b.getRelative(0,0,-2).getType() == Material.STONE_BUTTON && b.getRelative(-1,-1,-1).getType() == Material.STONE_PLATE && b.getRelative(-2,-1,-1).getType() == Material.STONE_PLATE) || 
							(b.getRelative(0, 0, 1).getType() == Material.WALL_SIGN && b.getRelative(0,0,2).getType() == Material.STONE_BUTTON && b.getRelative(1,-1,1).getType() == Material.STONE_PLATE && b.getRelative(2,-1,1).getType() == Material.STONE_PLATE) || 
							(b.getRelative(1, 0, 0).getType() == Material.WALL_SIGN && b.getRelative(2,0,0).getType() == Material.STONE_BUTTON && b.getRelative(1,-1,-1).getType() == Material.STONE_PLATE && b.getRelative(1,-1,-2).getType() == Material.STONE_PLATE) || 
							(b.getRelative(-1, 0, 0).getType() == Material.WALL_SIGN && b.getRelative(-2,0,0).getType() == Material.STONE_BUTTON && b.getRelative(-1,-1,1).getType() == Material.STONE_PLATE && b.getRelative(-1,-1,2).getType() == Material.STONE_PLATE) || 
							(b.getRelative(0, 0, 1).getType() == Material.WALL_SIGN && b.getRelative(0,0,2).getType() == Material.STONE_BUTTON && b.getRelative(-1,-1,1).getType() == Material.STONE_PLATE && b.getRelative(-2,-1,1).getType() == Material.STONE_PLATE) || 
							(b.getRelative(0, 0, -1).getType() == Material.WALL_SIGN && b.getRelative(0,0,-2).getType() == Material.STONE_BUTTON && b.getRelative(1,-1,-1).getType() == Material.STONE_PLATE && b.getRelative(2,-1,-1).getType() == Material.STONE_PLATE) ||
							(b.getRelative(-1, 0, 0).getType() == Material.WALL_SIGN && b.getRelative(-2,0,0).getType() == Material.STONE_BUTTON && b.getRelative(-1,-1,-1).getType() == Material.STONE_PLATE && b.getRelative(-1,-1,-2).getType() == Material.STONE_PLATE) ||
							(b.getRelative(1, 0, 0).getType() == Material.WALL_SIGN && b.getRelative(2,0,0).getType() == Material.STONE_BUTTON && b.getRelative(1,-1,1).getType() == Material.STONE_PLATE && b.getRelative(1,-1,2).getType() == Material.STONE_PLATE)) {
						p.sendMessage(RED + "[Server] "+ WHITE + plugin.CASH_MACHINE_CREATED);
					}
				}
			}
		}
	}

	/*
	 * OnBlockBreak
	 * I check if the block broken is in the pattern of the machine.
	 * Then i message the player.
	 */

	@EventHandler
	public void onBlockBreak(BlockBreakEvent casse){
		// Unlike onBlockPlace, no permission is checked here, so any player who breaks a piece of
		// the shape gets the message.
		final ChatColor RED = ChatColor.RED;
		final ChatColor WHITE  = ChatColor.WHITE;

		Block b = casse.getBlock();
		Player p = casse.getPlayer();

		{
			// These three blocks repeat the placement patterns exactly, so the shape reported as
			// destroyed is the same one reported as created; a change to the coordinates in one
			// handler needs the same change in the other.
			if (b.getType() == Material.STONE_PLATE) {
				// The message is sent only when the other four pieces are all still present, so
				// breaking a second piece of a shape that is already missing one sends nothing.
				if ((b.getRelative(1, 1, 0).getType() == Material.WALL_SIGN && b.getRelative(1,1,-1).getType() == Material.STONE_BUTTON && b.getRelative(1,1,1).getType() == Material.STONE_BUTTON && b.getRelative(-1,0,0).getType() == Material.STONE_PLATE) || 
						(b.getRelative(-1, 1, 0).getType() == Material.WALL_SIGN && b.getRelative(-1,1,-1).getType() == Material.STONE_BUTTON && b.getRelative(-1,1,1).getType() == Material.STONE_BUTTON && b.getRelative(1,0,0).getType() == Material.STONE_PLATE) || 
						(b.getRelative(0, 1, 1).getType() == Material.WALL_SIGN && b.getRelative(-1,1,1).getType() == Material.STONE_BUTTON && b.getRelative(1,1,1).getType() == Material.STONE_BUTTON && b.getRelative(0,0,-1).getType() == Material.STONE_PLATE) || 
						(b.getRelative(0, 1, -1).getType() == Material.WALL_SIGN && b.getRelative(-1,1,-1).getType() == Material.STONE_BUTTON && b.getRelative(1,1,-1).getType() == Material.STONE_BUTTON && b.getRelative(0,0,1).getType() == Material.STONE_PLATE) ||
						(b.getRelative(2, 1, 0).getType() == Material.WALL_SIGN && b.getRelative(2,1,-1).getType() == Material.STONE_BUTTON && b.getRelative(2,1,1).getType() == Material.STONE_BUTTON && b.getRelative(1,0,0).getType() == Material.STONE_PLATE) || 
						(b.getRelative(-2, 1, 0).getType() == Material.WALL_SIGN && b.getRelative(-2,1,-1).getType() == Material.STONE_BUTTON && b.getRelative(-2,1,1).getType() == Material.STONE_BUTTON && b.getRelative(-1,0,0).getType() == Material.STONE_PLATE) || 
						(b.getRelative(0, 1, 2).getType() == Material.WALL_SIGN && b.getRelative(-1,1,2).getType() == Material.STONE_BUTTON && b.getRelative(1,1,2).getType() == Material.STONE_BUTTON && b.getRelative(0,0,1).getType() == Material.STONE_PLATE) ||
						(b.getRelative(0, 1, -2).getType() == Material.WALL_SIGN && b.getRelative(-1,1,-2).getType() == Material.STONE_BUTTON && b.getRelative(1,1,-2).getType() == Material.STONE_BUTTON && b.getRelative(0,0,-1).getType() == Material.STONE_PLATE)) {
					p.sendMessage(RED + "[Server] "+ WHITE + plugin.CASH_MACHINE_DESTROYED);
				}
			}
		}

		{
			// As on placement, one alternative for each direction the plates can run from the
			// sign.
			if (b.getType() == Material.WALL_SIGN) {
				if ((b.getRelative(1, -1, 0).getType() == Material.STONE_PLATE && b.getRelative(2,-1,0).getType() == Material.STONE_PLATE && b.getRelative(0,0,1).getType() == Material.STONE_BUTTON && b.getRelative(0,0,-1).getType() == Material.STONE_BUTTON) || 
						(b.getRelative(-1, -1, 0).getType() == Material.STONE_PLATE && b.getRelative(-2,-1,0).getType() == Material.STONE_PLATE && b.getRelative(0,0,1).getType() == Material.STONE_BUTTON && b.getRelative(0,0,-1).getType() == Material.STONE_BUTTON) || 
						(b.getRelative(0, -1, 1).getType() == Material.STONE_PLATE && b.getRelative(0,-1,2).getType() == Material.STONE_PLATE && b.getRelative(-1,0,0).getType() == Material.STONE_BUTTON && b.getRelative(1, 0, 0).getType() == Material.STONE_BUTTON) || 
						(b.getRelative(0, -1, -1).getType() == Material.STONE_PLATE && b.getRelative(0,-1,-2).getType() == Material.STONE_PLATE && b.getRelative(-1,0,0).getType() == Material.STONE_BUTTON && b.getRelative(1, 0, 0).getType() == Material.STONE_BUTTON)) { 
					p.sendMessage(RED + "[Server] "+ WHITE + plugin.CASH_MACHINE_DESTROYED);
				}
			}
		}

		{
			// b has a single type, so at most one of the three blocks can match, and the || chain
			// inside it sends one message at most per event.
			if (b.getType() == Material.STONE_BUTTON) {
				// Same eight alternatives as on placement. Example: breaking the button at
				// (11,65,4) matches the fifth line, with the sign at (11,65,5), the other button
				// at (11,65,6) and plates at (10,64,5) and (9,64,5).
				if ((b.getRelative(0, 0, -1).getType() == Material.WALL_SIGN && b.getRelative(0,0,-2).getType() == Material.STONE_BUTTON && b.getRelative(-1,-1,-1).getType() == Material.STONE_PLATE && b.getRelative(-2,-1,-1).getType() == Material.STONE_PLATE) || 
						(b.getRelative(0, 0, 1).getType() == Material.WALL_SIGN && b.getRelative(0,0,2).getType() == Material.STONE_BUTTON && b.getRelative(1,-1,1).getType() == Material.STONE_PLATE && b.getRelative(2,-1,1).getType() == Material.STONE_PLATE) || 
						(b.getRelative(1, 0, 0).getType() == Material.WALL_SIGN && b.getRelative(2,0,0).getType() == Material.STONE_BUTTON && b.getRelative(1,-1,-1).getType() == Material.STONE_PLATE && b.getRelative(1,-1,-2).getType() == Material.STONE_PLATE) || 
						(b.getRelative(-1, 0, 0).getType() == Material.WALL_SIGN && b.getRelative(-2,0,0).getType() == Material.STONE_BUTTON && b.getRelative(-1,-1,1).getType() == Material.STONE_PLATE && b.getRelative(-1,-1,2).getType() == Material.STONE_PLATE) || 
						(b.getRelative(0, 0, 1).getType() == Material.WALL_SIGN && b.getRelative(0,0,2).getType() == Material.STONE_BUTTON && b.getRelative(-1,-1,1).getType() == Material.STONE_PLATE && b.getRelative(-2,-1,1).getType() == Material.STONE_PLATE) || 
						(b.getRelative(0, 0, -1).getType() == Material.WALL_SIGN && b.getRelative(0,0,-2).getType() == Material.STONE_BUTTON && b.getRelative(1,-1,-1).getType() == Material.STONE_PLATE && b.getRelative(2,-1,-1).getType() == Material.STONE_PLATE) ||
						(b.getRelative(-1, 0, 0).getType() == Material.WALL_SIGN && b.getRelative(-2,0,0).getType() == Material.STONE_BUTTON && b.getRelative(-1,-1,-1).getType() == Material.STONE_PLATE && b.getRelative(-1,-1,-2).getType() == Material.STONE_PLATE) ||
						(b.getRelative(1, 0, 0).getType() == Material.WALL_SIGN && b.getRelative(2,0,0).getType() == Material.STONE_BUTTON && b.getRelative(1,-1,1).getType() == Material.STONE_PLATE && b.getRelative(1,-1,2).getType() == Material.STONE_PLATE)) {
					p.sendMessage(RED + "[Server] "+ WHITE + plugin.CASH_MACHINE_DESTROYED);
				}
			}
		}
	}
}
