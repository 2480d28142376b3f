package am.progr.schmailzl.Blackjack;

import java.util.ArrayList;
import java.util.LinkedList;

import org.bukkit.ChatColor;
import org.bukkit.block.Sign;
import org.bukkit.entity.Player;

/**
 * State of one hand at a table. A null p marks the dealer seat.
 */
public class Seat {

	// Die Spieler Variablen
	public Player p;
	public int count;
	public int aces;
	public int signnr;
	public int lastactionticks;

	// VARS
	public int splitnr;
	public boolean bj;
	public boolean busted;
	public boolean lock;
	public boolean end;
	public boolean stay;

	// Neuer Spieler
	public boolean newPlayer;

	// Werte
	public String[] cards;

	// Sign
	public Sign sign;

	// Einsatz
	public double stake;
	public double newstake;

	// TABLE
	private Table t;

	// Ggf. Split-Hand
	public ArrayList<LinkedList<String>> splits;
	public LinkedList<Integer> splitAces;

	// Initialisierung des Spielers/Hand
	public Seat(Player pl, Sign s, Table table) {

		// Player
		p = pl;

		// Sign
		sign = s;

		// Referenz
		t = table;

		// Cards
		cards = new String[7];

		// Locken
		lock = true;
		newPlayer = true;

		// Split
		splits = new ArrayList<LinkedList<String>>();
		splitAces = new LinkedList<Integer>();

	}

	// Gibt die aktuelle Split-Hand
	public LinkedList<String> getSplit() {
		// splitnr counts from 1 into splits. At 0 there is no split, and this call would index -1.
		return splits.get(splitnr - 1);
	}

	// Gibt die Aces auf der aktuellen Hand
	public int getAces() {
		return splitAces.get(splitnr - 1).intValue();
	}

	// Teilt die Hand und gibt die erste Karte zurück
	public void Split() {

		if (splitnr == 0) {
			// Werte löschen
			count = 0;
			aces = 0;

			// Neue Splits hinzufügen, ein Ass zählt in jeder Hand mit
			int ace = giveValue(cards[0]) == 11 ? 1 : 0;
			splitAces.add(ace);
			splitAces.add(ace);
			LinkedList<String> newSplit = new LinkedList<String>();

			// Karte geben
			newSplit.add(cards[0]);
			splits.add(newSplit);
			newSplit = new LinkedList<String>();
			newSplit.add(cards[1]);
			splits.add(newSplit);
			splitnr++;

			// Inventar löschen
			p.getInventory().clear();

			// Geben
			t.giveCard(p, getSplit().getFirst());

			// Player updaten
			p.updateInventory();

		} else {
			// Neue Splits hinzufügen, ein Ass zählt in jeder Hand mit
			int ace = giveValue(getSplit().getFirst()) == 11 ? 1 : 0;
			// Example with splits [h1,h2] and splitnr 1. Inserting gives [h1,n1,n2,h2], and
			// removing index 0 gives [n1,n2,h2]. getSplit() still returns h1 until that removal.
			splitAces.add(splitnr, ace);
			splitAces.add(splitnr, ace);
			LinkedList<String> newSplit = new LinkedList<String>();

			// Karte geben, die neuen Hände folgen der alten, damit die erste als nächste gespielt wird
			newSplit.add(getSplit().getFirst());
			splits.add(splitnr, newSplit);
			newSplit = new LinkedList<String>();
			newSplit.add(getSplit().get(1));
			splits.add(splitnr + 1, newSplit);

			// Alten Split löschen
			splits.remove(splitnr - 1);
			splitAces.remove(splitnr - 1);

			// Inventar löschen
			p.getInventory().clear();

			// Geben
			t.giveCard(p, getSplit().getFirst());

			// Player updaten
			p.updateInventory();

		}

	}

	// Neue Runde initialisieren
	public void newRound() {

		// Split zurücksetzen
		splitnr = 0;
		splits.clear();
		splitAces.clear();

		// Einsatz
		stake = newstake;

		// Count löschen
		count = 0;
		aces = 0;

		// Letzte Aktion zurücksetzen
		lastactionticks = 0;

		// Flags
		bj = false;
		busted = false;

		// Karten entfernen
		for (int x = 0; x < cards.length; x++) {
			cards[x] = "--";
		}

		// Stay/End
		end = false;
		stay = false;

	}

	// Einsatz setzen
	public int setStake(double amount) {

		// Negativ/Null?
		if (amount <= 0) {
			// Return codes: 0 ok, 1 zero or negative, 2 above limit, 3 below minimum. The limit is
			// checked before the minimum.
			return 1;
		}

		// Maximum?
		if (amount > t.limit) {
			return 2;
		}

		// Minimum?
		if (amount < t.minimum) {
			return 3;
		}

		// Okay
		newstake = amount;
		updateSign();

		// Nachricht
		p.sendMessage(ChatColor.GREEN
				+ t.l.replace(t.l.stake_success, "#stake#",
						newstake + ""));
		return 0;

	}

	// Ticks der letzten Aktion setzen
	public void setTicks() {
		lastactionticks = t.ticks;
	}

	// Dieser Spieler (Seat) erhält ein neues Sign
	public void setSign(Sign s) {

		// Gleich?
		if (!sign.equals(s)) {
			resetSign();
			sign = s;
			updateSign();
		}

	}

	// Gibt die Punkte einer Karte
	public int giveValue(String card) {

		// The first character is dropped and the rest is the rank. "--" scores 0; an unknown rank
		// throws NumberFormatException.
		String value = card.substring(1);
		switch (value) {
		case "A":
			return 11;
		case "K":
			return 10;
		case "Q":
			return 10;
		case "J":
			return 10;
		case "T":
			return 10;
		case "-":
			return 0;
		default:
			return Integer.parseInt(value);
		}

	}

	// Liefert Punkte
	public int givePoints() {

		int result = 0;
		if (splitnr == 0) {
			for (int w = 0; w < count; w++) {
				result += giveValue(cards[w]);
			}
			if (result > 21 && this.aces > 0) {
				int u = 0;
				// Each ace can drop 10 until the total is 21 or less. A,A,9 = 31 becomes 21.
				while (result > 21 & u < aces) {
					result -= 10;
					u++;
				}
			}
		} else {
			// SPLIT!!!
			for (int w = 0; w < getSplit().size(); w++) {
				result += giveValue(getSplit().get(w));
			}
			if (result > 21 && getAces() > 0) {
				int u = 0;
				while (result > 21 & u < getAces()) {
					result -= 10;
					u++;
				}
			}

		}
		return result;

	}

	// SIGN
	public void updateSign() {

		// Dealer Sign?
		if (p == null) {

			// Dealer Sign
			sign.setLine(3, t.l.sign_dealer + " " + givePoints());

		} else {
			// Spielersigns
			sign.setLine(0, "[Blackjack]");

			// Einsatz, geänderter Einsatz farbig
			if (newstake == stake) {
				sign.setLine(1, t.l.sign_stake + " " + stake);
			} else {
				sign.setLine(1, t.l.sign_stake + " " + ChatColor.DARK_GREEN
						+ newstake);
			}

			sign.setLine(2, t.l.sign_score + " " + givePoints());

			// Ggf. Split
			if (splitnr != 0) {
				String s = "";
				for (int w = 0; w < getSplit().size(); w++) {
					s += getSplit().get(w) + " ";
				}
				// Removes the trailing space. A split hand is never empty here.
				s = s.substring(0, s.length() - 1);
				sign.setLine(3, s);
			} else {

				String s = "";
				if (count > 0) {
					for (int w = 0; w < count; w++) {
						s += cards[w] + " ";
					}
					s = s.substring(0, s.length() - 1);
					sign.setLine(3, s);
				}

			}
		}

		// Update
		sign.update();

	}

	// Reverted updateSign()
	public void resetSign() {

		// Blackjack Title
		sign.setLine(0, "[Blackjack]");

		// Dealer / Spieler?
		if (p == null) {

			// Dealer

			// Limit
			String s = "";
			// 1e22 means no limit; then only the minimum is shown.
			if (t.limit < 1e22) {
				s = "-" + t.limit;
			}

			// Title des Tisches
			sign.setLine(0, "[Blackjack]");
			sign.setLine(1, t.name);

			// Einsatzgrenzen
			sign.setLine(2, t.minimum + s);

			// Dealercards
			sign.setLine(3, "---");

		} else {

			// VIP
			if (t.vip) {
				sign.setLine(1, ChatColor.DARK_BLUE + "[VIP]");
			} else {
				sign.setLine(1, "");
			}

			// Spieler braucht neues Game
			sign.setLine(2, t.l.sign_newGame);

			// Nix
			sign.setLine(3, "");

		}

		// UPDATE
		sign.update();

	}

	// Stake ändern
	public void toggleStake(boolean b) {

		// Erforderlich
		double rangeFactor = 0, toggle = 0;

		// Wenn unendlich
		if (t.limit == 1e22) {
			if (t.minimum > 0) {
				// With no limit, the step is twice the minimum, or 100 if the minimum is not
				// positive.
				rangeFactor = t.minimum * 2;
			} else {
				rangeFactor = 100;
			}
		} else {
			// Der Range/100
			rangeFactor = ((double) Math
					.round(100 * ((t.limit - t.minimum)
							/ (t.fm.standardTableMaximumMultiplier - 1))))
					/ 100;

		}

		// Höher oder runter?
		if (b) {
			toggle = 1;
		} else {
			toggle = -1;
		}

		// Und neu stake
		double s = ((double) Math.round(100 * (newstake
				+ (rangeFactor * toggle)))) / 100;

		// Nachricht bei Erfolg
		if (setStake(s) == 0) {
			p.sendMessage(ChatColor.GREEN + t.l.stake_ownStake);
		}

	}

}
