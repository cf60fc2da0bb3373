package org.bukkit.event;

/**
 * Stand-in for Bukkit's listener type: a class whose @EventHandler methods get events.
 */
public interface Listener {
}
