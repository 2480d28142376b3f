/*
 * Builds and runs one blackjack table in a world around an anchor block at x, y, z, laid out
 * toward the side given by the direction character. The constructor spawns a dealer villager,
 * finds the dealer's item frames and the signs around the table, then creates the GAME that drives
 * play. Every geometry method branches on 'S', 'N', 'E' or 'W', so the villager, frames, signs,
 * wall and cloth all sit at mirrored offsets. tick is called repeatedly to enforce automatic
 * staying and to drop players who wander off, while giveCard turns card codes into map items for
 * players or dealer frames.
 */
package am.progr.schmailzl.Blackjack;

import java.util.List;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.ItemFrame;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffectType;

public class Table {
	
	/**
	 * Seat 0 holds the dealer (giveDealerFrame reads seat[0].count); every player loop here runs
	 * from 1 to seatnr - 1.
	 */
	public GAME bj;
	/**
	 * Seven dealer card frames, ordered by loadFrames along the wall; giveDealerFrame picks the
	 * index for each dealer card.
	 */
	public ItemFrame[] frames;
	public ItemFrame hitframe;
	public Villager villager;
	public int x,y,z;
	/**
	 * ticks counts tick calls since the last startTimer or stopTimer and is compared with each
	 * seat's lastactionticks; an autostay of -1 turns automatic staying off.
	 */
	public int startnr,ticks,autostay;
	public int wallID,wallData;
	/**
	 * A limit of 1e22 means no upper limit, and loadSigns then shows only the minimum.
	 */
	public double minimum,limit;
	public char direction;
	public String name,worldname;
	public JavaPlugin pl;
	public Listeners listener;
	private double multiplier;
	private World world;
	/**
	 * sign is the table's main sign, edited by editSign; Double and Split are the action signs
	 * beside it.
	 */
	public Sign sign,Double,Split;
	public Sign[] playerSigns;
	private String[] cardNames;
	public Economy econ;
	public FileManager fm;
	public boolean vip,enabled;
	public Localisation l;
	
	public Table(List<World> enabledWorlds,Economy economy,FileManager filem,String tablename,String wname,char direction1,int x1,int y1,int z1,JavaPlugin plugin,Listeners listeners,double tableMinimum,double tableLimit,double standardTableMultiplier,int blockID,int blockData,boolean isVIP){
		
		x = x1;
		y = y1;
		z = z1;
		wallID = blockID;
		wallData = blockData;
		vip = isVIP;
		name = tablename;
		fm = filem;
		l = fm.l;
		startnr = fm.getStartnr(wname);
		autostay = fm.autostay;
		minimum = tableMinimum;
		limit = tableLimit;
		// A configured limit of 0 or below becomes 1e22, so a limit of 0 means no limit.
		if(limit <= 0)limit = 1e22;
		multiplier = standardTableMultiplier;
		direction = direction1;
		worldname = wname;
		pl = plugin;
		econ = economy;
		listener = listeners;
		frames = new ItemFrame[7];
		world = pl.getServer().getWorld(worldname);
		
		// A null world list enables the table in every world.
		if(enabledWorlds == null){
			enabled = true;
		}else{
			enabled = enabledWorlds.contains(world);
		}
		
		if(enabled){
			
			// The villager stands three blocks from the anchor toward the table's direction, on
			// the default 'S' side at z + 3.
			Location villagerLoc = world.getBlockAt(x,y,z + 3).getLocation();
			if(direction == 'W')villagerLoc = world.getBlockAt(x - 3,y,z).getLocation();
			if(direction == 'N')villagerLoc = world.getBlockAt(x,y,z - 3).getLocation();		
			if(direction == 'E')villagerLoc = world.getBlockAt(x + 3,y,z).getLocation();
			
			// Adding .5 to x and z centres the villager on its block instead of its corner.
			villagerLoc.setX(villagerLoc.getX() + .5);
			villagerLoc.setZ(villagerLoc.getZ() + .5);
			
			villager = (Villager) world.spawnEntity(villagerLoc,EntityType.VILLAGER);
			villager.setProfession(Villager.Profession.LIBRARIAN);
			listener.immortal(true, villager);
			// A very long, strong slowness effect keeps the villager from walking off its spot.
			villager.addPotionEffect(PotionEffectType.SLOW.createEffect(12096000, 10000), true);
			playerSigns = new Sign[5];
			loadFrames();
			loadSigns();
		}
		// GAME is created even for a disabled table; sign and playerSigns are then still null.
		bj = new GAME(sign,playerSigns,this,fm.invManager);
	}
	
	public void tick(){
		
		// A seatnr below 2 means only the dealer seat exists, so there is nothing to check.
		if(!enabled || bj.seatnr < 2)return;
		
		if(autostay != -1){
			for(int i = 1;i<bj.seatnr;i++){
				// With autostay 200 and a seat whose lastactionticks is 50, the seat is made to
				// stay once ticks reaches 250, unless it has already stayed or ended.
				if(bj.seat[i].stay == false && bj.seat[i].end == false && (ticks - bj.seat[i].lastactionticks) >= autostay){ //If the player doesn't act within autostay ticks, they stay
					bj.seat[i].p.sendMessage(ChatColor.GREEN + l.inactive);
					bj.Stay(i);
				}
			}
		}
		// ticks is advanced after the autostay check, so a seat's idle time is measured against
		// the count from before this call.
		ticks++;
		
		for(int i = 1;i<bj.seatnr;i++){
  			if(bj.seat[i].newPlayer){
  				// A newly seated player gets an emptied inventory refilled with the cards already
  				// dealt to their seat.
  				giveCardsAgain(bj.seat[i]);
  				bj.seat[i].newPlayer = false;
  			}
  			Location loc = bj.seat[i].p.getLocation();
  			// A player in another world is sent to the table location, made to leave, and sent
  			// back to where they were, unless emptyInv is set; either way the return stops this
  			// tick before later seats are checked.
  			if(!loc.getWorld().equals(world)){
  				if(!fm.emptyInv){
	  				Player player = bj.seat[i].p;
	  				player.teleport(getLocation());
	  				bj.leave(player);
	  				player.teleport(loc);
  				}
  				return;
  			}
  			// A squared distance above 13 means the player is more than about 3.6 blocks from
  			// their seat sign, and they leave the game.
  			if(loc.distanceSquared(bj.seat[i].sign.getBlock().getLocation()) > 13)bj.leave(bj.seat[i].p);
		}
	}
	
	/**
	 * The shared timer starts only when fm.players equals exactly 1, so the count must already
	 * include the new player.
	 */
	public void startTimer(){
		ticks = 0;
		if(fm.players == 1)fm.timer.start();
	}
	
	/**
	 * The shared timer stops only once fm.players drops below 1, meaning no table has a player
	 * left.
	 */
	public void stopTimer(){
		ticks = 0;
		if(fm.players < 1)fm.timer.stop();
	}
	
	private void giveCardsAgain(Seat s){ //Gives a new player their cards again
		// The inventory is cleared first so the re-added maps are exactly the seat's first s.count
		// cards.
		s.p.getInventory().clear();
	    for(int n = 0;n<s.count;n++){
	    	giveCard(s.p,s.cards[n]);
	    }
	    s.p.updateInventory();
	}
	
	/**
	 * Returns true when any player seat other than the ignored player uses this sign; the dealer
	 * seat is never checked.
	 */
	public boolean isUsed(Sign playerSign,Player ignored){
		
		for(int i = 1;i<bj.seatnr;i++){ //Checks if the sign is used by another player
			if(playerSign.equals(bj.seat[i].sign) && !bj.seat[i].p.equals(ignored)){
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Spawns a temporary experience orb two blocks up, three blocks out toward the direction, and
	 * searches a box around it for item frames. The frame at height y + 1.5 becomes hitframe; the
	 * other seven are sorted along the wall into frames and then emptied.
	 */
	public void loadFrames(){ //Loads the item frames
		
		//Creates an experience orb and uses the api to find all the item frames around it

	    int framenr = 0;
		World w = pl.getServer().getWorld(worldname);
		Location loc = w.getBlockAt(x,y + 2,z + 3).getLocation();
		if(direction == 'E')loc = w.getBlockAt(x + 3,y + 2,z).getLocation();
		if(direction == 'N')loc = w.getBlockAt(x,y + 2,z - 3).getLocation();
		if(direction == 'W')loc = w.getBlockAt(x - 3,y + 2,z).getLocation();
		
		loc.setX(loc.getX() + .5);
		loc.setZ(loc.getZ() + .5);
		Entity entity = w.spawnEntity(loc,EntityType.EXPERIENCE_ORB);
	    // These local x and z shadow the fields and are the search box half-widths: 3 blocks along
	    // the wall axis and 0.5 across it.
	    double x = .5;
	    double z = .5;
	    if(direction == 'S' || direction == 'N')x = 3;
	    if(direction == 'E' || direction == 'W')z = 3;
	    // Eight slots hold the hit frame plus the seven dealer frames.
	    ItemFrame[] itemframes = new ItemFrame[8];
		List<Entity> list = entity.getNearbyEntities(x, .5, z);
	    for(int i = 0;i<list.size();i++){
	    	if(list.get(i) instanceof ItemFrame){
	    		itemframes[framenr] = (ItemFrame)list.get(i);
	    		framenr++;
	    	}
	    }
	    
		int hitindex = -1;
	    for(int i = 0;i<itemframes.length;i++){
	    	if(itemframes[i].getLocation().getY() == y + 1.5){
	    		hitframe = itemframes[i];
	    		hitindex = i;
	    	}
	    }
	    
		// The orb exists only as the centre of the nearby-entity search and is removed once the
		// frames are found.
		entity.remove();
	    int maxindex = 0;
	  
	    // Selection sort: each pass takes the remaining frame with the largest x, stores it in
	    // frames[n] and nulls its slot. Frames at x 3, 1 and 2 end up in the order 3, 2, 1.
	    if(direction == 'S'){ //South: ordered by x, descending
		    for(int n = 0;n<frames.length;n++){
		    	maxindex = -1;
			    for(int i = 0;i<itemframes.length;i++)if(itemframes[i] != null && i != hitindex){
			    	if(maxindex == -1 || itemframes[maxindex].getLocation().getX() < itemframes[i].getLocation().getX() || itemframes[i] == null){
			    		maxindex = i;
			    	}
			    }
			    frames[n] = itemframes[maxindex];
			    itemframes[maxindex] = null;
		      }
	    }
	    
	    // Same selection sort, taking the smallest x first.
	    if(direction == 'N'){ //North: ordered by x, ascending
		    for(int n = 0;n<frames.length;n++){
		    	maxindex = -1;
			    for(int i = 0;i<itemframes.length;i++)if(itemframes[i] != null && i != hitindex){
			    	if(maxindex == -1 || itemframes[maxindex].getLocation().getX() > itemframes[i].getLocation().getX() || itemframes[i] == null){
			    		maxindex = i;
			    	}
			    }
			    frames[n] = itemframes[maxindex];
			    itemframes[maxindex] = null;
		      }
	    }
	    
	    // Same selection sort over z, taking the smallest z first.
	    if(direction == 'E'){ //East: ordered by z, ascending
		    for(int n = 0;n<frames.length;n++){
		    	maxindex = -1;
			    for(int i = 0;i<itemframes.length;i++)if(itemframes[i] != null && i != hitindex){
			    	if(maxindex == -1 || itemframes[maxindex].getLocation().getZ() > itemframes[i].getLocation().getZ() || itemframes[i] == null){
			    		maxindex = i;
			    	}
			    }
			    frames[n] = itemframes[maxindex];
			    itemframes[maxindex] = null;
		      }
	    }
	    
	    // Same selection sort over z, taking the largest z first.
	    if(direction == 'W'){ //West: ordered by z, descending
		    for(int n = 0;n<frames.length;n++){
		    	maxindex = -1;
			    for(int i = 0;i<itemframes.length;i++)if(itemframes[i] != null && i != hitindex){
			    	if(maxindex == -1 || itemframes[maxindex].getLocation().getZ() < itemframes[i].getLocation().getZ() || itemframes[i] == null){
			    		maxindex = i;
			    	}
			    }
			    frames[n] = itemframes[maxindex];
			    itemframes[maxindex] = null;
		      }
	    }
	    
	      emptyFrames();
	  }
	
	public boolean setLimit(double limitNew){
		// The game is closed before validation, so even a rejected limit ends the current game.
		// With a minimum of 10, a new limit of 10 returns false, leaves the old limit and does not
		// redraw the signs.
		bj.close();
		// No limit is stored as the 1e22 sentinel, as in the constructor.
		if(limitNew <= 0){ // no limit
			limit = 1e22;
		}else if(limitNew <= minimum){ //limit <= minimum, invalid
			return false;
		}else{ //valid
			limit = limitNew;
		}
		loadSigns();
		return true;
	}
	
	public void setMinimum(double minimumNew){
		// The game is closed and the signs are redrawn, so the main sign shows the new minimum and
		// the limit derived from it.
		bj.close();
		minimum = minimumNew;
		// With no positive multiplier, setting the minimum leaves the table without a limit (1e22).
		// Otherwise the limit follows the minimum. For example, a minimum of 10 with a multiplier of
		// 5 gives a limit of 50.
		if(multiplier <= 0){ //multiplier is not positive, no limit
			limit = 1e22;
		}else{
			limit = minimum * multiplier;
		}
		loadSigns();
	}
	
	/**
	 * Fills the two rows of five blocks one and two blocks from the anchor toward the direction
	 * with block id 35, using color as the data value.
	 */
	public void color(int color){
		//Sets the wool color of the table
		if(direction == 'S'){
			for(int i = 0;i<5;i++){
				world.getBlockAt(x - 2 + i,y,z + 1).setTypeId(35);
				world.getBlockAt(x - 2 + i,y,z + 1).setData((byte)color);
				world.getBlockAt(x - 2 + i,y,z + 2).setTypeId(35);
				world.getBlockAt(x - 2 + i,y,z + 2).setData((byte)color);
			}
		}
		if(direction == 'N'){
			for(int i = 0;i<5;i++){
				world.getBlockAt(x - 2 + i,y,z - 1).setTypeId(35);
				world.getBlockAt(x - 2 + i,y,z - 1).setData((byte)color);
				world.getBlockAt(x - 2 + i,y,z - 2).setTypeId(35);
				world.getBlockAt(x - 2 + i,y,z - 2).setData((byte)color);
			}
		}
		if(direction == 'E'){
			for(int i = 0;i<5;i++){
				world.getBlockAt(x + 1,y,z - 2 + i).setTypeId(35);
				world.getBlockAt(x + 1,y,z - 2 + i).setData((byte)color);
				world.getBlockAt(x + 2,y,z - 2 + i).setTypeId(35);
				world.getBlockAt(x + 2,y,z - 2 + i).setData((byte)color);
			}
		}
		if(direction == 'W'){
			for(int i = 0;i<5;i++){
				world.getBlockAt(x - 1,y,z - 2 + i).setTypeId(35);
				world.getBlockAt(x - 1,y,z - 2 + i).setData((byte)color);
				world.getBlockAt(x - 2,y,z - 2 + i).setTypeId(35);
				world.getBlockAt(x - 2,y,z - 2 + i).setData((byte)color);
			}
		}
	}
	
	/**
	 * Fills the same ten-block footprint as color with any block id and data.
	 */
	public void setBlock(int ID,int data){
		if(direction == 'S'){
			for(int i = 0;i<5;i++){
				world.getBlockAt(x - 2 + i,y,z + 1).setTypeId(ID);
				world.getBlockAt(x - 2 + i,y,z + 1).setData((byte)data);
				world.getBlockAt(x - 2 + i,y,z + 2).setTypeId(ID);
				world.getBlockAt(x - 2 + i,y,z + 2).setData((byte)data);
			}
		}
		if(direction == 'N'){
			for(int i = 0;i<5;i++){
				world.getBlockAt(x - 2 + i,y,z - 1).setTypeId(ID);
				world.getBlockAt(x - 2 + i,y,z - 1).setData((byte)data);
				world.getBlockAt(x - 2 + i,y,z - 2).setTypeId(ID);
				world.getBlockAt(x - 2 + i,y,z - 2).setData((byte)data);
			}
		}
		if(direction == 'E'){
			for(int i = 0;i<5;i++){
				world.getBlockAt(x + 1,y,z - 2 + i).setTypeId(ID);
				world.getBlockAt(x + 1,y,z - 2 + i).setData((byte)data);
				world.getBlockAt(x + 2,y,z - 2 + i).setTypeId(ID);
				world.getBlockAt(x + 2,y,z - 2 + i).setData((byte)data);
			}
		}
		if(direction == 'W'){
			for(int i = 0;i<5;i++){
				world.getBlockAt(x - 1,y,z - 2 + i).setTypeId(ID);
				world.getBlockAt(x - 1,y,z - 2 + i).setData((byte)data);
				world.getBlockAt(x - 2,y,z - 2 + i).setTypeId(ID);
				world.getBlockAt(x - 2,y,z - 2 + i).setData((byte)data);
			}
		}
	}
	
	/**
	 * Builds a wall seven blocks wide and three high, three blocks from the anchor. The middle
	 * column (i == 3) gets only its top block, leaving the two lower blocks open where the
	 * constructor spawns the villager. The new id and data are stored in the fields and then
	 * saved.
	 */
	public void setWall(int ID,int data){
		wallID = ID;
		wallData = data;
		if(direction == 'S'){
			for(int i = 0;i<7;i++){
				if(i != 3){
					world.getBlockAt(x - 3 + i,y,z + 3).setTypeId(wallID);
					world.getBlockAt(x - 3 + i,y,z + 3).setData((byte)wallData);
					world.getBlockAt(x - 3 + i,y + 1,z + 3).setTypeId(wallID);
					world.getBlockAt(x - 3 + i,y + 1,z + 3).setData((byte)wallData);
				}
				world.getBlockAt(x - 3 + i,y + 2,z + 3).setTypeId(wallID);
				world.getBlockAt(x - 3 + i,y + 2,z + 3).setData((byte)wallData);
			}
		}
		if(direction == 'N'){
			for(int i = 0;i<7;i++){
				if(i != 3){
					world.getBlockAt(x - 3 + i,y,z - 3).setTypeId(wallID);
					world.getBlockAt(x - 3 + i,y,z - 3).setData((byte)wallData);
					world.getBlockAt(x - 3 + i,y + 1,z - 3).setTypeId(wallID);
					world.getBlockAt(x - 3 + i,y + 1,z - 3).setData((byte)wallData);
				}
				world.getBlockAt(x - 3 + i,y + 2,z - 3).setTypeId(wallID);
				world.getBlockAt(x - 3 + i,y + 2,z - 3).setData((byte)wallData);
			}
		}
		if(direction == 'E'){
			for(int i = 0;i<7;i++){
				if(i != 3){
					world.getBlockAt(x + 3,y,z - 3 + i).setTypeId(wallID);
					world.getBlockAt(x + 3,y,z - 3 + i).setData((byte)wallData);
					world.getBlockAt(x + 3,y + 1,z - 3 + i).setTypeId(wallID);
					world.getBlockAt(x + 3,y + 1,z - 3 + i).setData((byte)wallData);
				}
				world.getBlockAt(x + 3,y + 2,z - 3 + i).setTypeId(wallID);
				world.getBlockAt(x + 3,y + 2,z - 3 + i).setData((byte)wallData);
			}
		}
		if(direction == 'W'){
			for(int i = 0;i<7;i++){
				if(i != 3){
					world.getBlockAt(x - 3,y,z - 3 + i).setTypeId(wallID);
					world.getBlockAt(x - 3,y,z - 3 + i).setData((byte)wallData);
					world.getBlockAt(x - 3,y + 1,z - 3 + i).setTypeId(wallID);
					world.getBlockAt(x - 3,y + 1,z - 3 + i).setData((byte)wallData);
				}
				world.getBlockAt(x - 3,y + 2,z - 3 + i).setTypeId(wallID);
				world.getBlockAt(x - 3,y + 2,z - 3 + i).setData((byte)wallData);
			}
		}
		fm.saveData(false);
	}
	
	/**
	 * Reads the id and data of the table block next to the anchor toward the direction; an unknown
	 * direction returns {0, 0}.
	 */
	public int[] getBlockID(){ //Returns the block id and data of the table
		if(direction == 'S'){
			return new int[]{world.getBlockAt(x,y,z + 1).getTypeId(),world.getBlockAt(x,y,z + 1).getData()};
		}
		if(direction == 'N'){
			return new int[]{world.getBlockAt(x,y,z - 1).getTypeId(),world.getBlockAt(x,y,z - 1).getData()};
		}
		if(direction == 'E'){
			return new int[]{world.getBlockAt(x + 1,y,z).getTypeId(),world.getBlockAt(x + 1,y,z).getData()};
		}
		if(direction == 'W'){
			return new int[]{world.getBlockAt(x - 1,y,z).getTypeId(),world.getBlockAt(x - 1,y,z).getData()};
		}
		return new int[2];
	}
	
	public boolean containsBlock(Location loc){
		// The int casts truncate toward zero, so a location at x = -0.5 is treated as block 0
		// rather than -1.
		int x1=(int)loc.getX();
		int y1=(int)loc.getY();
		int z1=(int)loc.getZ();
		if(!loc.getWorld().equals(world))return false;
		if(direction == 'S'){
			// The box runs from the anchor row to the wall three blocks out, spans three blocks to
			// either side, and covers heights y to y + 2.
			if(x1 >= x - 3 && x1 <= x + 3 && y1 >= y && y1 <= y + 2 && z1 >= z && z1 <= z + 3)return true;
			return false;
		}
		if(direction == 'N'){
			if(x1 >= x - 3 && x1 <= x + 3 && y1 >= y && y1 <= y + 2 && z1 <= z && z1 >= z - 3)return true;
			return false;
		}
		if(direction == 'E'){
			if(x1 >= x && x1 <= x + 3 && y1 >= y && y1 <= y + 2 && z1 >= z - 3 && z1 <= z + 3)return true;
			return false;
		}
		if(direction == 'W'){
			if(x1 <= x && x1 >= x - 3 && y1 >= y && y1 <= y + 2 && z1 >= z - 3 && z1 <= z + 3)return true;
			return false;
		}
		return false;
	}
	
	public Location getLocation(){
		// The anchor block's location gets getYaw added, so a player sent here faces along the
		// table's direction.
		Location loc = world.getBlockAt(x,y,z).getLocation();
		loc.setYaw(loc.getYaw() + getYaw());
		return loc;
	}
	
	/**
	 * Ensures that the five player signs on the anchor row, the main sign and the Double and Split
	 * signs one block higher all exist, turning any block that is not a wall sign into one. It
	 * then rewrites their text from the current name, minimum, limit and VIP flag.
	 */
	public void loadSigns(){
		
		// For 'S' the main sign sits at x + 1, z + 2, with Double one block to one side of it and
		// Split three blocks to the other; each other direction overwrites xS and zS with its
		// mirrored position.
		int xS = x + 1;
		int zS = z + 2;
		Block current = null;
		
		if(direction == 'S'){
		    for(int i = 0;i<5;i++){
		    	current = world.getBlockAt(x + 2 - i,y,z);
				if(!current.getType().equals(Material.WALL_SIGN))createSign(current);
		    	playerSigns[i] = (Sign)(current.getState());
		    }
		    current = world.getBlockAt(xS + 1,y + 1,zS);
			if(!current.getType().equals(Material.WALL_SIGN))createSign(current);
	    	Double = (Sign)(current.getState());
		    current = world.getBlockAt(xS - 3,y + 1,zS);
			if(!current.getType().equals(Material.WALL_SIGN))createSign(current);
	    	Split = (Sign)(current.getState());
		}
		if(direction == 'N'){
			xS = x - 1;
			zS = z - 2;
		    for(int i = 0;i<5;i++){
		    	current = world.getBlockAt(x - 2 + i,y,z);
				if(!current.getType().equals(Material.WALL_SIGN))createSign(current);
		    	playerSigns[i] = (Sign)(current.getState());
		    }
		    current = world.getBlockAt(xS - 1,y + 1,zS);
			if(!current.getType().equals(Material.WALL_SIGN))createSign(current);
	    	Double = (Sign)(current.getState());
		    current = world.getBlockAt(xS + 3,y + 1,zS);
			if(!current.getType().equals(Material.WALL_SIGN))createSign(current);
	    	Split = (Sign)(current.getState());
		}
		if(direction == 'E'){
			xS = x + 2;
			zS = z - 1;
		    for(int i = 0;i<5;i++){
		    	current = world.getBlockAt(x,y,z - 2 + i);
				if(!current.getType().equals(Material.WALL_SIGN))createSign(current);
		    	playerSigns[i] = (Sign)(current.getState());
		    }
		    current = world.getBlockAt(xS,y + 1,zS - 1);
			if(!current.getType().equals(Material.WALL_SIGN))createSign(current);
	    	Double = (Sign)(current.getState());
		    current = world.getBlockAt(xS,y + 1,zS + 3);
			if(!current.getType().equals(Material.WALL_SIGN))createSign(current);
	    	Split = (Sign)(current.getState());
		}
		if(direction == 'W'){
			xS = x - 2;
			zS = z + 1;
		    for(int i = 0;i<5;i++){
		    	current = world.getBlockAt(x,y,z + 2 - i);
				if(!current.getType().equals(Material.WALL_SIGN))createSign(current);
		    	playerSigns[i] = (Sign)(current.getState());
		    }
		    current = world.getBlockAt(xS,y + 1,zS + 1);
			if(!current.getType().equals(Material.WALL_SIGN))createSign(current);
	    	Double = (Sign)(current.getState());
		    current = world.getBlockAt(xS,y + 1,zS - 3);
			if(!current.getType().equals(Material.WALL_SIGN))createSign(current);
	    	Split = (Sign)(current.getState());
	    }
		
		current = world.getBlockAt(xS,y + 1,zS);
		if(!current.getType().equals(Material.WALL_SIGN))createSign(current);
    	sign = (Sign)(current.getState());
		for(int i = 0;i<4;i++){
				Double.setLine(i,"");
				Split.setLine(i,"");
		}
		Double.setLine(2,"" + ChatColor.AQUA + ChatColor.BOLD + l.sign_double);
		Double.update();
		Split.setLine(2,"" + ChatColor.AQUA + ChatColor.BOLD + l.sign_split);
		Split.update();
		String s = "";
		// A minimum of 10.0 with a limit of 50.0 shows "10.0-50.0"; with no limit only "10.0" is
		// shown.
		if(limit < 1e22)s = "-"+limit;
		editSign(1,"[Blackjack]");
		editSign(2,name);
		editSign(3,minimum + s);
		editSign(4,"---"); //Status line
		
		for(int i = 0;i<5;i++){ //Resets the player signs
			playerSigns[i].setLine(0, "[Blackjack]");
			if(vip){
				playerSigns[i].setLine(1, ChatColor.DARK_BLUE + "[VIP]");
			}else{
				playerSigns[i].setLine(1,"");
			}
			playerSigns[i].setLine(2,l.sign_newGame);
			playerSigns[i].setLine(3,"");
			playerSigns[i].update();
		}
	
	}
	
	public void toggleVIP(){
		vip = !vip;
		// Signs are redrawn only when enabled, because a disabled table never loaded them.
		if(enabled)loadSigns();
	}
	
	public void editSign(int line,String text){
		// line is 1-based: editSign(1, ...) writes the sign's first line.
		sign.setLine(line - 1,text);
		sign.update();
	}
	
	/**
	 * Yaw offsets added to the anchor location: 180 for 'N', -90 for 'E', 90 for 'W' and 0
	 * otherwise.
	 */
	private int getYaw(){ //0 = S
		if(direction == 'N')return 180;
		if(direction == 'E')return -90;
		if(direction == 'W')return 90;
		return 0;
	}
	
	public void giveCard(Player p,String card){
		
		// A null player means the dealer, whose card goes into the frame chosen by
		// giveDealerFrame. The map's data value is the card's index plus startnr, so the index
		// from getIndex selects the map.
		if(p == null){
	    	frames[giveDealerFrame()].setItem(new ItemStack(Material.MAP,1,(short)(getIndex(card) + startnr)));
	    }else{
		    p.getInventory().addItem(new ItemStack(Material.MAP,1,(short)(getIndex(card) + startnr)));
	    }
	}
	
	private int getIndex(String card){
		for(int i = 0;i<getCardNames().length;i++){
			if(getCardNames()[i].equalsIgnoreCase(card))return i;
		}
		// A card code that matches no name maps to index 0, the "--" entry.
		return 0;
	}
	
	/**
	 * Lazily builds the 53 names: "--" at 0, then for each suit C, D, H, S the ranks A, K, Q, J,
	 * T, 9 down to 2. "CA" is 1, "C2" is 13, "DA" is 14 and "S2" is 52.
	 */
	private String[] getCardNames(){
		if(cardNames == null){
			cardNames = new String[53];
			cardNames[0] = "--";
			int position = 1;
			String letter = "";
			for(int n = 1;n<=4;n++){
				switch(n){
					case 1: letter = "C"; break;
					case 2: letter = "D"; break;
					case 3: letter = "H"; break;
					case 4: letter = "S"; break;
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
				for(int i = 9;i>1;i--){
					cardNames[position] = letter + String.valueOf(i);
					position++;
				}
			}
		}
		return cardNames;
	}
	
	private int giveDealerFrame(){
	    // Maps the dealer's current card count to a frame: 2 to 4, 3 to 2, 4 to 5, 5 to 1, 6 to 6,
	    // 7 to 0, and any other count to the middle frame 3.
	    switch(bj.seat[0].count){
	    	case 5: return 1;
	    	case 3: return 2;
	    	case 7: return 0;
	    	case 2: return 4;
	    	case 4: return 5;
	    	case 6: return 6;
	    }
	    return 3;
	}
	
	public void emptyFrames(){
		// Every dealer frame gets an AIR stack; hitframe is not included.
		ItemStack item = new ItemStack(Material.AIR,1);
		for(int i = 0;i<frames.length;i++){
			frames[i].setItem(item);
		}
	 }
	
	public int[] getCoordinates(){
		// Returns the anchor moved one block toward the direction, the same block getBlockID
		// reads.
		int[] result = new int[]{x,y,z};
		if(direction == 'S')result[2]++;
		if(direction == 'N')result[2]--;
		if(direction == 'E')result[0]++;
		if(direction == 'W')result[0]--;
		return result;
	}
	
	public void countPlayers(int amount){
		// fm.players is a count shared by all tables; startTimer and stopTimer compare against it.
		fm.players = fm.players + amount;
	}
	
	public Seat getSeat(Player player){
		// Only player seats are searched, so the dealer seat is never returned; a player who is
		// not seated gives null.
		for(int i = 1;i<bj.seatnr;i++){
			if(player.equals(bj.seat[i].p)) return bj.seat[i];
		}
		return null;
	}
	
	private void createSign(Block block){
		// Each direction selects its own wall-sign data value, and an unknown direction uses the
		// value for 'S'.
		byte data = 0;
		
		if(direction == 'S'){
			data = 2;
		}else if(direction == 'W'){
			data = 5;
		}else if(direction == 'N'){
			data = 3;
		}else if(direction == 'E'){
			data = 4;
		}else{
			data = 2;
		}
		
		block.setType(Material.WALL_SIGN);
		block.setData(data);
	}
	
}
