package com.iCo6.system;

import standin.Ledger;

/**
 * Stand-in for the iConomy 6 account of a player, its holdings kept in memory by standin.Ledger.
 */
public class Account {
	private final String name;

	public Account(String name) {
		this.name = name;
	}

	public Holdings getHoldings() {
		return new Holdings();
	}

	public class Holdings {
		public void add(double amount) {
			Ledger.deposit("iConomy", name, amount);
		}

		public double getBalance() {
			return Ledger.balance("iConomy", name);
		}
	}
}
