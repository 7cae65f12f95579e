package wa.was.wechat.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static wa.was.wechat.StandInServer.assertPrinted;
import static wa.was.wechat.StandInServer.count;
import static wa.was.wechat.StandInServer.items;
import static wa.was.wechat.StandInServer.run;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.jupiter.api.Test;

class ChatRoomsTest {

    @Test
    void createMakesARoomAndJoinsItsCreator() throws Exception {
        // Bob's lobby2 is refused because Steve made it first. vault, created with a password, is
        // the room reported as private.
        String out = run("Steve: /wc create lobby2", "Alex: /wc create vault pw", "Bob: /wc create lobby2");
        assertPrinted(out, "[Steve] §aThe chat room was created.", "[Steve] §aYou joined the lobby2 chat room.",
                "[Steve] §aWelcome to the lobby2 chat room (public). §7§oWeChat Channel",
                "[Alex] §aYou joined the vault chat room.",
                "[Alex] §aWelcome to the vault chat room (private). §7§oWeChat Channel",
                "[Bob] §cThat chat room already exists.");
    }

    @Test
    void joinLeavesTheCurrentRoomFirst() throws Exception {
        // Alex, already in lobby, sees Steve arrive. Moving Alex to staff announces his leaving to
        // lobby first, and then staff's own welcome and its member count of 1 follow.
        String out = run("Alex: /wc join lobby", "Steve: /wcjoin lobby", "Alex: /wc join staff staff-only");
        assertPrinted(out, "[Alex] §7Steve joined the chat room.", "[Steve] §aYou joined the lobby chat room.",
                "[Steve] §aWelcome to the lobby.",
                "[Alex] §aYou left the lobby chat room.", "[Steve] §7Alex left the chat room.",
                "[Alex] §aYou joined the staff chat room.", "[Alex] §cStaff only.", "[Alex] §7Users in this room: 1");
    }

    @Test
    void joinRefusesAMissingOrWrongPasswordAndAnUnknownRoom() throws Exception {
        String out = run("Bob: /wc join lobby", "Bob: /wc join staff", "Bob: /wcjoin staff nope", "Bob: /wc join nowhere",
                "Bob: hi");
        assertPrinted(out, "[Bob] §cThe password was not given or is wrong for that chat room.",
                "[Bob] §cThe password is wrong for that chat room.", "[Bob] §cThe nowhere chat room does not exist.",
                "[Bob] §8[lobby] §7Bob: §fhi");
        // Only the first of Bob's four joins succeeds. His final chat, still tagged [lobby], shows
        // that the refusals left him where he was.
        assertEquals(1, count(out, "[Bob] §aYou joined"), out);
    }

    @Test
    void leaveLeavesTheRoom() throws Exception {
        // Alex's second leave finds no room to leave, and the /wcleave alias behaves like /wc
        // leave.
        String out = run("Steve: /wc join lobby", "Alex: /wc join lobby", "Steve: /wc leave", "Alex: /wcleave",
                "Alex: /wcleave");
        assertPrinted(out, "[Steve] §aYou left the lobby chat room.", "[Alex] §7Steve left the chat room.",
                "[Alex] §aYou left the lobby chat room.", "[Alex] §cYou are not in a chat room.");
    }

    @Test
    void listShowsPasswordRoomsToOpsOnly() throws Exception {
        String out = run("Bob: /wc create pub", "Bob: /wc list", "op Alex", "Alex: /wclist");
        // Bob is no op, so staff, the room with a password, is missing from his list even though
        // the count still says 3. Alex, made op, also sees staff, marked §c. items compares sets,
        // so the order of the rooms does not matter.
        assertEquals(new HashSet<>(Arrays.asList("§alobby§r", "§apub§r")), items(out, "[Bob] §6Chat rooms (3): "));
        assertEquals(new HashSet<>(Arrays.asList("§alobby§r", "§apub§r", "§cstaff§r")),
                items(out, "[Alex] §6Chat rooms (3): "));
    }

    @Test
    void kickRemovesThePlayerFromTheRoom() throws Exception {
        String out = run("Steve: /wc create den", "Alex: /wc join den", "Bob: /wc join den", "Steve: /wc kick Alex",
                "Alex: /wc leave");
        // After the kick, Alex's own leave is refused, which shows the kick took him out of den.
        // Bob, still in den, is told of it.
        assertPrinted(out, "[Steve] §aThe player was kicked from the chat room.",
                "[Bob] §cAlex was kicked from the chat room.", "[Alex] §cYou were kicked from the den chat room.",
                "[Alex] §cYou are not in a chat room.");
    }

    @Test
    void banRemovesThePlayerAndRefusesTheirReturn() throws Exception {
        String out = run("Steve: /wc create den", "Alex: /wc join den", "Steve: /wc ban Alex", "Alex: /wc join lobby",
                "Alex: /wc join den", "Steve: /wc invite Alex", "Alex: /wc accept");
        assertPrinted(out, "[Steve] §aThe player was banned from the chat room.",
                "[Alex] §cYou were banned from the den chat room.");
        // Refused by the ban, whether joined or accepted, Alex stays in the lobby.
        assertEquals(2, count(out, "[Alex] §cThat chat room does not exist, or you are banned from it.\n"), out);
        // A join that succeeds first leaves the current room, as joinLeavesTheCurrentRoomFirst
        // shows, so no "You left" line means the ban refused Alex before lobby was left.
        assertEquals(0, count(out, "[Alex] §aYou left"), out);
    }

    @Test
    void kickAndBanNeedTheRoomsOwner() throws Exception {
        String out = run("Steve: /wc create den", "Alex: /wc join den", "Alex: /wc kick Steve", "Alex: /wc ban Steve");
        // Alex is a member of den but not its creator, so kick and ban each refuse him with the
        // same line, hence the count of 2.
        assertEquals(2, count(out, "[Alex] §cYou do not have permission to do that.\n"), out);
    }

    @Test
    void removeKicksTheMembersAndDeletesTheRoom() throws Exception {
        String out = run("Steve: /wc create den", "Alex: /wc join den", "Steve: /wc remove den", "Alex: /wc join den");
        // Alex's kick notice still carries the [den] tag, so it reaches him while he is in the
        // room; his later join shows den is gone.
        assertPrinted(out, "[Alex] §8[den] §7§cYou were kicked from the den chat room.",
                "[Steve] §aThe den chat room was removed.", "[Alex] §cThe den chat room does not exist.");
    }

    @Test
    void removeNeedsTheOwnerAndThePassword() throws Exception {
        // Alex gives the right password but is still refused for not being the owner. The owner's
        // wrong password fails too, so only the last line removes vault.
        String out = run("Steve: /wc create vault pw", "Alex: /wc remove vault pw", "Steve: /wc remove vault nope",
                "Steve: /wc remove vault pw");
        assertPrinted(out, "[Alex] §cYou are not the owner of the vault chat room.",
                "[Steve] §cThe password was not given or is wrong for that chat room.",
                "[Steve] §aThe vault chat room was removed.");
    }

    @Test
    void formatColoursTheRoomsMessages() throws Exception {
        String out = run("Steve: /wc create den", "Steve: /wc format &a", "Steve: hi");
        // &a becomes §a. The confirmation shows a sample in the new colour, and Steve's next chat
        // carries §a before its text where unformatted chat has §f.
        assertPrinted(out, "[Steve] §aRoom messages now look §alike this§a.", "[Steve] §8[den] §7Steve: §ahi");
    }

    @Test
    void formatRefusesAnInvalidCodeANonOwnerAndOneOutsideRooms() throws Exception {
        // &a&l is two codes, so it is refused. Alex is in den but not its owner, and Bob is in no
        // room, so each gets a different refusal.
        String out = run("Steve: /wc create den", "Steve: /wc format &a&l", "Alex: /wc join den", "Alex: /wc format &b",
                "Bob: /wc format &b");
        assertPrinted(out, "[Steve] §cA format is a single & code.",
                "[Alex] §cYou are not the owner of the den chat room.", "[Bob] §cYou are not in a chat room.");
    }

    @Test
    void welcomemsgSetsTheRoomsWelcome() throws Exception {
        String out = run("Steve: /wc create den", "Steve: /wc welcomemsg Hi &eall", "Alex: /wc join den");
        // The welcome is stored with & codes and translated, so Alex receives "Hi §eall" when he
        // joins.
        assertPrinted(out, "[Steve] §aThe welcome message is now: §rHi §eall", "[Alex] Hi §eall");
    }

    @Test
    void passwdSetsThenChangesThePassword() throws Exception {
        String out = run("Steve: /wc create den", "Steve: /wc passwd one", "Steve: /wc passwd bad two",
                "Steve: /wc passwd one two", "Alex: /wc join den one", "Alex: /wc join den two");
        // The first passwd, on a room without a password, takes only the new one. Changing it then
        // needs the current password first, so "bad two" fails and "one two" succeeds, giving two
        // changes; Alex's join with the old "one" is refused.
        assertEquals(2, count(out, "[Steve] §aThe room password was changed.\n"), out);
        assertPrinted(out, "[Steve] §cThe current password is wrong.", "[Alex] §cThe password is wrong for that chat room.",
                "[Alex] §aYou joined the den chat room.");
    }
}
