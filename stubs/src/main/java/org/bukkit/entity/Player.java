package org.bukkit.entity;

import org.bukkit.command.CommandSender;

/**
 * Stand-in for an online player: a name and an op flag. Ops hold every permission, others none.
 * What the player is told is printed on standard output.
 */
public class Player implements CommandSender {
	private final String name;
	private boolean op;

	public Player(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void sendMessage(String message) {
		System.out.println("[to " + name + "] " + message);
	}

	public boolean hasPermission(String permission) {
		return op;
	}

	public void setOp(boolean op) {
		this.op = op;
	}
}
