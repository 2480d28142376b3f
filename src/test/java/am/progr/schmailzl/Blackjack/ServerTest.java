package am.progr.schmailzl.Blackjack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedList;

import org.bukkit.Server;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TestWatcher;
import org.junit.runner.Description;

import com.sun.net.httpserver.HttpServer;

import standin.Console;

/** Runs Blackjack in the stand-in server, loaded from target/classes as a server loads it, and types console lines. */
public abstract class ServerTest {
	static String updateFiles = "[]"; //what the local update server answers
	static int updatePort;
	static {
		try {
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			http.createContext("/", exchange -> {
				byte[] body = (exchange.getRequestURI().getPath().endsWith(".jar") ? "new jar" : updateFiles).getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(200, body.length);
				OutputStream os = exchange.getResponseBody();
				os.write(body);
				os.close();
			});
			http.start();
			updatePort = http.getAddress().getPort();
			// Set before any server starts, so every update check in the tests can reach the local
			// server.
			System.setProperty("blackjack.updateHost", "http://127.0.0.1:" + updatePort);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	final ByteArrayOutputStream log = new ByteArrayOutputStream();
	Server server;
	Console console;

	/**
	 * The log is printed only for a failing test, to keep passing runs quiet.
	 */
	@Rule
	public TestWatcher printLogOnFailure = new TestWatcher() {
		@Override
		protected void failed(Throwable e, Description d) {
			System.out.println(log());
		}
	};

	@Before
	public void cleanFolder() throws IOException {
		// A test may change updateFiles, and the files of the last test must not leak into this
		// one.
		updateFiles = "[]";
		delete(new File("plugins"));
	}

	@After
	public void stopServer() throws Exception {
		// start() calls this too, so a second start in one test stops the first server before
		// replacing it.
		if (console != null) console.run("stop");
		console = null;
	}

	static void delete(File f) throws IOException {
		if (f.isDirectory()) for (File c : f.listFiles()) delete(c);
		Files.deleteIfExists(f.toPath());
	}

	void start(String... options) throws Exception {
		stopServer();
		// The first option is used as the version only if it starts with "1."; for example "1.6.4"
		// becomes "1.6.4-R0.1-SNAPSHOT", and no such option gives 1.8.8.
		String version = (options.length > 0 && options[0].startsWith("1.") ? options[0] : "1.8.8") + "-R0.1-SNAPSHOT";
		server = new Server(new PrintStream(log, true), version);
		console = new Console(server);
		console.start(!Arrays.asList(options).contains("--no-vault"), !Arrays.asList(options).contains("--no-imageonmap"),
				Arrays.asList(new File(System.getProperty("basedir"), "target/classes")));
		awaitUpdateCheck();
	}

	/** Waits until each update check (a thread of its own) has logged its end, so its lines come before the next ones. */
	void awaitUpdateCheck() throws InterruptedException {
		// At most 100 waits of 50 ms, about 5 seconds; after that the test goes on without failing
		// here.
		for (int i = 0; i < 100 && count("Checking for updates...") > count("No update available.") + count("Update successful"); i++) Thread.sleep(50);
	}

	int count(String text) {
		// Quoting keeps the text from being read as a regex. The limit -1 keeps trailing empty
		// pieces, so a match at the very end of the log still counts.
		return log().split(java.util.regex.Pattern.quote(text), -1).length - 1;
	}

	/** Runs console lines and gives what they printed. */
	String run(String... lines) throws Exception {
		// The log only grows, so everything after this offset is what these lines printed.
		int from = log().length();
		for (String line : lines) {
			console.run(line);
			// A reload starts a fresh update check, so its lines must end before the next
			// command's.
			if (line.equals("reload")) awaitUpdateCheck();
		}
		return log().substring(from);
	}

	String log() {
		return new String(log.toByteArray(), StandardCharsets.UTF_8);
	}

	Blackjack plugin() {
		return (Blackjack) server.getPluginManager().getPlugin("Blackjack");
	}

	static void write(String path, String text) throws IOException {
		File f = new File("plugins/Blackjack/" + path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	static String read(String path) throws IOException {
		return new String(Files.readAllBytes(new File("plugins/Blackjack/" + path).toPath()), StandardCharsets.UTF_8);
	}

	/** The shipped config.yml with one setting changed, written before the server starts. */
	static void config(String setting, String value) throws IOException {
		String config = new String(Files.readAllBytes(new File(System.getProperty("basedir"), "src/main/resources/config.yml").toPath()), StandardCharsets.UTF_8);
		// Only a setting at the start of a line after a newline is replaced, so a setting on the
		// first line of the file is never matched.
		write("config.yml", config.replaceAll("\n" + setting + ": .*", "\n" + setting + ": " + value));
	}

	/** A data.yml as /bj setup leaves it: the cards of world "world" are the maps 0 to 52. */
	static void cardsSetUp() throws IOException {
		write("data.yml", "Do not change ANYTHING in this file!\nversion: 1.2.1\n1\nworld\n0\nTables:\n0\nEnd");
	}

	/** Starts the server; Steve, with blackjack.create, the given permissions and 1000 money, builds Table1 at 10 64 10 facing south. */
	String table(String permissions) throws Exception {
		cardsSetUp();
		start();
		return run("join Steve", "perm Steve blackjack.create " + permissions, "money Steve 1000", "move Steve 10 64 10 0", "say Steve /bj create");
	}

	/** The next cards the first table's deck gives, in order. */
	@SuppressWarnings("unchecked")
	void deal(String... cards) throws Exception {
		// The cards field is emptied and refilled by reflection, and the new deck replaces the
		// deck of table 0's game.
		DECK deck = new DECK();
		Field list = DECK.class.getDeclaredField("cards");
		list.setAccessible(true);
		((LinkedList<String>) list.get(deck)).clear();
		((LinkedList<String>) list.get(deck)).addAll(Arrays.asList(cards));
		Field field = GAME.class.getDeclaredField("deck");
		field.setAccessible(true);
		field.set(plugin().fm.table[0].bj, deck);
	}
}
