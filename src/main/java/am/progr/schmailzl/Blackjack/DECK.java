package am.progr.schmailzl.Blackjack;

import java.util.Collections;
import java.util.LinkedList;

/**
 * One shuffled deck of 52 cards. A card is its suit (C, D, H, S) followed by its value (A, K, Q, J, T, 9 to 2),
 * the names the card maps have.
 */
public class DECK {
	private LinkedList<String> cards; //cards left in the deck, drawn from the front
	
	public DECK() {
		cards = new LinkedList<String>();
		String[] values = {"A", "K", "Q", "J", "T", "9", "8", "7", "6", "5", "4", "3", "2"};
		for(String suit : new String[] {"C", "D", "H", "S"}) {
			for(String value : values) cards.add(suit + value);
		}
		// Shuffled only here, and DrawCard never refills the list, so each of the 52 cards comes
		// out at most once per deck.
		Collections.shuffle(cards);
	}
	
	//Gives the next card, "--" once the deck is empty
	public String DrawCard() {
		if(cards.isEmpty()) return "--";
		return cards.removeFirst();
	}
}
