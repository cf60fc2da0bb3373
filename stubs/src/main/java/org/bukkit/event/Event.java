package org.bukkit.event;

import org.bukkit.entity.Player;

/**
 * Stand-in for Bukkit's events: each one here comes from a player, and nothing on the stand-in
 * server cancels one.
 */
public abstract class Event {
	private final Player player;

	protected Event(Player player) {
		this.player = player;
	}

	public Player getPlayer() {
		return player;
	}

	public boolean isCancelled() {
		return false;
	}
}
