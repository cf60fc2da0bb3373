package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;

import org.bukkit.Material;
import org.bukkit.Server;

/**
 * The start of the stand-in Bukkit server: java -jar stubs.jar PLUGIN_JAR [ECONOMY ...]. It
 * enables the economy plug-in stand-ins named and the plug-in, then carries out one typed line
 * after another until "stop" or the end of input, and disables the plug-in.
 */
public class Main {
	private static final String USAGE = "lines: join NAME | quit NAME | op NAME | place NAME X Y Z MATERIAL"
			+ " | break NAME X Y Z | step NAME X Y Z | click NAME X Y Z | move NAME | chat NAME TEXT | drop NAME"
			+ " | touch NAME | NAME /LABEL ARGS | console LABEL ARGS | sign X Y Z | wait SECONDS | reload | stop"
			+ "\nmaterials: " + Arrays.toString(Material.values());

	public static void main(String[] args) throws Exception {
		System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%6$s%n");
		if (args.length == 0) {
			System.out.println("usage: java -jar stubs.jar PLUGIN_JAR [iConomy] [BOSEconomy] [Essentials] [Vault]");
			return;
		}
		Server server = new Server(new File(args[0]), Arrays.copyOfRange(args, 1, args.length));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
			String[] words = line.trim().split("\\s+");
			try {
				if (!line.isBlank()) {
					type(server, words);
				}
			} catch (IllegalStateException e) {
				System.out.println(e.getMessage());
			} catch (Exception e) {
				System.out.println(USAGE);
			}
		}
		server.stop();
	}

	private static void type(Server server, String[] words) throws Exception {
		switch (words[0]) {
		case "join":
			server.join(words[1]);
			break;
		case "quit":
			server.quit(words[1]);
			break;
		case "op":
			server.op(words[1]);
			break;
		case "place":
			server.place(words[1], number(words[2]), number(words[3]), number(words[4]), Material.valueOf(words[5].toUpperCase()));
			break;
		case "break":
			server.breakBlock(words[1], number(words[2]), number(words[3]), number(words[4]));
			break;
		case "step":
			server.step(words[1], number(words[2]), number(words[3]), number(words[4]));
			break;
		case "click":
			server.click(words[1], number(words[2]), number(words[3]), number(words[4]));
			break;
		case "move":
			server.move(words[1]);
			break;
		case "chat":
			server.chat(words[1], rest(words, 2));
			break;
		case "drop":
			server.drop(words[1]);
			break;
		case "touch":
			server.touch(words[1]);
			break;
		case "console":
			server.console(rest(words, 1));
			break;
		case "sign":
			for (String line : server.sign(number(words[1]), number(words[2]), number(words[3]))) {
				System.out.println("| " + line);
			}
			break;
		case "wait":
			Thread.sleep((long) (Double.parseDouble(words[1]) * 1000));
			break;
		case "reload":
			server.reload();
			break;
		default:
			if (!words[1].startsWith("/")) {
				throw new IllegalArgumentException(words[1]);
			}
			server.command(words[0], rest(words, 1).substring(1));
		}
	}

	private static int number(String word) {
		return Integer.parseInt(word);
	}

	private static String rest(String[] words, int from) {
		return String.join(" ", Arrays.copyOfRange(words, from, words.length));
	}
}
