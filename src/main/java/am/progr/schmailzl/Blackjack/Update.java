package am.progr.schmailzl.Blackjack;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLConnection;
import java.util.logging.Logger;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Asks the ServerMods files API once for the files of a project, and keeps the name and download link of the
 * newest (the last one listed). The JVM property blackjack.updateHost points the query at another host.
 */
public class Update {
	public boolean noFiles; //true when the project has no files or the query failed
	public String versionName, versionLink;
	
	public Update(int projectID, String apiKey, Logger log) {
		String host = System.getProperty("blackjack.updateHost", "https://api.curseforge.com");
		try {
			URLConnection conn = new URL(host + "/servermods/files?projectIds=" + projectID).openConnection();
			// Each timeout is 5 seconds, so an unreachable host delays the check by about that
			// much instead of blocking it.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			conn.addRequestProperty("X-API-Key", apiKey);
			conn.addRequestProperty("User-Agent", "Blackjack update check");
			Reader reader = new InputStreamReader(conn.getInputStream(), "UTF-8");
			JsonArray files = new JsonParser().parse(reader).getAsJsonArray();
			reader.close();
			noFiles = files.size() == 0;
			if(noFiles) return;
			// The newest file is taken to be the last element of the answer.
			JsonObject newest = files.get(files.size() - 1).getAsJsonObject();
			versionName = newest.get("name").getAsString();
			versionLink = newest.get("downloadUrl").getAsString();
		} catch (IOException | RuntimeException e) { //no answer or no JSON list of files
			noFiles = true;
			log.warning("The update check failed: " + e);
		}
	}
}
