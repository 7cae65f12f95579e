package wa.was.wechat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static wa.was.wechat.StandInServer.assertPrinted;
import static wa.was.wechat.StandInServer.count;
import static wa.was.wechat.StandInServer.printed;
import static wa.was.wechat.StandInServer.run;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.bukkit.Bukkit;
import org.bukkit.event.player.AsyncPlayerChatEvent;

import org.junit.jupiter.api.Test;

import wa.was.wechat.db.ChatRooms;

class WeChatTest {

    @Test
    void startWritesConfigAndLoadsDefaultRooms() throws Exception {
        // Deleting the file first makes start-up write a fresh default configuration, which the
        // "Creating configuration..." line and the exists check then confirm.
        File config = new File("plugins/WeChat/config.yml");
        config.delete();
        String out = run();
        assertTrue(config.exists());
        assertPrinted(out, "INFO: [WeChat] Creating configuration...",
                "INFO: [WeChat] Added default chat room lobby",
                "INFO: [WeChat] WeChat 1.0 has started.");
        // The default rooms are read back from that fresh file: staff's password and lobby's
        // welcome text, both through ChatRooms.getRoomEntry.
        assertEquals("staff-only", ChatRooms.getRoomEntry("staff", "passwd"));
        assertEquals("&aWelcome to the lobby.", ChatRooms.getRoomEntry("lobby", "msg"));
    }

    @Test
    void versionShowsNameAndVersion() throws Exception {
        String out = run("Steve: /wc version", "Steve: /wcversion", "/wc version");
        // Steve gets the answer twice, once for the spaced form and once for the /wcversion alias.
        // The console has no player name, so it gets the refusal instead.
        assertEquals(2, count(out, "[Steve] §6WeChat§r version §91.0\n"), out);
        assertPrinted(out, "[console] §cOnly players can use this command.");
    }

    @Test
    void chatReachesOnlyTheSpeakersRoomOrThoseOutsideRooms() throws Exception {
        // Dana's empty line only brings her online, so she is among the recipients of every later
        // chat event.
        String out = run("Dana:", "Steve: /wc join lobby", "Alex: /wc join lobby", "Bob: /wc join staff staff-only",
                "Steve: hi room", "Dana: hi all");
        assertPrinted(out, "[Steve] §8[lobby] §7Steve: §fhi room", "[Alex] §8[lobby] §7Steve: §fhi room",
                "[Dana] <Dana> hi all");
        // Counting the bare text rather than whole lines shows that nobody else got it. "hi room"
        // reaches only the two lobby members, not Bob in staff or Dana outside rooms, and "hi all"
        // reaches Dana alone.
        assertEquals(2, count(out, "hi room"), out);
        assertEquals(1, count(out, "hi all"), out);
        // Chat that another plug-in cancelled first, as for a muted player, is sent nowhere.
        AsyncPlayerChatEvent muted = new AsyncPlayerChatEvent(Bukkit.getServer().getPlayer("Steve"), "muted",
                new HashSet<>(Arrays.asList(Bukkit.getServer().getPlayer("Dana"))));
        muted.setCancelled(true);
        // Only the plug-in's listeners run here, not the server's own delivery loop, so an empty
        // capture means the plug-in sent the line to no one.
        assertEquals("", printed(() -> Bukkit.getServer().getPluginManager().callEvent(muted)));
    }

    @Test
    void missingArgumentAnswersWithTheCommandsUsage() throws Exception {
        String out = run("Steve: /wc create");
        // The second line is the usage that PluginCommand.execute sends only when the executor
        // returns false, so the test also pins that return value.
        assertPrinted(out, "[Steve] §cNot enough arguments.",
                "[Steve] /wc <create|join|leave|list|users|invite|accept|deny|buzz|kick|ban|remove|format|welcomemsg|passwd|version> [arguments]");
    }
}
