/*
 * Checks the plugin's basic rules against a running test server. Each test builds its state
 * through ServerTest: mostly with table(), which starts the server and has Steve build Table1 at
 * 10 64 10 facing south. It then either calls plugin objects directly or types console lines
 * through run() and matches the printed text. Scoring, card and colour lookups, table placement,
 * data kept over a reload and inventory storage are covered.
 */
package am.progr.schmailzl.Blackjack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.Test;

/** The rules the games and commands rest on. */
public class RulesTest extends ServerTest {
	@Test
	public void pointsCountAcesAsOneWhenOver21() throws Exception {
		table("");
		// Builds a seat on Table1's sign by hand, so points can be checked without playing a hand.
		Seat seat = new Seat(null, plugin().fm.table[0].sign, plugin().fm.table[0]);
		// Only the first count entries are scored, and aces is set by hand to match them; "--"
		// fills the unused slots.
		seat.cards = new String[] { "HA", "SA", "H9", "--", "--", "--", "--" };
		seat.count = 3;
		seat.aces = 2;
		// Two aces and a nine: one ace as 11 and one as 1 gives 11 + 1 + 9 = 21.
		assertEquals(21, seat.givePoints());
		// With count 2 only the two aces are scored, 11 + 1 = 12.
		seat.count = 2;
		assertEquals(12, seat.givePoints());
		// King, queen and five with no aces: 10 + 10 + 5 = 25 stays over 21.
		seat.cards = new String[] { "HK", "SQ", "H5", "--", "--", "--", "--" };
		seat.count = 3;
		seat.aces = 0;
		assertEquals(25, seat.givePoints());
	}

	@Test
	public void cardIndexMapDataSolidBlocksAndColors() throws Exception {
		table("");
		Blackjack bj = plugin();
		// A ten may be written 10 or T, in either case; an unknown card gives 0.
		assertEquals(5, bj.getIndex("C10"));
		assertEquals(5, bj.getIndex("ct"));
		assertEquals(14, bj.getIndex("DA"));
		assertEquals(52, bj.getIndex("S2"));
		assertEquals(0, bj.getIndex("XX"));
		// Air (0), a wall sign (68) and an ID past 255 are not solid, while -1 is.
		assertTrue(bj.fm.isSolid(35) && bj.fm.isSolid(-1));
		assertFalse(bj.fm.isSolid(0) || bj.fm.isSolid(68) || bj.fm.isSolid(256));
		// A colour may be two words or hyphenated, in any case; an unknown one gives -1.
		assertEquals(3, bj.getColor("light", "blue"));
		assertEquals(13, bj.getColor("Dark-Green", "#-1"));
		assertEquals(7, bj.getColor("grey", "#-1"));
		assertEquals(-1, bj.getColor("nope", "#-1"));
	}

	@Test
	public void tablesMayNotOverlap() throws Exception {
		table("");
		// Table1 stands at 10 64 10, so tables started 4 blocks away overlap it, while ones 7 and
		// 9 blocks away are built.
		assertTrue(run("move Steve 10 64 14 0", "say Steve /bj create").contains("overlap"));
		assertTrue(run("move Steve 14 64 10 270", "say Steve /bj create").contains("overlap"));
		assertTrue(run("move Steve 17 64 10 270", "say Steve /bj create").contains("has been built"));
		assertTrue(run("move Steve 10 64 19 0", "say Steve /bj create").contains("has been built"));
		assertEquals(3, plugin().fm.table.length);
	}

	@Test
	public void tableIndexOfAPlaceForEachFacing() throws Exception {
		table("");
		run("move Steve 30 64 10 90", "say Steve /bj create", "move Steve 10 64 40 180", "say Steve /bj create", "move Steve 40 64 40 270",
				"say Steve /bj create");
		FileManager fm = plugin().fm;
		World w = server.getWorld("world");
		// The axis each table runs along: x for the south and north tables, z for the west and
		// east ones.
		int[][] along = { { 1, 0 }, { 0, 1 }, { 1, 0 }, { 0, 1 } };
		for (int i = 0; i < 4; i++) {
			Table t = fm.table[i];
			// Yaws 0, 90, 180 and 270 give the directions S, W, N and E, in the order the tables
			// were built.
			assertEquals("SWNE".charAt(i), t.direction);
			// Two blocks from the table's own block along its axis still finds the table; three
			// blocks the other way, or one block up, finds none.
			assertEquals(i, fm.getTableIndex(new Location(w, t.x + 2 * along[i][0], t.y, t.z - 2 * along[i][1], 0)));
			assertEquals(-1, fm.getTableIndex(new Location(w, t.x + 3 * along[i][0], t.y, t.z + 3 * along[i][1], 0)));
			assertEquals(-1, fm.getTableIndex(new Location(w, t.x, t.y + 1, t.z, 0)));
		}
	}

	@Test
	public void dataYmlKeepsTablesOverAReload() throws Exception {
		table("blackjack.edit blackjack.setblock");
		run("say Steve /bj setlimit 0", "say Steve /bj setwall 5 3", "bj togglevip Table1", "reload");
		Table t = plugin().fm.table[0];
		// "/bj setlimit 0" comes back as a limit of 1.0E22.
		assertEquals("Table1 world S 10 64 10 10.0 1.0E22 5 3 true",
				t.name + " " + t.worldname + " " + t.direction + " " + t.x + " " + t.y + " " + t.z + " " + t.minimum + " " + t.limit + " " + t.wallID + " "
						+ t.wallData + " " + t.vip);
		// 0 is the first map ID that cardsSetUp wrote for "world".
		assertEquals(0, plugin().fm.getStartnr("world"));
		assertTrue(plugin().fm.hasSetup("world"));
	}

	@Test
	public void inventoryManagerStoresAndRestoresAndRefusesABrokenFile() throws Exception {
		start();
		run("join Steve");
		Player p = server.getPlayerExact("Steve");
		p.getInventory().addItem(new ItemStack(1, 5), new ItemStack(358, 1, (short) 7));
		p.getInventory().setArmorContents(new ItemStack[] { null, null, null, new ItemStack(310, 1, (short) 2) });
		InventoryManager im = new InventoryManager(plugin());
		// Storing empties both the inventory and the armour slots.
		im.storeInv(p);
		assertEquals(null, p.getInventory().getItem(0));
		assertEquals(null, p.getInventory().getArmorContents()[3]);
		im.restoreInv(p);
		assertEquals("ID1 x5 durability 0", p.getInventory().getItem(0).toString());
		assertEquals("MAP x1 durability 7", p.getInventory().getItem(1).toString());
		assertEquals(310, p.getInventory().getArmorContents()[3].getTypeId());
		// Restoring deletes the player's stored file.
		assertFalse(new File("plugins/Blackjack/inventories/Steve.inv").exists());
		// A file that does not begin as the manager writes it makes restoreInv throw instead of
		// handing items back.
		write("inventories/Steve.inv", "broken\n36\n1:x:0\n");
		try {
			im.restoreInv(p);
			throw new AssertionError("no exception");
		} catch (InvalidConfigurationException e) {
			assertTrue(e.getMessage().contains("Broken"));
		}
	}
}
