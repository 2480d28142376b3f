/*
 * Keeps the plugin's persistent state and the live array of blackjack tables, using plain
 * line-based files in the data folder: data.yml for worlds and tables, config.yml for settings,
 * viplist.yml for VIP names and inventories/data.yml for players whose inventories are stored.
 * readData rebuilds the table array from data.yml and starts a one-second timer that ticks every
 * table. createTable and deleteTable replace that array, and saveData writes it back in the field
 * order readData expects. loadConfig parses settings line by line, may append missing keys and
 * rewrite the version line, then replaces invalid block choices with defaults. update checks for a
 * newer release on a background thread.
 */
package am.progr.schmailzl.Blackjack;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Timer;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.ItemFrame;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class FileManager {
	
    /**
     * Parallel with startNr: worlds[i] is a world name and startNr[i] is its stored start number.
     * readData rebuilds both together and saveData writes them as pairs.
     */
    public String[] worlds;
    public int[] startNr;
    private String folder;
    private JavaPlugin pl;
    private Listeners listener;
    public Timer timer;
    private double version;
    private double versionNew;
    public double configversion;
    public double dataversion;
    public double standardTableMinimum, standardTableMaximumMultiplier;
    public int standardTableBlockID;
    public int standardTableBlockDataValue;
    public int standardWallBlockID;
    public int standardWallBlockDataValue;
    public int autostay;
    public int vipTableBlockID;
    public int vipTableBlockDataValue;
    public int vipWallBlockID;
    public int vipWallBlockDataValue;
    public boolean emptyInv,autoUpdate,checkUpdates,enableVIPlist,immortal;
    
    /**
     * Replaced by a new array, never resized, on every createTable and deleteTable. The timer and
     * all lookups read whichever array is current.
     */
    public Table[] table;
    public String locale;
    private Economy econ;
    /**
     * Names of players with an entry in inventories/data.yml, kept in file order.
     */
    public ArrayList<String> inventories;
    /**
     * Names from viplist.yml, compared case-sensitively by isVIP, addVIP and removeVIP.
     */
    public ArrayList<String> vips;

    public int players;
    
    public InventoryManager invManager;
    
    private Update update;
    
    public Localisation l;
    public FileManager(String datafolder,JavaPlugin plugin,Listeners listeners,Economy economy,double pluginVersion){
        folder=datafolder;
        pl=plugin;
        listener=listeners;
        econ=economy;
        version=pluginVersion;
        inventories= new ArrayList<String>();
        vips=new ArrayList<String>();
        // The timer fires every 1000 ms and ticks each table in index order. The listener is
        // passed through the plugin's onServerThread before the timer gets it. The timer is not
        // started here; readData starts it when at least one table was loaded.
        timer=new Timer(1000, ((Blackjack)pl).onServerThread(new ActionListener() {
                        public void actionPerformed(ActionEvent event) {
                                for(int i=0;i<table.length;i++)
					table[i].tick();
                        }
        }));
    }
    
    /**
     * Overwrites data.yml. With standard set, it writes a layout with zero worlds and zero tables.
     * Otherwise it writes the header, the version line, the world count with name and start-number
     * pairs, a tables marker, the table count and eleven lines per table. readData reads these
     * lines back strictly by position, so any change to their order or count here must be mirrored
     * there.
     */
    public void saveData(boolean standard){
    	File f = new File(folder+"/data.yml");
        try{
	        	FileWriter fw= new FileWriter(f);
                if(!standard){
	                String s="Do not change ANYTHING in this file! It contains important data for the Plugin!"
	                		+ "\nversion: "+getVersion(version)
	                                +"\n"+worlds.length;
	                for (int i=0;i<worlds.length;i++) s+="\n"+worlds[i]+"\n"+startNr[i];
                        //table saving
                        s+="\nTables:\n"+table.length;
                        for(int i=0;i<table.length;i++){
                                double tableLimit = table[i].limit;
                                // A limit of exactly 1E22 is written as 0.
                                if(tableLimit==1E22) tableLimit=0;
                                // Field order per table: name, world, direction, x, y, z, minimum,
                                // limit, wall block id, wall data value, vip flag.
                                s+="\n"+table[i].name+"\n"+table[i].worldname+"\n"+table[i].direction+"\n"+
                                                table[i].x+"\n"+table[i].y+"\n"+table[i].z+"\n"+
                                                table[i].minimum+"\n"+tableLimit+"\n"+table[i].wallID+"\n"+table[i].wallData+"\n"+table[i].vip;
                        }
                        
	                s+="\nEnd";
	                fw.write(s);
	            } else{
	            		// The empty layout still has the world count, marker and table count
	            		// lines, so readData can parse it and ends up with empty arrays.
	            		String s="Do not change ANYTHING of this file! It contains important data for the Plugin!"
	                		+ "\nversion: "+getVersion(version)
			                +"\n0\nTables\n0\nEnd";
		                fw.write(s);
	            	}
                fw.flush();
                fw.close();
	        }catch(IOException e){e.printStackTrace();}
    }
    
    /**
     * Rebuilds worlds, startNr and the table array from data.yml, reading by position in the order
     * saveData writes. The first line, the warning text, is skipped. After spaces are removed, the
     * second line must start with version:.
     */
    public void readData(){
    	try (BufferedReader br= new BufferedReader(new FileReader(folder+"/data.yml"))) { // closed also when the data is broken
            	br.readLine();
            	String line=br.readLine();
            	line=line.replaceAll("[ ]","");
            	// Removing spaces turns version: 1.2.1 into version:1.2.1, and skipping the 8
            	// characters of version: leaves 1.2.1, which getVersion turns into 1.21.
            	line=line.substring(8);
            	dataversion=getVersion(line);
            	
            	//load worlds and startNr
            	int worldnr=Integer.parseInt(br.readLine());
            	worlds=new String[worldnr];
            	startNr = new int[worldnr];
            	for(int i=0;i<worldnr;i++){
            		worlds[i]=br.readLine();
            		startNr[i]=Integer.parseInt(br.readLine());
            	}
                
                // The tables marker line is read and ignored, so its exact text does not matter.
                br.readLine();
                int tablenr=Integer.parseInt(br.readLine());
                table = new Table[tablenr];
                
                // This local list of loaded server worlds shadows the worlds field for the rest of
                // the method; the field still holds the names read above.
                List<World> worlds = pl.getServer().getWorlds();
                // Java evaluates constructor arguments left to right, so the readLine calls
                // consume each table's eleven lines in saved order. Only the first character of
                // the direction line is used. The vip flag is true only for the text true, in any
                // case. The maximum multiplier comes from the current config, not from the file.
                for(int i=0;i<tablenr;i++)
                        table[i]= new Table(worlds,econ,this,
                                        br.readLine(),br.readLine(),br.readLine().charAt(0),
                                        Integer.parseInt(br.readLine()),Integer.parseInt(br.readLine()),Integer.parseInt(br.readLine()),
                                        pl,listener,Double.parseDouble(br.readLine()),Double.parseDouble(br.readLine()),standardTableMaximumMultiplier,
                                        Integer.parseInt(br.readLine()),Integer.parseInt(br.readLine()),("true".equalsIgnoreCase(br.readLine())));
        }catch (IOException e){e.printStackTrace();}
        // An empty table list leaves the timer idle.
        if(table.length>0)
        	timer.start();
    }
    
    /**
     * Exact, case-sensitive match against the stored world names.
     */
    public boolean hasSetup(String worldname){
    	for(int i=0;i<worlds.length;i++)
    		if (worldname.equals(worlds[i]))
    			return true;
    	return false;
    }
    
    /**
     * Parses config.yml one line at a time. Each line has spaces, quotes and tabs removed, then
     * the first key it contains is applied, and the end flag keeps later keys from matching the
     * same line. When updated is true, the version line is rewritten to the plugin version and the
     * whole method restarts with updated false. Everything parsed in the first pass is dropped.
     */
    public void loadConfig(boolean updated){
    	// Starting at -1 means a missing key leaves the id unset. isSolid accepts -1 and the
    	// same-block checks below skip ids under 0, so unset ids pass validation unchanged.
    	standardTableBlockID=-1;
    	vipTableBlockID=-1;
    	try {
            FileReader fr= new FileReader(folder+"/config.yml");
            BufferedReader br= new BufferedReader(fr);
            String s="";
            String line = br.readLine();
            // linenr counts the physical line being parsed, so replaceLine can rewrite the version
            // line in place.
            int linenr=1;
            //skip empty lines and comments
            while("".equals(line) || line.charAt(0)=='#'){
                line=br.readLine();
                linenr++;
            }
            boolean end=false;
            while(line!=null){
                // For example, standardTableMinimum: "10,5" becomes standardTableMinimum:10,5.
                line=line.replaceAll("[ \"'\t]","");
                s="version:";
                // The value is whatever follows the first s.length() characters, so each key has
                // to start its line.
                if(!end && line.contains(s))
                	if (updated) {
                		// The version line is replaced in the file, the reader is closed and
                		// parsing starts over with updated false, so the new version is what ends
                		// up in configversion.
                		replaceLine(linenr,"version: "+getVersion(version));
	                    br.close();
	                    loadConfig(false);
	                    return;
	                } else {
	                    line=line.substring(s.length());
	                    configversion=getVersion(line);
	                    end=true;
                	}
                s="standardTableMinimum:";
                if(!end && line.contains(s)){
                    line=line.substring(s.length());
                    // A comma decimal separator is accepted: 10,5 becomes 10.5.
                    line=line.replaceAll("[,]",".");
                    standardTableMinimum=Double.parseDouble(line);
                    end=true;
                }
                s="standardTableMaximumMultiplier:";
                if(!end && line.contains(s)){
                    line=line.substring(s.length());
                    line=line.replaceAll("[,]",".");
                    standardTableMaximumMultiplier=Double.parseDouble(line);
                    end=true;
                }
                s="standardTableBlockID:";
                if(!end && line.contains(s)){
                    line=line.substring(s.length());
                    standardTableBlockID=Integer.parseInt(line);
                    end=true;
                }
                s="standardTableBlockDataValue:";
                if(!end && line.contains(s)){
                    line=line.substring(s.length());
                    standardTableBlockDataValue=Integer.parseInt(line);
                    end=true;
                }
                s="checkUpdates:";
                if(!end && line.contains(s)){
                    line=line.substring(s.length());
                    // Any value other than false, in any case, enables the option, an empty value
                    // included.
                    checkUpdates = !(line.equalsIgnoreCase("false"));
                    end=true;
                }
                s="autoUpdate:";
                if(!end && line.contains(s)){
                    line=line.substring(s.length());
                    autoUpdate = !(line.equalsIgnoreCase("false"));
                    end=true;
                }
                s="emptyInv:";
                if(!end && line.contains(s)){
                    line=line.substring(s.length());
                    emptyInv = !(line.equalsIgnoreCase("false"));
                    end=true;
                }
                s="locale:";
                if(!end && line.contains(s)){
                    line=line.substring(s.length());
                    // Drops the file extension, so de.yml gives the locale de.
                    line=line.replaceAll(".yml","");
                    locale=line;
                    end=true;
                }
                s="autostay:";
				if(!end && line.contains(s)){
                    line=line.substring(s.length());
                    // The value is rounded and made non-negative, except that -1 is kept. For
                    // example, -3.4 rounds to -3 and becomes 3, while -1.2 rounds to -1 and stays
                    // -1.
                    autostay=(int) Math.round(Double.parseDouble(line));
                    if(autostay!=-1) autostay=Math.abs(autostay);
                    end=true;
                }
				
                s="standardWallBlockID:";
				if(!end && line.contains(s)){
                    line=line.substring(s.length());
                    standardWallBlockID=Integer.parseInt(line);
                    end=true;
                }
                s="standardWallBlockDataValue:";
                if(!end && line.contains(s)){
                    line=line.substring(s.length());
                    standardWallBlockDataValue=Integer.parseInt(line);
                    end=true;
                }
                s="vipTableBlockID:";
				if(!end && line.contains(s)){
                    line=line.substring(s.length());
                    vipTableBlockID=Integer.parseInt(line);
                    end=true;
                }
                s="vipTableBlockDataValue:";
                if(!end && line.contains(s)){
                    line=line.substring(s.length());
                    vipTableBlockDataValue=Integer.parseInt(line);
                    end=true;
                }
                s="vipWallBlockID:";
				if(!end && line.contains(s)){
                    line=line.substring(s.length());
                    vipWallBlockID=Integer.parseInt(line);
                    end=true;
                }
                s="vipWallBlockDataValue:";
                if(!end && line.contains(s)){
                    line=line.substring(s.length());
                    vipWallBlockDataValue=Integer.parseInt(line);
                    end=true;
                }
                s="enableVIPlist:";
                if(!end && line.contains(s)){
                    line=line.substring(s.length());
                    // Unlike checkUpdates, only the text true, in any case, enables this option;
                    // anything else disables it.
                    enableVIPlist = "true".equalsIgnoreCase(line);
                    end=true;
                }
				
                s="immortal:";
                if(!end && line.contains(s)){
                    line=line.substring(s.length());
                    immortal = "true".equalsIgnoreCase(line);
                    end=true;
                }
            	// Runs after every parsed line, so invManager ends up matching the emptyInv value
            	// after the last line. When emptyInv is true, the field is null.
            	if(emptyInv)
            		invManager=null;
            	else
            		invManager=new InventoryManager(pl);
            	
                // Further blank or comment lines are skipped and counted, and the final increment
                // counts the line that will be parsed next.
                line=br.readLine();
                while(line!=null && ("".equals(line) || line.charAt(0)=='#')){
                    line=br.readLine();
                    linenr++;
                }
                linenr++;
                end=false;
            }
            br.close();
        } catch (IOException e){e.printStackTrace();}
    	// VIP names are reloaded on every config load.
    	loadVIPs();
    	// An older config goes through updateConfig, which calls loadConfig(true). That pass
    	// rewrites the version line and runs loadConfig(false) again. With plugin version 1.21 and
    	// config 1.2, the immortal key is appended and the line becomes version: 1.2.1. That line
    	// reads back as 1.21, which is not below 1.21, so the cycle stops.
    	if(!updated && configversion < version){
    		updateConfig();
    		pl.getLogger().info("The config has been updated.");
    	}
    	
    	//checks if the blocks chosen are correct
    	if (!isSolid(standardTableBlockID)) {
    		pl.getLogger().severe("Your standardTableBlock isn't solid! Using default settings.");
    		standardTableBlockID=35;
    		standardTableBlockDataValue=14;
    	}
    	if (!isSolid(standardWallBlockID)) {
    		pl.getLogger().severe("Your standardWallBlock isn't solid! Using default settings.");
    		standardWallBlockID=20;
    		standardWallBlockDataValue=0;
    	}
    	if (!isSolid(vipTableBlockID)) {
    		pl.getLogger().severe("Your vipTableBlock isn't solid! Using default settings.");
    		vipTableBlockID=35;
    		vipTableBlockDataValue=11;
    	}
    	if (!isSolid(vipWallBlockID)) {
    		pl.getLogger().severe("Your vipWallBlock isn't solid! Using default settings.");
    		vipWallBlockID=95;
    		vipWallBlockDataValue=15;
    	}
    	
    	// When the table and wall use the same id and data value, the wall moves to another block
    	// with data 0. For example, a 35:14 table and wall gives a 20:0 wall, and a 20:0 pair
    	// gives a 95:0 wall.
    	if (standardTableBlockID>=0 && standardTableBlockID==standardWallBlockID &&
    			standardTableBlockDataValue==standardWallBlockDataValue) {
    		pl.getLogger().severe("You can't use the same block for the table and the wall!" + " Using default settings.");
       		standardWallBlockDataValue=0;
    		if (standardWallBlockID==20)
    			standardWallBlockID=95;
    		else
    			standardWallBlockID=20;
    	}
    	// For VIP tables, the wall switches between 95:15 and 20:0. A 95:15 pair gives a 20:0
    	// wall, and any other shared block gives a 95:15 wall.
    	if (vipTableBlockID>=0 && vipTableBlockID==vipWallBlockID &&
    			vipTableBlockDataValue==vipWallBlockDataValue) {
    		pl.getLogger().severe("You can't use the same block for the table and the wall!" + " Using default settings.");
    		if (vipWallBlockID==95 && vipWallBlockDataValue==15) {
    			vipWallBlockID=20;
    			vipWallBlockDataValue=0;
    		}
    		else {
    			vipWallBlockID=95;
    			vipWallBlockDataValue=15;
    		}
    	}
    }
    /**
     * Appends keys added since older configs to the end of config.yml, then reloads with updated
     * true so the version line is rewritten. A config at 1.21 or newer gets nothing appended, only
     * that reload.
     */
    private void updateConfig(){
    	if(configversion >= 1.21){
    		loadConfig(true);
    		return;
    	}
        String s="\n#---- Automatically updated config to version "+getVersion(version)+". ----";
        if(configversion<1.21){
	        s+="\n#Should the players be immortal while playing Blackjack?";
	        s+="\nimmortal: true";
        }
        File f = new File(folder+"/config.yml");
        try{
        	// Opened in append mode, so existing settings and comments are kept and the new block
        	// goes at the end.
        	FileWriter fw= new FileWriter(f,true);
            fw.write(s);
            fw.flush();
            fw.close();
        }catch(IOException e){e.printStackTrace();}
        loadConfig(true);
    }
    
    
    /**
     * Position of the world in worlds, or -1 if absent; the same index addresses startNr.
     */
    public int getIndex(String worldname){
    	for(int i=0;i<worlds.length;i++)
    		if (worldname.equals(worlds[i]))
    			return i;
    	return -1;
    }
    
    /**
     * Puts the new table at the end of a copy one slot longer, so lastTable returns it right after
     * this call. New tables use the config minimum and a maximum of minimum times the multiplier.
     * The vip flag only selects the VIP wall block and marks the table.
     */
    public void createTable(String name,String worldname,int x,int y,int z,char direction,boolean vip){
    	Table[] tableNew = new Table[table.length+1];
    	for (int i=0;i<table.length;i++) tableNew[i]=table[i];
    	// Duplicate names, compared case-insensitively, get the first free numeric suffix starting
    	// at 2. With Main and Main(2) present, the new table is named Main(3).
    	if (getTableIndex(name)!=-1){
    		int n=2;
    		while (getTableIndex(name+"("+n+")")!=-1) n++;
    		name+="("+n+")";
    	}
    	if(vip)
    		tableNew[table.length]= new Table(null,econ,this,name,worldname,direction,x,y,z,pl,listener,
    				standardTableMinimum,standardTableMinimum*standardTableMaximumMultiplier,standardTableMaximumMultiplier,vipWallBlockID,vipWallBlockDataValue,true);
    	else
    		tableNew[table.length]= new Table(null,econ,this,name,worldname,direction,x,y,z,pl,listener,
    				standardTableMinimum,standardTableMinimum*standardTableMaximumMultiplier,standardTableMaximumMultiplier,standardWallBlockID,standardWallBlockDataValue,false);
    	table=tableNew;
    }
    
    /**
     * Right after createTable, this is the table just added.
     */
    public Table lastTable(){
    	return table[table.length-1];
    }
    
    /**
     * Closes the table's game and removes it, shifting later tables down one slot. Unless force is
     * set, remove is called on the table's villager first. Deleting index 1 from A, B, C, D yields
     * A, C, D; at i=3 there is no element i+1, so that step writes nothing.
     */
    public void deleteTable(int index,boolean force){
    	if (!force) table[index].villager.remove();
    	table[index].bj.close();
    	Table[] tableNew = new Table[table.length-1];
    	for(int i=0;i<table.length;i++)
    		if (i>=index){
    			if(i+1<table.length)
    				tableNew[i]=table[i+1];
    		} else tableNew[i]=table[i];
    	table=tableNew;
    }
    
    /**
     * Matches a table in the same world and at the same height. For N or S tables, z must be equal
     * and x within two blocks; for E or W tables, x must be equal and z within two blocks. A table
     * at x=10 facing S matches x from 8 to 12. The first match in array order wins, and -1 means
     * none.
     */
    public int getTableIndex(Location loc){
    	int x = loc.getBlockX();
        int y = loc.getBlockY();
        int z = loc.getBlockZ();
        for(int i=0;i<table.length;i++)
            if(table[i].worldname.equals(loc.getWorld().getName())){
                    if(table[i].direction=='S' && table[i].y==y && table[i].z== z && table[i].x<x+3 && table[i].x>x-3) return i;
                    if(table[i].direction=='N' && table[i].y==y && table[i].z== z && table[i].x<x+3 && table[i].x>x-3) return i;
                    if(table[i].direction=='E' && table[i].y==y && table[i].x== x && table[i].z<z+3 && table[i].z>z-3) return i;
                    if(table[i].direction=='W' && table[i].y==y && table[i].x== x && table[i].z<z+3 && table[i].z>z-3) return i;
            }
        return -1;
    }
    
    /**
     * Case-insensitive search returning the first match or -1; createTable uses it for its
     * duplicate check.
     */
    public int getTableIndex(String tablename)
    {
    	for(int i=0;i<table.length;i++)
            if (tablename.equalsIgnoreCase(table[i].name))
                return i;
        return -1;
    }
    
    /**
     * Returns at once when update checks are off. Otherwise a new thread queries for updates,
     * compares versions and downloads the release when autoUpdate is on, keeping network work off
     * the calling thread.
     */
    public void update(){
    	if (!checkUpdates)
    		return;
        pl.getLogger().info("Checking for updates...");
        Thread updateThread = new Thread(){
        		@Override
                public void run(){
        			update=new Update(79566, "YOUR_API_KEY",pl.getLogger());
                	if (needsUpdate()){
    	                    pl.getLogger().info("A new version of Blackjack (v."+getVersion(versionNew)+") was released.");
    	                    if (autoUpdate) {
    	                        pl.getLogger().info("Downloading...");
    	                        try {
    	                            // This local folder shadows the data folder field. The
    	                            // relative path plugins/update is resolved against the server
    	                            // process's working directory.
    	                            File folder=new File("plugins/update");
    	                            folder.mkdirs();
    	                            URL url=new URL(update.versionLink);
    	                            URLConnection conn=url.openConnection();
    	                            InputStream is=new BufferedInputStream( conn.getInputStream());
    	                            OutputStream os=new BufferedOutputStream(new FileOutputStream("plugins/update/Blackjack.jar"));
    	                            // Copies in 1024-byte chunks, writing only the bytes each read
    	                            // returned, until read reports -1 at end of stream.
    	                            byte[] chunk =new byte[1024];
    	                            int chunkSize;
    	                            while( (chunkSize=is.read(chunk)) !=-1){
    	                                    os.write(chunk,0,chunkSize);
    	                            }
    	                            os.flush();
    	                            os.close();
    	                            is.close();
    	                            pl.getLogger().info("Update successful! You have to restart or reload your server.");
    	                        } catch (IOException e) {
    	                        	e.printStackTrace();
    	                        }
    	                        
    	                    } else{
    	                        pl.getLogger().info("AutoUpdate is disabled, you have to download it manually at BukkitDev.");
    	                    }
                	} else
	                    pl.getLogger().info("No update available.");
        		}};
        	updateThread.start();	
    }
    
    /**
     * Searches every table's frames first and only then each hitframe, so a frame listed in frames
     * is matched there before any hitframe. Returns null when no table uses the frame.
     */
    public Table getItemFrameTable(ItemFrame frame){
    	for(int i=0;i<table.length;i++)
    		for(int n=0;n<table[i].frames.length;n++)
    			if (frame.equals(table[i].frames[n]))
    				return table[i];
    	for(int i=0;i<table.length;i++)
    		if (frame.equals(table[i].hitframe))
				return table[i];
    	return null;
    }
    
    /**
     * Returns 0 for a world with no entry, the same as a stored start number of 0.
     */
    public int getStartnr(String worldname){
    	for(int i=0;i<worlds.length;i++)
    		if (worldname.equals(worlds[i]))
    			return startNr[i];
    	return 0;
    }
    
    /**
     * The first table with the player in a seat, or null when the player is seated at none.
     */
    public Table getTable(Player p){
    	for (int i=0;i<table.length;i++)
    		if (table[i].bj.getSeatIndex(p)!=-1)
    			return table[i];
    	return null;
    }
    
    /**
     * Tables built afterwards by createTable or readData are given this economy.
     */
    public void loadVault(Economy economy){
    	econ=economy;
    }
    
    /**
     * Writes the header line, one player name per line and a closing #End line, creating the
     * inventories folder if needed.
     */
    public void saveInventoryDatabase(){
    	File f = new File(folder+"/inventories");
    	if (!f.exists()) f.mkdirs();
    	f = new File(folder+"/inventories/data.yml");
    	try	{
            FileWriter fw= new FileWriter(f);
            fw.write("Do not change ANYTHING in this file! It contains important data for the Plugin!"
            		+ " You can delete it to reset the database.\n");
            for (int i=0;i<inventories.size();i++)
            	fw.write(inventories.get(i)+"\n");
            fw.write("#End");
            fw.flush();
            fw.close();
        }catch(IOException e){e.printStackTrace();}
    }
    
    /**
     * A missing file is first written empty so the read succeeds. The header is skipped and names
     * are read until #End or end of file. Returns true when no names were read.
     */
    public boolean readInventoryDatabase(){
    	inventories.clear();
    		try {
    			File f= new File(folder+"/inventories/data.yml");
    			if (!f.exists()){
    				saveInventoryDatabase();
    			}
                FileReader fr= new FileReader(f);
                BufferedReader br= new BufferedReader(fr);
                br.readLine();
                for(String line=br.readLine();line!=null && !("#End").equals(line);line=br.readLine())
                	inventories.add(line);
                br.close();
            }catch (IOException e){e.printStackTrace();}
            if(inventories.size()==0)
            	return true;
            else
            	return false;
    }
    
    /**
     * Restores and unlists every player who is online under the exact listed name; others stay
     * listed. After a removal, i is decremented so the element shifted into slot i is not skipped.
     * The list is saved afterwards in every case.
     */
    public void restoreall(){
    	for(int i=0;i<inventories.size();i++){
    		Player p=pl.getServer().getPlayerExact(inventories.get(i));
    		if (p!=null){
    			InventoryManager.restoreFromFile(pl, p);
    			inventories.remove(i);
    			i--;
    		}
    	}
    	saveInventoryDatabase();
    }
    
    /**
     * Replaces viplist.yml with the #VIPs header and one name per line.
     */
    public void saveVIPs(){
    	File f = new File(folder+"/viplist.yml");
        try{
        	FileWriter fw= new FileWriter(f);
        	fw.write("#VIPs: ");
        	for(int i=0;i<vips.size();i++)
        		fw.write("\n"+vips.get(i));
        	fw.flush();
        	fw.close();
    	}catch(IOException e){e.printStackTrace();}
    }
    
    /**
     * Spaces are removed from each line, and blank lines or lines starting with # are skipped,
     * which also drops the header saveVIPs writes. A missing file is first created with only that
     * header.
     */
    public void loadVIPs(){
    	vips.clear();
		try {
			File f= new File(folder+"/viplist.yml");
			if (!f.exists())
				saveVIPs();
	        FileReader fr= new FileReader(f);
	        BufferedReader br= new BufferedReader(fr);
	        String line = br.readLine();
            if(line !=null)
                line=line.replaceAll("[ ]","");
            while(line!=null){
            	if (!"".equals(line) && line.charAt(0)!='#')
            		vips.add(line);
                line = br.readLine();
                if(line !=null)
	                line=line.replaceAll("[ ]","");
            }
            br.close();
	    }catch (IOException e){e.printStackTrace();}
    }
    
    /**
     * VIP by permission or by an exact, case-sensitive entry in the list.
     */
    public boolean isVIP(Player p){
    	if (p.hasPermission("blackjack.vip")) return true;
    	if (vips.contains(p.getName()))	return true;
		return false;
    }
    
    /**
     * Encodes why a player counts as VIP: 1 neither, 2 permission only, 3 list only, 4 both. The
     * sign is negative when the player is not online. The permission is then not checked, so only
     * -1 or -3 occur; an offline listed player gives -3.
     */
    public int isVIPbecause(String playername){
    	int result=1;
    	Player p=pl.getServer().getOfflinePlayer(playername).getPlayer();
    	if (p!=null && p.hasPermission("blackjack.vip")) result=2;
    	if (vips.contains(playername)){
    		if (result==2) result=4;
    		else result=3;
    	}
    	if(p==null) result=-result;
    	return result;
    }
    
    /**
     * Returns 1 without changing the list when the player is online with the VIP permission, and 2
     * when the name is already listed. Otherwise it adds the name, saves the file and returns 0.
     */
    public int addVIP(String player){
    	Player p=pl.getServer().getPlayer(player);
    	if(p!=null && p.hasPermission("blackjack.vip"))
    		return 1;
    	if (vips.contains(player))
    		return 2;
    	vips.add(player);
    	saveVIPs();
    	return 0;
    }
    /**
     * Returns false when the name is not listed; otherwise removes it, saves the file and returns
     * true.
     */
    public boolean removeVIP(String player){
    	if(!vips.contains(player))
    		return false;
    	vips.remove(player);
    	saveVIPs();
    	return true;
    }
    
    /**
     * Gives every table's game the current invManager, null when emptyInv is set. Needed after
     * loadConfig replaces it, since each game holds its own reference in inv.
     */
    public void reloadInvManager(){
    	for(int i=0;i<table.length;i++)
			table[i].bj.inv=invManager;
    }
    
    /**
     * A table has a free seat when seatnr is below the number of seats. The first pass looks only
     * at non-VIP tables. Only when vip is true does a second pass accept any enabled table, VIP
     * tables included. Returns null when nothing fits.
     */
    public Table getFreeSeat(boolean vip){
    	for(int i=0;i<table.length;i++)
    		if(table[i].enabled && table[i].bj.seatnr < table[i].bj.seat.length && !table[i].vip)
    			return table[i];
    	if(!vip)
    		return null;
    	for(int i=0;i<table.length;i++)
    		if(table[i].enabled && table[i].bj.seatnr < table[i].bj.seat.length)
    			return table[i];
    	return null;
    }
    
    private void replaceLine(int linenr,String text){
    	try {
			File f = new File(folder+"/config.yml");
        	FileReader fr= new FileReader(f);
			BufferedReader br= new BufferedReader(fr);
	        String file="";
	        String line;
        	for(int i=1;i<linenr;i++)
        		file+=br.readLine()+"\n";
        	file+=text;
        	br.readLine();
        	line="";
        	while(line!=null){
        		file+=line+"\n";
        		line = br.readLine();
        	}
        	br.close();
        	
        	FileWriter fw= new FileWriter(f);
        	fw.write(file);
        	fw.flush();
        	fw.close();
        }catch(IOException e){e.printStackTrace();}
    }
    
    
    // check if a block of the given blockID is solid. Edit this for every newly added block!!!
    
    public boolean isSolid(int blockID){
		// Ids of 256 and above always count as not solid.
		if(blockID>=256)
			return false;
		// Ids listed here are rejected; any other id below 256 counts as solid.
		switch(blockID){
			case(-1): return true;				// not set
			case(0): return false;
			case(6): return false;				// sapling
			case(8): return false;				// water
			case(9): return false;				// stil water
			case(10): return false;				// lava
			case(11): return false;				// still lava
			case(12): return false;				// sand
			case(13): return false;				// gravel
			case(26): return false;				// Bed
			case(27): return false;				// Powered Rail
			case(28): return false;				// Detector Rail
			case(29): return false;				// Sticky Piston
			case(30): return false;				// Cobweb
			case(31): return false;				// Tall Grass
			case(32): return false;				// Dead Shrub
			case(33): return false;				// Piston
			case(34): return false;				// Piston extension
			case(36): return false;				// Piston moving (???)
			case(37): return false;				// Dandelion
			case(38): return false;				// Rose
			case(39): return false;				// Brown Mushroom
			case(40): return false;				// Red Mushroom
			case(46): return false;				// TNT
			case(50): return false;				// Torch
			case(51): return false;				// Fire
			case(52): return false;				// Monster Spawner
			case(55): return false;				// Redstone Wire
			case(59): return false;				// Wheat Seeds (-> Wheat)
			case(63): return false;				// Standing Sign Block
			case(64): return false;				// Wooden Door Block
			case(65): return false;				// Ladder
			case(66): return false;				// Rail
			case(68): return false;				// Wall Sign
			case(69): return false;				// Lever
			case(70): return false;				// Stone Pressure Plate
			case(71): return false;				// Iron Door Block
			case(72): return false;				// Wooden Pressure Plate
			case(75): return false;				// Redstone Torch (off)
			case(76): return false;				// Redstone Torch (on)
			case(77): return false;				// Stone Button
			case(78): return false;				// Snow (Layer)
			case(81): return false;				// Cactus
			case(83): return false;				// Sugar Cane
			case(90): return false;				// Portal
			case(92): return false;				// Cake Block
			case(93): return false;				// Thinking Repeater
			case(94): return false;				// Powered Repeater
			case(96): return false;				// Wooden Trapdoor
			case(101): return false;			// Iron Bars
			case(104): return false;			// Pumpkin Stem
			case(105): return false;			// Melon Stem
			case(106): return false;			// Vine
			case(111): return false;			// Lilypad
			case(115): return false;			// Netherwart Block
			case(117): return false;			// Brewing Stand Block
			case(119): return false;			// End Portal
			case(120): return false;			// End Portal Frame
			case(122): return false;			// Dragon Egg
			case(127): return false;			// Cocoa
			case(131): return false;			// Tripwire Hook
			case(132): return false;			// Tripwire
			case(140): return false;			// Flower Pot
			case(141): return false;			// Carrot Crop Block
			case(142): return false;			// Potato Crop Block
			case(143): return false;			// Inactive Wooden Button
			case(144): return false;			// Mob Head
			case(147): return false;			// Inactive Weighted Pressure Plate
			case(148): return false;			// Active Weighted Pressure Plate
			case(149): return false;			// Inactive Redstone Comparator Block
			case(150): return false;			// Active Redstone Comparator Block
			case(151): return false;			// Sensor
			case(154): return false;			// Hopper Block
			case(157): return false;			// Activator Rail
			case(166): return false;			// Barrier Block
			case(167): return false;			// Iron Trapdoor
			case(168): return false;			// Prismarine
			case(169): return false;			// Sea Lantern
			case(171): return false;			// Carpet
			case(175): return false;			// Floral Blocks
			default: return true;
		}
    }
    /**
     * Keeps the first dot and joins every later part without dots: 1.2.1 becomes 1.21, and 2
     * becomes 2.0.
     */
    private double getVersion(String version){
    	String[] split = version.split("[.]");
    	String result=split[0]+".";
    	for(int i=1;i<split.length;i++){
    		result+=split[i];
    	}
    	return Double.parseDouble(result);
    }
    /**
     * Formats a version for writing by putting a dot before each digit after the decimal point, so
     * 1.21 becomes 1.2.1, which getVersion(String) reads back as 1.21.
     */
    private String getVersion(double v){
    	String[] s = (""+v).split("[.]");
    	for (int i=0;i<s[1].length();i++)
    		s[0]+="."+s[1].charAt(i);
    	return s[0];
    }
    /**
     * Needs update set, which happens only on the update thread. Returns false when no files are
     * listed. Otherwise it strips spaces, hyphens, v and the letters of Blackjack from the release
     * name, so Blackjack v1.2.1 gives 1.21, stores that in versionNew for the log message and
     * compares it with the running version.
     */
    public boolean needsUpdate(){
	      if(update.noFiles)
	          return false;
	      versionNew=getVersion(update.versionName.replaceAll("[ Blackjackv-]", ""));
	      if(versionNew>version)
	          return true;
	      else
	          return false;
	}
    public void setLocalisation(Localisation local){
    	l=local;
    }
}
