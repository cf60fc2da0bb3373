package org.bukkit.plugin;

/**
 * Stand-in for an installed plug-in, as other plug-ins see it.
 */
public interface Plugin {
	String getName();

	boolean isEnabled();
}
