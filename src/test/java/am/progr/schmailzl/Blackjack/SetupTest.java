/*
 * Runs "/bj setup" as Steve and follows its progress, its failures and its result through the log.
 * startSetup starts the server, so each test begins with the setup already running. waitFor then
 * polls the log until a line appears. The assertions that follow catch any timeout, because
 * waitFor itself returns quietly.
 */
package am.progr.schmailzl.Blackjack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;

/** /bj setup puts the 53 cards on maps through ImageOnMap. */
public class SetupTest extends ServerTest {
	void startSetup(String... options) throws Exception {
		start(options);
		// blackjack.invclear and blackjack.debug are given for the test that clears Steve's
		// inventory and puts an item into it.
		run("join Steve", "perm Steve blackjack.setup blackjack.invclear blackjack.debug", "say Steve /bj setup");
	}

	void waitFor(String text, int seconds) throws Exception {
		// Polls every 100 ms, so "seconds" gives seconds * 10 tries.
		for (int i = 0; i < seconds * 10 && !log().contains(text); i++) Thread.sleep(100);
	}

	@Test
	public void setupPutsTheCardsOnMapsAndRecordsTheFirstId() throws Exception {
		startSetup();
		String out = run("say Steve /bj setup", "pickup Steve", "hurt Steve block");
		// While the setup runs, a second setup is refused, and Steve can neither pick up items nor
		// be hurt.
		assertTrue(out.contains("The setup is running already.") && out.contains("pickup cancelled") && out.contains("hurt cancelled"));
		waitFor("The setup has finished!", 20);
		// Progress is told ten times over the 53 cards.
		assertEquals(10, count(" of 53 cards done."));
		assertTrue(log().contains("[Steve] 50 of 53 cards done."));
		assertTrue(log().contains("The cards are the maps 0 to 52.") && log().contains("The cards have been set up in the world world."));
		// data.yml now records the world and 0 as the first map ID.
		assertTrue(read("data.yml").contains("\n1\nworld\n0\nTables"));
		assertFalse(new File("plugins/Blackjack/cards").exists());
		// After the setup, picking up works again and Steve is back in survival.
		assertTrue(run("pickup Steve", "inv Steve").contains("pickup done\nSteve: SURVIVAL"));
	}

	@Test
	public void setupTimesOutWhenNoMapComes() throws Exception {
		startSetup();
		// Without the card images, ImageOnMap can read none, so no map comes and the setup times
		// out.
		delete(new File("plugins/Blackjack/cards"));
		waitFor("in time", 15);
		assertTrue(log().contains("[Steve] The setup has failed!\n[Steve] No map came from ImageOnMap in time."));
		assertTrue(log().contains("could not be read"));
		Field listeners = Blackjack.class.getDeclaredField("listener");
		listeners.setAccessible(true);
		// A failed setup must leave Steve mortal again.
		assertFalse(((Listeners) listeners.get(plugin())).isImmortal(server.getPlayerExact("Steve")));
		assertTrue(run("say Steve /bj setup").contains("The card maps are being set up."));
		waitFor("The setup has finished!", 20);
		assertTrue(log().contains("The setup has finished!"));
	}

	@Test
	public void setupAbortsWhenAnotherItemLiesInTheFirstSlot() throws Exception {
		startSetup();
		// The half-second wait lets the setup begin before a foreign item goes into the first
		// slot.
		run("wait 0.5", "say Steve /bj invclear", "say Steve bj debug giveItem 1 1");
		waitFor("Another item", 5);
		assertTrue(log().contains("[Steve] The setup has failed!\n[Steve] Another item lay in the first slot of your inventory."));
		assertFalse(log().contains("The setup has finished!"));
	}

	@Test
	public void serversBelow17UseTheMapIds60000On() throws Exception {
		startSetup("1.6.4");
		assertTrue(log().contains("Your server is older than 1.7, so the maps get the IDs 60000 to 60052."));
		// Durability is a short, so 60000 prints as its wrapped negative value.
		assertTrue(run("wait 3", "inv Steve").contains("slot 0: MAP x1 durability " + (short) 60000));
		int from = log().length();
		// start stops the previous server first; from limits the check to the lines of the second
		// run.
		startSetup("1.12.2");
		assertFalse(log().substring(from).contains("older than 1.7") || run("wait 1", "inv Steve").contains("durability " + (short) 60000));
	}
}
