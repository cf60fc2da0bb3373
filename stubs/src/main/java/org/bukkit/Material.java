package org.bukkit;

/**
 * Stand-in for Bukkit's block types, with their type ids: only those a cash machine is built of.
 */
public enum Material {
	AIR(0), WALL_SIGN(68), STONE_PLATE(70), STONE_BUTTON(77);

	private final int id;

	Material(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}
}
