/*
 * Runs one blackjack table's rounds: seat 0 is the dealer and seats 1 up to seatnr-1 hold players,
 * kept contiguous by leave(). A player joins or rejoins through newPlayer, which charges a stake
 * and calls newRound to deal; Hit, Double and Split then act on that seat until Stay locks it.
 * When every seat has stayed or ended, EndRound draws the dealer's cards and End settles each seat
 * through changeMoney against table.econ. The newround flag is shared state: it makes the first
 * newRound of a round deal the dealer, and EndRound clears it.
 */
package am.progr.schmailzl.Blackjack;

import java.io.IOException;

import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Sign;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.entity.Player;

public class GAME {
	
	
	private DECK deck;
	public Seat[] seat;
	/**
	 * Count of occupied seats including the dealer, so with two players seated it is 3 and the
	 * next joiner goes into seat[3].
	 */
	public int seatnr;
	public int framenr;
	public Sign[] signs;
	public Sign sign;
	
	private Table table;
	/**
	 * True from the first deal of a round until EndRound or close, so only the first seat dealt in
	 * a round also deals the dealer's card.
	 */
	public boolean newround;
	public InventoryManager inv;
	
	private Localisation l;
	
	public GAME(Sign sign, Sign[] signs, Table table, InventoryManager inv) {
		this.l = table.l;
		this.signs = signs;
		this.sign = sign;
		this.table = table;
		deck = new DECK();
		seat = new Seat[6];
		seatnr = 1;
		seat[0] = new Seat(null, sign, table);
		newround = false;
		this.inv = inv;
	}
	
	/**
	 * Returns true only when the player was charged and dealt in. A seated player whose last round
	 * ended is charged seat.newstake and dealt again in the same seat, while a new player is
	 * charged table.minimum and takes seat[seatnr].
	 */
	public boolean newPlayer(Player p, Sign playerSign) {
		if (!p.hasPermission("blackjack.play")) {
			p.sendMessage(ChatColor.RED + l.noPermission);
			return false;
		}
		else {
			int m = getSeatIndex(p);
			// Player is already playing here
			if (m != -1 && seat[m].end == false) { return false; }
			
			// New round
			if (m != -1) {
				if (inv == null) {
					p.getInventory().clear();
				}
				if (table.isUsed(playerSign, p)) {
					p.sendMessage(ChatColor.RED + l.alreadyUsed);
					return false;
				}
				if (changeMoney(p, seat[m].newstake * -1) == false) {
					// The two messages separate a stake at or below the table minimum from a
					// raised stake the player can no longer cover.
					if (seat[m].newstake <= table.minimum) { 
						p.sendMessage(ChatColor.RED + l.noMoneyLimit); }
					else {
						p.sendMessage(ChatColor.RED + l.noMoneyStake); }
					return false;
				}
				seat[m].setSign(playerSign);
				table.startTimer();
				newRound(m);
				return true;
			}
			// New player joining
			else {
				// Without an inventory store, joining requires an empty inventory, because the
				// seat's inventory is cleared for cards.
				if (inv == null && !hasEmptyInv(p)) {
					p.sendMessage(ChatColor.RED + l.emptyInv);
					return false;
				}
				if (table.isUsed(playerSign, p)) {
					p.sendMessage(ChatColor.RED + l.alreadyUsed);
					return false;
				}
				if(changeMoney(p, table.minimum * -1) == false) {
					p.sendMessage(ChatColor.RED + l.noMoneyLimit);
					return false;
				}
				// The seat is filled before seatnr is raised, so if storing the inventory fails
				// the seat can be nulled and seatnr still points at the free slot.
				seat[seatnr] = new Seat(p, playerSign, table);
				seat[seatnr].setStake(table.minimum);			
				if (table.fm.immortal) {
					table.listener.immortal(true, p);
				}
				if (inv != null) {
					try {
						inv.storeInv(p);
					} catch (IOException e) {
						e.printStackTrace();
						// The inventory could not be stored: the player does not sit down and gets the minimum back
						seat[seatnr] = null;
						if (table.fm.immortal) table.listener.immortal(false, p);
						changeMoney(p, table.minimum);
						return false;
					}
					if (!table.fm.inventories.contains(p.getName())) {
						table.fm.inventories.add(p.getName());
					}
					table.fm.saveInventoryDatabase();
				}
				// seatnr is raised only after every check and charge has passed, so a failed join
				// leaves the seat count unchanged.
				seatnr++;
				table.countPlayers(1);
				table.startTimer();
				p.sendMessage(ChatColor.DARK_GREEN + l.joined);
				newRound(seatnr - 1);
				return true;
			}
		}
	}
	
	/**
	 * Any unfinished hands are stayed first, so the leaving seat never blocks isFinished for the
	 * others. The seats above it then shift down one place, which changes the index of every later
	 * player.
	 */
	public void leave(Player p) {
		int pl = getSeatIndex(p);
		if (pl != -1) {
			if(!seat[pl].stay) {
				Stay(pl);
				if (seat[pl].splitnr != 0) {
					// One extra Stay per remaining split hand, because each Stay before the last
					// only advances splitnr to the next hand.
					for (int i = 1; i < seat[pl].splits.size(); i++) {
						Stay(pl);
					}
				}
			}
			seat[pl].resetSign();
			for (int i = pl; i < seatnr - 1; i++) {
				seat[i] = seat[i+1];
			}
			seat[seatnr - 1] = null;
			seatnr--;
			table.countPlayers(-1);
			if (table.fm.immortal) {
				table.listener.immortal(false, p);
			}
			if (inv != null) {
				try {
					inv.restoreInv(p);
					table.fm.inventories.remove(p.getName()); // a stored inventory that could not be restored stays listed
				} catch (IOException e) {
					e.printStackTrace();
				} catch (InvalidConfigurationException e) {
					e.printStackTrace();
				}
				table.fm.saveInventoryDatabase();
			} else {
				p.getInventory().clear();
			}	
			p.sendMessage(ChatColor.DARK_GREEN + l.left);
		}
		// Once only the dealer seat remains, the table's frames, dealer sign and timer are reset.
		if (seatnr <= 1) {
			table.emptyFrames();
			seat[0].resetSign();
			table.stopTimer();
		}
	}
	
	/**
	 * Returns the player's seat index from 1 up, or -1 when the player is not seated; the dealer's
	 * seat is never matched.
	 */
	public int getSeatIndex(Player p) {
		for (int i = 1; i < seatnr; i++) {
			if (p.equals(seat[i].p)) {
				return i;
			}
		}
		return -1;
	}
	
	// Gives a card to Playernr
	private String Card(int Playernr) {
		// A card of "--" means the deck is used up, so a fresh deck is made, all players are told,
		// and the draw is repeated.
		String card = deck.DrawCard();
		if (card.equals("--")) { 
			newDeck();
			card = deck.DrawCard();
		}
		// With no split, the card goes into the seat's card array and aces are counted per seat;
		// after a split, both the card and the ace count go to the hand splitnr points at.
		if (seat[Playernr].splitnr == 0) {
			seat[Playernr].cards[seat[Playernr].count] = card;
			seat[Playernr].count++;
			if (seat[Playernr].giveValue(card) == 11) { seat[Playernr].aces++; }
			table.giveCard(seat[Playernr].p, card);
		} else {
			seat[Playernr].getSplit().add(card);
			if (seat[Playernr].giveValue(card) == 11) { 
				seat[Playernr].splitAces.set(seat[Playernr].splitnr - 1, seat[Playernr].getAces() + 1);
			}
			table.giveCard(seat[Playernr].p, card);
		}
		return card;
	}	
	
	// Hit
	public void Hit(int Playernr) {
		if (seat[Playernr].lock == false && seat[Playernr].stay == false) {
			if (seat[Playernr].splitnr == 0) {
				Card(Playernr);
				// A bust marks the seat and calls Stay, which either moves on to the next split
				// hand or locks the seat.
				if (seat[Playernr].givePoints() > 21) {
					seat[Playernr].busted = true;
					Output(Playernr, l.bust);
					Stay(Playernr);
				}
				seat[Playernr].updateSign();
				seat[Playernr].lastactionticks = table.ticks;
			} else {
				Card(Playernr);
				// After a split, a hand that again holds two cards of equal value can be split,
				// and the player is told.
				if (seat[Playernr].getSplit().size() == 2 && 
						seat[Playernr].giveValue(seat[Playernr].getSplit().getFirst()) == seat[Playernr].giveValue(seat[Playernr].getSplit().getLast())) {
					seat[Playernr].p.sendMessage(ChatColor.GREEN + l.split_possible);
				}
				if (seat[Playernr].givePoints() > 21) {
					Output(Playernr, l.bust);
					Stay(Playernr);
				}
				seat[Playernr].updateSign();
				seat[Playernr].lastactionticks = table.ticks;
			}
		}
	}
	
	
	
	// Double down
	@SuppressWarnings("deprecation")
	public void Double(int Playernr) {
		if (seat[Playernr].lock == false && seat[Playernr].stay == false) {
			// Doubling charges the current stake once more. For example, a stake of 10 is charged
			// 10 again, stake becomes 20 and newstake keeps 10.
			if (changeMoney(seat[Playernr].p, -seat[Playernr].stake) == false) {
				seat[Playernr].p.sendMessage(ChatColor.RED + l.noDoubleMoney);
			} else {
				seat[Playernr].newstake = seat[Playernr].stake;
				seat[Playernr].stake = seat[Playernr].stake * 2;
				Hit(Playernr);
				seat[Playernr].p.updateInventory();
				// If Hit busted the seat it has already stayed, so Stay is called only when it has
				// not.
				if (!seat[Playernr].stay) {
					Stay(Playernr);
				}
			}
		}
	}
	
	// Split
	public void Split(int Playernr) {
		if (seat[Playernr].lock == false && seat[Playernr].stay == false) {
			// Splitting needs exactly two cards of equal value, checked on the seat's cards before
			// any split and on the current split hand afterwards.
			if (seat[Playernr].splitnr == 0 && (seat[Playernr].count != 2 || seat[Playernr].giveValue(seat[Playernr].cards[0]) != seat[Playernr].giveValue(seat[Playernr].cards[1]))) {
				seat[Playernr].p.sendMessage(ChatColor.RED + l.split_notpossible);
			} else if (seat[Playernr].splitnr != 0  && (seat[Playernr].getSplit().size() != 2 || seat[Playernr].giveValue(seat[Playernr].getSplit().getFirst()) != seat[Playernr].giveValue(seat[Playernr].getSplit().getLast()))) {
				seat[Playernr].p.sendMessage(ChatColor.RED + l.split_notpossible);
			} else {
				// Each split charges another copy of the stake; End later subtracts stake times
				// the number of hands to report the net.
				if (changeMoney(seat[Playernr].p, -seat[Playernr].stake) == false) {
					seat[Playernr].p.sendMessage(ChatColor.RED + l.noSplitMoney);
				} else {
					seat[Playernr].Split();
					seat[Playernr].updateSign();
					seat[Playernr].lastactionticks = table.ticks;
				}
			}
		}
	}
	
	// Stay
	@SuppressWarnings("deprecation")
	public void Stay(int Playernr) {
		if (seat[Playernr].lock == false) {
			seat[Playernr].updateSign();
			// With more split hands left, the next one becomes current and the inventory shows
			// only that hand's first card; the seat stays unlocked.
			if (seat[Playernr].splitnr != 0 && seat[Playernr].splitnr != seat[Playernr].splits.size()) {
				seat[Playernr].splitnr++;
				seat[Playernr].p.getInventory().clear();
				table.giveCard(seat[Playernr].p, seat[Playernr].getSplit().getFirst());
				seat[Playernr].p.updateInventory();
			} else {
				seat[Playernr].lock = true;
				seat[Playernr].stay = true;			
				// The last seat to stay triggers EndRound; the others get the list of players
				// still playing.
				if (!isFinished()) {
					CommandSender sender = seat[Playernr].p;
					sender.sendMessage(ChatColor.GREEN + l.stay_wait);
					String[] unfinished = getUnfinished();
					sender.sendMessage(ChatColor.GREEN + l.stay_waitingFor);
					for (int i = 0; i < unfinished.length; i++) {
						sender.sendMessage(ChatColor.GREEN + unfinished[i]);
					}
					return;
				} else {
					EndRound();
				}
			}
		} else if (seat[Playernr].end == false) {
			CommandSender sender = seat[Playernr].p;
			String[] unfinished = getUnfinished();
			sender.sendMessage(ChatColor.GREEN + l.stay_waitingFor);
			for (int i = 0; i < unfinished.length; i++) {
				sender.sendMessage(ChatColor.GREEN + unfinished[i]);
			}
			return;
		}
	}
	
	// New Round
	@SuppressWarnings("deprecation")
	public void newRound(int Playernr) {
		// Only the first seat dealt in a round resets the frames and deals the dealer a single
		// card.
		if (newround == false) {
			newround = true;
			table.emptyFrames();
			seat[0].newRound();
			Card(0);
			seat[0].updateSign();
		}
		seat[Playernr].p.getInventory().clear();
		seat[Playernr].lock = false;
		seat[Playernr].newRound();
		Card(Playernr);
		Card(Playernr);
		seat[Playernr].updateSign();
		seat[Playernr].p.updateInventory();
		seat[Playernr].setTicks();
		seat[Playernr].p.sendMessage(ChatColor.DARK_GREEN + l.newRound);
		// Twenty-one on the first two cards is a blackjack and stays at once; otherwise a pair of
		// equal value is announced as splittable.
		if(seat[Playernr].givePoints() == 21) {
			seat[Playernr].bj = true;
			Stay(Playernr);
		} else {
			if (seat[Playernr].giveValue(seat[Playernr].cards[0]) == seat[Playernr].giveValue(seat[Playernr].cards[1])) {
				seat[Playernr].p.sendMessage(ChatColor.GREEN + l.split_possible);
			}
		}
	}
	
	// New Deck
	public void newDeck() {
		deck = new DECK();
		this.Output(0, l.newDeck);
	}
	
	/**
	 * Returns the payout factor on stake and pays stake times that factor, since the stake was
	 * withdrawn up front. For example, with a stake of 10, a blackjack pays 25, a win pays 20, a
	 * push pays 10 and a loss pays 0.
	 */
	private double End(int Playernr) {
		boolean end = false;
		double result = 1;
		if (seat[Playernr].splitnr != 0) {
			result = 0;
			Output(Playernr, l.replace(l.score_dealer, "#score#", String.valueOf(seat[0].givePoints())) );
			for (int i = 0; i < seat[Playernr].splits.size(); i++) {
				result += End(i+1, Playernr, seat[0].givePoints());
			}
			// Net result over all split hands. For example, with a stake of 10, two hands, one win
			// (2) and one push (1), result is 3 and money is 30 - 20 = 10.
			double money = seat[Playernr].stake * result - (seat[Playernr].stake * seat[Playernr].splits.size());
			if (money < 0) {
				Output(Playernr, l.replace(l.split_end_lost, "#money#", String.valueOf(-money)));
			} else {
				Output(Playernr, l.replace(l.split_end_won, "#money#", String.valueOf(money)));
			}
		} else {
			int scoreP = seat[Playernr].givePoints();
			int scoreD = seat[0].givePoints();
			Output(Playernr, l.replace(l.score_you, "#score#", String.valueOf(scoreP)));
			Output(Playernr, l.replace(l.score_dealer, "#score#", String.valueOf(scoreD)));
			// A blackjack on both sides keeps result at 1, so the stake is returned.
			if (seat[0].bj && seat[Playernr].bj) {
				Output(Playernr, "PUSH!");
				end = true;
			}
			if (seat[Playernr].bj && seat[0].bj) {
				Output(Playernr, l.blackjack_both);
			} else {
				if (seat[Playernr].bj) { Output(Playernr, l.blackjack_you);	}
				if (seat[0].bj) {Output(Playernr, l.blackjack_dealer); }
			}
			if (end == false && seat[0].bj && seat[Playernr].bj == false) { 
				Output(Playernr, l.lost);
				result = 0;
				end = true;
			}
			if (end == false && seat[0].bj == false && seat[Playernr].bj) { 
				Output(Playernr, l.won);
				result = 2.5;
				end = true;
			}
			// The order of these checks makes a player bust lose even when the dealer also busts.
			if (end == false && scoreD > 21 && scoreP > 21) {
				Output(Playernr, l.lost);
				result = 0;
				end = true;
			}
			if (end == false && scoreP > 21 && scoreD <= 21) {
				Output(Playernr, l.lost);
				result = 0;
				end = true;
			}
			if (end == false && scoreD > 21 && scoreP <= 21) {
				Output(Playernr, l.won);
				result = 2;
				end = true;
			}
			if (end == false && scoreD > scoreP) {
				Output(Playernr, l.lost);
				result = 0;
				end = true;
			}
			if (end == false && scoreD == scoreP) {
				Output(Playernr, l.push);
				end = true;
			}
			if (end == false) {
				Output(Playernr, l.won);
				result = 2;
				end = true;
			}
		}
		seat[Playernr].lock = true;
		seat[Playernr].end = true;
		changeMoney(seat[Playernr].p, seat[Playernr].stake * result);
		return result;
	}
	
	
	/**
	 * Sets the seat's splitnr to the hand number before reading its points, then returns 0, 1 or 2
	 * for loss, push or win; a split hand cannot pay the 2.5 of a blackjack.
	 */
	private double End(int splitnr, int Playernr, int scoreD) {
		seat[Playernr].splitnr = splitnr;
		int scoreP = seat[Playernr].givePoints();
		Output(Playernr, l.replace(l.split + " " + splitnr + ": " + l.score_you, "#score#", String.valueOf(scoreP)));
		if (scoreD > 21 && scoreP > 21) {
			Output(Playernr, l.split + " " + splitnr + ": " + l.lost);
			return 0;
		}
		if (scoreP > 21 && scoreD <= 21) {
			Output(Playernr, l.split + " " + splitnr + ": " + l.lost);
			return 0;
		}
		if (scoreD > 21 && scoreP <= 21) {
			Output(Playernr, l.split + " " + splitnr + ": " + l.won);
			return 2;
		}
		if (scoreD > scoreP) {
			Output(Playernr, l.split + " " + splitnr + ": " + l.lost);
			return 0;
		}
		if (scoreD == scoreP) {
			Output(Playernr, l.split + " " + splitnr + ": " + l.push);
			return 1;
		}
		Output(Playernr, l.split + " " + splitnr + ": " + l.won);
		return 2;
	}
	
	private void Output(int Playernr, String text) {
		// Seat 0 means every player: the text is sent to each seated player, because the dealer
		// seat has no player.
		if (Playernr == 0) {
			for (int i = 1; i < seatnr; i++) {
				Output(i, text);
			}
		} else {
			seat[Playernr].p.sendMessage(ChatColor.GREEN + text);
		}
	}
	
	/**
	 * A negative d is a withdrawal and a positive d a deposit. It returns false only when the
	 * balance cannot cover a withdrawal; a failed transaction just sends the player a message.
	 */
	private boolean changeMoney(Player p, double d) {
		if(table.econ.getBalance(p.getName()) < d * -1) {
			return false;
		}			
		if (d >= 0) {
			EconomyResponse r = table.econ.depositPlayer(p.getName(), d);
			if(!r.transactionSuccess()) {
				p.sendMessage(ChatColor.DARK_RED + "An error occured while transferring your money. Contact an admin!");
			}
		} else {
			EconomyResponse r = table.econ.withdrawPlayer(p.getName(), d * -1);
			if(!r.transactionSuccess()) {
				p.sendMessage(ChatColor.DARK_RED + "An error occured while transferring your money. Contact an admin!");
			}
		}
		return true;
	}
	
	
	/**
	 * True when each player seat has stayed or ended, and so also when only the dealer is seated.
	 */
	public boolean isFinished() {
		for (int i = 1; i < seatnr; i++) {
			if(seat[i].stay == false && seat[i].end == false) {
				return false;
			}
		}
		return true;
	}
	
	private void EndRound() {
		// The dealer draws until reaching at least 17. A dealer blackjack needs 21 on exactly two
		// cards, so a three-card 21 is not one.
		while (seat[0].givePoints() < 17) {
			Card(0);
		}
		seat[0].updateSign();
		if (seat[0].givePoints() == 21 && seat[0].count == 2) {
			seat[0].bj = true;
		}
		for (int i = 1; i < seatnr; i++) {
			if (!seat[i].end) {
				End(i);
			}
		}
		// Clearing the flag makes the next newRound deal the dealer again.
		newround = false;
	}
	
	/**
	 * Players' stakes of unfinished rounds are refunded and inventories restored only while the table is enabled.
	 * Each seat ends as in leave(), and the table is left as by its last player (delete has taken its frames already).
	 */
	public void close() {
		// Nothing happens while the table is disabled.
		if (table.enabled) {
			for (int i = 1; i < seatnr; i++) {
				seat[i].resetSign();
				table.countPlayers(-1);
				if (table.fm.immortal) {
					table.listener.immortal(false, seat[i].p);
				}
			}
			if (table.frames[0] != null) {
				table.emptyFrames();
			}
			seat[0].resetSign();
			table.stopTimer();
			newround = false;
			if (inv == null) {
				for (int i = 1; i < seatnr; i++){
					// Only an unfinished round is refunded at its current stake; inventories are
					// cleared here because none were stored.
					if (!seat[i].end) changeMoney(seat[i].p, seat[i].stake); // an ended round is paid out already
					seat[i].p.sendMessage(ChatColor.DARK_GREEN + l.closed);
					seat[i].p.getInventory().clear();
					seat[i] = null;
				}
				seatnr = 1;
				return;
			}
			// The inventory list is read before names are removed and saved again afterwards, so
			// the saved list matches the restores done here.
			table.fm.readInventoryDatabase();
			for (int i = 1; i < seatnr; i++){
				if (!seat[i].end) changeMoney(seat[i].p, seat[i].stake);
				try {
					inv.restoreInv(seat[i].p);
					table.fm.inventories.remove(seat[i].p.getName());
				} catch (IOException | InvalidConfigurationException e) {
					e.printStackTrace();
				}
				seat[i].p.sendMessage(ChatColor.DARK_GREEN + l.closed);
				seat[i] = null;
				
			}
			seatnr = 1;
			table.fm.saveInventoryDatabase();
		}
	}
	
	/**
	 * Collects the names of players who have neither stayed nor ended, using a buffer of four
	 * entries, and copies them into an array of exactly that count.
	 */
	private String[] getUnfinished() {
		String[] result = new String[4];
		int nr = 0;
		for (int i=1; i < seatnr; i++){
			if (seat[i].stay == false && seat[i].end == false){
				result[nr] = seat[i].p.getName();
				nr++;
			}
		}
		String[] unfinished = new String[nr];
		for (int i = 0; i < nr; i++){
			unfinished[i] = result[i];
		}
		return unfinished;
	}
	
	/**
	 * A slot counts as empty when it is null or air; both the main contents and the armor slots
	 * are checked.
	 */
	public boolean hasEmptyInv(Player p) {
		for (int i = 0; i < p.getInventory().getContents().length; i++) {
			if (p.getInventory().getContents()[i] != null && !Material.AIR.equals(p.getInventory().getContents()[i].getType())) {
				return false;
			}
		}
		for (int i = 0; i < p.getInventory().getArmorContents().length; i++) {
			if (p.getInventory().getArmorContents()[i] != null && !Material.AIR.equals(p.getInventory().getArmorContents()[i].getType())) {
				return false;
			}
		}
		return true;
	}
	
}
