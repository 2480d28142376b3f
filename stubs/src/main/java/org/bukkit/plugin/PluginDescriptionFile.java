// Stand-in for the Bukkit API's PluginDescriptionFile: name, main, version and commands of plugin.yml.
package org.bukkit.plugin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PluginDescriptionFile {
	private final String name, main, version;
	private final Map<String, List<String>> commands = new LinkedHashMap<String, List<String>>();

	@SuppressWarnings("unchecked")
	public PluginDescriptionFile(Map<String, Object> yaml) {
		// A missing key gives the text "null" here, while Bukkit rejects a plugin.yml without
		// name, main or version.
		name = String.valueOf(yaml.get("name"));
		main = String.valueOf(yaml.get("main"));
		version = String.valueOf(yaml.get("version"));
		Map<String, Map<String, Object>> cmds = (Map<String, Map<String, Object>>) yaml.get("commands");
		if (cmds == null) return;
		for (Map.Entry<String, Map<String, Object>> c : cmds.entrySet()) {
			Object aliases = c.getValue() == null ? null : c.getValue().get("aliases");
			List<String> list = new ArrayList<String>();
			if (aliases instanceof List) for (Object a : (List<Object>) aliases) list.add(String.valueOf(a));
			else if (aliases != null) list.add(String.valueOf(aliases));
			commands.put(c.getKey(), list);
		}
	}

	public String getName() {
		return name;
	}

	public String getMain() {
		return main;
	}

	public String getVersion() {
		return version;
	}

	/** The declared command that the label names, by name or alias, or null. */
	public String commandFor(String label) {
		for (Map.Entry<String, List<String>> c : commands.entrySet()) {
			if (c.getKey().equalsIgnoreCase(label)) return c.getKey();
			for (String alias : c.getValue()) if (alias.equalsIgnoreCase(label)) return c.getKey();
		}
		return null;
	}
}
