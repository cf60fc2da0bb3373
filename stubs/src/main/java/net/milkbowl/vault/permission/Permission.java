package net.milkbowl.vault.permission;

import org.bukkit.entity.Player;

/**
 * Stand-in for Vault's permission service, registered by the Vault stand-in: it answers as the
 * player's own permissions do.
 */
public class Permission {
	public boolean has(Player player, String permission) {
		return player.hasPermission(permission);
	}
}
