package standin;

import org.bukkit.plugin.Plugin;

/**
 * Stand-in for an installed economy plug-in, as other plug-ins see it: a plug-in of that name,
 * enabled from the start of the server to its end.
 */
public class InstalledPlugin implements Plugin {
	private final String name;

	public InstalledPlugin(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public boolean isEnabled() {
		return true;
	}

	@Override
	public String toString() {
		return name;
	}
}
