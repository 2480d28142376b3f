// Stand-in for the Vault plugin and an economy plugin behind it: accounts and balances in memory,
// registered as Vault's Economy service. A withdrawal past the balance fails.
package standin;

import java.util.HashMap;
import java.util.Map;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.plugin.java.JavaPlugin;

public class Vault extends JavaPlugin implements Economy {
	private final Map<String, Double> accounts = new HashMap<String, Double>();

	@Override
	public void onEnable() {
		getServer().getServicesManager().register(Economy.class, this, this);
	}

	/** Opens the account with that balance, or sets the balance of an open one. */
	public void setBalance(String playerName, double amount) {
		accounts.put(playerName, amount);
	}

	public boolean hasAccount(String playerName) {
		return accounts.containsKey(playerName);
	}

	public double getBalance(String playerName) {
		Double balance = accounts.get(playerName);
		return balance == null ? 0 : balance;
	}

	public EconomyResponse withdrawPlayer(String playerName, double amount) {
		if (!hasAccount(playerName) || amount < 0 || getBalance(playerName) < amount) {
			return new EconomyResponse(false);
		}
		accounts.put(playerName, getBalance(playerName) - amount);
		return new EconomyResponse(true);
	}

	public EconomyResponse depositPlayer(String playerName, double amount) {
		if (!hasAccount(playerName) || amount < 0) {
			return new EconomyResponse(false);
		}
		accounts.put(playerName, getBalance(playerName) + amount);
		return new EconomyResponse(true);
	}
}
