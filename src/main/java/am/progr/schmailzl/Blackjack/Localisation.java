/*
 * Loads the plugin's messages into its public String fields. Loading picks the locale file in the
 * data folder and falls back to en when the jar has no such locale. It copies the jar's file out
 * when none is on disk, then feeds each "name: text" line through reflection into the field of
 * that name. On the first load the jar's en.yml is read before the locale file, so the locale file
 * only overrides the English text; replace then puts values into a loaded message.
 */
package am.progr.schmailzl.Blackjack;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * The messages of the plugin, read from the locale file plugins/Blackjack/LOCALE.yml ("name: text" lines).
 * The English file ships in the jar and is copied there on first use, so that it can be edited.
 */
public class Localisation {
	/**
	 * Set to "en" by loadLocalisation when neither the data folder nor the jar has the requested
	 * locale, so after loading it names the file that was actually read.
	 */
	public String lang; //Name of the locale file without ".yml"
	private JavaPlugin pl;
	
	/**
	 * Each field is set by read from the line whose key matches its name exactly, case included; a
	 * message that no file read so far names stays null.
	 */
	public String
		enabled, disabled, reloaded, inventoriesLeft1, inventoriesLeft2, inventoriesLeft3, noCommandBlock, noConsoleCommand,
		noPermission, noSuchCommand, dataCleared, restored, tooFewArgs, argInt, argNumber, bothArgsInt, thirdArgNumber,
		noVIPlist, VIPlist, noVIP, isvip_usage, isvip_no, isvip_permission, isvip_list, isvip_both, isvip_offline_list,
		isvip_offline_maybe, isvip_offline_permission, addvip_usage, addvip_success, addvip_permission1, addvip_permission2,
		addvip_alreadyOnList, removevip_usage, removevip_success, removevip_permission, removevip_notOnList, toggle_usageConsole,
		toggle_successVIP, toggle_successNoLonger, noTable, noTableLoc, noFreeTable, notInGame, stake_usage, stake_noNumber,
		stake_tooLow, stake_tooHigh, stake_success, stake_ownStake, invclear, noSetup1, noSetup2, getcard_usage1,
		getcard_usage2, overlap, nowBlackjack, undo_success, undo_nothingToUndo, deleted, deletedConsole, color_usage,
		color_noColor, color_success, notSameBlock, unsolid, setblock_usage, setblock_success, wall_usage, wall_success,
		limit_usage, limit_success, limit_success_noLimit, limit_higherThanMinimum1, limit_higherThanMinimum2,
		minimum_usage, minimum_0, minimum_success, tp_usage, tp_success, tp_disabled, tp_noPermission, setup_alreadyRunning,
		setup_start1, setup_start2, setup_extracting, setup_generating, setup_compatibility1, setup_compatibility2,
		setup_progress, setup_error, setup_error_timeout, setup_error_inv, setup_deleting, setup_success1, setup_success2,
		setup_success3, setup_successConsole, alreadyUsed, emptyInv, noEconomyAccount, noMoneyLimit, noMoneyStake,
		noDoubleMoney, noSplitMoney, joined, left, closed, inactive, newRound, newDeck, bust, split_possible, split_notpossible,
		split, split_end_won, split_end_lost, stay_wait, stay_waitingFor, score_you, score_dealer, blackjack_you,
		blackjack_dealer, blackjack_both, won, lost, push, sign_defaultTableName, sign_dealer, sign_stake, sign_score,
		sign_newGame, sign_double, sign_split, help_usage, help_console, help_c_help, help_c_toggle, help_alias,
		help_reload, help_restore, help_cleardata, help_viplist, help_isvip, help_addvip, help_removevip, help_playername,
		help_tablename, help1, help1_1, help1_2, help1_3, help1_4, help1_5, help1_6, help1_7, help1_end, help2,
		help2_end, help3, help3_end, help4, help_page, help_help, help_join, help_tablenrName, help_tp, help_stake,
		help_stakecmd, help_setup, help_create1, help_create2, help_createvip, help_undo, help_delete, help_forcedelete,
		help_toggle, help_limit, help_setlimit, help_minimum, help_setminimum, help_colornameID, help_color, help_ID,
		help_data, help_setblock, help_setwall, help_invclear, help_card, help_count, help_getcard;
	
	/**
	 * Loads at once with reload false, so the English defaults are read before the chosen locale.
	 */
	public Localisation(String locale, JavaPlugin plugin) {
		lang = locale;
		pl = plugin;
		loadLocalisation(false);
	}
	
	public void loadLocalisation(boolean reload) {
		File file = new File(pl.getDataFolder() + "/" + lang + ".yml");
		if(!file.exists()) {
			// getResource gives null when the jar has no such file; the fallback then switches
			// both lang and the file to en.
			if(pl.getResource(lang + ".yml") == null) { //no such locale in the jar
				pl.getLogger().severe("The locale " + lang + " doesn't exist! Using en instead.");
				lang = "en";
				file = new File(pl.getDataFolder() + "/en.yml");
			}
			// Copies the jar's file out only while it isn't on disk yet, so edits made to the copy
			// survive later loads.
			if(!file.exists()) pl.saveResource(lang + ".yml", false);
		}
		//On the first load the English messages come first, so that messages missing in the file stay readable
		if(!reload) read(pl.getResource("en.yml"));
		// On a reload only this file is read, so a message missing from it keeps the value of the
		// previous load rather than going back to English.
		try {
			read(new FileInputStream(file));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void read(InputStream in) {
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			for(String line = br.readLine(); line != null; line = br.readLine()) {
				int sep = line.indexOf(':');
				// Lines with no colon, such as blank ones, are skipped as well.
				if(line.startsWith("#") || sep == -1) continue; //skip comments
				try {
					// The key ends at the first colon and the value is the rest, both trimmed, so
					// values may hold further colons: "reloaded: Blackjack has been reloaded."
					// sets reloaded to "Blackjack has been reloaded.". getField only finds public
					// fields.
					getClass().getField(line.substring(0, sep).trim()).set(this, line.substring(sep+1).trim());
				} catch (NoSuchFieldException | IllegalAccessException e) {
					// The unknown key is reported and reading goes on with the next line.
					pl.getLogger().warning("Unknown message in " + lang + ".yml: " + line.substring(0, sep));
				}
			}
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Replaces every occurrence of placeholder literally, not as a regular expression.
	 */
	public String replace(String text, String placeholder, String value) {
		return text.replace(placeholder, value);
	}
}
