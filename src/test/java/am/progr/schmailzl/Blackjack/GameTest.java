/*
 * Plays Blackjack at the table built by table, mostly as Steve, through clicks on the signs,
 * frames and table blocks. deal fixes the cards drawn: going by the results below, the dealer's
 * first card comes first, then the player's two, then each hit in order, and the dealer draws the
 * rest once every player has stayed. Each case checks the chat text, the money and the table state
 * in the plugin, such as the seat count.
 */
package am.progr.schmailzl.Blackjack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/** Playing at a table. Steve's sign is 10 64 10, the table 10 64 11, the hit frame 9 65 13, the signs double 12 65 12, stake 11 65 12, split 8 65 12. */
public class GameTest extends ServerTest {
	@Test
	public void sittingDownChargesTheMinimumAndDealsMaps() throws Exception {
		table("blackjack.play");
		// Alex walks to the seat beside Steve's and is turned away for each missing condition in
		// turn: no economy account, a VIP table while not a VIP, then a non-empty inventory.
		run("join Alex", "perm Alex blackjack.play", "move Alex 9 64 10 0");
		assertTrue(run("click Alex right 9 64 10").contains("[Alex] You need an economy account to play."));
		run("money Alex 100", "bj togglevip Table1");
		assertTrue(run("click Alex right 9 64 10").contains("[Alex] This is a VIP table."));
		run("bj addvip Alex", "perm Alex blackjack.debug", "say Alex bj debug giveItem 1 1");
		assertTrue(run("click Alex right 9 64 10").contains("[Alex] Your inventory must be empty to play."));
		run("bj togglevip Table1");
		// The dealer shows CT and Steve holds H5 H6, a score of 11.
		deal("CT", "H5", "H6");
		String out = run("click Steve right 10 64 10", "money Steve", "inv Steve", "block 10 64 10", "block 11 65 12", "block 10 66 13");
		assertTrue(out.contains("You have sat down at the table.") && out.contains("Steve has 990.0"));
		// The map numbers match the cards' positions in DECK's order counted from 1: H5 is the
		// 36th card and H6 the 35th.
		assertTrue(out.contains("slot 0: MAP x1 durability 36\n  slot 1: MAP x1 durability 35"));
		assertTrue(out.contains("sign [[Blackjack], Stake: 10.0, Score: 11, H5 H6]"));
		assertTrue(out.contains("sign [[Blackjack], Table1, 10.0-50.0, Dealer: 10]"));
		// The dealer's CT is the 5th card in DECK's order, hence map 5 in the frame.
		assertTrue(out.contains("block 10 66 13: 20:0 frame holding MAP x1 durability 5"));
		run("join Bob", "perm Bob blackjack.play", "money Bob 100", "move Bob 10 64 10");
		assertTrue(run("click Bob right 10 64 10").contains("[Bob] Another player is sitting here."));
	}

	@Test
	public void storedInventoryComesBackOnLeaving() throws Exception {
		// With emptyInv off, sitting down stores the inventory instead of refusing the player.
		config("emptyInv", "false");
		table("blackjack.play blackjack.debug");
		run("say Steve bj debug giveItem 1 7");
		String out = run("click Steve right 10 64 10", "inv Steve");
		assertFalse(out.contains("ID1"));
		assertTrue(new File("plugins/Blackjack/inventories/Steve.inv").exists());
		assertTrue(read("inventories/data.yml").contains("\nSteve\n"));
		// Moving to another world counts as leaving; the stored items come back and Steve's entry
		// leaves the list.
		out = run("move Steve 10 64 10 0 nether", "wait 2.5", "inv Steve");
		assertTrue(out.contains("[Steve] You have left the table.") && out.contains("at nether 10.0 64.0 10.0"));
		assertTrue(out.contains("slot 0: ID1 x7"));
		assertFalse(read("inventories/data.yml").contains("Steve"));
	}

	@Test
	public void roundsPayWinsBlackjacksPushesDoublesAndSplits() throws Exception {
		table("blackjack.play");
		// Dealer C7, Steve HA HA, a pair, so a split is offered; the hit H9 gives 11 + 1 + 9 = 21,
		// and after Steve stays the dealer draws CK for 17, so the stake of 10 is won: 1010.
		deal("C7", "HA", "HA", "H9", "CK");
		String out = run("click Steve right 10 64 10", "click Steve right 9 65 13", "click Steve right 10 64 11", "money Steve");
		assertTrue(out.contains("You can split your cards.") && out.contains("You: 21\n[Steve] Dealer: 17\n[Steve] You have won!"));
		assertTrue(out.contains("Steve has 1010.0"));
		// HT H9 is 19; the hit H5 makes 24, a bust that costs the stake.
		deal("C7", "HT", "H9", "H5", "CK");
		out = run("click Steve right 10 64 10", "click Steve right 9 65 13", "money Steve");
		assertTrue(out.contains("Bust! You have more than 21.") && out.contains("You have lost.") && out.contains("Steve has 1000.0"));
		// HA HK is a Blackjack and pays one and a half times the stake: 1000 + 15 = 1015.
		deal("C7", "HA", "HK", "CK");
		out = run("click Steve right 10 64 10", "money Steve");
		assertTrue(out.contains("[Steve] Blackjack!\n[Steve] You have won!") && out.contains("Steve has 1015.0"));
		// Both sides have Blackjack, so the money stays at 1015.
		deal("CA", "HA", "HK", "CK");
		out = run("click Steve right 10 64 10", "money Steve");
		assertTrue(out.contains("You and the dealer both have Blackjack.") && out.contains("Steve has 1015.0"));
		// Steve stays on 19 and the dealer draws C3, C4, C5 and C6 onto C2 for 20, so 10 is lost;
		// seat 0 ends with those five dealer cards.
		deal("C2", "HT", "H9", "C3", "C4", "C5", "C6");
		out = run("click Steve right 10 64 10", "click Steve right 10 64 11", "money Steve");
		assertTrue(out.contains("Dealer: 20\n[Steve] You have lost.") && out.contains("Steve has 1005.0"));
		assertEquals(5, plugin().fm.table[0].bj.seat[0].count);
		// Doubling on H5 H6 draws H9 for 20 and ends the turn; the doubled stake of 20 is won:
		// 1025.
		deal("C7", "H5", "H6", "H9", "CK");
		out = run("click Steve right 10 64 10", "click Steve right 12 65 12", "money Steve");
		assertTrue(out.contains("You: 20\n[Steve] Dealer: 17\n[Steve] You have won!") && out.contains("Steve has 1025.0"));
		// Splitting H8 D8 gives two hands; CT makes hand 1 18 and C9 makes hand 2 17 against the
		// dealer's 17, so one hand wins and one pushes, a net 10: 1035.
		deal("C7", "H8", "D8", "CT", "C9", "CK");
		out = run("click Steve right 10 64 10", "click Steve left 8 65 12", "click Steve right 9 65 13", "click Steve right 10 64 11",
				"click Steve right 9 65 13", "click Steve right 10 64 11", "money Steve");
		assertTrue(out.contains("Hand 1: You have won!") && out.contains("Hand 2: Push, you get your stake back."));
		assertTrue(out.contains("You have won 10.0 with your hands.") && out.contains("Steve has 1035.0"));
		// The aces are split twice into three hands. Hand 1 goes HA, C4 (15), C4 (19), then CK,
		// where the ace drops from 11 to 1 and the score stays 19 instead of busting; hand 2, DA
		// C7 C7, ends on 15 the same way, and hand 3, SA C9 CK, on 20. Against 17 two hands win
		// and one loses: 1045.
		deal("C7", "HA", "DA", "SA", "C4", "C4", "CK", "C7", "C7", "C9", "CK", "CK");
		out = run("click Steve right 10 64 10", "click Steve left 8 65 12", "block 10 64 10", "click Steve right 9 65 13", "click Steve left 8 65 12",
				"click Steve right 9 65 13", "block 10 64 10", "click Steve right 9 65 13", "click Steve right 9 65 13", "click Steve right 10 64 11",
				"click Steve right 9 65 13", "click Steve right 9 65 13", "click Steve right 10 64 11", "click Steve right 9 65 13",
				"click Steve right 9 65 13", "click Steve right 10 64 11", "money Steve");
		assertTrue(out.contains("Score: 11, HA]") && out.contains("Score: 15, HA C4]") && !out.contains("Bust!"));
		assertTrue(out.contains("Hand 1: You: 19\n[Steve] Hand 1: You have won!") && out.contains("Hand 2: You: 15\n[Steve] Hand 2: You have lost."));
		assertTrue(out.contains("Hand 3: You: 20\n[Steve] Hand 3: You have won!") && out.contains("Steve has 1045.0"));
	}

	@Test
	public void stakeButtonsSetTheStakeTheNextRoundCharges() throws Exception {
		table("blackjack.play");
		deal("C7", "H5", "H6", "CK", "C7", "H5", "H6");
		run("click Steve right 10 64 10");
		// The left click raises the next round's stake from 10 to 20; the running round still uses
		// 10.
		assertTrue(run("click Steve left 11 65 12", "block 10 64 10").contains("Your stake for the next round is 20.0.\n[Steve] You have changed your stake.\nblock 10 64 10: 68:2 sign [[Blackjack], Stake: 20.0"));
		// One more left and one right click leave the next stake at 20.
		run("click Steve left 11 65 12", "click Steve right 11 65 12");
		assertEquals(20, plugin().fm.table[0].bj.seat[1].newstake, 0);
		// The lost round keeps the money at 990; sitting down again charges the new stake of 20:
		// 970.
		String out = run("click Steve right 10 64 11", "money Steve", "click Steve right 10 64 10", "money Steve");
		assertTrue(out.contains("Steve has 990.0") && out.contains("A new round begins.") && out.contains("Steve has 970.0"));
	}

	@Test
	public void autostayWalkingAwayAndQuitting() throws Exception {
		// One second without an action before the automatic stay.
		config("autostay", "1");
		table("blackjack.play");
		deal("C7", "H5", "H6", "CK");
		String out = run("click Steve right 10 64 10", "wait 3.5");
		assertTrue(out.contains("You haven't done anything for a while, so you stay.") && out.contains("Dealer: 17"));
		deal("C7", "H8", "D8", "C2", "C2", "C2", "C2", "C2", "C2", "CK");
		out = run("click Steve right 10 64 10", "click Steve left 8 65 12");
		// Each hit comes 0.4 s after the last and restarts the wait, so the one-second limit is
		// never reached.
		for (int i = 0; i < 6; i++) out += run("wait 0.4", "click Steve right 9 65 13");
		assertFalse(out.contains("You haven't done anything"));
		run("click Steve right 10 64 11", "click Steve right 10 64 11");
		deal("C7", "H5", "H6", "CK");
		// Walking four blocks away from the seat makes Steve leave.
		assertTrue(run("click Steve right 10 64 10", "move Steve 10 64 6", "wait 2.5").contains("[Steve] You have left the table."));
		// Quitting while seated frees the seat, so only seat 0 is left and no player is counted.
		run("move Steve 10 64 10", "click Steve right 10 64 10", "quit Steve");
		assertEquals(1, plugin().fm.table[0].bj.seatnr);
		assertEquals(0, plugin().fm.players);
	}

	@Test
	public void fivePlayersPlayOnWhenTheSecondLeaves() throws Exception {
		table("blackjack.play");
		// P1 to P4 stand at x 8, 9, 11 and 12, skipping Steve's x 10.
		for (int i = 1; i <= 4; i++) run("join P" + i, "perm P" + i + " blackjack.play", "money P" + i + " 100", "move P" + i + " " + (7 + i + (i > 2 ? 1 : 0)) + " 64 10");
		// Dealer C7, then H5 H6 for each of the five players, and CK for the dealer once they all
		// stay.
		deal("C7", "H5", "H6", "H5", "H6", "H5", "H6", "H5", "H6", "H5", "H6", "CK");
		run("click Steve right 10 64 10", "click P1 right 8 64 10", "click P2 right 9 64 10", "click P3 right 11 64 10", "click P4 right 12 64 10");
		// Five players plus seat 0.
		assertEquals(6, plugin().fm.table[0].bj.seatnr);
		run("say P1 /bj leave");
		GAME game = plugin().fm.table[0].bj;
		assertEquals(5, game.seatnr);
		// After P1 leaves the game has one seat fewer and P4 is found at index 4.
		assertEquals("P4", game.seat[4].p.getName());
		String out = run("click Steve right 10 64 11", "click P2 right 10 64 11", "click P3 right 10 64 11", "click P4 right 10 64 11");
		// Each of the four who stayed gets a dealer score line at the end of the round.
		assertEquals(4, out.split("Dealer: ").length - 1);
	}

	@Test
	public void tableFramesVillagerAndPlayersAreProtected() throws Exception {
		table("blackjack.play");
		// Breaking a table block, building on the table, breaking a frame, hanging a frame, and
		// hurting the hit frame and the villager: the output has to report six cancelled actions,
		// one for each.
		String out = run("break Steve 10 64 11", "place Steve 10 66 11 1", "break Steve 9 65 13", "place Steve 10 66 12 frame",
				"hurt 9 65 13 entity", "hurt 10 64 13 block");
		assertEquals(6, out.split("cancelled").length - 1);
		// Away from the table nothing is cancelled, and a player who is only standing can be hurt.
		assertTrue(run("break Steve 0 63 0", "hurt Steve block").contains("break done\nhurt done"));
		// A seated player is protected from harm until leaving.
		assertTrue(run("click Steve right 10 64 10", "hurt Steve entity").contains("hurt cancelled"));
		assertTrue(run("say Steve /bj leave", "hurt Steve block").contains("hurt done"));
	}

	@Test
	public void chatDebugCommands() throws Exception {
		table("");
		// Without blackjack.debug the command is refused and the money is unchanged.
		String out = run("say Steve bj debug changeMoney 100", "money Steve", "hurt Steve block");
		assertTrue(out.contains("[Steve] You don't have permission to do this.\nSteve has 1000.0\nhurt done"));
		run("perm Steve blackjack.debug");
		assertTrue(run("say Steve bj debug").contains("Type \"bj debug info\" to see Blackjack info."));
		assertTrue(run("say Steve bj debug info").contains("[Steve]  - Tables: 1"));
		assertTrue(run("say Steve bj debug changeMoney 100", "money Steve").contains("Returned: true\nSteve has 1100.0"));
		// After "--" the rest runs as a server command, here a teleport; togglegm switches to
		// creative.
		out = run("say Steve bj debug giveItem 1 2", "say Steve bj debug togglegm", "say Steve bj debug -- teleport Steve 1 2 3", "inv Steve");
		assertTrue(out.contains("Steve: CREATIVE, at world 1.0 2.0 3.0") && out.contains("slot 0: ID1 x2"));
		// The debug lines never appear as chat from Steve.
		assertFalse(out.contains("<Steve>"));
	}
}
