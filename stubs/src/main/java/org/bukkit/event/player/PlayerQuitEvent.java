package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/**
 * Stand-in for Bukkit's event of a player leaving.
 */
public class PlayerQuitEvent extends Event {
	public PlayerQuitEvent(Player player) {
		super(player);
	}
}
