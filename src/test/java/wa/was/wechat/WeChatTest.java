package wa.was.wechat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;

import wa.was.wechat.db.ChatRooms;

class WeChatTest {

    @Test
    void startWritesConfigAndLoadsDefaultRooms() throws Exception {
        File config = new File("plugins/WeChat/config.yml");
        config.delete();
        String out = StandInServer.run();
        assertTrue(config.exists());
        assertTrue(out.contains("Creating configuration..."), out);
        assertTrue(out.contains("Added default chat room lobby"), out);
        assertTrue(out.contains("WeChat 1.0 has started."), out);
        assertEquals("staff-only", ChatRooms.getRoomEntry("staff", "passwd"));
        assertEquals("&aWelcome to the lobby.", ChatRooms.getRoomEntry("lobby", "msg"));
    }
}
