package org.bukkit;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;

import cosine.boseconomy.BOSEconomy;
import standin.InstalledPlugin;
import standin.Ledger;

/**
 * Stand-in for a Bukkit server, not the real one: one world of blocks, the players online, the
 * economy plug-in stand-ins named at the start and one plug-in jar. Each line a user types (see
 * standin.Main) is one method here.
 */
public class Server {
	private final PluginManager pluginManager = new PluginManager();
	private final ServicesManager servicesManager = new ServicesManager();
	private final Map<String, Player> players = new LinkedHashMap<String, Player>();
	private final Map<String, Block> blocks = new HashMap<String, Block>();
	private final CommandSender console = new CommandSender() {
		public String getName() {
			return "CONSOLE";
		}

		public void sendMessage(String message) {
			System.out.println("[to CONSOLE] " + message);
		}
	};
	private final File jar;
	private JavaPlugin plugin;

	/**
	 * Installs the economy plug-ins named (iConomy, BOSEconomy, Essentials, Vault), with no money
	 * anywhere yet, then loads and enables the plug-in jar.
	 */
	public Server(File jar, String... economies) throws Exception {
		Ledger.clear();
		for (String name : economies) {
			Plugin economy = name.equals("BOSEconomy") ? new BOSEconomy() : new InstalledPlugin(name);
			pluginManager.enablePlugin(economy);
			if (name.equals("Vault")) {
				servicesManager.register(Economy.class, new Economy(economy));
				servicesManager.register(Permission.class, new Permission());
			}
		}
		this.jar = jar;
		enable();
	}

	private void enable() throws Exception {
		plugin = JavaPlugin.load(this, jar);
		pluginManager.enablePlugin(plugin);
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public ServicesManager getServicesManager() {
		return servicesManager;
	}

	/**
	 * Only an exact, case-sensitive name finds a player in this stub, unlike Bukkit, where this
	 * lookup also takes a case-insensitive prefix of an online player's name.
	 */
	public Player getPlayer(String name) {
		return players.get(name);
	}

	public Collection<Player> getOnlinePlayers() {
		return players.values();
	}

	/**
	 * This stub's server hands out blocks by coordinates in its one world; Bukkit's Server has no
	 * such method, and blocks there come from a World.
	 */
	public Block getBlock(int x, int y, int z) {
		String key = x + "," + y + "," + z;
		Block block = blocks.get(key);
		if (block == null) {
			block = new Block(this, x, y, z);
			blocks.put(key, block);
		}
		return block;
	}

	public void join(String name) {
		if (players.containsKey(name)) {
			throw new IllegalStateException(name + " is already online");
		}
		Player player = new Player(name);
		players.put(name, player);
		pluginManager.callEvent(new PlayerJoinEvent(player));
	}

	public void quit(String name) {
		pluginManager.callEvent(new PlayerQuitEvent(online(name)));
		players.remove(name);
	}

	public void op(String name) {
		online(name).setOp(true);
	}

	public void place(String name, int x, int y, int z, Material type) {
		Player player = online(name);
		Block block = getBlock(x, y, z);
		block.setType(type);
		pluginManager.callEvent(new BlockPlaceEvent(player, block));
	}

	public void breakBlock(String name, int x, int y, int z) {
		Block block = getBlock(x, y, z);
		pluginManager.callEvent(new BlockBreakEvent(online(name), block));
		// The block is cleared whatever the handlers did, unlike Bukkit, where a cancelled break
		// leaves it standing.
		block.setType(Material.AIR);
	}

	public void step(String name, int x, int y, int z) {
		pluginManager.callEvent(new PlayerInteractEvent(online(name), Action.PHYSICAL, getBlock(x, y, z)));
	}

	public void click(String name, int x, int y, int z) {
		pluginManager.callEvent(new PlayerInteractEvent(online(name), Action.RIGHT_CLICK_BLOCK, getBlock(x, y, z)));
	}

	public void move(String name) {
		pluginManager.callEvent(new PlayerMoveEvent(online(name)));
	}

	public void chat(String name, String text) {
		// The event fires on the calling thread and carries no message text, unlike Bukkit, which
		// fires player chat off the main thread with the message.
		pluginManager.callEvent(new AsyncPlayerChatEvent(online(name)));
		System.out.println("<" + name + "> " + text);
	}

	public void drop(String name) {
		pluginManager.callEvent(new PlayerDropItemEvent(online(name)));
	}

	public void touch(String name) {
		pluginManager.callEvent(new PlayerInteractEntityEvent(online(name)));
	}

	/**
	 * A player types "/label args": line is what follows the slash.
	 */
	public void command(String name, String line) {
		Player player = online(name);
		pluginManager.callEvent(new PlayerCommandPreprocessEvent(player));
		dispatch(player, line);
	}

	public void console(String line) {
		dispatch(console, line);
	}

	private void dispatch(CommandSender sender, String line) {
		String[] words = line.trim().split("\\s+");
		String label = words[0];
		if (!plugin.getDescription().getCommands().containsKey(label.toLowerCase())) {
			sender.sendMessage("Unknown command: " + label);
			return;
		}
		try {
			// The result of onCommand is ignored, unlike Bukkit, which sends the plugin.yml usage
			// text when it is false.
			plugin.onCommand(sender, new Command(label), label, Arrays.copyOfRange(words, 1, words.length));
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	public String[] sign(int x, int y, int z) {
		Block block = getBlock(x, y, z);
		if (block.getType() != Material.WALL_SIGN) {
			throw new IllegalStateException("no sign at " + x + " " + y + " " + z);
		}
		Sign sign = (Sign) block.getState();
		return new String[] { sign.getLine(0), sign.getLine(1), sign.getLine(2), sign.getLine(3) };
	}

	/**
	 * Disables the plug-in and enables a fresh instance of its jar; the players stay online.
	 */
	public void reload() throws Exception {
		pluginManager.disablePlugin(plugin);
		enable();
	}

	public void stop() {
		pluginManager.disablePlugin(plugin);
	}

	private Player online(String name) {
		Player player = players.get(name);
		if (player == null) {
			throw new IllegalStateException(name + " is not online");
		}
		return player;
	}
}
