/*
 * Covers what the plugin does around enabling. The tests check the files written on first start, a
 * config upgrade and the missing-dependency checks. They also check the warnings about stored
 * inventories, the update check against the local HTTP server of ServerTest, and closing games on
 * reload. The log is shared across several start calls in one test, so counts and contains checks
 * may span more than one server run.
 */
package am.progr.schmailzl.Blackjack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** Enabling, missing plugins, left-over inventories, the update check, disabling and reloading. */
public class StartTest extends ServerTest {
	@Test
	public void firstStartWritesItsFilesAndLogsEnabled() throws Exception {
		start();
		for (String f : new String[] { "config.yml", "data.yml", "viplist.yml", "inventories/data.yml", "en.yml" }) {
			assertTrue(f, new File("plugins/Blackjack/" + f).exists());
		}
		assertTrue(log().contains("[INFO] [Blackjack] Blackjack has been enabled."));
		assertTrue(plugin().isEnabled());
	}

	@Test
	public void configBelowThisVersionGetsImmortalAppended() throws Exception {
		String config = new String(Files.readAllBytes(new File(System.getProperty("basedir"), "src/main/resources/config.yml").toPath()), "UTF-8");
		// Drops the version to 1.2.0 and removes the immortal setting with its comment, so only
		// the upgrade can bring it back.
		write("config.yml", config.replace("version: 1.2.1", "version: 1.2.0").replaceAll("#Should the players.*\\s*immortal: true\\s*", ""));
		start();
		String updated = read("config.yml");
		assertTrue(updated.contains("version: 1.2.1\n"));
		assertTrue(updated.contains("updated config to version 1.2.1. ----\n#Should the players be immortal while playing Blackjack?\nimmortal: true"));
		assertTrue(log().contains("The config has been updated."));
		assertTrue(plugin().fm.immortal);
	}

	@Test
	public void missingVaultOrImageOnMapDisablesThePlugin() throws Exception {
		start("--no-vault");
		assertTrue(log().contains("[SEVERE] [Blackjack] Couldn't find Vault!"));
		// Vault is checked first: without it, the plugin disables before it ever looks for
		// ImageOnMap.
		assertFalse(log().contains("Couldn't find ImageOnMap!"));
		assertFalse(plugin().isEnabled());
		start("--no-imageonmap");
		assertTrue(log().contains("[SEVERE] [Blackjack] Couldn't find ImageOnMap!"));
		assertFalse(plugin().isEnabled());
		// The plugin disables itself with its own message, without an uncaught error.
		assertFalse(log().contains("Error occurred"));
	}

	@Test
	public void leftOverInventoriesGiveThreeSevereWarnings() throws Exception {
		// One player name between the header and "#End" marks a stored inventory.
		write("inventories/data.yml", "Do not change ANYTHING in this file!\nSteve\n#End");
		start();
		assertEquals(3, count("[SEVERE] [Blackjack]"));
		assertTrue(log().contains("There are stored inventories of players"));
	}

	@Test
	public void newerVersionIsLoggedAndDownloaded() throws Exception {
		// Of the two listed files, v1.3 is the newer one; its URL points at the local server,
		// which answers "new jar" for any .jar path.
		updateFiles = "[{\"name\":\"Blackjack v1.2\",\"downloadUrl\":\"x\"},"
				+ "{\"name\":\"Blackjack v1.3\",\"downloadUrl\":\"http://127.0.0.1:" + updatePort + "/Blackjack.jar\"}]";
		start();
		assertTrue(log().contains("A new version of Blackjack (v.1.3) was released."));
		// The download lands in plugins/update under the plugin's jar name.
		assertEquals("new jar", new String(Files.readAllBytes(new File("plugins/update/Blackjack.jar").toPath()), "UTF-8"));
	}

	@Test
	public void noNewerVersionOrNoAnswerIsNoUpdate() throws Exception {
		// v1.2.1 is the version the plugin itself runs, so nothing newer is found.
		updateFiles = "[{\"name\":\"Blackjack v1.2.1\",\"downloadUrl\":\"x\"}]";
		start();
		assertTrue(log().contains("No update available."));
		updateFiles = "not json";
		start();
		assertTrue(log().contains("The update check failed"));
		// The failed check still ends with "No update available.", which makes two across both
		// starts.
		assertEquals(2, count("No update available."));
	}

	@Test
	public void reloadClosesGamesAndBringsTablesBack() throws Exception {
		table("blackjack.play");
		// Stacks the deck so the first game starts with known cards.
		deal("CT", "H5", "H6");
		run("click Steve right 10 64 10");
		String out = run("reload", "entities", "block 11 65 12", "money Steve");
		assertTrue(out.contains("[Steve] The table has been closed and you got your stake back."));
		assertTrue(out.contains("Steve has 1000.0"));
		// Counts the table's villager after the reload: exactly one, so none was left behind or
		// doubled.
		assertEquals(1, out.split("VILLAGER").length - 1);
		assertTrue(out.contains("sign [[Blackjack], Table1, 10.0-50.0, ---]"));
		Table t = plugin().fm.table[0];
		assertTrue(t.enabled && t.hitframe != null && t.frames[6] != null);
		// With the seven added, the hand Steve plays to the end is lost.
		deal("CT", "H5", "H6", "C7");
		assertTrue(run("click Steve right 10 64 10", "click Steve right 10 64 11").contains("You have lost."));
		// The finished game's stake of 10 is not paid back by the reload: 1000 - 10 = 990.
		assertTrue(run("reload", "money Steve").contains("Steve has 990.0"));
	}
}
