package cosine.boseconomy;

import standin.InstalledPlugin;
import standin.Ledger;

/**
 * Stand-in for the BOSEconomy plug-in object, its balances kept in memory by standin.Ledger.
 */
public class BOSEconomy extends InstalledPlugin {
	public BOSEconomy() {
		super("BOSEconomy");
	}

	/**
	 * The stand-in ignores the flag its callers pass.
	 */
	public void addPlayerMoney(String name, double amount, boolean flag) {
		Ledger.deposit(getName(), name, amount);
	}

	public double getPlayerMoneyDouble(String name) {
		return Ledger.balance(getName(), name);
	}
}
