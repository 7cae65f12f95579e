package wa.was.wechat;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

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
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setIn(new ByteArrayInputStream(String.join("\n", lines).getBytes(StandardCharsets.UTF_8)));
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            Server.main(new String[0]);
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        return new String(printed.toByteArray(), StandardCharsets.UTF_8).replaceAll("\u001b\\[[0-9;]*m", "");
    }
}
