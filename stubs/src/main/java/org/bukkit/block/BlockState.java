package org.bukkit.block;

/**
 * Stand-in for a copy of a block's state. A plain block has nothing to write back.
 */
public class BlockState {
	public boolean update() {
		return true;
	}
}
