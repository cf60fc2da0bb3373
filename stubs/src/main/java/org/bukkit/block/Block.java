package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.Server;

/**
 * Stand-in for a block of the stand-in server's one world: its type and, for a wall sign, the four
 * lines it shows.
 */
public class Block {
	private final Server server;
	private final int x;
	private final int y;
	private final int z;
	private Material type = Material.AIR;
	String[] lines = { "", "", "", "" };

	public Block(Server server, int x, int y, int z) {
		this.server = server;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Material getType() {
		return type;
	}

	public int getTypeId() {
		return type.getId();
	}

	/**
	 * A newly set block is blank: a sign starts with four empty lines.
	 */
	public void setType(Material type) {
		this.type = type;
		lines = new String[] { "", "", "", "" };
	}

	public Block getRelative(int dx, int dy, int dz) {
		return server.getBlock(x + dx, y + dy, z + dz);
	}

	/**
	 * A copy of the block's state: changes to a sign show in the world only after update().
	 */
	public BlockState getState() {
		if (type == Material.WALL_SIGN) {
			return new Sign(this);
		}
		return new BlockState();
	}
}
