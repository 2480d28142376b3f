// Stand-in for the ImageOnMap plugin: "/tomap URL [resize]" reads the image at the URL and hands the
// player a map whose durability is the next map id. It renders nothing onto the map.
package standin;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;

import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class ImageOnMap extends JavaPlugin {
	private short nextMapId = 0;

	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		if (!(sender instanceof Player) || args.length < 1) {
			sender.sendMessage("Usage: /tomap URL [resize]");
			return true;
		}
		BufferedImage image = null;
		try {
			// The resize argument is ignored, while ImageOnMap scales the image.
			image = ImageIO.read(new URL(args[0]));
		} catch (IOException e) {
			image = null;
		}
		if (image == null) {
			sender.sendMessage("ImageOnMap: the image at " + args[0] + " could not be read.");
			return true;
		}
		((Player) sender).getInventory().addItem(new ItemStack(Material.MAP, 1, nextMapId++));
		return true;
	}
}
