// Stand-in for Vault's Economy: only the four methods Blackjack calls.
package net.milkbowl.vault.economy;

public interface Economy {
	boolean hasAccount(String playerName);

	double getBalance(String playerName);

	EconomyResponse withdrawPlayer(String playerName, double amount);

	EconomyResponse depositPlayer(String playerName, double amount);
}
