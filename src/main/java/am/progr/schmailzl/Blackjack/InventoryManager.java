package am.progr.schmailzl.Blackjack;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Keeps the own inventory and armour of a seated player in plugins/Blackjack/inventories/NAME.inv while
 * they play with the card maps, and gives it back when they leave.
 * The file holds the number of slots and one line per slot ("ID:amount:durability", "-" for an empty slot),
 * first for the inventory, then for the armour.
 */
public class InventoryManager {
	private JavaPlugin pl;
	
	public InventoryManager(JavaPlugin plugin) {
		pl = plugin;
	}
	
	private File getFile(Player p) {
		return new File(pl.getDataFolder() + "/inventories/" + p.getName() + ".inv");
	}
	
	public void storeInv(Player p) throws IOException {
		File f = getFile(p);
		// Creates the inventories folder on the first store, because the FileWriter below can't
		// create folders.
		f.getParentFile().mkdirs();
		ItemStack[] armor = p.getInventory().getArmorContents();
		// The header must stay one line, because restoreInv skips it with a single readLine. The
		// inventory comes before the armour, the order restoreInv reads them in.
		String s = "Do not change ANYTHING in this file! It contains the inventory of " + p.getName() + "."
				+ toText(p.getInventory().getContents()) + toText(armor) + "\nEnd";
		FileWriter fw = new FileWriter(f);
		fw.write(s);
		fw.flush();
		fw.close();
		// Cleared only after the file is written and closed, so a failed write throws before the
		// player loses anything.
		p.getInventory().clear();
		p.getInventory().setArmorContents(new ItemStack[armor.length]);
	}
	
	private String toText(ItemStack[] items) {
		// The slot count goes first so that readItems knows how many lines follow.
		String s = "\n" + items.length;
		for(int i = 0; i < items.length; i++) {
			if(items[i] == null) s += "\n-";
			else s += "\n" + items[i].getTypeId() + ":" + items[i].getAmount() + ":" + items[i].getDurability();
		}
		return s;
	}
	
	public void restoreInv(Player p) throws IOException, InvalidConfigurationException {
		File f = getFile(p);
		BufferedReader br = new BufferedReader(new FileReader(f));
		try {
			br.readLine();
			ItemStack[] items = readItems(br);
			ItemStack[] armor = readItems(br);
			// Nothing is given until both lists and the End line have been read, so a broken file
			// leaves the player's inventory as it is.
			if(!"End".equals(br.readLine())) throw new InvalidConfigurationException("No end line");
			p.getInventory().setContents(items);
			p.getInventory().setArmorContents(armor);
		} catch (NumberFormatException e) {
			throw new InvalidConfigurationException("Broken inventory file " + f + ": " + e.getMessage());
		} finally {
			br.close();
		}
		// Reached only after a full restore; on any exception the file stays for another try.
		f.delete();
	}
	
	private ItemStack[] readItems(BufferedReader br) throws IOException, InvalidConfigurationException {
		// If the line isn't there, parseInt(null) throws a NumberFormatException, which restoreInv
		// turns into an InvalidConfigurationException.
		ItemStack[] items = new ItemStack[Integer.parseInt(br.readLine())];
		for(int i = 0; i < items.length; i++) {
			String line = br.readLine();
			if(line == null) throw new InvalidConfigurationException("The inventory file ends too early");
			if(line.equals("-")) continue;
			String[] v = line.split(":");
			if(v.length != 3) throw new InvalidConfigurationException("Broken item line: " + line);
			items[i] = new ItemStack(Integer.parseInt(v[0]), Integer.parseInt(v[1]), Short.parseShort(v[2]));
		}
		return items;
	}
	
	//Gives a player the inventory that was stored when the server stopped during a game
	public static void restoreFromFile(JavaPlugin plugin, Player p) {
		try {
			new InventoryManager(plugin).restoreInv(p);
		} catch (IOException | InvalidConfigurationException e) {
			plugin.getLogger().severe("The inventory of " + p.getName() + " couldn't be restored: " + e.getMessage());
		}
	}
}
