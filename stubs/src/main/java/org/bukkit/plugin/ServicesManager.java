package org.bukkit.plugin;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Bukkit's services manager: one provider for each service type.
 */
public class ServicesManager {
	private final Map<Class<?>, Object> providers = new HashMap<Class<?>, Object>();

	public <T> void register(Class<T> service, T provider) {
		providers.put(service, provider);
	}

	/**
	 * Null when nothing provides the service.
	 */
	public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
		Object provider = providers.get(service);
		if (provider == null) {
			return null;
		}
		return new RegisteredServiceProvider<T>(service.cast(provider));
	}
}
