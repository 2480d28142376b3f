// Stand-in for the Bukkit API's JavaPlugin: server, logger, data folder plugins/NAME under the working
// folder, plugin.yml's description and the resources of the plugin's own jar or classes folder.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {
	private Server server;
	private PluginDescriptionFile description;
	private ClassLoader loader;
	private File source, dataFolder;
	private Logger logger;
	private boolean enabled;

	/** Called by the stand-in server's plugin manager once, before the plugin is enabled. */
	public final void init(final Server server, final PluginDescriptionFile description, ClassLoader loader, File source) {
		this.server = server;
		this.description = description;
		this.loader = loader;
		this.source = source;
		dataFolder = new File("plugins", description.getName());
		logger = Logger.getAnonymousLogger();
		logger.setUseParentHandlers(false);
		logger.addHandler(new Handler() {
			public void publish(LogRecord r) {
				server.print("[" + r.getLevel() + "] [" + description.getName() + "] " + r.getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		});
	}

	public Server getServer() {
		return server;
	}

	public PluginDescriptionFile getDescription() {
		return description;
	}

	public File getSource() {
		return source;
	}

	public File getDataFolder() {
		return dataFolder;
	}

	public Logger getLogger() {
		return logger;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Only sets the flag here, while Bukkit's setEnabled also calls onEnable or onDisable, which
	 * this stub's PluginManager does itself.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public InputStream getResource(String name) {
		try {
			URL url = loader.getResource(name);
			return url == null ? null : url.openStream();
		} catch (IOException e) {
			return null;
		}
	}

	public void saveResource(String path, boolean replace) {
		File out = new File(dataFolder, path);
		InputStream in = getResource(path);
		if (in == null) throw new IllegalArgumentException("The embedded resource '" + path + "' cannot be found");
		try {
			// An existing file is left alone silently here, while Bukkit logs a warning that it
			// already exists.
			if (out.exists() && !replace) return;
			out.getParentFile().mkdirs();
			Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			logger.severe("Could not save " + out + ": " + e);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	public void saveDefaultConfig() {
		saveResource("config.yml", false);
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}
}
