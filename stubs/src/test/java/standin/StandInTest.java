package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.bukkit.Material;
import org.bukkit.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Base of the plug-ins' tests, with the tests of what all five do alike: each test starts
 * with no plugins/ folder under the working directory, runs the module's own classes/ in the
 * stand-in server, and reads back what was printed and logged.
 */
public abstract class StandInTest {
	protected static final String FOLDER = "plugins/Timeismoney/";
	protected static final long THREE_MINUTES = 3 * 60000 + 5000;
	protected Server server;
	protected final StringBuilder log = new StringBuilder();
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private PrintStream console;
	private final Handler handler = new Handler() {
		public void publish(LogRecord record) {
			log.append(record.getMessage()).append('\n');
		}

		public void flush() {
		}

		public void close() {
		}
	};

	@BeforeEach
	public void clean() {
		File[] files = new File(FOLDER).listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			files[i].delete();
		}
		console = System.out;
		System.setOut(new PrintStream(out, true));
		Logger.getLogger("Minecraft").setUseParentHandlers(false);
		Logger.getLogger("Minecraft").addHandler(handler);
	}

	@AfterEach
	public void restore() {
		System.setOut(console);
		Logger.getLogger("Minecraft").removeHandler(handler);
	}

	protected Server start(String... economies) throws Exception {
		server = new Server(new File("classes"), economies);
		return server;
	}

	/**
	 * Writes one of the plug-in's files: config.yml, times.txt or day.txt.
	 */
	protected void write(String name, String... lines) throws IOException {
		new File(FOLDER).mkdirs();
		Files.write(Paths.get(FOLDER + name), Arrays.asList(lines));
	}

	protected String read(String name) throws IOException {
		return new String(Files.readAllBytes(Paths.get(FOLDER + name)));
	}

	/**
	 * What was printed since the last call: what players were told, and the deposits.
	 */
	protected String printed() {
		String text = out.toString();
		out.reset();
		return text;
	}

	/**
	 * The cash machine of the README's example, placed by the player: the sign at 10 65 20, the
	 * buttons at 10 65 19 and 10 65 21, the near plate at 11 64 20 and the far plate last, at
	 * 12 64 20.
	 */
	protected void build(String player) {
		server.place(player, 10, 65, 20, Material.WALL_SIGN);
		server.place(player, 10, 65, 19, Material.STONE_BUTTON);
		server.place(player, 10, 65, 21, Material.STONE_BUTTON);
		server.place(player, 11, 64, 20, Material.STONE_PLATE);
		server.place(player, 12, 64, 20, Material.STONE_PLATE);
	}

	protected static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/**
	 * Moves the start of the player's session back by the given time.
	 */
	protected abstract void backdate(String player, long millis) throws Exception;

	/**
	 * 001 caps at MAX_AMOUNT; the others drop that key and cap at MAX_TIME_PER_SESSION.
	 */
	@Test
	public void connectionTimeIsCappedAndTheConsoleGetsNothing() throws Exception {
		write("config.yml", "MAX_AMOUNT: 2", "MAX_TIME_PER_SESSION: 2");
		start();
		server.join("Alice");
		backdate("Alice", THREE_MINUTES);
		server.command("Alice", "timeismoney");
		server.console("timeismoney");
		assertEquals("[to Alice] Connection time : 2 min.\n", printed());
	}

	@Test
	public void nearPlateShowsTheTime() throws Exception {
		start();
		server.join("Alice");
		build("Alice");
		backdate("Alice", THREE_MINUTES);
		server.step("Alice", 11, 64, 20);
		assertArrayEquals(new String[] { "\u00a71Hi Alice", "\u00a71Time spent : ", "\u00a7A3 min.", "\u00a71<-Get money->" }, server.sign(10, 65, 20));
	}

	@Test
	public void farPlateBlanksTheSign() throws Exception {
		start();
		server.join("Alice");
		build("Alice");
		server.step("Alice", 11, 64, 20);
		server.step("Alice", 12, 64, 20);
		assertArrayEquals(new String[] { "", "", "", "" }, server.sign(10, 65, 20));
	}

	/**
	 * With Vault installed, 002 and 003 ask its permission service.
	 */
	@Test
	public void creatorsAreToldOfANewMachineAndAnyoneOfABrokenOne() throws Exception {
		for (String[] installed : new String[][] { {}, { "Vault" } }) {
			start(installed);
			server.join("Alice");
			server.join("Bob");
			build("Bob");
			assertEquals("", printed());
			server.breakBlock("Bob", 12, 64, 20);
			assertEquals("[to Bob] \u00a7c[Server] \u00a7fCash Machine Destroyed.\n", printed());
			server.op("Alice");
			server.place("Alice", 12, 64, 20, Material.STONE_PLATE);
			assertEquals("[to Alice] \u00a7c[Server] \u00a7fCash Machine Created.\n", printed());
			server.stop();
			printed();
		}
	}
}
