/*
 * Drives the console side of the plugin: each test starts the test server, runs console lines
 * through run, and checks the returned log text together with plugin state and the files in the
 * plugin folder. Commands are also tried under their aliases, and the usage, unknown-name and
 * refusal messages are checked next to the successful cases.
 */
package am.progr.schmailzl.Blackjack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The console commands. */
public class ConsoleTest extends ServerTest {
	@Test
	public void helpWithNoArgumentHAndQuestionMark() throws Exception {
		start();
		// The bare command, the help word and the h and ? shortcuts, under the bj, blackjack and
		// sbj names, all print the same console help.
		for (String line : new String[] { "bj", "bj help", "blackjack h", "sbj ?" }) {
			String out = run(line);
			assertTrue(out.contains("Blackjack console commands:"));
			assertTrue(out.contains("/bj cleardata - deletes all table data"));
		}
	}

	@Test
	public void reloadReadsConfigLocaleAndSwitchesInventoryManager() throws Exception {
		// With the default config the table's game holds no inventory manager; after emptyInv is
		// switched off and the plugin reloaded it has one.
		table("");
		assertNull(plugin().fm.table[0].bj.inv);
		// All three files are changed on disk before a single reload, so the new reply text, the
		// autostay value of 7 and the VIP list together prove that each was read again.
		write("config.yml", read("config.yml").replace("emptyInv: true", "emptyInv: false").replace("autostay: 30", "autostay: 7"));
		write("en.yml", read("en.yml").replace("reloaded: Blackjack has been reloaded.", "reloaded: Reloaded!"));
		// The first line is the list's header; only Alex counts as a VIP.
		write("viplist.yml", "#VIPs: \nAlex");
		assertTrue(run("bj reload").contains("[INFO] [Blackjack] Reloaded!"));
		assertEquals(7, plugin().fm.autostay);
		assertTrue(plugin().fm.vips.contains("Alex"));
		assertNotNull(plugin().fm.table[0].bj.inv);
	}

	@Test
	public void cleardataEmptiesDataYml() throws Exception {
		table("");
		assertTrue(read("data.yml").contains("Table1"));
		assertTrue(run("bj cleardata").contains("All table data has been cleared."));
		// Clearing keeps the version line and writes zero counts before the End line.
		assertTrue(read("data.yml").endsWith("version: 1.2.1\n0\nTables\n0\nEnd"));
	}

	@Test
	public void restoreallGivesStoredInventoriesToOnlinePlayers() throws Exception {
		// The first line is skipped when the file is read back; 36 inventory slots follow, and
		// only slot 0 holds an item.
		StringBuilder inv = new StringBuilder("stored\n36\n1:5:0");
		for (int i = 1; i < 36; i++) inv.append("\n-");
		// Four armour slots follow, only the last one filled, then the End line.
		write("inventories/Steve.inv", inv + "\n4\n-\n-\n-\n310:1:0\nEnd");
		// Lists the players who have a stored inventory; Alex never comes online, so only Steve's
		// entry may be removed.
		write("inventories/data.yml", "header\nSteve\nAlex\n#End");
		start();
		String out = run("join Steve", "bj restoreall", "inv Steve");
		assertTrue(out.contains("The stored inventories of the online players have been given back."));
		assertTrue(out.contains("slot 0: ID1 x5 durability 0"));
		assertTrue(out.contains("armour 3: ID310 x1"));
		assertTrue(read("inventories/data.yml").contains("Alex"));
		assertFalse(read("inventories/data.yml").contains("Steve"));
	}

	@Test
	public void vipCommandsAndTheirUsage() throws Exception {
		start();
		assertTrue(run("bj viplist").contains("The VIP list is disabled or empty."));
		assertTrue(run("bj addvip").contains("Usage: /bj addvip"));
		assertTrue(run("bj isvip").contains("Usage: /bj isvip"));
		assertTrue(run("bj removevip").contains("Usage: /bj removevip"));
		assertTrue(run("bj addvip Alex").contains("The player has been added to the VIP list."));
		assertTrue(run("bj addvip Alex").contains("on the VIP list already"));
		assertTrue(read("viplist.yml").contains("\nAlex"));
		assertTrue(run("bj vips").contains("VIP list (1 VIPs):\n[INFO] [Blackjack] Alex"));
		assertTrue(run("bj isvip Alex").contains("Alex is offline and on the VIP list."));
		assertTrue(run("bj isvip Bob").contains("Bob is offline and not on the VIP list."));
		// Bob gets only the permission, Alex both the permission and the list entry.
		run("join Bob", "join Alex", "perm Alex blackjack.vip", "perm Bob blackjack.vip");
		assertTrue(run("bj isvip Alex").contains("Alex is a VIP because of the permission blackjack.vip and the VIP list."));
		assertTrue(run("bj addvip Bob").contains("a VIP already because of the permission"));
		// remvip and delvip are aliases of removevip; the second removal finds Alex no longer on
		// the list.
		assertTrue(run("bj remvip Alex").contains("removed from the VIP list, but is still a VIP because of the permission"));
		assertTrue(run("bj delvip Alex").contains("This player is not on the VIP list."));
		// A leading minus takes the permission away again.
		run("perm Alex -blackjack.vip", "bj addvip Alex");
		assertTrue(run("bj isvip Alex").contains("Alex is a VIP because of the VIP list."));
		assertTrue(run("bj removevip Alex").contains("The player has been removed from the VIP list."));
		assertTrue(run("bj isvip Alex").contains("Alex is not a VIP."));
		assertTrue(run("bj isvip Bob").contains("Bob is a VIP because of the permission blackjack.vip."));
	}

	@Test
	public void togglevipByTableName() throws Exception {
		table("");
		assertTrue(run("bj togglevip Table1").contains("The table is a VIP table now."));
		assertTrue(plugin().fm.table[0].vip);
		assertTrue(run("block 10 64 10").contains("sign [[Blackjack], [VIP], Click to play, ]"));
		// The VIP flag is the last value of the table's record in data.yml.
		assertTrue(read("data.yml").endsWith("\ntrue\nEnd"));
		assertTrue(run("bj toggle Table1").contains("The table is no longer a VIP table."));
		assertTrue(run("bj viptoggle Nope").contains("There is no table named Nope."));
		assertTrue(run("bj togglevip").contains("Usage: bj togglevip [table name]"));
	}

	@Test
	public void commandBlockIsRefusedAndPlayerCommandsAreNoConsoleCommands() throws Exception {
		start();
		// The command block is refused before any help is printed.
		String out = run("cmdblock bj help");
		assertTrue(out.contains("[INFO] [Blackjack] Blackjack commands can't be run from a command block."));
		assertFalse(out.contains("console commands:"));
		assertTrue(run("bj join").contains("This is not a console command."));
	}
}
