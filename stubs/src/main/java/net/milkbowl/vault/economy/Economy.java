package net.milkbowl.vault.economy;

import org.bukkit.plugin.Plugin;

import standin.Ledger;

/**
 * Stand-in for Vault's economy service, registered by the Vault stand-in: balances kept in memory
 * by standin.Ledger under Vault's name.
 */
public class Economy {
	private final Plugin vault;

	public Economy(Plugin vault) {
		this.vault = vault;
	}

	public String getName() {
		return vault.getName();
	}

	public boolean isEnabled() {
		return vault.isEnabled();
	}

	public void depositPlayer(String name, double amount) {
		Ledger.deposit(getName(), name, amount);
	}

	public double getBalance(String name) {
		return Ledger.balance(getName(), name);
	}
}
