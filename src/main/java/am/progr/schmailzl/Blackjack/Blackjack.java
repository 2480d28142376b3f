/*
 * Runs a Bukkit plugin for blackjack tables. onEnable reads the plugin version, sets compatibility
 * mode from the server version, and builds the shared FileManager, Listeners and Localisation
 * objects; it then disables the plugin unless a Vault economy and the ImageOnMap plugin are
 * present. onCommand sends each /bj subcommand from the console or from a player to the matching
 * helper. `/bj setup` must run in a world before create or getcard work there: it renders the 53
 * card images into maps and stores the first map ID per world in fm.startNr, and getMapData later
 * adds a card's index to that ID. create fills the undo and back arrays through setBlock and
 * createSign, and undo replays undo in reverse to tear down the most recently built table.
 */
package am.progr.schmailzl.Blackjack;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.logging.Logger;

import javax.swing.Timer;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.command.BlockCommandSender;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.ItemFrame;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Bukkit creates one instance of this JavaPlugin subclass and calls onEnable and onDisable on it.
 * Every command and helper below shares its fields.
 */
public class Blackjack extends JavaPlugin {
	/**
	 * Set from getVersion() in onEnable, so a plugin version "1.2.3" becomes 1.23. Being static,
	 * it is readable without a plugin instance.
	 */
	public static double version = 0;
	
	/**
	 * Filled by setupEconomy() and read through the static getEcon(). It stays null when Vault or
	 * an Economy registration is missing.
	 */
	private static Economy econ = null;
	public FileManager fm; //Variable of FileManager to load and save files (table data, config, ...)
	/**
	 * During create, undonr counts rows written into undo, which has 128 rows of five ints, and
	 * backnr counts rows written into back, which has 10 rows of two ints.
	 */
	private int startnr, undonr, backnr; 
	/*startnr: When starting the map creation process, the id of the first map gets saved here, so that the remaining maps will get generated correctly.
	 * undonr: The index of the next undo array element to be added. It resets every time a table is built.
	 * backnr: The index of the next back array element to be added. It resets every time a table is built.
	 */
	private Listeners listener; //Instance of Listeners class to enable or disable events called by players
	/**
	 * checkCompatibility() sets compatibilityMode inside onEnable, before any setup can run.
	 */
	private boolean generating, compatibilityMode; 
	/*generating: Boolean which is true while the maps are generating so that the command cannot be executed again before the first call has been finished.
	 * compatibilityMode: Boolean which is true if the server version is lower than 1.7; the maps then get the IDs 60000 to 60052.
	 */
	private int[][] undo; //Two-dimensional array of variables which save the previous state of a block in every element (5 variables per element) for undo
	/**
	 * Exactly ten rows are written per build: one for the block behind the hit frame, seven for
	 * the row above the button frames and two for the side ends. The restore calls in create read
	 * them back by these fixed indices.
	 */
	private int[][] back; //Two-dimensional array of variables which save the previous state of blocks that are replaced only while the item frames are placed (2 variables per element), cleared every time a table is built
	/**
	 * onEnable starts it at "-1", and undo, delete and forcedelete set it to "". The undo command
	 * compares it with the player's world name, so these values block undo until the next create
	 * stores a real world name.
	 */
	private String undoWorld; //Save only one world for the undo method, so that the previous state of blocks in other worlds won't be lost
	private String[] cardNames; //String array with the names of all the cards in map order, built on first use (see getCardNames())
	public Localisation l;
	
	//Variables used while the card maps are generated
	private Timer tick; //Timer that sends a command every few ticks to generate the maps
	/**
	 * n indexes getCardNames() from 0 up to 53 and only advances after the previous map has
	 * appeared. ticks is set back to 0 on each step that makes progress.
	 */
	private int n, ticks; //n: Number, saving in which loop the timer is to know which map to replace with which card, ticks: The ticks-varibale for the timer to check for timeouts
	private Player player; //The player who runs the setup and receives the generated maps
	private CommandSender send; //The CommandSender who runs the setup and receives the progress messages
	private Logger log; //Logger used to report the finished setup to the server console
	
	private String absPath; 
	//Absolute data folder path with forward slashes and %20 for spaces, used in the file:// URLs of the card images
	
	@Override
	public void onEnable() {
		// Runs first because version is handed to the FileManager constructor below.
		version = this.getVersion();
		// Sets compatibilityMode early, because generateCards reads it to pick the map IDs and the
		// timer delay.
		this.checkCompatibility();
		generating = false;
		undoWorld = "-1";
		listener = new Listeners(this);
		// The listener is created first so the FileManager can be given it. The fourth argument is
		// passed as null.
		fm = new FileManager(getDataFolder().toString(), this, listener, null, version);
		File datafile = new File(this.getDataFolder().toString() + "/data.yml");
		// On a first start, saveData(true) writes a fresh data.yml; the cleardata command uses the
		// same call. mkdirs makes the data folder first so the write has a place to go.
		if(datafile.exists()==false) { //create data file if not existing
			getDataFolder().mkdirs();
			fm.saveData(true);
		}
		
		// saveDefaultConfig writes config.yml only when it is absent. loadConfig must run before
		// Localisation is built, because fm.locale comes from the config.
		saveDefaultConfig();
		fm.loadConfig(false);
		l = new Localisation(fm.locale, this);
		absPath = this.getDataFolder().getAbsolutePath().replace('\\', '/')+"/";
		absPath = absPath.replaceAll("[ ]", "%20");
		// A false result only logs three warnings; enabling continues.
		if(fm.readInventoryDatabase()==false) {
			this.getLogger().severe(l.inventoriesLeft1);
			this.getLogger().severe(l.inventoriesLeft2);
			this.getLogger().severe(l.inventoriesLeft3);
		}
		fm.update();
		// When Vault is missing, the ImageOnMap check still runs, so both problems are logged
		// together before the plugin disables itself. The early return skips loadVault and
		// readData.
		if(!setupEconomy()) {
			this.getLogger().severe("Couldn't find Vault!");
			this.getLogger().severe("You need to install Vault to use this plugin!");
			if(!hasPlugin("ImageOnMap")) {
				this.getLogger().severe("Couldn't find ImageOnMap!");
				this.getLogger().severe("You need to install ImageOnMap to use this plugin!");
			}
			getServer().getPluginManager().disablePlugin(this);
			return;
		}
		if(!hasPlugin("ImageOnMap")) {
			this.getLogger().severe("Couldn't find ImageOnMap!");
			this.getLogger().severe("You need to install ImageOnMap to use this plugin!");
			getServer().getPluginManager().disablePlugin(this);
			return;
		}		
		// The economy and the localisation are handed to the FileManager before readData loads the
		// stored tables.
		fm.loadVault(this.getEcon());
		fm.setLocalisation(l);
		fm.readData();
        getLogger().info(l.enabled);
	}
	
	@Override
	public void onDisable() {
		// The null check is part of the loop condition, so the loop ends at once when no table
		// array exists. Only enabled tables have their game closed and their villager removed.
		for(int i = 0; fm.table != null && i < fm.table.length; i++) {
			if(fm.table[i].enabled) {
				fm.table[i].bj.close();
				fm.table[i].villager.remove();
			}
		}
		// l is always set by this point, because onEnable builds the Localisation before the
		// checks that can return early.
		getLogger().info(l.disabled);
	}
	
	/**
	 * Returns false only when the command name is none of bj, blackjack or sbj. Every other path
	 * returns true, so Bukkit never prints the usage text for a handled command.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		// Console senders get a reduced set of subcommands and command blocks are refused. For
		// players, any first argument that matches no subcommand is treated as a table name or
		// number and passed to teleport.
		if(!cmd.getName().equalsIgnoreCase("bj") && !cmd.getName().equalsIgnoreCase("blackjack") && !cmd.getName().equalsIgnoreCase("sbj")) return false;
		if(!(sender instanceof Player)) { //if the sender of the command is not a player
			if(sender instanceof BlockCommandSender) { //if the sender is a command block
				getLogger().info(l.noCommandBlock); //return error message to the console
				return true;
			}
			// A null sender selects the console help, and the page number is then ignored.
			if(args.length==0 || args[0].equalsIgnoreCase("help") || args[0].equalsIgnoreCase("h") || args[0].equalsIgnoreCase("?")) {
				help(null, 0); //print help for console
				return true;
			}
			// saveDefaultConfig first restores a deleted config.yml. emptyInv is captured before
			// the reload so the inventory manager is restarted only when that setting actually
			// changed.
			if(args[0].equalsIgnoreCase("reload")) { //reload config.yml
				saveDefaultConfig();
				boolean emptyInvOld = fm.emptyInv;
				fm.loadConfig(false);
				fm.loadVIPs();
				if(emptyInvOld!=fm.emptyInv) fm.reloadInvManager(); //if emptyInv changed, restart InvManager
				l.lang = fm.locale; //load localisation of FileManager
				l.loadLocalisation(true); //reload localisation
				getLogger().info(l.reloaded);
				return true;
			}
			if(args[0].equalsIgnoreCase("cleardata")) { //clear data.yml
				fm.saveData(true);
				getLogger().info(l.dataCleared);
				return true;
			}
			if(args[0].equalsIgnoreCase("restoreall")) { //restore all tables
				fm.restoreall();
				getLogger().info(l.restored);
				return true;
			}
			if(args[0].equalsIgnoreCase("viplist") || args[0].equalsIgnoreCase("vip") || args[0].equalsIgnoreCase("vips")) {
				if(fm.enableVIPlist==false || fm.vips.size()==0) { //if VIP list is disabled or no VIPs have been added yet
					getLogger().info(l.noVIPlist);
					return true;
				}
				// Names are joined into lines of at most 48 characters, counting the trailing ",
				// ". With names of 20 characters, two fit (22 + 22 = 44) and a third would reach
				// 66, so the 44-character line is logged and the third name starts a new line.
				getLogger().info(l.VIPlist  + " (" + fm.vips.size() + " VIPs):"); //send header
				String s1 = "";
				for(int i = 0; i < fm.vips.size(); i++) {
					// The last name is added without a comma and its line is logged at once, so no
					// partial line is left unsent after the loop.
					if((s1 + fm.vips.get(i) + ", ").length() <= 48) { //wrap lines at 48 characters
						if(i==fm.vips.size()-1) {
							s1 += fm.vips.get(i);
							getLogger().info(s1);
						}
						else s1 += fm.vips.get(i) + ", ";
					}
					else { //if the line is too long, send whole line s1
						// The flushed line still ends in ", ". The current name then either starts
						// the next line or, if it is the last name, is logged alone.
						getLogger().info(s1); 
						if(i==fm.vips.size()-1) getLogger().info(fm.vips.get(i));
						else s1 = fm.vips.get(i) + ", ";
					}
				}
				return true;
			}
			if(args[0].equalsIgnoreCase("isvip")) {
				if(args.length < 2) {
					getLogger().info(ChatColor.RED + l.isvip_usage);
					return true;
				}
				// isVIPbecause returns a status code, and each handled code logs the message field
				// named for it. A code not listed here logs nothing.
				int result = fm.isVIPbecause(args[1]);
				switch(result) {
				case -3:
					getLogger().info(args[1] + " "+l.isvip_offline_list);
					break;
				case -1:
					getLogger().info(args[1] + " "+l.isvip_offline_maybe);
					break;
				case 1:
					getLogger().info(args[1] + " "+l.isvip_no);
					break;
				case 2:
					getLogger().info(args[1] + " "+l.isvip_permission);
					break;
				case 3:
					getLogger().info(args[1] + " "+l.isvip_list);
					break;
				case 4:
					getLogger().info(args[1] + " "+l.isvip_both);
					break;
				}
				return true;
			}
			if(args[0].equalsIgnoreCase("addvip")) {
				if(args.length < 2) {
					getLogger().info(l.addvip_usage);
					return true;
				}
				// addVIP codes: 0 logs success, 1 logs the two permission lines and 2 logs that
				// the name is already listed. Any other code is silent.
				int result = fm.addVIP(args[1]);
				switch(result) {
				case 0:
					getLogger().info(l.addvip_success);
					break;
				case 1:
					getLogger().info(l.addvip_permission1);
					getLogger().info(l.addvip_permission2);
					break;
				case 2:
					getLogger().info(l.addvip_alreadyOnList);
					break;
				}
				return true;
			}
			if(args[0].equalsIgnoreCase("removevip") || args[0].equalsIgnoreCase("remvip") || args[0].equalsIgnoreCase("deletevip") || args[0].equalsIgnoreCase("delvip")) {
				if(args.length < 2) {
					getLogger().info(l.removevip_usage);
					return true;
				}
				// removeVIP returns true only when the name was on the list. If that player is
				// online and isVIP still holds, the removevip_permission message is logged instead
				// of success.
				if(fm.removeVIP(args[1])) {
					Player player = this.getServer().getPlayer(args[1]);
					if(player!=null && fm.isVIP(player)) getLogger().info(l.removevip_permission); //if player is online and just isVIP because he has permissions
					else getLogger().info(l.removevip_success);
				}
				else getLogger().info(l.removevip_notOnList);
				return true;
			}
			if(args[0].equalsIgnoreCase("togglevip") || args[0].equalsIgnoreCase("toggle") || args[0].equalsIgnoreCase("viptoggle")) {
				if(args.length < 2) {
					getLogger().info(l.toggle_usageConsole);
					return true;
				}
				// getTableIndex(String) returns -1 for an unknown name. The toggled flag is
				// written to data.yml at once through saveData(false).
				int index = fm.getTableIndex(args[1]);
				if(index == -1) {
					getLogger().info(l.replace(l.noTable, "#table#", args[1]));
					return true;
				}
				fm.table[index].toggleVIP();
				if(fm.table[index].vip) getLogger().info(l.toggle_successVIP);
				else getLogger().info(l.toggle_successNoLonger);
				fm.saveData(false);
				return true;
			}
			getLogger().info(l.noConsoleCommand);
		}
		else {
			// Only players reach this branch, so the cast is safe for every subcommand below.
			Player p = (Player)sender;
			if(args.length == 0) {
				help(sender, 1); //print first help page
				return true;
			}
			if(args[0].equalsIgnoreCase("help") || args[0].equalsIgnoreCase("h") || args[0].equalsIgnoreCase("?")) {
				if(args.length > 1) {
					// A page must be an integer. An integer outside 1–4 passes this check but
					// help() prints nothing for it.
					if(!isInteger(args[1])) {
						sender.sendMessage(ChatColor.RED + l.help_usage);
						return true;
					}
					help(sender, Integer.parseInt(args[1])); //print Blackjack help
				}
				else help(sender, 1); //print first helppage
				return true;
			}
			if(args[0].equalsIgnoreCase("join") || args[0].equalsIgnoreCase("j")) { //join next free Blackjack table
				if(p.hasPermission("blackjack.play")) {
					// getFreeSeat receives whether the player is a VIP, and null means no table
					// has a free seat. The player is then moved with the same teleport used by /bj
					// tp.
					Table table = fm.getFreeSeat(fm.isVIP(p));
					if(table == null) { //if there are no free tables
						sender.sendMessage(ChatColor.RED + l.noFreeTable);
						return true;
					}
					teleport(sender, table.name, false);//teleport player to table
				} else {
					sender.sendMessage(ChatColor.RED + l.noPermission);
				}
			    return true;
			}
			if(args[0].equalsIgnoreCase("leave") || args[0].equalsIgnoreCase("l")) { //leave current Blackjack table
				if(p.hasPermission("blackjack.play")) {
					// getTable(p) returns the table the player is seated at, or null when they are
					// in no game.
					Table table = fm.getTable(p);
					if(table == null) {
						sender.sendMessage(ChatColor.RED + l.notInGame);
						return true;
					}
					table.bj.leave(p);
				} else {
					sender.sendMessage(ChatColor.RED + l.noPermission);
				}
			    return true;
			}
			if(args[0].equalsIgnoreCase("stake") || args[0].equalsIgnoreCase("setstake")) { //set stake for the next game
				if(p.hasPermission("blackjack.stake")) {
					if(args.length < 2) {
						sender.sendMessage(ChatColor.RED + l.stake_usage);
						return true;
					}
					Table table = fm.getTable(p);
					if(table == null){
						sender.sendMessage(ChatColor.RED + l.notInGame);
						return true;
					}
					// isDouble accepts "2.5" or "20" but not "2,5", because unlike setlimit this
					// branch does not turn commas into points. Both bounds are inclusive: with
					// minimum 10 and limit 100, the stakes 10 and 100 are accepted and 9.5 is
					// refused.
					if(!isDouble(args[1])) {
						sender.sendMessage(ChatColor.RED + l.stake_noNumber);
						return true;
					}
					double stake = Double.parseDouble(args[1]);
					if(stake < table.minimum) {
						sender.sendMessage(ChatColor.RED + l.stake_tooLow);
						return true;
					}
					if(stake > table.limit) {
						sender.sendMessage(ChatColor.RED + l.stake_tooHigh);
						return true;
					}
					// The stake goes to the seat that getSeatIndex finds for this player at the
					// table.
					table.bj.seat[table.bj.getSeatIndex(p)].setStake(stake);
				} else {
					sender.sendMessage(ChatColor.RED + l.noPermission);
				}
			    return true;
			}
			if(args[0].equalsIgnoreCase("viplist") || args[0].equalsIgnoreCase("vip") || args[0].equalsIgnoreCase("vips")) {
				if(p.hasPermission("blackjack.viplist")) {
					if(fm.enableVIPlist==false || fm.vips.size()==0) { //if VIP list is disabled or no VIPs have been added yet
						sender.sendMessage(ChatColor.GREEN + l.noVIPlist);
						return true;
					}
					sender.sendMessage(ChatColor.GREEN + "" + ChatColor.BOLD + l.VIPlist  + " (" + fm.vips.size() + " VIPs):"); //send header
					String s = "";
					for(int i = 0; i < fm.vips.size(); i++) {
						if((s + fm.vips.get(i) + ", ").length() <= 48) { //wrap lines at 48 characters
							if(i==fm.vips.size()-1) {
								s += fm.vips.get(i);
								sender.sendMessage(ChatColor.GREEN + s);
							}
							else s += fm.vips.get(i) + ", ";
						}
						else { //if the line is too long, send whole line s
							sender.sendMessage(ChatColor.GREEN + s); 
							if(i==fm.vips.size()-1) sender.sendMessage(ChatColor.GREEN + fm.vips.get(i));
							else s = fm.vips.get(i) + ", ";
						}
					}
				} else {
					sender.sendMessage(ChatColor.RED + l.noPermission);
				}
				return true;
			}
			if(args[0].equalsIgnoreCase("isvip")) {
				if(p.hasPermission("blackjack.viplist")==false) {
					sender.sendMessage(ChatColor.RED + l.noPermission);
					return true;
				}
				if(args.length < 2) {
					sender.sendMessage(ChatColor.RED + l.isvip_usage);
					return true;
				}
				int result = fm.isVIPbecause(args[1]);
				switch(result) {
				case -3:
					sender.sendMessage(ChatColor.GREEN + args[1] + " " + l.isvip_offline_list);
					sender.sendMessage(ChatColor.GREEN + args[1] + " " + l.isvip_offline_permission);
					break;
				case -1:
					sender.sendMessage(ChatColor.GREEN + args[1] + " " + l.isvip_offline_maybe);
					sender.sendMessage(ChatColor.GREEN + args[1] + " " + l.isvip_offline_permission);
					break;
				case 1:
					sender.sendMessage(ChatColor.GREEN + args[1] + " " + l.isvip_no);
					break;
				case 2:
					sender.sendMessage(ChatColor.GREEN + args[1] + " " + l.isvip_permission);
					break;
				case 3:
					sender.sendMessage(ChatColor.GREEN + args[1] + " " + l.isvip_list);
					break;
				case 4:
					sender.sendMessage(ChatColor.GREEN + args[1] + " " + l.isvip_both);
					break;
				}
				return true;
			}
			if(args[0].equalsIgnoreCase("setup")) { //start generating the maps
				if(p.hasPermission("blackjack.setup")) {
					// While generating is true, a second setup is refused. The flag is cleared
					// only when the timer finishes or aborts.
					if(generating) {
						sender.sendMessage(ChatColor.RED + l.setup_alreadyRunning); //don't start, if the maps are being generated already
						return true;
					}
					generateCards(sender);
				} else {
					sender.sendMessage(ChatColor.RED + l.noPermission);
				}
				return true;
			}
			if(args[0].equalsIgnoreCase("invclear")) { //clear own inventory
				if(p.hasPermission("blackjack.invclear")) {
					p.getInventory().clear();
					sender.sendMessage(l.invclear);
				} else {
					sender.sendMessage(ChatColor.RED + l.noPermission);
				}
				return true;
			}
			if(args[0].equalsIgnoreCase("getcard")) { //get the map of a card
				if(p.hasPermission("blackjack.getcard")) {
					// Card maps only exist in worlds where setup has run, because getMapData needs
					// that world's start ID.
					if(fm.hasSetup(p.getWorld().getName()) == false) {
						sender.sendMessage(ChatColor.RED + l.noSetup1);
						sender.sendMessage(ChatColor.RED + l.noSetup2);
						return true;
					}
					int nr = 1;
					if(args.length<2) {
						sender.sendMessage(ChatColor.RED + l.getcard_usage1);
						sender.sendMessage(ChatColor.RED + l.getcard_usage2);
						return true;
					}
					// The count defaults to 1, and a non-numeric third argument is refused. The
					// map's durability is the card's index plus the world's start ID. For example,
					// "HA" is index 27, so with start ID 100 the player gets map 127. An unknown
					// card name gives index 0, the "--" map.
					if(args.length>2 && isInteger(args[2])) nr = Integer.parseInt(args[2]); 
					else if(args.length>2) { //if a third argument is entered but not an integer
						sender.sendMessage(ChatColor.RED + l.thirdArgNumber);
						return true;
					}
					//Give the player the requested Map (map data = index of card + startnr):
					p.getInventory().addItem(new ItemStack(Material.MAP, nr, (short)getMapData(p.getWorld().getName(), args[1])));
				} else {
					sender.sendMessage(ChatColor.RED + l.noPermission);
				}
				return true;
			}
			if(args[0].equalsIgnoreCase("create")) {
				if(p.hasPermission("blackjack.create")) {
					if(fm.hasSetup(p.getWorld().getName()) == false) {
						sender.sendMessage(ChatColor.RED + l.noSetup1);
						sender.sendMessage(ChatColor.RED + l.noSetup2);
						return true;
					}
					// overlap() refuses a spot that falls inside the area of an existing table in
					// the same world.
					if(overlap(sender)) {
						sender.sendMessage(ChatColor.RED + l.overlap);
						return true;
					}
					// The default name is the localised sign name followed by the table count plus
					// one.
					String name = l.sign_defaultTableName + (fm.table.length+1);
					if(args.length > 1) name = args[1];
					create(sender, name, false);
					sender.sendMessage(ChatColor.AQUA + l.nowBlackjack);
				} else {
					sender.sendMessage(ChatColor.RED + l.noPermission);
				}
				return true;
			}
			if(args[0].equalsIgnoreCase("createvip") || args[0].equalsIgnoreCase("createviptable") || args[0].equalsIgnoreCase("vipcreate") || args[0].equalsIgnoreCase("viptable")) {
				if(p.hasPermission("blackjack.createvip")) {
					if(fm.hasSetup(p.getWorld().getName()) == false) {
						sender.sendMessage(ChatColor.RED + l.noSetup1);
						sender.sendMessage(ChatColor.RED + l.noSetup2);
						return true;
					}
					if(overlap(sender)) {
						sender.sendMessage(ChatColor.RED + l.overlap);
						return true;
					}
					// VIP tables default to the literal prefix "Table". A number given to teleport
					// is looked up as "Table" plus that number, so "/bj 3" reaches a default VIP
					// table named Table3.
					String name = "Table" + (fm.table.length+1);
					if(args.length > 1) name = args[1];
					create(sender, name, true);
					sender.sendMessage(ChatColor.AQUA + l.nowBlackjack);
				} else {
					sender.sendMessage(ChatColor.RED + l.noPermission);
				}
				return true;
			}
			if(args[0].equalsIgnoreCase("togglevip") || args[0].equalsIgnoreCase("toggle") || args[0].equalsIgnoreCase("viptoggle")) {
				if(p.hasPermission("blackjack.createvip")) {
					// With a name argument the table is found by name; without one, by the
					// player's location. Both lookups return -1 when no table matches.
					int index = -1;
					if(args.length > 1) { //table given by name
						index = fm.getTableIndex(args[1]);
						if(index == -1) {
							sender.sendMessage(ChatColor.RED + l.replace(l.noTable, "#table#", args[1]));
							return true;
						}
					}
					else { //table at the player's location
						index = fm.getTableIndex(p.getLocation());
						if(index == -1) {
							sender.sendMessage(ChatColor.RED + l.noTableLoc);
							return true;
						}
					}
					fm.table[index].toggleVIP();
					if(fm.table[index].vip) sender.sendMessage(ChatColor.DARK_BLUE + l.toggle_successVIP);
					else sender.sendMessage(ChatColor.DARK_BLUE + l.toggle_successNoLonger);
					fm.saveData(false);
				} else {
					sender.sendMessage(ChatColor.RED + l.noPermission);
				}
				return true;
			}
			if(args[0].equalsIgnoreCase("undo")) {
				if(p.hasPermission("blackjack.create")) {
					// undo only acts when the last create happened in the player's current world.
					// It always removes the last entry of fm.table.
					if(undoWorld.equals(p.getWorld().getName()) && fm.table.length != 0) {
						undo(p.getWorld());
						sender.sendMessage(l.undo_success);
					}
					else sender.sendMessage(ChatColor.RED + l.undo_nothingToUndo);
				} else {
					sender.sendMessage(ChatColor.RED + l.noPermission);
				}
				return true;
			}
			if(args[0].equalsIgnoreCase("color") || args[0].equalsIgnoreCase("setcolor")) {
				if(p.hasPermission("blackjack.color")) {
					if(args.length < 2) {
						sender.sendMessage(ChatColor.RED + l.tooFewArgs);
						sender.sendMessage(ChatColor.RED + l.color_usage);
						return true;
					}
					int index = fm.getTableIndex(p.getLocation());
					if(index == -1) {
						sender.sendMessage(ChatColor.RED + l.noTableLoc);
						return true;
					}
					int color = 0;
					// A numeric colour is used as its absolute value. Otherwise getColor joins the
					// first two arguments, so "light blue" works; "#-1" tells it that no second
					// argument was given.
					if(isInteger(args[1])) 	color = Math.abs(Integer.parseInt(args[1]));
					else {
						if(args.length > 2) color = getColor(args[1], args[2]);
						else				color = getColor(args[1], "#-1");
						if(color == -1) {
							String st = "";
							if(args.length > 2) st = " " + args[2];
							sender.sendMessage(ChatColor.RED + l.replace(l.color_noColor, "#color#", args[1] + st));
							return true;
						}
					}
					// The colour is refused when the wall already has ID 35 with this same data
					// value.
					if(fm.table[index].wallID == 35 && color == fm.table[index].wallData) {
						sender.sendMessage(ChatColor.RED + l.notSameBlock);
						return true;
					}
					fm.table[index].color(color);
					sender.sendMessage(l.color_success);
				} else {
					sender.sendMessage(ChatColor.RED + l.noPermission);
				}
				return true;
			}
			if(args[0].equalsIgnoreCase("setblock") || args[0].equalsIgnoreCase("setblocks")) {
				if(p.hasPermission("blackjack.setblock")) {
					if(args.length < 2) {
						sender.sendMessage(ChatColor.RED + l.tooFewArgs);
						sender.sendMessage(ChatColor.RED + l.setblock_usage);
						return true;
					}
					int index = fm.getTableIndex(p.getLocation());
					if(index == -1) {
						sender.sendMessage(ChatColor.RED + l.noTableLoc);
						return true;
					}
					// Two-argument form: ID and data are given separately, both must be integers,
					// and their absolute values are used.
					if(args.length > 2) {
						if(isInteger(args[1]) && isInteger(args[2])) {
							int n1 = Math.abs(Integer.parseInt(args[1]));
							int n2 = Math.abs(Integer.parseInt(args[2]));
							if(!fm.isSolid(n1)) {
								sender.sendMessage(ChatColor.RED + l.unsolid);
								return true;
							}
							if(n1 == fm.table[index].wallID && n2 == fm.table[index].wallData ) {
								sender.sendMessage(ChatColor.RED + l.notSameBlock);
								return true;
							}
							fm.table[index].setBlock(n1, n2);
							sender.sendMessage(l.replace(l.setblock_success, "#ID#", n1 + ":" + n2));
						} else {
							sender.sendMessage(ChatColor.RED + l.bothArgsInt);
						}
						return true;
					}
					String st = args[1];
		        	// One-argument form: runs of - , . ; * _ are turned into ':', so "35-14" and
		        	// "35_14" both become "35:14", which is then split at the first colon.
		        	st = st.replaceAll("[-,.;*_]+", ":");
		        	String ID = "1";
		        	String data = "0";
		        	int sepindex = st.indexOf(':'); //find the separator between block ID and data
		        	if(sepindex==-1) { //one argument (block ID)
		        		// Without a separator the raw argument is the block ID and the data value
		        		// is 0.
		        		ID = args[1];
		        		if(!isInteger(ID)) {
		        			sender.sendMessage(ChatColor.RED + l.argInt);
							return true;
		        		}
		        		int n = Math.abs(Integer.parseInt(args[1]));
		        		if(!fm.isSolid(n)) {
							sender.sendMessage(ChatColor.RED + l.unsolid);
							return true;
						}
						// New blocks get data 0, so the same-block refusal only applies when the
						// current data is also 0.
						if(fm.table[index].wallData == 0) { 
							if(n == fm.table[index].wallID) {
								sender.sendMessage(ChatColor.RED + l.notSameBlock);
								return true;
							}
						}
						fm.table[index].setBlock(n, 0);
						sender.sendMessage(l.replace(l.setblock_success, "#ID#", n + ""));
		        	}
		        	else {
			        	// The text after the first colon is taken as the data value, so "1:2:3"
			        	// gives "2:3", which fails isInteger and is refused.
			        	ID = st.substring(0, sepindex);
			        	data = st.substring(sepindex+1);
			        	if(!isInteger(ID) || !isInteger(data)) {
			        		sender.sendMessage(ChatColor.RED + l.bothArgsInt);
							return true;
			        	}
			        	int n1 = Math.abs(Integer.parseInt(ID));
						int n2 = Math.abs(Integer.parseInt(data));
						if(!fm.isSolid(n1)) {
							sender.sendMessage(ChatColor.RED + l.unsolid);
							return true;
						}
						if(n1 == fm.table[index].wallID && n2 == fm.table[index].wallData ) {
							sender.sendMessage(ChatColor.RED + l.notSameBlock);
							return true;
						}
						fm.table[index].setBlock(n1, n2);
						sender.sendMessage(l.replace(l.setblock_success, "#ID#", n1 + ":" + n2));
		        	}
				} else {
					sender.sendMessage(ChatColor.RED + l.noPermission);
				}
				return true;
			}
			if(args[0].equalsIgnoreCase("setwall") || args[0].equalsIgnoreCase("setwalls")) {
				if(p.hasPermission("blackjack.setblock")) {
					if(args.length < 2) {
						sender.sendMessage(ChatColor.RED + l.tooFewArgs);
						sender.sendMessage(ChatColor.RED + l.wall_usage);
						return true;
					}
					int index = fm.getTableIndex(p.getLocation());
					if(index == -1) {
						sender.sendMessage(ChatColor.RED + l.noTableLoc);
						return true;
					}
					if(args.length > 2) {
						if(isInteger(args[1]) && isInteger(args[2])) {
							int n1 = Math.abs(Integer.parseInt(args[1]));
							int n2 = Math.abs(Integer.parseInt(args[2]));
							// The new wall is compared with the ID and data pair that getBlockID()
							// returns for the table. An identical pair is refused.
							int[] tableBlock = fm.table[index].getBlockID();
							if(!fm.isSolid(n1)) {
								sender.sendMessage(ChatColor.RED + l.unsolid);
								return true;
							}
							if(n1 == tableBlock[0] && n2 == tableBlock[1] ) {
								sender.sendMessage(ChatColor.RED + l.notSameBlock);
								return true;
							}
							fm.table[index].setWall(n1, n2);
							sender.sendMessage(l.replace(l.wall_success, "#ID#", n1 + ":" + n2));
						} else {
							sender.sendMessage(ChatColor.RED + l.bothArgsInt);
						}
						return true;
					}
					String st = args[1];
		        	st = st.replaceAll("[-,.;*_]+", ":");
		        	String ID = "1";
		        	String data = "0";
		        	int sepindex = st.indexOf(':'); //find the separator between block ID and data
		        	if(sepindex==-1) { //one argument (block ID)
		        		ID = args[1];
		        		if(!isInteger(ID)) {
		        			sender.sendMessage(ChatColor.RED + l.argInt);
							return true;
		        		}
		        		int n = Math.abs(Integer.parseInt(args[1]));
		        		int[] tableBlock = fm.table[index].getBlockID();
						if(!fm.isSolid(n)) {
							sender.sendMessage(ChatColor.RED + l.unsolid);
							return true;
						}
						// The one-argument form uses data 0, so it only matches the pair from
						// getBlockID() when that data is also 0.
						if(tableBlock[1] == 0 && n == tableBlock[0] ) {
							sender.sendMessage(ChatColor.RED + l.notSameBlock);
							return true;
						}
						fm.table[index].setWall(n, 0);
						sender.sendMessage(l.replace(l.wall_success, "#ID#", n + ""));
		        	}
		        	else {
			        	ID = st.substring(0, sepindex);
			        	data = st.substring(sepindex+1);
			        	if(!isInteger(ID) || !isInteger(data)) {
			        		sender.sendMessage(ChatColor.RED + l.bothArgsInt);
							return true;
			        	}
			        	int n1 = Math.abs(Integer.parseInt(ID));
						int n2 = Math.abs(Integer.parseInt(data));
						int[] tableBlock = fm.table[index].getBlockID();
						if(!fm.isSolid(n1)) {
							sender.sendMessage(ChatColor.RED + l.unsolid);
							return true;
						}
						if(n1 == tableBlock[0] && n2 == tableBlock[1] ) {
							sender.sendMessage(ChatColor.RED + l.notSameBlock);
							return true;
						}
						fm.table[index].setWall(n1, n2);
						sender.sendMessage(l.replace(l.wall_success, "#ID#", n1 + ":" + n2));
		        	}
				} else {
					sender.sendMessage(ChatColor.RED + l.noPermission);
				}
				return true;
			}
			if(args[0].equalsIgnoreCase("setlimit") || args[0].equalsIgnoreCase("setmaximum")) {
				if(p.hasPermission("blackjack.edit")) {
					if(args.length < 2) {
						sender.sendMessage(ChatColor.RED + l.tooFewArgs);
						sender.sendMessage(ChatColor.RED + l.limit_usage);
						return true;
					}
					String s = args[1];
					// Commas are turned into points, so "2,5" is read as 2.5.
					s = s.replaceAll("[,]", ".");
					if(!isDouble(s)) {
						sender.sendMessage(ChatColor.RED + l.argNumber);
						return true;
					}
					int index = fm.getTableIndex(p.getLocation());
					if(index == -1) {
						sender.sendMessage(ChatColor.RED + l.noTableLoc);
						return true;
					}
					// setLimit returns false when it refuses the value, and the reply then quotes
					// the table's minimum. A stored limit of exactly 1e22 is reported with the
					// no-limit message.
					if(fm.table[index].setLimit(Double.parseDouble(s)) == true) {
						if(fm.table[index].limit == 1e22) sender.sendMessage(l.limit_success_noLimit);
						else {
							sender.sendMessage(l.replace(l.limit_success, "#limit#", fm.table[index].limit + ""));
						}
						fm.saveData(false);
					}
					else {
						sender.sendMessage(ChatColor.RED + l.limit_higherThanMinimum1);
						sender.sendMessage(ChatColor.RED + l.replace(l.limit_higherThanMinimum2, "#minimum#", fm.table[index].minimum + ""));
					}
				} else {
					sender.sendMessage(ChatColor.RED + l.noPermission);
				}
				return true;
			}
			if(args[0].equalsIgnoreCase("setminimum")) {
				if(p.hasPermission("blackjack.edit")) {
					if(args.length < 2) {
						sender.sendMessage(ChatColor.RED + l.tooFewArgs);
						sender.sendMessage(ChatColor.RED + l.minimum_usage);
						return true;
					}
					String s = args[1];
					s = s.replaceAll("[,]", ".");
					if(!isDouble(s)) {
						sender.sendMessage(ChatColor.RED + l.argNumber);
						return true;
					}
					int index = fm.getTableIndex(p.getLocation());
					if(index == -1) {
						sender.sendMessage(ChatColor.RED + l.noTableLoc);
						return true;
					}
					double newminimum = Double.parseDouble(s);
					// Zero and negative minimums are refused before setMinimum is called.
					if(newminimum <= 0) {
						sender.sendMessage(ChatColor.RED + l.minimum_0);
						return true;
					}
					else {
						fm.table[index].setMinimum(newminimum);
						// The reply quotes both the table's minimum and its limit, read back after
						// setMinimum has run.
						sender.sendMessage(l.replace(l.replace(l.minimum_success, "#minimum#", fm.table[index].minimum+""), "#limit#", fm.table[index].limit+""));
					}
					fm.saveData(false);
				} else {
					sender.sendMessage(ChatColor.RED + l.noPermission);
				}
				return true;
			}
			if(args[0].equalsIgnoreCase("delete") || args[0].equalsIgnoreCase("del") || args[0].equalsIgnoreCase("remove") || args[0].equalsIgnoreCase("rem")) {
				if(p.hasPermission("blackjack.delete")) {
					delete(sender);
				} else {
					sender.sendMessage(ChatColor.RED + l.noPermission);
				}
				return true;
			}
			if(args[0].equalsIgnoreCase("forcedelete")) {
				if(p.hasPermission("blackjack.forcedelete")) {
					forcedelete(sender);
				} else {
					sender.sendMessage(ChatColor.RED + l.noPermission);
				}
				return true;
			}
			if(args[0].equalsIgnoreCase("restoreall")) {
				if(p.hasPermission("blackjack.restoreall")) {
					fm.restoreall();
					sender.sendMessage(l.restored);
				} else {
					sender.sendMessage(ChatColor.RED + l.noPermission);
				}
				return true;
			}
			if(args[0].equalsIgnoreCase("addvip")) {
				if(p.hasPermission("blackjack.managevips")==true) {
					if(args.length < 2) {
						sender.sendMessage(ChatColor.RED + l.addvip_usage);
						return true;
					}
					int result = fm.addVIP(args[1]);
					switch(result) {
					case 0:
						sender.sendMessage(l.addvip_success);
						break;
					case 1:
						sender.sendMessage(l.addvip_permission1);
						sender.sendMessage(l.addvip_permission2);
						break;
					case 2:
						sender.sendMessage(l.addvip_alreadyOnList);
						break;
					}
				} else {
					sender.sendMessage(ChatColor.RED + l.noPermission);
				}
				return true;
			}
			if(args[0].equalsIgnoreCase("removevip") || args[0].equalsIgnoreCase("remvip") || args[0].equalsIgnoreCase("deletevip") || args[0].equalsIgnoreCase("delvip")) {
				if(p.hasPermission("blackjack.managevips")==true) {
					if(args.length < 2) {
						sender.sendMessage(ChatColor.RED + l.removevip_usage);
						return true;
					}
					if(fm.removeVIP(args[1])) {
						Player player = this.getServer().getPlayer(args[1]);
						if(player!=null && fm.isVIP(player)) sender.sendMessage(l.removevip_permission);
						else sender.sendMessage(l.removevip_success);
					}
					else sender.sendMessage(ChatColor.RED + l.removevip_notOnList);
				} else {
					sender.sendMessage(ChatColor.RED + l.noPermission);
				}
				return true;
			}
			if(args[0].equalsIgnoreCase("reload")) {
				if(p.hasPermission("blackjack.reload")) {
					// The reload is sent to the console as "bj reload", so the console branch
					// above does the work and logs its own message there.
					this.console("bj reload");
					sender.sendMessage(l.reloaded);
				} else {
					sender.sendMessage(ChatColor.RED + l.noPermission);
				}
				return true;
			}
			if(args[0].equalsIgnoreCase("cleardata")) {
				if(p.hasPermission("blackjack.cleardata")) {
					fm.saveData(true);
					sender.sendMessage(l.dataCleared);
				} else {
					sender.sendMessage(ChatColor.RED + l.noPermission);
				}
				return true;
			}
			if(args[0].equalsIgnoreCase("teleport") || args[0].equalsIgnoreCase("tp") || args[0].equalsIgnoreCase("t")) {
				if(args.length < 2) {
					sender.sendMessage(ChatColor.RED + l.tp_usage);
					return true;
				}
				this.teleport(sender, args[1], false);
				return true;
			}
			// Any unmatched first argument is treated as a table name or number, so "/bj 2"
			// reaches teleport.
			teleport(sender, args[0], false);
			return true;
		}
		return true;
	}
	

	/**
	 * Extracts the card images, protects the player, then starts a timer. On each tick the timer
	 * checks that the previous map arrived in inventory slot 0, clears the inventory and makes the
	 * player chat a /tomap command for the next card. The maps come out with consecutive IDs, so
	 * only the first ID is stored per world.
	 */
	private void generateCards(CommandSender sender) {
		generating = true;
		sender.sendMessage(l.setup_start1);
		sender.sendMessage(ChatColor.DARK_RED + l.setup_start2);
		// saveResource overwrites existing files. getCardNames() gives 53 names, so 53 PNG files
		// are written under cards/.
		sender.sendMessage(l.setup_extracting);
		//Extract all cards to the folder cards (existing files are overwritten)
		for(int i = 0; i < getCardNames().length; i++)
			saveResource("cards/"+getCardNames()[i]+".png", true);
		sender.sendMessage(l.setup_generating);
		send = sender;
		// generateCards is only called from the player branch of onCommand, so this cast holds.
		player = (Player)send;
		n = 0;
		log = this.getLogger();
		//Change gamemode and enable protection
		if(player.getGameMode().equals(GameMode.CREATIVE)) togglegm(player.getName());
		// Item pickup is disabled and the player made immortal for the whole run. The finishing
		// branch lifts both.
		listener.disablePickup(true, player);
		listener.immortal(true, player);
		// 1 only holds the place until the first map exists. In normal mode it is replaced at n ==
		// 1, and in compatibility mode it becomes 60000 just below.
		startnr = 1;
		ticks = 0;
		//Generate one map per card (53 maps) with ImageOnMap, reporting the progress every 5 cards
		int timer = 200;
		// javax.swing.Timer takes its delay in milliseconds: 200 normally, 2000 in compatibility
		// mode.
		if(compatibilityMode) {
			//Longer delay and warning before generating maps if the server version is below 1.7
			timer = 2000;
			startnr = 60000;
			sender.sendMessage(ChatColor.RED+l.setup_compatibility1);
			sender.sendMessage(ChatColor.RED+l.setup_compatibility2);
		}
		tick = new Timer(timer, onServerThread(new ActionListener() //timer invoked every 0.2 seconds (2 seconds in compatibility mode)
		{
			public void actionPerformed(ActionEvent e) {
				// ticks counts calls since the last progress. At 200 ms, 51 calls without progress
				// take about 10.2 seconds before the timeout; at 2000 ms, about 102 seconds.
				ticks++;
				if(ticks>50) { //if there was no progress for more than 50 timer calls
					// Only the 51st call reports and stops. Calls that were already scheduled when
					// the timer stopped find ticks above 50 and return without doing anything.
					if(ticks==51) {
						send.sendMessage(ChatColor.DARK_RED+l.setup_error);
						send.sendMessage(ChatColor.DARK_RED+l.setup_error_timeout);
						tick.stop();
						generating = false;
						listener.immortal(false, player);
					}
					return;
				}
				if(n < getCardNames().length) {
					// Step when no map is awaited yet (n == 0) or when slot 0 now holds an item
					// whose material data text begins with MAP, meaning the previous /tomap result
					// has arrived.
					if(n == 0 || (player.getInventory().getItem(0)!=null && player.getInventory().getItem(0).getData().toString().substring(0, 3).equals("MAP"))) {
						// At n == 1, slot 0 holds the map made for card 0, "--". Its durability is
						// therefore the first map ID, and every other card's map follows
						// consecutively.
						ticks = 0;
						//Remember the ID of the first generated map
				    	if(n == 1 && !compatibilityMode) startnr = player.getInventory().getItem(0).getDurability(); 
				    	//Clear the inventory
						player.getInventory().clear();
						// Clearing first leaves slot 0 free, so the next rendered map can be
						// detected there. In compatibility mode, a map with ID 60000 + n is placed
						// first.
						if(compatibilityMode) {
							//Compatibility: use the map IDs 60000 to 60052
							player.getInventory().addItem(new ItemStack(Material.MAP, 1, (short)(60000+n)));
							player.updateInventory();
						}
				    	//Generate current map for current card
						String card = getCardNames()[n];
					    // The report shows the one-based card number, so progress is sent after
					    // cards 5, 10 and so on up to 50. The 53rd card is not a multiple of 5 and
					    // gets no report.
					    if((n+1)%5 == 0) send.sendMessage(l.replace(l.setup_progress, "#card#", (n+1)+""));
						//Let ImageOnMap render the card image onto a map:
						player.chat("/tomap file:///" + absPath + "cards/" + card + ".png resize");
						// n only moves forward after the chat command has been sent. A slow /tomap
						// therefore holds the loop on the same card until its map shows up.
						n++;
					}
					else {
						// An empty slot 0 just means the map is still coming, so the timer keeps
						// waiting. Any non-map item there aborts the setup.
						if(player.getInventory().getItem(0) != null) {
							//A different item is in the first slot: abort the setup
							ticks = 0;
							tick.stop();
							generating = false;
							listener.immortal(false, player);
							send.sendMessage(ChatColor.DARK_RED+l.setup_error);
							send.sendMessage(ChatColor.DARK_RED+l.setup_error_inv);
						}
					}
				} else if(player.getInventory().getItem(0) != null && player.getInventory().getItem(0).getData().toString().substring(0, 3).equals("MAP")) {
					//If no more maps need to be setup and the player has a map in his inventory...
					tick.stop();
					// All 53 commands have been sent and the last map has arrived.
					player.getInventory().clear();
					//Save startnr in array startNr
					if(fm.hasSetup(player.getWorld().getName()) == false) {
						String[] worldsnew = new String[fm.worlds.length+1];
						for(int i = 0; i < fm.worlds.length; i++) worldsnew[i] = fm.worlds[i];
						worldsnew[fm.worlds.length] = player.getWorld().getName();
						fm.worlds = worldsnew;
						int[] startNrnew = new int[fm.startNr.length+1];
						for(int i = 0; i < fm.startNr.length; i++) startNrnew[i] = fm.startNr[i];
						startNrnew[fm.startNr.length] = startnr;
						fm.startNr = startNrnew;
					} else fm.startNr[fm.getIndex(player.getWorld().getName())] = startnr;
					// Saving here makes the new start ID survive a restart before any table is
					// built.
					fm.saveData(false);
					send.sendMessage(l.setup_deleting);
					//Delete the extracted card images and the cards folder:
					System.gc();
					File file = null;
					// Each extracted image is deleted first. The cards folder is deleted after
					// them, since File.delete does not remove a directory that still has files.
					for(int i = 0; i < getCardNames().length; i++) {
						file = new File(Blackjack.this.getDataFolder() + "/cards/" + getCardNames()[i] +".png");
					    if(file.exists()) file.delete();
					}
					file = new File(Blackjack.this.getDataFolder() + "/cards");
					if(file.exists()) file.delete();
					send.sendMessage(ChatColor.AQUA + l.setup_success1);
					// The 53 maps span startnr to startnr + 52. A start ID of 100 is reported as
					// 100 to 152.
					send.sendMessage(ChatColor.AQUA + l.replace(l.replace(l.setup_success2, "#startID#", startnr+""), "#endID#", (startnr+52)+""));
					send.sendMessage(ChatColor.AQUA + l.setup_success3);
					log.info(l.replace(l.setup_successConsole, "#world#", player.getWorld().getName()));
					//Disable protection
					listener.disablePickup(false, player);
					// Protection is lifted only after the start ID is stored and the images are
					// gone.
					listener.immortal(false, player);
					// The timer, player and logger references are dropped, and generating is
					// cleared so a new setup may start.
					tick = null;
					player = null;
					log = null;
					generating = false;
				}
			}
		}));
		tick.start(); //start timer
	}
	
	//A timer calls its listener on a thread of its own: hand each call to the server thread, where the Bukkit API may be used
	public ActionListener onServerThread(final ActionListener action) {
		// runTask queues the wrapped call for the next server tick, so the timer thread never
		// calls the Bukkit API itself.
		return new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				getServer().getScheduler().runTask(Blackjack.this, new Runnable() {
					public void run() {
						action.actionPerformed(e);
					}
				});
			}
		};
	}
	
	/**
	 * Looks the player up by name. Creative becomes survival, and every other mode becomes
	 * creative.
	 */
	public void togglegm(String playername) {
		Player p = getServer().getPlayer(playername);
		if(p.getGameMode().equals(GameMode.CREATIVE)) p.setGameMode(GameMode.SURVIVAL);
		else p.setGameMode(GameMode.CREATIVE);
	}
	
	public boolean isInteger(String s) { //check if a String is just a number
		// Matches an optional sign followed by digits, such as "+12" or "-3". An empty string
		// fails, and the pattern does not limit how many digits there are.
		if( s.matches( "[+-]?[0-9]+" )==false ) return false;
		return true;
	}
	
	public boolean isDouble(String s) { //check if a String is just a floating point number
		// Plain integers pass through isInteger. Otherwise digits, an optional point and more
		// digits are required: "3.14" passes, while ".5", "5." and "1.2.3" fail.
		if(isInteger(s) || s.matches( "[+-]?[0-9]+[.]?[0-9]+" )==true) return true;
		return false;
	}
	
	/**
	 * Builds one table in front of the player. For the player's facing it clears a 7×4×3 box, lays
	 * the table top and signs, and puts up the back wall. Temporary blocks behind the wall are set
	 * while the item frames spawn and are restored afterwards. Finally the door is placed and the
	 * table is registered with the FileManager.
	 */
	private void create(CommandSender sender, String name, boolean vip) {
		Player p = (Player)sender;
		int x = p.getLocation().getBlockX();
		int y = p.getLocation().getBlockY();
		int z = p.getLocation().getBlockZ();
		// Every block offset below depends on this facing. rotation 0 gives the direction the
		// player is looking.
		char dir = getDirection(p, 0);
		World world = p.getWorld();
		int blockID = fm.standardTableBlockID;
		int blockData = fm.standardTableBlockDataValue;
		int wblockID = fm.standardWallBlockID;
		int wblockData = fm.standardWallBlockDataValue;
		// VIP tables take their table and wall blocks from the VIP config values instead of the
		// standard ones.
		if(vip) {
			blockID = fm.vipTableBlockID;
			blockData = fm.vipTableBlockDataValue;
			wblockID = fm.vipWallBlockID;
			wblockData = fm.vipWallBlockDataValue;
		}
		
		//undo preparations
		undoWorld = world.getName();
		// Each build starts a fresh undo and back record, so undo can only take away the most
		// recent table.
		undo = new int[128][5];
		undonr = 0;
		//back preparations
		back = new int[10][2];
		backnr = 0;
		// x1, y1 and z1 walk the clearing box while x, y and z keep the player's block as the
		// anchor.
		int x1 = x, y1 = y, z1 = z;
		
		// South: each row runs 7 blocks along x (x-3 to x+3), and the 4 rows step z forward from z
		// to z+3. All three layers are recorded for undo.
		if(dir == 'S') {
			x1 -= 3;
			for(int i = 0; i < 4; i++) {
				for(int n = 0; n < 7; n++) {
					setBlock(x1, y1, z1, 0, 0, world, true, false);
					setBlock(x1, y1+1, z1, 0, 0, world, true, false);
					setBlock(x1, y1+2, z1, 0, 0, world, true, false);
					x1++;
				}
				z1++;
				x1-=7;
			}
			//table blocks
			for(int i = 0; i < 5; i++) {
				// The table top fills z+1 and z+2 across x-2 to x+2. The front-row signs at z are
				// recorded again; they were first recorded as air by the clearing loop.
				setBlock(x-2+i, y, z+1, blockID, blockData, world, false, false);
				setBlock(x-2+i, y, z+2, blockID, blockData, world, false, false);
				createSign(x-2+i, y, z, getDirection(p, 0), world, true); //use regular direction
			}
			//back wall top
			setBlock(x-1, y+1, z+4, wblockID, wblockData, world, false, true);
			//back wall sides
			for(int i = 0; i < 7; i++) {
				// The wall fills row z+3 for three layers. The y+2 row at z+4 is recorded into
				// back, as are the block at (x-1, y+1, z+4) before the loop and the two side ends
				// after it.
				setBlock(x-3+i, y, z+3, wblockID, wblockData, world, false, false);
				setBlock(x-3+i, y+1, z+3, wblockID, wblockData, world, false, false);
				setBlock(x-3+i, y+2, z+3, wblockID, wblockData, world, false, false);
				setBlock(x-3+i, y+2, z+4, wblockID, wblockData, world, false, true);
			}
			setBlock(x+4, y+2, z+3, wblockID, wblockData, world, false, true);
			setBlock(x-4, y+2, z+3, wblockID, wblockData, world, false, true);
			//item frame
			createFrame(x-1, y+1, z+3, p);
			//button sign
			createSign(x+1, y+1, z+2, getDirection(p, 0), world, true); //use regular direction
			//buttons
			for(int i = 0; i < 7; i++) {
				// Each button position at y+2, z+2 is cleared and an item frame is spawned on the
				// wall at z+3 behind it.
				setBlock(x-3+i, y+2, z+2, 0, 0, world, false, false);
				createFrame(x-3+i, y+2, z+3, p);
			}
			//place blocks back into place
			setBlock(x-1, y+1, z+4, back[0][0], back[0][1], world, false, false);
			// Restores back[1..7] to the z+4 row in the same order the wall loop recorded them.
			// back[0] restores the block behind the hit frame, and back[8] and back[9] restore the
			// side ends.
			for(int i = 0; i < 7; i++) {
				setBlock(x-3+i, y+2, z+4, back[i+1][0], back[i+1][1], world, false, false);
			}
			setBlock(x+4, y+2, z+3, back[8][0], back[8][1], world, false, false);
			setBlock(x-4, y+2, z+3, back[9][0], back[9][1], world, false, false);
			//door
			placeDoor(true, false, false, x, y, z+3, dir, world);
		}
		// East applies the same layout turned a quarter: rows run along z from z-3 to z+3 and step
		// x forward from x to x+3. The back wall is at x+3.
		if(dir == 'E') {
			z1 -= 3;
			for(int i = 0; i < 4; i++) {
				for(int n = 0; n < 7; n++) {
					setBlock(x1, y1, z1, 0, 0, world, true, false);
					setBlock(x1, y1+1, z1, 0, 0, world, true, false);
					setBlock(x1, y1+2, z1, 0, 0, world, true, false);
					z1++;
				}
				x1++;
				z1-=7;
			}
			//table blocks
			for(int i = 0; i < 5; i++) {
				setBlock(x+1, y, z-2+i, blockID, blockData, world, false, false);
				setBlock(x+2, y, z-2+i, blockID, blockData, world, false, false);
				createSign(x, y, z-2+i, getDirection(p, 0), world, true); //use regular direction
			}
			//back wall top
			setBlock(x+4, y+1, z+1, wblockID, wblockData, world, false, true);
			//back wall sides
			for(int i = 0; i < 7; i++) {
				// The wall loop writes back[1..7] at x+4 in the same order that the restore loop
				// below reads them.
				setBlock(x+3, y, z-3+i, wblockID, wblockData, world, false, false);
				setBlock(x+3, y+1, z-3+i, wblockID, wblockData, world, false, false);
				setBlock(x+3, y+2, z-3+i, wblockID, wblockData, world, false, false);
				setBlock(x+4, y+2, z-3+i, wblockID, wblockData, world, false, true);
			}
			setBlock(x+3, y+2, z+4, wblockID, wblockData, world, false, true);
			setBlock(x+3, y+2, z-4, wblockID, wblockData, world, false, true);
			//item frame
			createFrame(x+3, y+1, z+1, p);
			//button sign
			createSign(x+2, y+1, z-1, getDirection(p, 0), world, true); //use regular direction
			//buttons
			for(int i = 0; i < 7; i++) {
				setBlock(x+2, y+2, z-3+i, 0, 0, world, false, false);
				createFrame(x+3, y+2, z-3+i, p);
			}
			//place blocks back into place
			setBlock(x+4, y+1, z+1, back[0][0], back[0][1], world, false, false);
			// Restores the x+4 row, then the side ends at z+4 and z-4, in recording order.
			for(int i = 0; i < 7; i++) {
				setBlock(x+4, y+2, z-3+i, back[i+1][0], back[i+1][1], world, false, false);
			}
			setBlock(x+3, y+2, z+4, back[8][0], back[8][1], world, false, false);
			setBlock(x+3, y+2, z-4, back[9][0], back[9][1], world, false, false);
			//door
			placeDoor(true, false, false, x+3, y, z, dir, world);
		}
		// North mirrors South: rows still run along x, but they step z backwards from z to z-3,
		// and the wall is at z-3.
		if(dir == 'N') {
			x1 -= 3;
			for(int i = 0; i < 4; i++) {
				for(int n = 0; n < 7; n++) {
					setBlock(x1, y1, z1, 0, 0, world, true, false);
					setBlock(x1, y1+1, z1, 0, 0, world, true, false);
					setBlock(x1, y1+2, z1, 0, 0, world, true, false);
					x1++;
				}
				z1--;
				x1-=7;
			}
			//table blocks
			for(int i = 0; i < 5; i++) {
				setBlock(x+2-i, y, z-1, blockID, blockData, world, false, false);
				setBlock(x+2-i, y, z-2, blockID, blockData, world, false, false);
				createSign(x+2-i, y, z, getDirection(p, 0), world, true); //use regular direction
			}
			//back wall top
			setBlock(x+1, y+1, z-4, wblockID, wblockData, world, false, true);
			//back wall sides
			for(int i = 0; i < 7; i++) {
				// Recorded into back in the order the restore loop reads them: the z-4 row, then
				// the side ends at x-4 and x+4.
				setBlock(x+3-i, y, z-3, wblockID, wblockData, world, false, false);
				setBlock(x+3-i, y+1, z-3, wblockID, wblockData, world, false, false);
				setBlock(x+3-i, y+2, z-3, wblockID, wblockData, world, false, false);
				setBlock(x+3-i, y+2, z-4, wblockID, wblockData, world, false, true);
			}
			setBlock(x-4, y+2, z-3, wblockID, wblockData, world, false, true);
			setBlock(x+4, y+2, z-3, wblockID, wblockData, world, false, true);
			//item frame
			createFrame(x+1, y+1, z-3, p);
			//button sign
			createSign(x-1, y+1, z-2, getDirection(p, 0), world, true); //use regular direction
			//buttons
			for(int i = 0; i < 7; i++) {
				setBlock(x+3-i, y+2, z-2, 0, 0, world, false, false);
				createFrame(x+3-i, y+2, z-3, p);
			}
			//place blocks back into place
			setBlock(x+1, y+1, z-4, back[0][0], back[0][1], world, false, false);
			// Restores the z-4 row, then back[8] at x-4 and back[9] at x+4.
			for(int i = 0; i < 7; i++) {
				setBlock(x+3-i, y+2, z-4, back[i+1][0], back[i+1][1], world, false, false);
			}
			setBlock(x-4, y+2, z-3, back[8][0], back[8][1], world, false, false);
			setBlock(x+4, y+2, z-3, back[9][0], back[9][1], world, false, false);
			//door
			placeDoor(true, false, false, x, y, z-3, getDirection(p, 0), world);
		}
		// West mirrors East: rows run along z from z-3 to z+3 and step x backwards from x to x-3.
		// The wall is at x-3.
		if(dir == 'W') {
			z1 -= 3;
			for(int i = 0; i < 4; i++) {
				for(int n = 0; n < 7; n++) {
					setBlock(x1, y1, z1, 0, 0, world, true, false);
					setBlock(x1, y1+1, z1, 0, 0, world, true, false);
					setBlock(x1, y1+2, z1, 0, 0, world, true, false);
					z1++;
				}
				x1--;
				z1-=7;
			}
			//table blocks
			for(int i = 0; i < 5; i++) {
				setBlock(x-1, y, z+2-i, blockID, blockData, world, false, false);
				setBlock(x-2, y, z+2-i, blockID, blockData, world, false, false);
				createSign(x, y, z+2-i, getDirection(p, 0), world, true); //use regular direction
			}
			//back wall top
			setBlock(x-4, y+1, z-1, wblockID, wblockData, world, false, true);
			//back wall sides
			for(int i = 0; i < 7; i++) {
				// Recorded into back in the order the restore loop reads them: the x-4 row, then
				// the side ends at z-4 and z+4.
				setBlock(x-3, y, z+3-i, wblockID, wblockData, world, false, false);
				setBlock(x-3, y+1, z+3-i, wblockID, wblockData, world, false, false);
				setBlock(x-3, y+2, z+3-i, wblockID, wblockData, world, false, false);
				setBlock(x-4, y+2, z+3-i, wblockID, wblockData, world, false, true);
			}
			setBlock(x-3, y+2, z-4, wblockID, wblockData, world, false, true);
			setBlock(x-3, y+2, z+4, wblockID, wblockData, world, false, true);
			//item frame
			createFrame(x-3, y+1, z-1, p);
			//button sign
			createSign(x-2, y+1, z+1, getDirection(p, 0), world, true); //use regular direction
			//buttons
			for(int i = 0; i < 7; i++) {
				setBlock(x-2, y+2, z+3-i, 0, 0, world, false, false);
				createFrame(x-3, y+2, z+3-i, p);
			}
			//place blocks back into place
			setBlock(x-4, y+1, z-1, back[0][0], back[0][1], world, false, false);
			// Restores the x-4 row, then back[8] at z-4 and back[9] at z+4.
			for(int i = 0; i < 7; i++) {
				setBlock(x-4, y+2, z+3-i, back[i+1][0], back[i+1][1], world, false, false);
			}
			setBlock(x-3, y+2, z-4, back[8][0], back[8][1], world, false, false);
			setBlock(x-3, y+2, z+4, back[9][0], back[9][1], world, false, false);
			//door
			placeDoor(true, false, false, x-3, y, z, dir, world);
		}
		// The table is stored at the player's block position with this facing, which is the origin
		// that delete and forcedelete later clear from.
		fm.createTable(name, world.getName(), x, y, z, dir, vip);
		// Saved before the hit frame is filled. The frame comes from lastTable(), the table
		// createTable has just added.
		fm.saveData(false);
		//show the "--" card map in the hit frame
		fm.lastTable().hitframe.setItem(new ItemStack(Material.MAP, 1, (short)getMapData(world.getName(), "--")));
	}
	
	/**
	 * Turns the yaw into a compass letter. For example, yaw -100 gives -100 % 360 = -100, and
	 * adding 360 gives 260, which falls in 225–314, so the result is E.
	 */
	private char getDirection(Player play, int rotation) {
		// The yaw is cut to an int first, so 44.9 counts as 44 and stays in the S range.
		int degrees = ((int) (play.getLocation().getYaw())) % 360;
		if(degrees < 0) degrees += 360;
		int direction = 0;
		// 0–44 and 315–359 map to 0 (S), 45–134 to 1 (W), 135–224 to 2 (N) and 225–314 to 3 (E).
		if(degrees >= 45) direction++;
		if(degrees >= 135) direction++;
		if(degrees >= 225) direction++;
		if(degrees >= 315) direction = 0;
		// rotation adds quarter turns and the loop wraps values above 3. For example, S (0) with
		// rotation 1 becomes W.
		direction += rotation;
		while(direction > 3) direction = direction - 4;
		switch (direction) {
			default: 
				return 'S';
			case 1:
				return 'W';
			case 2:
				return 'N';
			case 3:
				return 'E';
		}
	}
	
	/**
	 * Records the block's old state when asked, then sets the new type and data. Recording has to
	 * come first, or undo and back would store the new state.
	 */
	private void setBlock(int x, int y, int z, int ID, int data, World world, boolean recordUndo, boolean recordBack) {
		Block block = world.getBlockAt(x, y, z);
		if(recordUndo) {
			// Uses the row that undonr points to and then advances it. undo has 128 rows, and
			// create writes 90.
			undo[undonr][0] = block.getX();
			undo[undonr][1] = block.getY();
			undo[undonr][2] = block.getZ();
			undo[undonr][3] = block.getTypeId();
			undo[undonr][4] = block.getData();
			undonr++;
		}
		if(recordBack) {
			// back has 10 rows, and each build writes exactly 10 of them.
			back[backnr][0] = block.getTypeId();
			back[backnr][1] = block.getData();
			backnr++;
		}
		block.setTypeId(ID);
		block.setData((byte)data);
	}
	
	private void undo(World world) {
		//Remove Villager
		fm.lastTable().villager.remove();
		//Remove ItemFrames
		for(int n = 0; n < fm.lastTable().frames.length; n++) {
			// Frames are removed from the world and their slots nulled before the table record is
			// deleted.
			if(fm.lastTable().frames[n]!=null) {
				fm.lastTable().frames[n].remove();
				fm.lastTable().frames[n] = null;
			}
		}
		//Remove hit frame
		fm.lastTable().hitframe.remove();
		// The hit frame is cleared the same way before deleteTable drops the table from fm.table.
		fm.lastTable().hitframe = null;
		//Delete table
		fm.deleteTable(fm.table.length-1, false);
		// The shortened table list is saved before any blocks change.
		fm.saveData(false);
		//Set all saved blocks with the undo array
		for(int i = undonr-1; i >= 0; i--) {
			// Rows are replayed newest first. A sign position recorded first with its original
			// block and later as air therefore ends with the original block.
			setBlock(undo[i][0], undo[i][1], undo[i][2], undo[i][3], undo[i][4], world, false, false);
		}
		// Clearing undoWorld makes a second undo report that there is nothing to undo.
		undoWorld = "";
		undo = new int[128][5];
	}
	
	public void console(String command) {
		//dispatch a normal command but type it into the console
		getServer().dispatchCommand(getServer().getConsoleSender(), command);
	}
	
	/**
	 * Copies the player's location so the frame keeps the player's world and rotation. Only the
	 * block coordinates are replaced.
	 */
	private void createFrame(int x, int y, int z, Player p) {
		Location loc = p.getLocation();
		loc.setX(x);
		loc.setY(y);
		loc.setZ(z);
		p.getWorld().spawn(loc, ItemFrame.class);
	}
	
	/**
	 * Sets the bottom and top door blocks directly, without any undo record. Neither block is
	 * recorded, but both sit inside the box that create has already recorded.
	 */
	private void placeDoor(boolean iron, boolean secondDoor, boolean open, int x, int y, int z, char direction, World world) {
		Block bottom = world.getBlockAt(x, y, z);
		Block top = bottom.getRelative(BlockFace.UP);
		// ID 64 by default and 71 when iron is true. The top half starts with data 8 and the
		// bottom half with a facing value.
		int data1 = 8, data2 = 0, ID = 64;
		if(iron) ID = 71;
		// Facing to bottom data: S 3, W 0, N 1, E 2, and anything else 3.
		if(direction == 'S') data2 = 3;
		else if(direction == 'W') data2 = 0;
		else if(direction == 'N') data2 = 1;
		else if(direction == 'E') data2 = 2;
		else data2 = 3; //standard: looking S
		// A second door adds 1 to the top half's data, and an open door adds 4 to the bottom
		// half's.
		if(secondDoor) data1++;
		if(open) data2 += 4;
		
		bottom.setTypeId(ID);
		bottom.setData((byte)data2);
		top.setTypeId(ID);
		top.setData((byte)data1);
	}
	
	/**
	 * Records the old block for undo the same way setBlock does, then places a wall sign whose
	 * data follows the facing.
	 */
	private void createSign(int x, int y, int z, char direction, World world, boolean recordUndo) {
		Block block = world.getBlockAt(x, y, z);
		if(recordUndo) {
			undo[undonr][0] = block.getX();
			undo[undonr][1] = block.getY();
			undo[undonr][2] = block.getZ();
			undo[undonr][3] = block.getTypeId();
			undo[undonr][4] = block.getData();
			undonr++;
		}
		byte data = 0;
		// Facing to sign data: S 2, W 5, N 3, E 4, and anything else 2.
		if(direction == 'S') {
			data = 2;
		}
		else if(direction == 'W') {
			data = 5;
		}
		else if(direction == 'N') {
			data = 3;
		}
		else if(direction == 'E') {
			data = 4;
		}
		else data = 2; //standard: looking S
		block.setType(Material.WALL_SIGN);
		block.setData(data);
	}
	
	/**
	 * Finds the table at the player's location, removes its item frames and hit frame, and clears
	 * the same 7×4×3 box that create cleared. Nothing is recorded for undo. The table is then
	 * deleted and the data saved.
	 */
	private void delete(CommandSender sender) {
		Player p = (Player)sender;
		int index = fm.getTableIndex(p.getLocation());
		String name = "";
		if(index >= 0) {
			char direction = fm.table[index].direction;
			int x = fm.table[index].x;
			int y = fm.table[index].y;
			int z = fm.table[index].z;
			World w = p.getWorld();
			name = fm.table[index].name;
			//Remove ItemFrames
			for(int n = 0; n < fm.table[index].frames.length; n++) {
				if(fm.table[index].frames[n]!=null) {
					fm.table[index].frames[n].remove();
					fm.table[index].frames[n] = null;
				}
			}
			//Remove hit frame
			fm.table[index].hitframe.remove();
			fm.table[index].hitframe = null;
			//clear the table area
			if(direction == 'S') {
				// Walks the same South rows that create cleared from the stored origin, setting
				// them to air.
				x -= 3;
				for(int i = 0; i < 4; i++) {
					for(int n = 0; n < 7; n++) {
						setBlock(x, y, z, 0, 0, w, false, false);
						setBlock(x, y+1, z, 0, 0, w, false, false);
						setBlock(x, y+2, z, 0, 0, w, false, false);
						x++;
					}
					z++;
					x-=7;
				}
			}
			// Same clearing for East, with rows along z stepping x forward.
			if(direction == 'E') {
				z -= 3;
				for(int i = 0; i < 4; i++) {
					for(int n = 0; n < 7; n++) {
						setBlock(x, y, z, 0, 0, w, false, false);
						setBlock(x, y+1, z, 0, 0, w, false, false);
						setBlock(x, y+2, z, 0, 0, w, false, false);
						z++;
					}
					x++;
					z-=7;
				}
			}
			// Same clearing for North, with rows along x stepping z backwards.
			if(direction == 'N') {
				x -= 3;
				for(int i = 0; i < 4; i++) {
					for(int n = 0; n < 7; n++) {
						setBlock(x, y, z, 0, 0, w, false, false);
						setBlock(x, y+1, z, 0, 0, w, false, false);
						setBlock(x, y+2, z, 0, 0, w, false, false);
						x++;
					}
					z--;
					x-=7;
				}
			}
			// Same clearing for West, with rows along z stepping x backwards.
			if(direction == 'W') {
				z -= 3;
				for(int i = 0; i < 4; i++) {
					for(int n = 0; n < 7; n++) {
						setBlock(x, y, z, 0, 0, w, false, false);
						setBlock(x, y+1, z, 0, 0, w, false, false);
						setBlock(x, y+2, z, 0, 0, w, false, false);
						z++;
					}
					x--;
					z-=7;
				}
			}
			if(index == fm.table.length-1) undoWorld = ""; //the table undo would take away is gone
			// deleteTable runs after the blocks are cleared and is passed false here, unlike
			// forcedelete.
			fm.deleteTable(index, false);
			fm.saveData(false);
			sender.sendMessage(l.deleted);
			this.getLogger().info(l.replace(l.deletedConsole, "#table#", name));
		}
		else sender.sendMessage(ChatColor.RED + l.noTableLoc);
	}
	
	/**
	 * Returns a colour number from 0 to 15 for a known name, and -1 for an unknown one.
	 */
	public int getColor(String color, String arg2) {
		// "#-1" marks that no second argument was given, so nothing is appended.
		if(arg2.equals("#-1")) arg2 = "";
		color += arg2; //color names may be given as two arguments
		// Separators are stripped after joining: "light","blue" becomes "lightblue" (3), and
		// "light_gray" becomes "lightgray" (8). This set strips ':' but not '*'.
		color = color.replaceAll("[-,.;:_]+", "");
		if(color.equalsIgnoreCase("white")) return 0;
		if(color.equalsIgnoreCase("orange")) return 1;
		if(color.equalsIgnoreCase("magenta")) return 2;
		if(color.equalsIgnoreCase("lightblue")) return 3;
		if(color.equalsIgnoreCase("yellow")) return 4;
		if(color.equalsIgnoreCase("lime")) return 5;
		if(color.equalsIgnoreCase("pink")) return 6;
		if(color.equalsIgnoreCase("gray") || color.equalsIgnoreCase("grey") || color.equalsIgnoreCase("darkgray") || color.equalsIgnoreCase("darkgrey")) return 7;
		if(color.equalsIgnoreCase("lightgray") || color.equalsIgnoreCase("lightgrey")) return 8;
		if(color.equalsIgnoreCase("cyan")) return 9;
		if(color.equalsIgnoreCase("purple")) return 10;
		if(color.equalsIgnoreCase("blue") || color.equalsIgnoreCase("darkblue")) return 11;
		if(color.equalsIgnoreCase("brown")) return 12;
		if(color.equalsIgnoreCase("green") || color.equalsIgnoreCase("darkgreen")) return 13;
		if(color.equalsIgnoreCase("red")) return 14;
		if(color.equalsIgnoreCase("black")) return 15;
		return -1;
	}
	
	/**
	 * Calls a public method of this class by name through reflection and passes it one String
	 * argument. A method is only found when it takes exactly one String parameter, such as
	 * changeMoney, giveItem, teleport(String) or info.
	 */
	public void debug(Player p, String[] args) {
		if(args.length < 3) {
			p.sendMessage(ChatColor.RED + "Type \"bj debug info\" to see Blackjack info.");
			return;
		}
		// args[2] names the method and args[3] onwards are appended. By default the caller's name
		// comes first, so ["debug","x","changeMoney","50"] calls changeMoney("<name> 50").
		String arg = p.getName(); int index = 2;
		// When args[2] is "--", the method name moves to args[3] and the arguments start at
		// args[4].
		if(args[2].equals("--")) { //"--" means: don't pass the executor's name as first argument
			arg = "";
			index++;
		}
		for(int i = (index+1); i < args.length; i++) {
			arg += " " + args[i]; //add following arguments
		}
		// With "--", the text begins with a space, which is removed here.
		if(arg.charAt(0)==' ') arg = arg.substring(1); //remove first space
		
		Object result = null;
		try {
			// getMethod only finds public methods, so private helpers such as create cannot be
			// called this way.
			Method m = this.getClass().getMethod(args[index], arg.getClass());
			result = m.invoke(this, arg);
		} catch (NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
			e.printStackTrace(); //print error message into console
		}
		// Void methods return null through invoke, so they produce no reply.
		if(result != null) p.sendMessage("Returned: " + result.toString());
	}
	
	private boolean setupEconomy() {
        // Vault must be loaded before its services manager can hold an Economy registration.
        if (getServer().getPluginManager().getPlugin("Vault") == null) return false;
        RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
        if (rsp == null) return false;
        econ = rsp.getProvider();
        // Succeeds only when a provider was actually returned.
        if(econ != null) return true;
        return false;
    }

	/**
	 * Like delete, but the villager's immortality is lifted and deleteTable is passed true. Here
	 * the table record is deleted and saved before the area is cleared, and item frames are not
	 * removed one by one.
	 */
	private void forcedelete(CommandSender sender) {
		Player p = (Player)sender;
		int index = fm.getTableIndex(p.getLocation());
		if(index >= 0) {
			char direction = fm.table[index].direction;
			int x = fm.table[index].x;
			int y = fm.table[index].y;
			int z = fm.table[index].z;
			World w = p.getWorld();
			// Values are copied out first because deleteTable removes the table from the array
			// that they come from.
			String name = fm.table[index].name;
			//Clear Villager
			listener.immortal(false, fm.table[index].villager);
			//Delete table
			if(index == fm.table.length-1) undoWorld = ""; //the table undo would take away is gone
			fm.deleteTable(index, true);
			fm.saveData(false);
			//Clear the table area
			if(direction == 'S') {
				// Clears the same box as delete, with the same four orientation loops.
				x -= 3;
				for(int i = 0; i < 4; i++) {
					for(int n = 0; n < 7; n++) {
						setBlock(x, y, z, 0, 0, w, false, false);
						setBlock(x, y+1, z, 0, 0, w, false, false);
						setBlock(x, y+2, z, 0, 0, w, false, false);
						x++;
					}
					z++;
					x-=7;
				}
			}
			// East clearing, with rows along z stepping x forward.
			if(direction == 'E') {
				z -= 3;
				for(int i = 0; i < 4; i++) {
					for(int n = 0; n < 7; n++) {
						setBlock(x, y, z, 0, 0, w, false, false);
						setBlock(x, y+1, z, 0, 0, w, false, false);
						setBlock(x, y+2, z, 0, 0, w, false, false);
						z++;
					}
					x++;
					z-=7;
				}
			}
			// North clearing, with rows along x stepping z backwards.
			if(direction == 'N') {
				x -= 3;
				for(int i = 0; i < 4; i++) {
					for(int n = 0; n < 7; n++) {
						setBlock(x, y, z, 0, 0, w, false, false);
						setBlock(x, y+1, z, 0, 0, w, false, false);
						setBlock(x, y+2, z, 0, 0, w, false, false);
						x++;
					}
					z--;
					x-=7;
				}
			}
			// West clearing, with rows along z stepping x backwards.
			if(direction == 'W') {
				z -= 3;
				for(int i = 0; i < 4; i++) {
					for(int n = 0; n < 7; n++) {
						setBlock(x, y, z, 0, 0, w, false, false);
						setBlock(x, y+1, z, 0, 0, w, false, false);
						setBlock(x, y+2, z, 0, 0, w, false, false);
						z++;
					}
					x--;
					z-=7;
				}
			}
			sender.sendMessage(l.deleted);
			this.getLogger().info(l.replace(l.deletedConsole, "#table#", name));
		}
		else sender.sendMessage(ChatColor.RED + l.noTableLoc);
	}
	
	/**
	 * Built once on first use and then cached. Map IDs follow this array's order, so changing the
	 * order would show different cards after a new setup.
	 */
	private String[] getCardNames() {
		if(cardNames == null) {
			//Array which contains the "--" card followed by the 52 card names
			cardNames = new String[53];
			// Index 0 is the "--" card, and suit s (0 to 3) takes indices 1 + 13s to 13 + 13s. For
			// example, "DA" is 14, "D9" is 19 and "S2" is 52.
			cardNames[0] = "--";
			String letter = "";
			int position = 1;
			for(int n = 1; n <= 4; n++) {
				//Order per suit C, D, H, S: A, K, Q, J, T, 9, 8, 7, 6, 5, 4, 3, 2
				switch(n) {
				// The switch only sets the suit letter. The same thirteen ranks follow it for
				// every suit.
				case 1:
					letter = "C";
					break;
				case 2:
					letter = "D";
					break;
				case 3:
					letter = "H";
					break;
				case 4:
					letter = "S";
					break;
				}
				cardNames[position] = letter + "A";
				position++;
				cardNames[position] = letter + "K";
				position++;
				cardNames[position] = letter + "Q";
				position++;
				cardNames[position] = letter + "J";
				position++;
				cardNames[position] = letter + "T";
				position++;
				// Ranks 9 down to 2 take the last eight positions of each suit.
				for(int i = 9; i > 1; i--) {
					cardNames[position] = letter + String.valueOf(i);
					position++;
				}
			}
		}
		return cardNames;
	}
	
	/**
	 * Matching ignores case. "H10" is rewritten to "HT" and found at index 31, and an unknown name
	 * returns 0, the same index as "--".
	 */
	public int getIndex(String card) {
		//return index (position) of card
		if(card.substring(1).equals("10")) card = card.substring(0, 1) + "T"; //card names use "T" instead of "10"
		// Stops at the first match; the array holds no duplicate names.
		for(int i = 0; i < getCardNames().length; i++) {
			if(getCardNames()[i].equalsIgnoreCase(card)) return i;
		}
		return 0;
	}
	
	/**
	 * Adds the card's index to the world's start ID. For example, start ID 200 and "S2" (index 52)
	 * give map 252.
	 */
	private int getMapData(String worldname, String card) {
		return getIndex(card) + fm.getStartnr(worldname);
	}
	
	/**
	 * Expects "name amount". Returns false, moving no money, when the balance is below the amount
	 * to withdraw: with a balance of 30 and amount -50, 30 < 50 holds. A non-numeric amount stays
	 * 0 and deposits nothing.
	 */
	public boolean changeMoney(String arg) {
		String[] args = arg.split(" ");
		double amount = 0;
		if(isDouble(args[1])) amount = Double.parseDouble(args[1]);
		// Only negative amounts can fail this check, since a positive amount makes -1 * amount
		// negative.
		if(getEcon().getBalance(args[0]) < -1*amount) return false;
		// A positive amount is deposited, and a negative amount is withdrawn as its absolute
		// value.
		if(amount >= 0) getEcon().depositPlayer(args[0], amount);
		else getEcon().withdrawPlayer(args[0], -1*amount);
		return true;
	}
	
	/**
	 * Expects "name id [count [data]]". Two words give one item, three set the count, and four or
	 * more also set the data.
	 */
	public void giveItem(String arg) {
		String[] args = arg.split(" ");
		Player p = getServer().getPlayer(args[0]);
		if(args.length < 3) {
			p.getInventory().addItem(new ItemStack(Integer.parseInt(args[1]), 1));
			return;
		}
		if(args.length < 4) {
			p.getInventory().addItem(new ItemStack(Integer.parseInt(args[1]), Integer.parseInt(args[2])));
			return;
		}
		p.getInventory().addItem(new ItemStack(Integer.parseInt(args[1]), Integer.parseInt(args[2]), Short.parseShort(args[3])));
	}
	
	public static Economy getEcon() {
		return econ;
	}
	
	public void teleport(CommandSender sender, String args, boolean recursive) {
		Player p = (Player)sender;
		// A purely numeric argument is retried as "Table" plus the number. recursive = true keeps
		// the prefix from being added a second time.
		if(recursive==false && isInteger(args)) {
			this.teleport(sender, "Table" + args, true);
			return;
		}
		// The permission is checked only after any number has been turned into a name.
		if(p.hasPermission("blackjack.teleport")==true) {
			int index = fm.getTableIndex(args);
			if(index >= 0) {
				if(fm.table[index].enabled==false) {
					sender.sendMessage(ChatColor.RED + l.tp_disabled);
					return;
				}
				// Disabled tables are refused before this teleport.
				p.teleport(fm.table[index].getLocation());
				sender.sendMessage(l.replace(l.tp_success, "#table#", fm.table[index].name));
			} else sender.sendMessage(ChatColor.RED + l.noSuchCommand);
		} else sender.sendMessage(ChatColor.RED + l.tp_noPermission);
	}
	
	/**
	 * Expects "name x y z", with spaces or commas as separators. "name,10,64,-20" becomes four
	 * parts; any other count, or a non-integer coordinate, does nothing.
	 */
	public void teleport(String location) {
		location = location.replaceAll("[,]", " ");
		String[] cor = location.split("[ ]");
		Player p = getServer().getPlayer(cor[0]);
		if((cor.length == 4) && isInteger(cor[1]) && isInteger(cor[2]) && isInteger(cor[3])) {
			// The player's own location is copied, so world, yaw and pitch are kept and only the
			// coordinates change.
			Location loc = p.getLocation();
			loc.setX(Integer.parseInt(cor[1]));
			loc.setY(Integer.parseInt(cor[2]));
			loc.setZ(Integer.parseInt(cor[3]));
			p.teleport(loc);
		}
	}
	
	/**
	 * Returns true when the point the new table would use lies within the area of an existing
	 * table in the same world.
	 */
	private boolean overlap(CommandSender sender) {
		Player p = (Player)sender;
		int x = p.getLocation().getBlockX();
		// The probe is one block above the feet and, below, one block ahead in the facing
		// direction.
		int y = p.getLocation().getBlockY() + 1; //+1 to count signs as well
		int z = p.getLocation().getBlockZ();
		char dir = getDirection(p, 0);
		String wname = p.getWorld().getName();
		if(dir == 'S') z++;
		if(dir == 'N') z--;
		if(dir == 'E') x++;
		if(dir == 'W') x--;
		int[] c = null;
		
		// For a North or South table, an existing North or South table blocks x within ±6, y
		// within ±3 and z within ±4. For example, an existing table at (0,64,0) and a player at
		// (6,63,0) facing S give the probe (6,64,1), which is inside; at x 7 the probe is outside.
		if(dir == 'S' || dir == 'N') {
			for(int i = 0; i < fm.table.length; i++) {
				c = fm.table[i].getCoordinates();
				if((fm.table[i].direction == 'S' || fm.table[i].direction == 'N') && wname.equals(fm.table[i].worldname))
					if(x >= (c[0] - 6) && x <= (c[0] + 6) && y >= (c[1] - 3) && y <= (c[1] + 3) && z >= (c[2] - 4) && z <= (c[2] + 4))
						return true;
				// A crossed orientation uses ±5 on both horizontal axes.
				if((fm.table[i].direction == 'E' || fm.table[i].direction == 'W') && wname.equals(fm.table[i].worldname))
					if(x >= (c[0] - 5) && x <= (c[0] + 5) && y >= (c[1] - 3) && y <= (c[1] + 3) && z >= (c[2] - 5) && z <= (c[2] + 5))
						return true;
			}
		}
		// For an East or West table, the boxes are swapped: ±4 in x and ±6 in z against East or
		// West tables, and ±5 on both axes against North or South ones.
		if(dir == 'E' || dir == 'W') {
			for(int i = 0; i < fm.table.length; i++) {
				c = fm.table[i].getCoordinates();
				if((fm.table[i].direction == 'E' || fm.table[i].direction == 'W') && wname.equals(fm.table[i].worldname))
					if(x >= (c[0] - 4) && x <= (c[0] + 4) && y >= (c[1] - 3) && y <= (c[1] + 3) && z >= (c[2] - 6) && z <= (c[2] + 6))
						return true;
				if((fm.table[i].direction == 'S' || fm.table[i].direction == 'N') && wname.equals(fm.table[i].worldname))
					if(x >= (c[0] - 5) && x <= (c[0] + 5) && y >= (c[1] - 3) && y <= (c[1] + 3) && z >= (c[2] - 5) && z <= (c[2] + 5))
						return true;
			}
		}
		return false;
	}
	
	/**
	 * Sends the version, the table count and fm.players to the named online player.
	 */
	public void info(String player) {
		CommandSender sender = getServer().getPlayer(player);
		sender.sendMessage(ChatColor.DARK_GREEN + "" + ChatColor.BOLD + "Blackjack info:");
		sender.sendMessage(ChatColor.GREEN + " - Plugin version: " + version);
		sender.sendMessage(ChatColor.GREEN + " - Tables: " + fm.table.length);
		sender.sendMessage(ChatColor.GREEN + " - Currently playing players: " + fm.players);
	}
	
	private void help(CommandSender sender, int page) {
		// A null sender gets the console list, whose commands are the ones the console branch of
		// onCommand handles.
		if(sender == null) { //is console
			getLogger().info(l.help_console);
			getLogger().info("/bj help - " + l.help_c_help + " (" + l.help_alias + " 'h','?')");
			getLogger().info("/bj reload - " + l.help_reload);
			getLogger().info("/bj restoreall - " + l.help_restore);
			getLogger().info("/bj viplist - " + l.help_viplist + " (" + l.help_alias + " 'vip','vips')");
			getLogger().info("/bj isvip [" + l.help_playername + "] - " + l.help_isvip);
			getLogger().info("/bj addvip [" + l.help_playername + "] - " + l.help_addvip);
			getLogger().info("/bj removevip [" + l.help_playername + "] - " + l.help_removevip + " (" + l.help_alias + " 'remvip','deletevip','delvip')");
			getLogger().info("/bj togglevip [" + l.help_tablename +"] - " + l.help_c_toggle + " (" + l.help_alias + " 'toggle','viptoggle')");
			getLogger().info("/bj cleardata - " + l.help_cleardata);
			return;
		}
		
		// Pages 1 to 4 are separate blocks. Any other page number prints nothing.
		if(page==1) {
			sender.sendMessage(ChatColor.DARK_GREEN + "" + ChatColor.BOLD + l.help1); //header
			//Main Blackjack commands
			sender.sendMessage(ChatColor.GREEN + "- " + l.help1_1);
			sender.sendMessage(ChatColor.GREEN + "- " + l.help1_2);
			sender.sendMessage(ChatColor.GREEN + "- " + l.help1_3);
			sender.sendMessage(ChatColor.GREEN + "- " + l.help1_4);
			sender.sendMessage(ChatColor.GREEN + "- " + l.help1_5);
			sender.sendMessage(ChatColor.GREEN + "- " + l.help1_6);
			sender.sendMessage(ChatColor.GREEN + "- " + l.help1_7);
			sender.sendMessage(l.help1_end); //nextpage
		}
		if(page==2) {
			sender.sendMessage(ChatColor.DARK_GREEN + "" + ChatColor.BOLD + l.help2); //header
			//Main Blackjack commands
			sender.sendMessage("/bj help ([" + l.help_page + "]) " + ChatColor.GREEN + l.help_help + " (" + l.help_alias + " 'h', '?')");
			sender.sendMessage("/bj join " + ChatColor.GREEN + l.help_join + " (" + l.help_alias + " 'j')");
			sender.sendMessage("/bj teleport [" + l.help_tablenrName +"] " + ChatColor.GREEN + l.help_tp + " (" + l.help_alias + " 'tp', 't' or type '/bj [tablename or tablenr]')");
			sender.sendMessage("/bj stake [" + l.help_stake + "] " + ChatColor.GREEN + l.help_stakecmd + " (" + l.help_alias + " 'setstake')");
			sender.sendMessage("/bj viplist  " + ChatColor.GREEN + l.help_viplist + " (" + l.help_alias + " 'vip', 'vips')");
			sender.sendMessage("/bj isvip [" + l.help_playername + "] " + ChatColor.GREEN + l.help_isvip);
			sender.sendMessage(l.help2_end); //nextpage
		}
		if(page==3) {
			sender.sendMessage(ChatColor.DARK_GREEN + "" + ChatColor.BOLD + l.help3); //header
			//Config + table management commands
			sender.sendMessage("/bj reload " + ChatColor.GREEN + l.help_reload);
			sender.sendMessage("/bj cleardata " + ChatColor.GREEN + l.help_cleardata);
			sender.sendMessage("/bj setup " + ChatColor.GREEN + l.help_setup);
			sender.sendMessage("/bj create " + ChatColor.GREEN + l.help_create1);
			sender.sendMessage("/bj create [" + l.help_tablename +"] " + ChatColor.GREEN + l.help_create2);
			sender.sendMessage("/bj createvip ([" + l.help_tablename +"]) " + ChatColor.GREEN + l.help_createvip + " (" + l.help_alias + " 'vipcreate', 'viptable')");
			sender.sendMessage("/bj undo " + ChatColor.GREEN + l.help_undo);
			sender.sendMessage("/bj delete " + ChatColor.GREEN + l.help_delete + " (" + l.help_alias + " 'del','remove','rem')");
			sender.sendMessage("/bj forcedelete " + ChatColor.GREEN + l.help_forcedelete);
			sender.sendMessage("/bj togglevip ([" + l.help_tablename +"]) " + ChatColor.GREEN + l.help_toggle + " (" + l.help_alias + " 'toggle', 'viptoggle')");
			sender.sendMessage(l.help3_end); //nextpage
		}
		if(page==4) {
			sender.sendMessage(ChatColor.DARK_GREEN + "" + ChatColor.BOLD + l.help4); //header
			//table setting commands
			sender.sendMessage("/bj setlimit [" + l.help_limit +"] " + ChatColor.GREEN + l.help_setlimit + " (" + l.help_alias + " 'setmaximum')");
			sender.sendMessage("/bj setminimum [" + l.help_minimum +"] " + ChatColor.GREEN + l.help_setminimum);
			sender.sendMessage("/bj color [" + l.help_colornameID +"] " + ChatColor.GREEN + l.help_color + " (" + l.help_alias + " 'setcolor')");
			sender.sendMessage("/bj setblock [" + l.help_ID +"] ([" + l.help_data +"]) " + ChatColor.GREEN + l.help_setblock);
			sender.sendMessage("/bj setwall [" + l.help_ID +"] ([" + l.help_data +"]) " + ChatColor.GREEN + l.help_setwall);
			sender.sendMessage("/bj addvip [" + l.help_playername +"] " + ChatColor.GREEN + l.help_addvip);
			sender.sendMessage("/bj removevip [" + l.help_playername +"] " + ChatColor.GREEN + l.help_removevip + " (" + l.help_alias + " 'remvip', 'deletevip', 'delvip')");
			sender.sendMessage("/bj invclear " + ChatColor.GREEN + l.help_invclear);
			sender.sendMessage("/bj getcard [" + l.help_card +"] ([" + l.help_count +"]) " + ChatColor.GREEN + l.help_getcard);
			sender.sendMessage("/bj restoreall " + ChatColor.GREEN + l.help_restore);
		}
	}
	
	/**
	 * Drops every point after the first: "1.2.3" becomes "1.23", giving 1.23, and "5" becomes
	 * "5.", giving 5.0. As a result "1.10" and "1.1" both give 1.1.
	 */
	public double getVersion() {
		String[] split = this.getDescription().getVersion().split("[.]");
		String result = split[0]+".";
		for(int i = 1; i < split.length; i++) result += split[i];
		return Double.parseDouble(result);
	}
	
	public boolean hasPlugin(String name) {
		if(getServer().getPluginManager().getPlugin(name)!=null) return true;
		return false;
	}
	
	/**
	 * Same conversion as getVersion(), but for any dotted version string.
	 */
	public double getVersion(String version) {
		String[] split = version.split("[.]");
		String result = split[0]+".";
		for(int i = 1; i < split.length; i++) result += split[i];
		return Double.parseDouble(result);
	}
	
	public void checkCompatibility() {
		String[] v = this.getServer().getBukkitVersion().split("[-]")[0].split("[.]"); //compared number by number, as 1.10 is newer than 1.7
		// Compares the major and minor parts as integers. For example, "1.6.4" has major 1 and
		// minor 6 < 7, which turns compatibility mode on, while "1.10" has minor 10 and does not.
		if(Integer.parseInt(v[0]) == 1 && Integer.parseInt(v[1]) < 7) compatibilityMode = true;
		else compatibilityMode = false;
	}
	
}
