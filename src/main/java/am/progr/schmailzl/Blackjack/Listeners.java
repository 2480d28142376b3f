/*
 * Bukkit listener that guards blackjack tables and turns clicks into game moves; the constructor
 * registers it with the plugin manager. Block breaks, block places and hanging places inside any
 * table are cancelled, and table item frames, listed entities and the player held in p are kept
 * from damage. Right-clicks on table signs toggle the stake, double, split or join, and
 * right-clicks on other table blocks mean stay. Left-clicks on signs raise the stake, double or
 * split, the hit frame means hit, and quitting leaves the table. The field p is shared by pickup
 * blocking, damage protection and the debug command, so each can replace the player another
 * stored.
 */
package am.progr.schmailzl.Blackjack;

import java.util.LinkedList;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.entity.Entity;
import org.bukkit.entity.ItemFrame;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByBlockEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.hanging.HangingBreakEvent;
import org.bukkit.event.hanging.HangingPlaceEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;

public class Listeners implements Listener {

	// Blackjack temp variables
	public boolean enabledPickup;
	/**
	 * One player at a time, set by disablePickup or the debug command; that player is both blocked
	 * from pickup (when enabled) and immune to damage.
	 */
	public Player p;
	public LinkedList<Entity> immortalEntity;

	private Blackjack bj;

	public Listeners(Plugin blackjack) {

		// Get blackjack
		bj = (Blackjack) blackjack;

		// Initialize LinkedList
		immortalEntity = new LinkedList<Entity>();

		// Register EventListeners
		blackjack.getServer().getPluginManager().registerEvents(this, blackjack);

	}

	// OnPlayerPickup Event > Cancel if pickup and enabled
	@EventHandler
	public void OnPlayerPickup(PlayerPickupItemEvent eve) {
		if (enabledPickup && p.equals(eve.getPlayer())) {
			eve.setCancelled(true);
		}
	}

	// Enable/disable pickup blocking for a player
	public void disablePickup(boolean b, Player pl) {
		// A later call replaces the earlier player, and passing false turns blocking off for
		// whoever is stored.
		p = pl;
		enabledPickup = b;
	}

	// OnEntitiyDamageEvent: protect p, immortal entities and table item frames
	@EventHandler
	public void OnEntityDamageEvent(EntityDamageEvent e) {
		// The stored player and listed entities are protected from every cause of damage; item
		// frames are protected only when fm finds a table that owns them.
		if (e.getEntity().equals(p) || immortalEntity.contains(e.getEntity())) {
			e.setCancelled(true);
		} else if (e.getEntity() instanceof ItemFrame) {
			// The table lookup is skipped when another handler has already cancelled the event.
			if (!e.isCancelled() && bj.fm.getItemFrameTable((ItemFrame) e.getEntity()) != null) {
				e.setCancelled(true);
			}
		}
	}

	// OnEntitiyDamageByEntityEvent for all
	@EventHandler
	public void OnEntityDamageByEntityEvent(EntityDamageByEntityEvent e) {
		// Same protection rule, applied to damage caused by another entity.
		if (e.getEntity().equals(p) || immortalEntity.contains(e.getEntity())) {
			e.setCancelled(true);
		} else if (e.getEntity() instanceof ItemFrame) {
			if (!e.isCancelled() && bj.fm.getItemFrameTable((ItemFrame) e.getEntity()) != null) {
				e.setCancelled(true);
			}
		}
	}

	// OnEntitiyDamageByBlockEvent for all
	@EventHandler
	public void OnEntityDamageByBlockEvent(EntityDamageByBlockEvent e) {
		// Same protection rule, applied to damage caused by a block.
		if (e.getEntity().equals(p) || immortalEntity.contains(e.getEntity())) {
			e.setCancelled(true);
		} else if (e.getEntity() instanceof ItemFrame) {
			if (!e.isCancelled() && bj.fm.getItemFrameTable((ItemFrame) e.getEntity()) != null) {
				e.setCancelled(true);
			}
		}
	}

	// Add/remove an entity to/from the immortal list
	public void immortal(boolean b, Entity e) {

		// Null is ignored, so the list never holds a null entry.
		if (e == null) {
			return;
		}

		if (b) {
			// The contains check keeps each entity in the list at most once, so a single remove
			// takes it out completely.
			if (!immortalEntity.contains(e)) {
				immortalEntity.add(e);
			}
		} else {
			if (immortalEntity.contains(e)) {
				immortalEntity.remove(e);
			}
		}

	}

	// Helper function
	public boolean isImmortal(Entity e) {
		return immortalEntity.contains(e);
	}

	// OnBlockBreakEvent
	@EventHandler
	public void OnBlockBreakEvent(BlockBreakEvent eve) {
		Location loc = eve.getBlock().getLocation();
		for (int i = 0; i < bj.fm.table.length; i++) {
			// The loop does not stop at a match; if tables overlap, each match cancels again with
			// the same effect.
			if (bj.fm.table[i].containsBlock(loc)) {
				eve.setCancelled(true);
			}
		}
	}

	// OnBlockPlaceEvent
	@EventHandler
	public void OnBlockPlaceEvent(BlockPlaceEvent eve) {
		Location loc = eve.getBlock().getLocation();
		for (int i = 0; i < bj.fm.table.length; i++) {
			if (bj.fm.table[i].containsBlock(loc)) {
				eve.setCancelled(true);
			}
		}
	}

	// Chat debug command "bj debug", for players with the permission blackjack.debug
	@EventHandler(priority = EventPriority.HIGHEST)
	public void debug(final AsyncPlayerChatEvent eve) {

		// Splits on single spaces; "bj debug extra" gives three tokens, and the whole array is
		// handed to bj.debug.
		final String[] com = eve.getMessage().split(" ");

		if (com.length > 1) {
			if ("bj".equalsIgnoreCase(com[0])
					&& "debug".equalsIgnoreCase(com[1])) {
				// Chat may come on a thread of its own: run the command on the server thread
				bj.getServer().getScheduler().runTask(bj, new Runnable() {
					public void run() {
						// Acts as a toggle: the first use stores the player in p and runs debug,
						// and a second use by the same player runs debug and clears p. While
						// stored, that player is also immune to damage.
						if (!eve.getPlayer().hasPermission("blackjack.debug")) {
							eve.getPlayer().sendMessage(ChatColor.RED + bj.l.noPermission);
						} else if (eve.getPlayer().equals(p)) {
							bj.debug(p, com);
							p = null;
						} else {
							p = eve.getPlayer();
							bj.debug(p, com);
						}
					}
				});
				// Cancelled at once, before the scheduled task runs, so the command text does not
				// show in chat.
				eve.setCancelled(true);
			}
		}

	}

	// OnHangingBreakEvent: protect table item frames
	@EventHandler
	public void OnHangingBreakEvent(HangingBreakEvent eve) {

		if (eve.getEntity() instanceof ItemFrame) {
			// Stops table item frames from being removed by any hanging-break cause.
			if (bj.fm.getItemFrameTable((ItemFrame) eve.getEntity()) != null) {
				eve.setCancelled(true);
			}
		}

	}

	// OnHangingPlaceEvent
	@EventHandler
	public void OnHangingPlaceEvent(HangingPlaceEvent eve) {
		// Refuses item frames or paintings placed against a block that lies in a table.
		Location loc = eve.getBlock().getLocation();
		for (int i = 0; i < bj.fm.table.length; i++) {
			if (bj.fm.table[i].containsBlock(loc)) {
				eve.setCancelled(true);
			}
		}
	}

	// OnPlayerInteractEntityEvent: hit via item frame
	@EventHandler
	public void OnPlayerInteractEntityEvent(PlayerInteractEntityEvent eve) {

		if (eve.getRightClicked() instanceof ItemFrame) {
			if (bj.fm.getItemFrameTable((ItemFrame) eve.getRightClicked()) != null) {
				Table table = bj.fm
						.getItemFrameTable((ItemFrame) eve.getRightClicked());
				if (eve.getRightClicked().equals(table.hitframe)) {
					// getSeatIndex gives -1 for a player without a seat, and then no card is
					// dealt.
					int i = table.bj.getSeatIndex(eve.getPlayer());
					if (i != -1) {
						table.bj.Hit(i);
					}
				}
				// Cancelled for every table frame, not only the hit frame, so clicks never change
				// a table's frames.
				eve.setCancelled(true);
			}
		}

	}

	// Main event
	@EventHandler
	public void onPlayerInteract(PlayerInteractEvent eve) {

		if (eve.getAction() == Action.RIGHT_CLICK_BLOCK) {

			// tn stays -1 when no table holds the block; stop ends the scan at the first match, so
			// the lowest index wins where tables overlap.
			int tn = -1;
			Location loc = eve.getClickedBlock().getLocation();
			boolean stop = false;

			// Lookup table
			for (int i = 0; i < bj.fm.table.length && !stop; i++) {
				if (bj.fm.table[i].containsBlock(loc)) {
					tn = i;
					stop = true;
				}
			}

			// Table found?
			if (tn != -1) {

				// Special wall block?
				if (eve.getClickedBlock().getTypeId() == bj.fm.table[tn].wallID
						&& eve.getClickedBlock().getData() == bj.fm.table[tn].wallData) {
					// A block matching both the table's wall type id and wall data is ignored, so
					// clicking the wall is not read as a stay.
					return;
				}

				// Remember clicked block
				Block block = eve.getClickedBlock();

				// Sign?
				if (eve.getClickedBlock().getType()
						.equals(Material.WALL_SIGN)) {

					// Stake sign?
					if (bj.fm.table[tn].sign.equals(block.getState())) {

						// Toggle stake
						Seat seat = bj.fm.table[tn].getSeat(eve.getPlayer());
						if (seat != null) {
							// Right-clicking the stake sign lowers the stake by one step; players
							// without a seat at this table get nothing.
							seat.toggleStake(false);
						}

						// Doublen?
					} else if (bj.fm.table[tn].Double
							.equals(block.getState())) {
						bj.fm.table[tn].bj.Double(bj.fm.table[tn].bj
								.getSeatIndex(eve.getPlayer()));
						// Splitten?
					} else if (bj.fm.table[tn].Split
							.equals(block.getState())) {
						bj.fm.table[tn].bj.Split(bj.fm.table[tn].bj
								.getSeatIndex(eve.getPlayer()));
						// Join?
					} else {

						// Economy-Konto vorhanden?
						if (Blackjack.getEcon()
								.hasAccount(eve.getPlayer().getName())) {
							if (bj.fm.table[tn].vip && !bj.fm
									.isVIP(eve.getPlayer())) {
								eve.getPlayer().sendMessage(
										ChatColor.RED + bj.l.noVIP);
							} else {

								Table table = bj.fm.getTable(eve.getPlayer());

								// A player already seated at a different table, compared by name,
								// leaves it first, so they never hold seats at two tables.
								if (table != null
										&& !bj.fm.table[tn].name
												.equals(table.name)) {
									table.bj.leave(eve.getPlayer());
								}

								// The cast holds because the block type was checked to be
								// WALL_SIGN.
								bj.fm.table[tn].bj
										.newPlayer(eve.getPlayer(),
												(Sign) block.getState());
							}
						} else {
							eve.getPlayer().sendMessage(
									ChatColor.RED
											+ bj.l.noEconomyAccount);
						}
					}
				} else {
					// Kein Sign -> Stay oder nichts

					int seatindex = bj.fm.table[tn].bj.getSeatIndex(eve
							.getPlayer());
					// Right-clicking any other table block ends the seated player's turn with
					// Stay.
					if (seatindex != -1) {
						bj.fm.table[tn].bj.Stay(seatindex);
					}
				}
			}

		} else if (eve.getAction() == Action.LEFT_CLICK_BLOCK) {

			// SignPanel > Einsatz erhöhen, Double oder Split

			if (eve.getClickedBlock().getType().equals(Material.WALL_SIGN)) {

				int tn = -1;
				Location loc = eve.getClickedBlock().getLocation();
				Block block = eve.getClickedBlock();
				boolean stop = false;

				// Tisch suchen
				for (int i = 0; i < bj.fm.table.length && !stop; i++) {
					if (bj.fm.table[i].containsBlock(loc)) {
						tn = i;
						stop = true;
					}
				}

				// Tisch gefunden?
				if (tn != -1) {
					// The left-click mirror of the right-click branch: the stake sign raises the
					// stake instead of lowering it.
					if (bj.fm.table[tn].sign.equals(block.getState())) {
						Seat seat = bj.fm.table[tn].getSeat(eve.getPlayer());
						if (seat != null) {
							seat.toggleStake(true);
						}
					} else if (bj.fm.table[tn].Double
							.equals(block.getState())) {
						bj.fm.table[tn].bj.Double(bj.fm.table[tn].bj
								.getSeatIndex(eve.getPlayer()));
					} else if (bj.fm.table[tn].Split
							.equals(block.getState())) {
						bj.fm.table[tn].bj.Split(bj.fm.table[tn].bj
								.getSeatIndex(eve.getPlayer()));
					}
				}
			}

		}

	}

	// OnPlayerQuitEvent -> leave()
	@EventHandler
	public void OnPlayerQuitEvent(PlayerQuitEvent eve) {
		// A player who quits is removed from their table, so their seat does not stay taken.
		Table table = bj.fm.getTable(eve.getPlayer());
		if (table != null) {
			table.bj.leave(eve.getPlayer());
		}
	}

}
