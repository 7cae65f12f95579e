package wa.was.wechat;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.bukkit.Server;

import wa.was.wechat.db.ChatRooms;
import wa.was.wechat.db.ChatUsers;

/**
 * Starts the stand-in server with the plug-in, as the README's start does, types the given lines and
 * returns what it printed, the log's ANSI codes left out.
 */
public class StandInServer {

    public static String run(String... lines) throws Exception {
        // The plug-in keeps rooms and users in static maps: each run starts from empty ones.
        ChatRooms.chatRooms.clear();
        ChatUsers.chatUsers.clear();
        InputStream in = System.in;
        System.setIn(new ByteArrayInputStream(String.join("\n", lines).getBytes(StandardCharsets.UTF_8)));
        try {
            return printed(() -> Server.main(new String[0]));
        } finally {
            System.setIn(in);
        }
    }

    public interface Action {
        void run() throws Exception;
    }

    // What the action printed, the log's ANSI codes left out.
    public static String printed(Action action) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            action.run();
        } finally {
            System.setOut(out);
        }
        return new String(printed.toByteArray(), StandardCharsets.UTF_8).replaceAll("\u001b\\[[0-9;]*m", "");
    }

    // Fails unless each line was printed whole.
    public static void assertPrinted(String out, String... lines) {
        for (String line : lines) {
            assertTrue(out.contains(line + "\n"), "missing: " + line + "\n" + out);
        }
    }

    public static int count(String out, String text) {
        int count = 0;
        for (int at = out.indexOf(text); at >= 0; at = out.indexOf(text, at + 1)) {
            count++;
        }
        return count;
    }

    // The ", "-separated items of the printed line that starts with prefix, empty ones kept.
    public static Set<String> items(String out, String prefix) {
        for (String line : out.split("\n")) {
            if (line.startsWith(prefix)) {
                return new HashSet<>(Arrays.asList(line.substring(prefix.length()).split(", ", -1)));
            }
        }
        throw new AssertionError("missing: " + prefix + "\n" + out);
    }
}
