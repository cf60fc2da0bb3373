package org.bukkit.event.block;

/**
 * Stand-in for the ways a player interacts with a block: a click, or stepping on a plate.
 */
public enum Action {
	RIGHT_CLICK_BLOCK, LEFT_CLICK_BLOCK, PHYSICAL
}
