package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/**
 * Stand-in for Bukkit's event of a player placing a block, fired once the block is set.
 */
public class BlockPlaceEvent extends Event {
	private final Block block;

	public BlockPlaceEvent(Player player, Block block) {
		super(player);
		this.block = block;
	}

	public Block getBlockPlaced() {
		return block;
	}
}
