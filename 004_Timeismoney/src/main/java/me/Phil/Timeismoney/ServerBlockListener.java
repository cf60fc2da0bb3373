/*
 * Watches block placement and breaking, records the acting player's name with the plugin, and
 * tells the player when the block is part of a fixed arrangement of type ids 70, 68 and 77. Both
 * handlers run the same test: they branch on the block's own id, then check the neighbours that id
 * must have in one of several rotations or positions within the arrangement. Placing reports
 * CASH_MACHINE_CREATED only to players holding timeismoney.create, while breaking reports
 * CASH_MACHINE_DESTROYED to any player. Neither handler cancels the event or stores anything, so
 * the only effects are the activity call and the chat message.
 */
package me.Phil.Timeismoney;

import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;

public class ServerBlockListener implements Listener{
	/**
	 * Static, so every instance shares it and each constructor call overwrites it; the handlers
	 * dereference it, so a listener must be constructed before any event reaches it.
	 */
	public static Timeismoney plugin;
	public final Logger logger = Logger.getLogger("Minecraft");

	public ServerBlockListener(Timeismoney instance) {
		plugin = instance;
	}
	
	@EventHandler
	public void onBlockPlace(BlockPlaceEvent event) {
		ChatColor	RED		=	ChatColor.RED;
		ChatColor	WHITE	=	ChatColor.WHITE;
		Block  b = event.getBlockPlaced();
		Player p = event.getPlayer();		

		// Recorded before the permission test, so placements by players without timeismoney.create
		// still count as activity.
		plugin.recordPlayerActivity(event.getPlayer().getName());
		
		// Without the permission nothing further happens, and the block stays placed because the
		// event is not cancelled.
		if(p.hasPermission("timeismoney.create")){
			
			// pressure plate completing a cash machine
			if(b.getTypeId() == 70) {
				// && binds tighter than ||, so each source line is one complete alternative. For
				// the first one, a 70 placed at (10,64,5) matches if (11,65,5) is 68, (11,65,4)
				// and (11,65,6) are 77, and (9,64,5) is 70. The other alternatives turn this by
				// quarter turns or treat b as the farther of the two 70 blocks, with the 68 two
				// steps away, as in (2,1,0).
				if(b.getRelative(1, 1, 0).getTypeId() == 68 && b.getRelative(1, 1, -1).getTypeId() == 77 && b.getRelative(+1, 1, +1).getTypeId() == 77 && b.getRelative(-1, 0, 0).getTypeId() == 70 || 	
						b.getRelative(-1, 1, 0).getTypeId() == 68 && b.getRelative(-1, 1, -1).getTypeId() == 77 && b.getRelative(-1, 1, +1).getTypeId() == 77 && b.getRelative(+1, 0, 0).getTypeId() == 70 ||
						b.getRelative(0, 1, 1).getTypeId() == 68 && b.getRelative(-1, 1, +1).getTypeId() == 77 && b.getRelative(+1, 1, +1).getTypeId() == 77 && b.getRelative(0, 0, -1).getTypeId() == 70 ||
						b.getRelative(0, 1, -1).getTypeId() == 68 && b.getRelative(-1, 1, -1).getTypeId() == 77 && b.getRelative(+1, 1, -1).getTypeId() == 77 && b.getRelative(0, 0, +1).getTypeId() == 70 ||
						b.getRelative(2, 1, 0).getTypeId() == 68 && b.getRelative(2, 1, -1).getTypeId() == 77 && b.getRelative(2, 1, +1).getTypeId() == 77 && b.getRelative(+1, 0, 0).getTypeId() == 70 ||
						b.getRelative(-2, 1, 0).getTypeId() == 68 && b.getRelative(-2, 1, -1).getTypeId() == 77 && b.getRelative(-2, 1, +1).getTypeId() == 77 && b.getRelative(-1, 0, 0).getTypeId() == 70 ||
						b.getRelative(0, 1, 2).getTypeId() == 68 && b.getRelative(-1, 1, +2).getTypeId() == 77 && b.getRelative(+1, 1, +2).getTypeId() == 77 && b.getRelative(0, 0, +1).getTypeId() == 70 ||
						b.getRelative(0, 1, -2).getTypeId() == 68 && b.getRelative(-1, 1, -2).getTypeId() == 77 && b.getRelative(+1, 1, -2).getTypeId() == 77 && b.getRelative(0, 0, -1).getTypeId() == 70) {
					// Sent once even if several alternatives match, since they are joined into one
					// condition.
					p.sendMessage(RED+"[Server] "+WHITE+plugin.CASH_MACHINE_CREATED);
				}
			}
			
			// wall sign completing a cash machine
			if(b.getTypeId() == 68) {
				// Seen from the 68 block, the arrangement has two 70 blocks one level down, one
				// and two steps out along x or z, and a 77 on each side along the other horizontal
				// axis. For example, the first alternative needs 70 at (+1,-1,0) and (+2,-1,0) and
				// 77 at (0,0,+1) and (0,0,-1).
				if(b.getRelative(+1, -1, 0).getTypeId() == 70 && b.getRelative(+2, -1, 0).getTypeId() == 70 && b.getRelative(0, 0, +1).getTypeId() == 77 && b.getRelative(0, 0, -1).getTypeId() == 77 ||
						b.getRelative(-1, -1, 0).getTypeId() == 70 && b.getRelative(-2, -1, 0).getTypeId() == 70 && b.getRelative(0, 0, +1).getTypeId() == 77 && b.getRelative(0, 0, -1).getTypeId() == 77 ||
						b.getRelative(0, -1, +1).getTypeId() == 70 && b.getRelative(0, -1, +2).getTypeId() == 70 && b.getRelative(-1, 0, 0).getTypeId() == 77 && b.getRelative(+1, 0, 0).getTypeId() == 77 ||
						b.getRelative(0, -1, -1).getTypeId() == 70 && b.getRelative(0, -1, -2).getTypeId() == 70 && b.getRelative(-1, 0, 0).getTypeId() == 77 && b.getRelative(+1, 0, 0).getTypeId() == 77) {
					p.sendMessage(RED+"[Server] "+WHITE+plugin.CASH_MACHINE_CREATED);
				}
			}
			
			// button completing a cash machine
			if(b.getTypeId() == 77) {
				// Seen from a 77 block, the arrangement has the 68 next to it, the other 77 two
				// steps along the same line, and two 70 blocks one level down that start beside
				// the 68. The alternatives come in pairs that share the 68 and 77 positions but
				// run the 70 pair in opposite directions: the second and fifth both use (0,0,+1)
				// and (0,0,+2), but put the 70 blocks at x=+1,+2 or at x=-1,-2.
				if(b.getRelative(0, 0, -1).getTypeId() == 68 && b.getRelative(0, 0, -2).getTypeId() == 77 && b.getRelative(-1, -1, -1).getTypeId() == 70 && b.getRelative(-2, -1, -1).getTypeId() == 70 ||
						b.getRelative(0, 0, +1).getTypeId() == 68 && b.getRelative(0, 0, +2).getTypeId() == 77 && b.getRelative(+1, -1, +1).getTypeId() == 70 && b.getRelative(+2, -1, +1).getTypeId() == 70 ||
						b.getRelative(+1, 0, 0).getTypeId() == 68 && b.getRelative(+2, 0, 0).getTypeId() == 77 && b.getRelative(+1, -1, -1).getTypeId() == 70 && b.getRelative(+1, -1, -2).getTypeId() == 70 ||
						b.getRelative(-1, 0, 0).getTypeId() == 68 && b.getRelative(-2, 0, 0).getTypeId() == 77 && b.getRelative(-1, -1, +1).getTypeId() == 70 && b.getRelative(-1, -1, +2).getTypeId() == 70 ||
						b.getRelative(0, 0, +1).getTypeId() == 68 && b.getRelative(0, 0, +2).getTypeId() == 77 && b.getRelative(-1, -1, +1).getTypeId() == 70 && b.getRelative(-2, -1, +1).getTypeId() == 70 ||
						b.getRelative(0, 0, -1).getTypeId() == 68 && b.getRelative(0, 0, -2).getTypeId() == 77 && b.getRelative(+1, -1, -1).getTypeId() == 70 && b.getRelative(+2, -1, -1).getTypeId() == 70 ||
						b.getRelative(-1, 0, 0).getTypeId() == 68 && b.getRelative(-2, 0, 0).getTypeId() == 77 && b.getRelative(-1, -1, -1).getTypeId() == 70 && b.getRelative(-1, -1, -2).getTypeId() == 70 ||
						b.getRelative(+1, 0, 0).getTypeId() == 68 && b.getRelative(+2, 0, 0).getTypeId() == 77 && b.getRelative(+1, -1, +1).getTypeId() == 70 && b.getRelative(+1, -1, +2).getTypeId() == 70) {
					p.sendMessage(RED+"[Server] "+WHITE+plugin.CASH_MACHINE_CREATED);
				}
			}
			
		}
	}
	
	@EventHandler
	public void onBlockBreak(BlockBreakEvent event) {
		
		ChatColor	RED		=	ChatColor.RED;
		ChatColor	WHITE	=	ChatColor.WHITE;
		
		// Bukkit fires this event before the block is removed, so b and its neighbours still hold
		// their pre-break ids, and the placement tests apply unchanged.
		Block  b = event.getBlock();
		Player p = event.getPlayer();
		
		// Recorded for every break, and this handler has no permission check anywhere.
		plugin.recordPlayerActivity(event.getPlayer().getName());
		
		// pressure plate of a cash machine
		if(b.getTypeId() == 70) {
			// Same condition as the placement check for a 70 block, so breaking any block of a
			// matching arrangement is reported whatever the player's permissions.
			if(b.getRelative(1, 1, 0).getTypeId() == 68 && b.getRelative(1, 1, -1).getTypeId() == 77 && b.getRelative(+1, 1, +1).getTypeId() == 77 && b.getRelative(-1, 0, 0).getTypeId() == 70 || 	
					b.getRelative(-1, 1, 0).getTypeId() == 68 && b.getRelative(-1, 1, -1).getTypeId() == 77 && b.getRelative(-1, 1, +1).getTypeId() == 77 && b.getRelative(+1, 0, 0).getTypeId() == 70 ||
					b.getRelative(0, 1, 1).getTypeId() == 68 && b.getRelative(-1, 1, +1).getTypeId() == 77 && b.getRelative(+1, 1, +1).getTypeId() == 77 && b.getRelative(0, 0, -1).getTypeId() == 70 ||
					b.getRelative(0, 1, -1).getTypeId() == 68 && b.getRelative(-1, 1, -1).getTypeId() == 77 && b.getRelative(+1, 1, -1).getTypeId() == 77 && b.getRelative(0, 0, +1).getTypeId() == 70 ||
					b.getRelative(2, 1, 0).getTypeId() == 68 && b.getRelative(2, 1, -1).getTypeId() == 77 && b.getRelative(2, 1, +1).getTypeId() == 77 && b.getRelative(+1, 0, 0).getTypeId() == 70 ||
					b.getRelative(-2, 1, 0).getTypeId() == 68 && b.getRelative(-2, 1, -1).getTypeId() == 77 && b.getRelative(-2, 1, +1).getTypeId() == 77 && b.getRelative(-1, 0, 0).getTypeId() == 70 ||
					b.getRelative(0, 1, 2).getTypeId() == 68 && b.getRelative(-1, 1, +2).getTypeId() == 77 && b.getRelative(+1, 1, +2).getTypeId() == 77 && b.getRelative(0, 0, +1).getTypeId() == 70 ||
					b.getRelative(0, 1, -2).getTypeId() == 68 && b.getRelative(-1, 1, -2).getTypeId() == 77 && b.getRelative(+1, 1, -2).getTypeId() == 77 && b.getRelative(0, 0, -1).getTypeId() == 70) {
				// Only the message text differs from the placement handler, and the break itself
				// goes ahead.
				p.sendMessage(RED+"[Server] "+WHITE+plugin.CASH_MACHINE_DESTROYED);
			}
		}
		
		// wall sign of a cash machine
		if(b.getTypeId() == 68) {
			// Mirrors the placement test for a 68 block, so a sign whose two 70 blocks or either
			// 77 is already gone no longer matches and sends nothing.
			if(b.getRelative(+1, -1, 0).getTypeId() == 70 && b.getRelative(+2, -1, 0).getTypeId() == 70 && b.getRelative(0, 0, +1).getTypeId() == 77 && b.getRelative(0, 0, -1).getTypeId() == 77 ||
					b.getRelative(-1, -1, 0).getTypeId() == 70 && b.getRelative(-2, -1, 0).getTypeId() == 70 && b.getRelative(0, 0, +1).getTypeId() == 77 && b.getRelative(0, 0, -1).getTypeId() == 77 ||
					b.getRelative(0, -1, +1).getTypeId() == 70 && b.getRelative(0, -1, +2).getTypeId() == 70 && b.getRelative(-1, 0, 0).getTypeId() == 77 && b.getRelative(+1, 0, 0).getTypeId() == 77 ||
					b.getRelative(0, -1, -1).getTypeId() == 70 && b.getRelative(0, -1, -2).getTypeId() == 70 && b.getRelative(-1, 0, 0).getTypeId() == 77 && b.getRelative(+1, 0, 0).getTypeId() == 77) {
				p.sendMessage(RED+"[Server] "+WHITE+plugin.CASH_MACHINE_DESTROYED);
			}
		}
		
		// button of a cash machine
		if(b.getTypeId() == 77) {
			// At most one of the three branches can fire per event, because b has a single type
			// id.
			if(b.getRelative(0, 0, -1).getTypeId() == 68 && b.getRelative(0, 0, -2).getTypeId() == 77 && b.getRelative(-1, -1, -1).getTypeId() == 70 && b.getRelative(-2, -1, -1).getTypeId() == 70 ||
					b.getRelative(0, 0, +1).getTypeId() == 68 && b.getRelative(0, 0, +2).getTypeId() == 77 && b.getRelative(+1, -1, +1).getTypeId() == 70 && b.getRelative(+2, -1, +1).getTypeId() == 70 ||
					b.getRelative(+1, 0, 0).getTypeId() == 68 && b.getRelative(+2, 0, 0).getTypeId() == 77 && b.getRelative(+1, -1, -1).getTypeId() == 70 && b.getRelative(+1, -1, -2).getTypeId() == 70 ||
					b.getRelative(-1, 0, 0).getTypeId() == 68 && b.getRelative(-2, 0, 0).getTypeId() == 77 && b.getRelative(-1, -1, +1).getTypeId() == 70 && b.getRelative(-1, -1, +2).getTypeId() == 70 ||
					b.getRelative(0, 0, +1).getTypeId() == 68 && b.getRelative(0, 0, +2).getTypeId() == 77 && b.getRelative(-1, -1, +1).getTypeId() == 70 && b.getRelative(-2, -1, +1).getTypeId() == 70 ||
					b.getRelative(0, 0, -1).getTypeId() == 68 && b.getRelative(0, 0, -2).getTypeId() == 77 && b.getRelative(+1, -1, -1).getTypeId() == 70 && b.getRelative(+2, -1, -1).getTypeId() == 70 ||
					b.getRelative(-1, 0, 0).getTypeId() == 68 && b.getRelative(-2, 0, 0).getTypeId() == 77 && b.getRelative(-1, -1, -1).getTypeId() == 70 && b.getRelative(-1, -1, -2).getTypeId() == 70 ||
					b.getRelative(+1, 0, 0).getTypeId() == 68 && b.getRelative(+2, 0, 0).getTypeId() == 77 && b.getRelative(+1, -1, +1).getTypeId() == 70 && b.getRelative(+1, -1, +2).getTypeId() == 70) {
				p.sendMessage(RED+"[Server] "+WHITE+plugin.CASH_MACHINE_DESTROYED);
			}
		}
	
	}
}
