package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/**
 * Stand-in for Bukkit's event of a player typing a command, fired before the command runs.
 */
public class PlayerCommandPreprocessEvent extends Event {
	public PlayerCommandPreprocessEvent(Player player) {
		super(player);
	}
}
