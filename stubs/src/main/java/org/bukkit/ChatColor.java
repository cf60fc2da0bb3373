package org.bukkit;

/**
 * Stand-in for Bukkit's chat colours: each one is its section-sign code in a message.
 */
public enum ChatColor {
	RED('c'), GREEN('a'), WHITE('f');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00a7" + code;
	}
}
