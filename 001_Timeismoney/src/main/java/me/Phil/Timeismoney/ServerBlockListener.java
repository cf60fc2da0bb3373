package me.Phil.Timeismoney;

import org.bukkit.ChatColor;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;

/**
 * Tells a player when a block placed or broken is a piece of a cash machine: a wall sign (68) with
 * a stone button (77) on each side and two stone pressure plates (70) in a row one level below,
 * running away from the sign.
 */
public class ServerBlockListener implements Listener {

	public ServerBlockListener(Timeismoney instance) {
	}

	@EventHandler
	public void onBlockPlace(BlockPlaceEvent event) {
		Player p = event.getPlayer();
		// Only a player allowed to create one is told; the block is placed either way.
		if (p.hasPermission("timeismoney.create") && isCashMachine(event.getBlockPlaced())) {
			p.sendMessage(ChatColor.RED + "[Server] " + ChatColor.WHITE + "Cash Machine Created.");
		}
	}

	@EventHandler
	public void onBlockBreak(BlockBreakEvent event) {
		// The broken block still holds its type while the event is handled.
		if (isCashMachine(event.getBlock())) {
			event.getPlayer().sendMessage(ChatColor.RED + "[Server] " + ChatColor.WHITE + "Cash Machine Destroyed.");
		}
	}

	private boolean isCashMachine(Block b) {
		// Either plate: the near one with its partner beyond it, or the far one with its partner
		// between it and the sign, for each of the four directions.
		if (b.getTypeId() == 70) {
			return b.getRelative(1, 1, 0).getTypeId() == 68 && b.getRelative(1, 1, -1).getTypeId() == 77 && b.getRelative(1, 1, 1).getTypeId() == 77 && b.getRelative(-1, 0, 0).getTypeId() == 70
					|| b.getRelative(-1, 1, 0).getTypeId() == 68 && b.getRelative(-1, 1, -1).getTypeId() == 77 && b.getRelative(-1, 1, 1).getTypeId() == 77 && b.getRelative(1, 0, 0).getTypeId() == 70
					|| b.getRelative(0, 1, 1).getTypeId() == 68 && b.getRelative(-1, 1, 1).getTypeId() == 77 && b.getRelative(1, 1, 1).getTypeId() == 77 && b.getRelative(0, 0, -1).getTypeId() == 70
					|| b.getRelative(0, 1, -1).getTypeId() == 68 && b.getRelative(-1, 1, -1).getTypeId() == 77 && b.getRelative(1, 1, -1).getTypeId() == 77 && b.getRelative(0, 0, 1).getTypeId() == 70
					|| b.getRelative(2, 1, 0).getTypeId() == 68 && b.getRelative(2, 1, -1).getTypeId() == 77 && b.getRelative(2, 1, 1).getTypeId() == 77 && b.getRelative(1, 0, 0).getTypeId() == 70
					|| b.getRelative(-2, 1, 0).getTypeId() == 68 && b.getRelative(-2, 1, -1).getTypeId() == 77 && b.getRelative(-2, 1, 1).getTypeId() == 77 && b.getRelative(-1, 0, 0).getTypeId() == 70
					|| b.getRelative(0, 1, 2).getTypeId() == 68 && b.getRelative(-1, 1, 2).getTypeId() == 77 && b.getRelative(1, 1, 2).getTypeId() == 77 && b.getRelative(0, 0, 1).getTypeId() == 70
					|| b.getRelative(0, 1, -2).getTypeId() == 68 && b.getRelative(-1, 1, -2).getTypeId() == 77 && b.getRelative(1, 1, -2).getTypeId() == 77 && b.getRelative(0, 0, -1).getTypeId() == 70;
		}
		// The sign: plates running one of four ways, buttons on its sides across that way.
		if (b.getTypeId() == 68) {
			return b.getRelative(1, -1, 0).getTypeId() == 70 && b.getRelative(2, -1, 0).getTypeId() == 70 && b.getRelative(0, 0, 1).getTypeId() == 77 && b.getRelative(0, 0, -1).getTypeId() == 77
					|| b.getRelative(-1, -1, 0).getTypeId() == 70 && b.getRelative(-2, -1, 0).getTypeId() == 70 && b.getRelative(0, 0, 1).getTypeId() == 77 && b.getRelative(0, 0, -1).getTypeId() == 77
					|| b.getRelative(0, -1, 1).getTypeId() == 70 && b.getRelative(0, -1, 2).getTypeId() == 70 && b.getRelative(-1, 0, 0).getTypeId() == 77 && b.getRelative(1, 0, 0).getTypeId() == 77
					|| b.getRelative(0, -1, -1).getTypeId() == 70 && b.getRelative(0, -1, -2).getTypeId() == 70 && b.getRelative(-1, 0, 0).getTypeId() == 77 && b.getRelative(1, 0, 0).getTypeId() == 77;
		}
		// Either button: the sign beside it, the other button beyond the sign, and the plates
		// running either way below.
		if (b.getTypeId() == 77) {
			return b.getRelative(0, 0, -1).getTypeId() == 68 && b.getRelative(0, 0, -2).getTypeId() == 77 && b.getRelative(-1, -1, -1).getTypeId() == 70 && b.getRelative(-2, -1, -1).getTypeId() == 70
					|| b.getRelative(0, 0, 1).getTypeId() == 68 && b.getRelative(0, 0, 2).getTypeId() == 77 && b.getRelative(1, -1, 1).getTypeId() == 70 && b.getRelative(2, -1, 1).getTypeId() == 70
					|| b.getRelative(1, 0, 0).getTypeId() == 68 && b.getRelative(2, 0, 0).getTypeId() == 77 && b.getRelative(1, -1, -1).getTypeId() == 70 && b.getRelative(1, -1, -2).getTypeId() == 70
					|| b.getRelative(-1, 0, 0).getTypeId() == 68 && b.getRelative(-2, 0, 0).getTypeId() == 77 && b.getRelative(-1, -1, 1).getTypeId() == 70 && b.getRelative(-1, -1, 2).getTypeId() == 70
					|| b.getRelative(0, 0, 1).getTypeId() == 68 && b.getRelative(0, 0, 2).getTypeId() == 77 && b.getRelative(-1, -1, 1).getTypeId() == 70 && b.getRelative(-2, -1, 1).getTypeId() == 70
					|| b.getRelative(0, 0, -1).getTypeId() == 68 && b.getRelative(0, 0, -2).getTypeId() == 77 && b.getRelative(1, -1, -1).getTypeId() == 70 && b.getRelative(2, -1, -1).getTypeId() == 70
					|| b.getRelative(-1, 0, 0).getTypeId() == 68 && b.getRelative(-2, 0, 0).getTypeId() == 77 && b.getRelative(-1, -1, -1).getTypeId() == 70 && b.getRelative(-1, -1, -2).getTypeId() == 70
					|| b.getRelative(1, 0, 0).getTypeId() == 68 && b.getRelative(2, 0, 0).getTypeId() == 77 && b.getRelative(1, -1, 1).getTypeId() == 70 && b.getRelative(1, -1, 2).getTypeId() == 70;
		}
		return false;
	}
}
