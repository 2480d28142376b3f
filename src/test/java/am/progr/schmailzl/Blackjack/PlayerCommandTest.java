/*
 * Tests each player command by having Steve type it in chat through run, with permissions granted
 * per test and tables built by table. The cases check the replies, the blocks and entities in the
 * world, the plugin's tables and seats, and data.yml. That file holds one record per table: name,
 * world, facing, position, minimum, limit, wall block and VIP flag. Usage, wrong-argument and
 * refusal messages are checked next to each success, and the last case walks every command without
 * its permission.
 */
package am.progr.schmailzl.Blackjack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The player commands (the setup is in SetupTest). */
public class PlayerCommandTest extends ServerTest {
	@Test
	public void helpPages() throws Exception {
		start();
		run("join Steve");
		// /bj with nothing after it opens page 1 of the four help pages.
		assertTrue(run("say Steve /bj").contains("[Steve] Blackjack help (page 1 of 4): how to play"));
		String page4 = run("say Steve /bj help 4");
		assertTrue(page4.contains("[Steve] Blackjack help (page 4 of 4): table settings"));
		// Page 4 lists getcard with its optional count.
		assertTrue(page4.contains("/bj getcard [card] ([count]) gives you the map of a card"));
		assertTrue(run("say Steve /bj ? 3").contains("page 3 of 4"));
		// A page that is not a number shows the usage.
		assertTrue(run("say Steve /bj h two").contains("Usage: /bj help [page 1 to 4]"));
	}

	@Test
	public void getcardGivesTheCardMap() throws Exception {
		start();
		run("join Steve", "perm Steve blackjack.getcard");
		// Before the cards are set up in this world, getcard is refused.
		assertTrue(run("say Steve /bj getcard CA").contains("The cards have not been set up in this world yet."));
		cardsSetUp();
		// Raising the world's number in data.yml from 0 to 100 and restarting shifts every card
		// map number by 100.
		write("data.yml", read("data.yml").replace("\nworld\n0\n", "\nworld\n100\n"));
		start();
		run("join Steve", "perm Steve blackjack.getcard");
		assertTrue(run("say Steve /bj getcard").contains("Usage: /bj getcard [card] ([count])"));
		assertTrue(run("say Steve /bj getcard CA x").contains("The third argument must be a number."));
		// Card names may use 10 for T and lower case; the optional count sets the stack size.
		String inv = run("say Steve /bj getcard C10 3", "say Steve /bj getcard s2", "inv Steve");
		// C10 is the 5th card in DECK's order, giving 100 + 5 = 105; S2 is the 52nd, giving 152.
		assertTrue(inv.contains("slot 0: MAP x3 durability 105"));
		assertTrue(inv.contains("slot 1: MAP x1 durability 152"));
	}

	@Test
	public void invclearEmptiesTheInventory() throws Exception {
		start();
		run("join Steve", "perm Steve blackjack.invclear blackjack.debug", "say Steve bj debug giveItem 1 2");
		String out = run("say Steve /bj invclear", "inv Steve");
		assertTrue(out.contains("[Steve] Your inventory has been cleared."));
		// No slot is listed after clearing.
		assertFalse(out.contains("slot 0"));
	}

	@Test
	public void createBuildsTheTable() throws Exception {
		start();
		run("join Steve", "perm Steve blackjack.create blackjack.createvip", "move Steve 10 64 10 0");
		// create needs the cards to be set up in the world first.
		assertTrue(run("say Steve /bj create").contains("The cards have not been set up in this world yet."));
		// table builds Table1 where Steve stands, facing south, and its output is checked together
		// with the blocks around it.
		String out = table("blackjack.createvip") + run("block 10 64 11", "block 12 64 12", "block 13 64 13", "block 10 64 13", "block 10 65 13",
				"block 11 65 12", "block 9 65 13", "entities");
		assertTrue(out.contains("[Steve] The Blackjack table has been built."));
		assertTrue(out.contains("block 10 64 11: 35:14") && out.contains("block 12 64 12: 35:14"));
		assertTrue(out.contains("block 13 64 13: 20:0"));
		assertTrue(out.contains("block 10 64 13: 71:3") && out.contains("block 10 65 13: 71:8"));
		// Before any game the table sign shows the name, the stake range and no dealer score.
		assertTrue(out.contains("block 11 65 12: 68:2 sign [[Blackjack], Table1, 10.0-50.0, ---]"));
		assertTrue(out.contains("block 9 65 13: 20:0 frame holding MAP x1 durability 0"));
		// Eight item frames belong to the table.
		assertEquals(8, out.split("ITEM_FRAME").length - 1);
		// The dealer villager stands at the centre of block 10 64 13.
		assertTrue(out.contains("VILLAGER world 10.5 64.0 13.5"));
		// After the table count come the name, the world, facing S, the position, minimum 10.0,
		// limit 50.0, wall block 20:0 and the VIP flag false.
		assertTrue(read("data.yml").contains("Tables:\n1\nTable1\nworld\nS\n10\n64\n10\n10.0\n50.0\n20\n0\nfalse\nEnd"));
		// A second table at the same spot is refused.
		assertTrue(run("say Steve /bj create").contains("it would overlap another table"));
		// Looking at yaw 90 builds the table toward the west, so its direction is 'W'; createvip
		// makes it a VIP table at once.
		out = run("move Steve 30 64 10 90", "say Steve /bj createvip Vip", "block 29 64 10", "block 27 64 10", "block 27 65 12");
		assertTrue(out.contains("block 29 64 10: 35:11") && out.contains("block 27 65 12: 95:15"));
		assertTrue(out.contains("block 27 64 10: 71:0"));
		assertTrue(plugin().fm.table[1].vip && plugin().fm.table[1].direction == 'W');
	}

	@Test
	public void undoPutsTheOldBlocksBack() throws Exception {
		cardsSetUp();
		start();
		// The stone placed at 10 64 12 lies inside the table's space, so undo must put it back.
		run("join Steve", "perm Steve blackjack.create", "place Steve 10 64 12 1", "move Steve 10 64 10 0");
		// Before any table is built there is nothing to undo.
		assertTrue(run("say Steve /bj undo").contains("There is nothing to undo."));
		run("say Steve /bj create");
		String out = run("say Steve /bj undo", "block 10 64 12", "block 10 64 11", "block 10 64 10", "entities");
		assertTrue(out.contains("[Steve] The last table has been taken away."));
		// Undo restores the stone, and air where there was none.
		assertTrue(out.contains("block 10 64 12: 1:0") && out.contains("block 10 64 11: 0:0") && out.contains("block 10 64 10: 0:0"));
		assertFalse(out.contains("VILLAGER") || out.contains("ITEM_FRAME"));
		// The plugin's table list is empty again.
		assertEquals(0, plugin().fm.table.length);
		// A second undo finds nothing more.
		assertTrue(run("say Steve /bj undo").contains("There is nothing to undo."));
		// Table A stays; B is built at 30 64 10 and then deleted where Steve now stands.
		run("perm Steve blackjack.delete blackjack.forcedelete", "say Steve /bj create A", "move Steve 30 64 10 0", "say Steve /bj create B", "say Steve /bj delete");
		out = run("say Steve /bj undo", "entities");
		// Deleting clears what undo could take back, so table A and its villager stay.
		assertTrue(out.contains("There is nothing to undo.") && out.contains("VILLAGER world 10.5"));
		// forcedelete likewise leaves nothing to undo.
		assertTrue(run("say Steve /bj create C", "say Steve /bj forcedelete", "say Steve /bj undo").contains("There is nothing to undo."));
		// Only table A is left in the file.
		assertTrue(read("data.yml").contains("Tables:\n1\nA\n"));
	}

	@Test
	public void deleteAndForcedeleteTheTableWhereThePlayerStands() throws Exception {
		table("blackjack.delete blackjack.forcedelete blackjack.play");
		// Five blocks from the seat Steve is outside the table.
		assertTrue(run("move Steve 10 64 5 0", "say Steve /bj delete").contains("There is no Blackjack table where you stand."));
		// Steve sits, moves one block but stays at the table, and deletes it while seated.
		String out = run("move Steve 10 64 10 0", "click Steve right 10 64 10", "move Steve 11 64 10 0", "say Steve /bj del", "block 10 64 11", "entities",
				"hurt Steve entity");
		// Both the reply to Steve and the broadcast about Table1 appear.
		assertTrue(out.contains("[Steve] The table has been deleted.") && out.contains("The table Table1 has been deleted."));
		// The deletion unseats Steve: he can be hurt again and no player is counted.
		assertTrue(out.contains("hurt done") && plugin().fm.players == 0);
		assertTrue(out.contains("block 10 64 11: 0:0"));
		assertFalse(out.contains("VILLAGER") || out.contains("ITEM_FRAME"));
		// A new table built from 11 64 10 is removed with forcedelete.
		run("say Steve /bj create");
		out = run("say Steve /bj forcedelete", "block 11 64 11");
		assertTrue(out.contains("[Steve] The table has been deleted.") && out.contains("block 11 64 11: 0:0"));
		assertEquals(0, plugin().fm.table.length);
		assertFalse(read("data.yml").contains("Table1"));
	}

	@Test
	public void togglevipByNameOrPlace() throws Exception {
		table("blackjack.createvip");
		// Without a name the table where Steve stands is toggled.
		assertTrue(run("say Steve /bj togglevip").contains("The table is a VIP table now."));
		assertTrue(run("say Steve /bj togglevip Table1").contains("The table is no longer a VIP table."));
		assertTrue(run("say Steve /bj togglevip Nope").contains("There is no table named Nope."));
		assertTrue(run("move Steve 0 64 0", "say Steve /bj togglevip").contains("There is no Blackjack table where you stand."));
	}

	@Test
	public void colorSetblockAndSetwall() throws Exception {
		table("blackjack.color blackjack.setblock");
		// A colour may be a name with a space or a number; blocks on both sides of the table
		// change.
		assertTrue(run("say Steve /bj color light blue", "block 8 64 12").contains("block 8 64 12: 35:3"));
		assertTrue(run("say Steve /bj color 5", "block 12 64 11").contains("block 12 64 11: 35:5"));
		assertTrue(run("say Steve /bj color nope").contains("nope is not a color."));
		assertTrue(run("say Steve /bj color").contains("Too few arguments."));
		// setblock takes ID:data; an ID alone gets data 0.
		assertTrue(run("say Steve /bj setblock 1:2", "block 10 64 11").contains("The table is made of 1:2 now.\nblock 10 64 11: 1:2"));
		assertTrue(run("say Steve /bj setblock 4", "block 10 64 12").contains("block 10 64 12: 4:0"));
		// 20 is the wall's block, which the table may not share.
		assertTrue(run("say Steve /bj setblock 20").contains("The table and the wall can't be made of the same block."));
		// 6 is refused because the block is not solid.
		assertTrue(run("say Steve /bj setblock 6").contains("This block is not solid."));
		assertTrue(run("say Steve /bj setblock a").contains("The block ID must be a whole number."));
		assertTrue(run("say Steve /bj setblock a:b").contains("must be whole numbers"));
		// setwall takes the ID and the data as two arguments.
		assertTrue(run("say Steve /bj setwall 5 3", "block 7 65 13").contains("The wall is made of 5:3 now.\nblock 7 65 13: 5:3"));
		assertTrue(run("say Steve /bj setwall 4").contains("can't be made of the same block"));
		assertTrue(run("say Steve /bj setwall x 1").contains("must be whole numbers"));
		// The wall's 5 and 3 and the VIP flag end the table's record.
		assertTrue(read("data.yml").contains("\n5\n3\nfalse\nEnd"));
	}

	@Test
	public void setlimitAndSetminimum() throws Exception {
		table("blackjack.edit blackjack.play blackjack.stake");
		// A limit equal to the minimum of 10 is refused; it must be higher.
		assertTrue(run("say Steve /bj setlimit 10").contains("The limit must be higher than the minimum.\n[Steve] The minimum of this table is 10.0."));
		assertTrue(run("say Steve /bj setlimit x").contains("The argument must be a number."));
		// A comma is accepted as the decimal point.
		assertTrue(run("say Steve /bj setlimit 100,5", "block 11 65 12").contains("The limit of the table is 100.5 now.\nblock 11 65 12: 68:2 sign [[Blackjack], Table1, 10.0-100.5, ---]"));
		// Zero removes the limit, so the sign shows only the minimum.
		assertTrue(run("say Steve /bj setlimit 0", "block 11 65 12").contains("The table has no limit now.\nblock 11 65 12: 68:2 sign [[Blackjack], Table1, 10.0, ---]"));
		// In memory no limit is held as 1e22, while data.yml keeps 0.0.
		assertEquals(1e22, plugin().fm.table[0].limit, 0);
		assertTrue(read("data.yml").contains("\n10.0\n0.0\n20\n"));
		deal("CT", "H5", "H6");
		// Without a limit a stake of 500 is accepted for the next round; the running stake stays
		// the sitting-down charge of 10.
		assertTrue(run("click Steve right 10 64 10", "money Steve", "say Steve /bj stake 500").contains("Steve has 990.0\n[Steve] Your stake for the next round is 500.0."));
		assertEquals(10, plugin().fm.table[0].bj.seat[1].stake, 0);
		// Changing the limit while a player is seated ends the game at this table: the player is
		// unseated and unprotected, the seat sign and the dealer frame are emptied, and the timer
		// stops.
		String out = run("say Steve /bj setlimit 5", "hurt Steve entity", "block 10 64 10", "block 11 65 12", "block 10 66 13");
		assertTrue(out.contains("hurt done") && out.contains("sign [[Blackjack], , Click to play, ]") && out.contains("Table1, 10.0, ---]"));
		assertTrue(out.contains("frame holding AIR") && plugin().fm.players == 0 && !plugin().fm.timer.isRunning());
		// Clicking the seat afterwards starts a new game.
		assertTrue(run("click Steve right 10 64 10", "block 10 66 13").contains("frame holding MAP"));
		assertTrue(run("say Steve /bj setminimum 0").contains("The minimum must be higher than 0."));
		// The new limit is five times the minimum, the same ratio as the default 10.0-50.0 table.
		assertTrue(run("say Steve /bj setminimum 20").contains("The minimum of the table is 20.0 now, its limit 100.0."));
		assertTrue(read("data.yml").contains("\n20.0\n100.0\n"));
		// With the multiplier 0 a new minimum leaves the table without a limit.
		config("standardTableMaximumMultiplier", "0");
		table("blackjack.edit");
		assertTrue(run("say Steve /bj setminimum 20", "block 11 65 12").contains("sign [[Blackjack], Table1, 20.0, ---]"));
	}

	@Test
	public void joinAndTeleport() throws Exception {
		table("blackjack.play blackjack.teleport blackjack.createvip");
		// A second table, Far in world nether, is put into data.yml, which the server reload
		// reads.
		write("data.yml", read("data.yml").replace("Tables:\n1\n", "Tables:\n2\nFar\nnether\nS\n0\n64\n0\n10.0\n0.0\n20\n0\nfalse\n"));
		run("reload", "move Steve 0 64 0");
		// join without a name teleports Steve to a free table.
		assertTrue(run("say Steve /bj join", "inv Steve").contains("You have been teleported to Table1.\nSteve: SURVIVAL, at world 10.0 64.0 10.0"));
		// A number after /bj also teleports, here to Table1.
		assertTrue(run("move Steve 0 64 0", "say Steve /bj 1", "inv Steve").contains("You have been teleported to Table1.\nSteve: SURVIVAL, at world 10.0"));
		// Table names match regardless of case.
		assertTrue(run("say Steve /bj tp table1").contains("teleported to Table1"));
		// A table in a world that is not loaded can't be reached.
		assertTrue(run("say Steve /bj t Far").contains("This table is in a world that is not loaded."));
		// An unknown word after /bj that is no table name gets this reply.
		assertTrue(run("say Steve /bj Nope").contains("There is no such command or table."));
		assertTrue(run("say Steve /bj teleport").contains("Usage: /bj teleport"));
		run("say Steve /bj togglevip Table1");
		// A VIP table doesn't count as free for a player who isn't a VIP.
		assertTrue(run("say Steve /bj join").contains("There is no free table at the moment."));
		// With blackjack.vip the VIP table is free to Steve; j is a short form of join.
		assertTrue(run("perm Steve blackjack.vip", "say Steve /bj j").contains("teleported to Table1"));
	}

	@Test
	public void leaveTheTable() throws Exception {
		table("blackjack.play");
		// leave needs a seat.
		assertTrue(run("say Steve /bj leave").contains("You are not playing at a Blackjack table."));
		run("click Steve right 10 64 10");
		String out = run("say Steve /bj l", "block 10 64 10");
		assertTrue(out.contains("[Steve] You have left the table."));
		// The seat sign is reset and only seat 0 is left.
		assertTrue(out.contains("sign [[Blackjack], , Click to play, ]"));
		assertEquals(1, plugin().fm.table[0].bj.seatnr);
	}

	@Test
	public void stakeForTheNextRound() throws Exception {
		table("blackjack.play blackjack.stake");
		assertTrue(run("say Steve /bj stake").contains("Usage: /bj stake [amount]"));
		// stake needs a seat as well.
		assertTrue(run("say Steve /bj stake 20").contains("You are not playing at a Blackjack table."));
		run("click Steve right 10 64 10");
		assertTrue(run("say Steve /bj stake ten").contains("The stake must be a number."));
		// 5 is below the table's minimum of 10.
		assertTrue(run("say Steve /bj stake 5").contains("lower than the minimum"));
		// setstake is an alias; 50.5 is above the limit of 50.
		assertTrue(run("say Steve /bj setstake 50.5").contains("higher than the limit"));
		assertTrue(run("say Steve /bj stake 20").contains("Your stake for the next round is 20.0."));
		// The stake is kept as the next round's stake of Steve's seat 1.
		assertEquals(20, plugin().fm.table[0].bj.seat[1].newstake, 0);
	}

	@Test
	public void playerVipCommands() throws Exception {
		start();
		run("join Steve", "perm Steve blackjack.viplist blackjack.managevips", "join Bob");
		// Bob is online, so the reply is definite.
		assertTrue(run("say Steve /bj isvip Bob").contains("[Steve] Bob is not a VIP."));
		// For an offline player the permission can't be checked, so the reply only says he may
		// have it.
		assertTrue(run("say Steve /bj isvip Zed").contains("Zed is offline and not on the VIP list.\n[Steve] Zed may have the permission"));
		assertTrue(run("say Steve /bj addvip").contains("Usage: /bj addvip"));
		assertTrue(run("say Steve /bj addvip Bob").contains("The player has been added to the VIP list."));
		assertTrue(run("say Steve /bj isvip Bob").contains("Bob is a VIP because of the VIP list."));
		assertTrue(run("say Steve /bj viplist").contains("[Steve] VIP list (1 VIPs):\n[Steve] Bob"));
		run("perm Bob blackjack.vip");
		assertTrue(run("say Steve /bj isvip Bob").contains("Bob is a VIP because of the permission blackjack.vip and the VIP list."));
		// The list entry goes, but the permission keeps Bob a VIP.
		assertTrue(run("say Steve /bj removevip Bob").contains("but is still a VIP because of the permission"));
		assertTrue(run("say Steve /bj isvip Bob").contains("Bob is a VIP because of the permission blackjack.vip."));
		assertTrue(run("say Steve /bj removevip Bob").contains("This player is not on the VIP list."));
	}

	@Test
	public void reloadCleardataRestoreallFromAPlayer() throws Exception {
		table("blackjack.reload blackjack.cleardata blackjack.restoreall");
		String out = run("say Steve /bj reload");
		// The reload message goes to the log and to the player.
		assertTrue(out.contains("[INFO] [Blackjack] Blackjack has been reloaded.\n[Steve] Blackjack has been reloaded."));
		assertTrue(run("say Steve /bj restoreall").contains("[Steve] The stored inventories of the online players have been given back."));
		assertTrue(run("say Steve /bj cleardata").contains("[Steve] All table data has been cleared."));
		// cleardata removes Table1 from the file.
		assertFalse(read("data.yml").contains("Table1"));
	}

	@Test
	public void everyCommandNeedsItsPermission() throws Exception {
		table("");
		// blackjack.create is taken away first, so that create is refused too.
		run("perm Steve -blackjack.create");
		String[] commands = { "join", "leave", "stake 1", "viplist", "isvip X", "setup", "invclear", "getcard CA", "create", "createvip", "togglevip",
				"undo", "color red", "setblock 1", "setwall 1", "setlimit 1", "setminimum 1", "delete", "forcedelete", "restoreall", "addvip X",
				"removevip X", "reload", "cleardata" };
		// The command is passed as the assertion message, naming the one that wasn't refused.
		for (String c : commands) assertTrue(c, run("say Steve /bj " + c).contains("[Steve] You don't have permission to do this."));
		// Teleporting has its own refusal message.
		assertTrue(run("say Steve /bj tp Table1").contains("You don't have permission to teleport to tables."));
		// None of the refused commands changed the tables.
		assertEquals(1, plugin().fm.table.length);
	}
}
