package standin;

import java.util.HashMap;
import java.util.Map;

/**
 * Part of the economy plug-in stand-ins: each economy's balances, kept in memory for one server
 * run and starting at 0. Every deposit is printed with the new balance.
 */
public class Ledger {
	private static final Map<String, Map<String, Double>> books = new HashMap<String, Map<String, Double>>();

	public static double deposit(String economy, String player, double amount) {
		double balance = balance(economy, player) + amount;
		books.get(economy).put(player, balance);
		System.out.println("[" + economy + "] " + player + " +" + amount + " -> " + balance);
		return balance;
	}

	public static double balance(String economy, String player) {
		Map<String, Double> book = books.computeIfAbsent(economy, name -> new HashMap<String, Double>());
		return book.getOrDefault(player, 0d);
	}

	public static void clear() {
		books.clear();
	}
}
