package com.earth2me.essentials.api;

import java.math.BigDecimal;

import standin.Ledger;

/**
 * Stand-in for the Essentials economy API: static calls on balances kept in memory by
 * standin.Ledger.
 */
public class Economy {
	public static void add(String name, double amount) {
		Ledger.deposit("Essentials", name, amount);
	}

	public static void add(String name, BigDecimal amount) {
		add(name, amount.doubleValue());
	}

	public static double getMoney(String name) {
		return Ledger.balance("Essentials", name);
	}

	public static BigDecimal getMoneyExact(String name) {
		return BigDecimal.valueOf(getMoney(name));
	}
}
