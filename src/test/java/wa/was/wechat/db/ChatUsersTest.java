package wa.was.wechat.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static wa.was.wechat.StandInServer.assertPrinted;
import static wa.was.wechat.StandInServer.count;
import static wa.was.wechat.StandInServer.items;
import static wa.was.wechat.StandInServer.run;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.jupiter.api.Test;

class ChatUsersTest {

    @Test
    void usersListsAllRoomsToOpsAndTheirOwnRoomToOthers() throws Exception {
        String out = run("Bob: /wc join lobby", "Dave: /wc join lobby", "Carol: /wc create other", "Bob: /wc users",
                "Eve: /wcusers", "op Alex", "Alex: /wc users", "Alex: /wcusers");
        // Bob is no op, so he sees only the members of his own room, while the count still covers
        // all 3 users.
        assertEquals(new HashSet<>(Arrays.asList("Bob", "Dave")), items(out, "[Bob] §6Users in chat rooms (3): "));
        assertPrinted(out, "[Eve] §cYou are not in a chat room.");
        // As an op, Alex gets every user tagged with their room, from both /wc users and /wcusers.
        assertEquals(new HashSet<>(Arrays.asList("Bob §7§o(lobby)§r", "Carol §7§o(other)§r", "Dave §7§o(lobby)§r")),
                items(out, "[Alex] §6Users in chat rooms (3): "));
        assertEquals(2, count(out, "[Alex] §6Users in chat rooms (3): "), out);
    }

    @Test
    void inviteSendsTheInviteToTheRoom() throws Exception {
        // The notice names the inviter and the room and gives 2 minutes; Steve inviting himself is
        // refused.
        String out = run("Alex:", "Bob:", "Steve: /wc create den", "Steve: /wc invite Alex", "Steve: /wcinvite Bob",
                "Steve: /wc invite Steve");
        assertPrinted(out, "[Alex] §eSteve invited you to the den chat room for 2 minutes: /wc accept or /wc deny.",
                "[Steve] §aInvite sent to Alex.", "[Steve] §aInvite sent to Bob.", "[Steve] §cYou cannot invite yourself.");
    }

    @Test
    void inviteRefusesASecondWhileOneIsPending() throws Exception {
        // Steve's invite to Alex is still pending when Bob invites him, even though Bob's invite
        // is for another room.
        String out = run("Alex:", "Steve: /wc create den", "Bob: /wc create pub", "Steve: /wc invite Alex",
                "Bob: /wc invite Alex");
        // Whole minutes left, truncated, plus one: 3 when the second invite comes within the same millisecond.
        assertTrue(out.matches("(?s).*\\[Bob\\] §cThat player has an invite pending for [23] more minutes\\.\n.*"), out);
    }

    @Test
    void acceptJoinsTheInvitedRoom() throws Exception {
        // Both /wc accept and /wcaccept join den, and Steve, who is in den, sees each arrival.
        String out = run("Alex:", "Bob:", "Steve: /wc create den", "Steve: /wc invite Alex", "Steve: /wc invite Bob",
                "Alex: /wc accept", "Bob: /wcaccept");
        assertPrinted(out, "[Alex] §aYou joined the den chat room.", "[Bob] §aYou joined the den chat room.",
                "[Steve] §7Alex joined the chat room.", "[Steve] §7Bob joined the chat room.");
    }

    @Test
    void denyDropsTheInvite() throws Exception {
        // Alex's accept after his deny finds nothing, so deny discards the invite rather than only
        // declining it.
        String out = run("Alex:", "Bob:", "Steve: /wc create den", "Steve: /wc invite Alex", "Steve: /wc invite Bob",
                "Alex: /wc deny", "Bob: /wcdeny", "Alex: /wc accept");
        assertPrinted(out, "[Alex] §aYou denied the invite.", "[Bob] §aYou denied the invite.",
                "[Alex] §cYou have no pending invite.");
    }

    @Test
    void buzzPlaysThreeSounds() throws Exception {
        String out = run("Alex:", "op Steve", "op Bob", "Steve: /wc buzz Alex", "Bob: /wcbuzz Alex");
        // Each buzz plays the sound three times, so two buzzes from two ops give six plays.
        assertEquals(6, count(out, "[Alex] sound BLOCK_NOTE_PLING\n"), out);
        assertPrinted(out, "[Alex] §eSteve buzzed you!", "[Alex] §eBob buzzed you!", "[Steve] §aYou buzzed Alex.");
    }

    @Test
    void buzzNeedsThePermissionAndWaitsOutTheCooldown() throws Exception {
        String out = run("Alex:", "op Steve", "Alex: /wc buzz Steve", "Steve: /wc buzz Alex", "Steve: /wc buzz Alex");
        assertPrinted(out, "[Alex] §cYou do not have permission to do that.");
        assertTrue(out.contains("[Steve] §cYou can buzz again in "), out);
        // Steve's second buzz falls within the cooldown, so only his first buzz plays its three
        // sounds.
        assertEquals(3, count(out, "[Alex] sound BLOCK_NOTE_PLING\n"), out);
    }
}
