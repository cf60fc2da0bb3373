package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for Bukkit's plug-in manager: the plug-ins in the order they were enabled, and the
 * event handlers their listeners registered. An exception thrown by a plug-in is printed with its
 * stack trace and the server goes on.
 */
public class PluginManager {
	private final List<Plugin> plugins = new ArrayList<Plugin>();
	private final List<Handler> handlers = new ArrayList<Handler>();

	private record Handler(Plugin plugin, Listener listener, Method method) {
	}

	public void registerEvents(Listener listener, Plugin plugin) {
		for (Method method : listener.getClass().getMethods()) {
			if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
				handlers.add(new Handler(plugin, listener, method));
			}
		}
	}

	/**
	 * Hands the event to every registered handler whose parameter type fits it.
	 */
	public void callEvent(Event event) {
		for (Handler handler : handlers) {
			if (handler.method().getParameterTypes()[0].isInstance(event)) {
				try {
					handler.method().invoke(handler.listener(), event);
				} catch (InvocationTargetException e) {
					e.getCause().printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public Plugin getPlugin(String name) {
		for (Plugin plugin : plugins) {
			if (plugin.getName().equals(name)) {
				return plugin;
			}
		}
		return null;
	}

	public Plugin[] getPlugins() {
		return plugins.toArray(new Plugin[0]);
	}

	public void enablePlugin(Plugin plugin) {
		plugins.add(plugin);
		if (plugin instanceof JavaPlugin) {
			try {
				((JavaPlugin) plugin).setEnabled(true);
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Disables the plug-in, then drops it and its handlers.
	 */
	public void disablePlugin(JavaPlugin plugin) {
		try {
			plugin.setEnabled(false);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		plugins.remove(plugin);
		handlers.removeIf(handler -> handler.plugin() == plugin);
	}
}
