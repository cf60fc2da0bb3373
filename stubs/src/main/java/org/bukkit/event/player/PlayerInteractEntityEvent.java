package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/**
 * Stand-in for Bukkit's event of a player touching an entity.
 */
public class PlayerInteractEntityEvent extends Event {
	public PlayerInteractEntityEvent(Player player) {
		super(player);
	}
}
