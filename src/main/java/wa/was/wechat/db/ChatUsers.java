/*
 * Tracks which room each player is chatting in, the room invites waiting for an answer, and
 * per-sender buzz cooldowns, all held in static maps that every caller shares. invitePlayer stores
 * an invite for the target, acceptInvite uses it up by handing the room to ChatRooms.addPlayer,
 * and denyInvite drops it. Expired invites and cooldowns are never swept by a timer; each one is
 * removed only when it is next looked up. Room ownership, mod and ban lists come from ChatRooms.
 * Most actions answer with a map holding one entry: a success flag mapped to a config message.
 */
package wa.was.wechat.db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class ChatUsers {
    private static JavaPlugin plugin;
    /**
     * Maps each player's UUID to the name of the room they are in, so a player can be in at most
     * one room at a time.
     */
    public static HashMap<UUID, String> chatUsers = new HashMap();
    private static long cooldownMillis;
    private static long inviteMillis;
    // <uuid, <expires, room>>
    private static HashMap<UUID, List<Object>> invite = new HashMap<UUID, List<Object>>();
    // <uuid, expires>
    private static HashMap<UUID, Long> cooldown = new HashMap<UUID, Long>();
    /**
     * Set just before the buzz task is built, so the task's field initializer can look up this
     * target. Each buzz overwrites it.
     */
    private static UUID buzzTarget = null;

    /**
     * The plugin and both durations are static, so creating a second instance replaces them for
     * every caller.
     */
    public ChatUsers(JavaPlugin plug) {
        plugin = plug;
        // Missing config keys fall back to 30 seconds of cooldown and 2 minutes of invite expiry.
        int cooldownExpiration = plugin.getConfig().getInt("cooldown-expiration", 30);
        int invitesExpiration = plugin.getConfig().getInt("invites-expiration", 2);
        // The cooldown is set in seconds and the invite expiry in minutes; both are kept in
        // milliseconds, e.g. 30 gives 30000 and an invite expiry of 2 gives 120000. Every static
        // method reads them, so the constructor must run first.
        cooldownMillis = (cooldownExpiration * 1000L);
        inviteMillis = ((invitesExpiration * 60) * 1000L);
    }

    // invites a player to the given room
    public static HashMap<Boolean, String> invitePlayer(String name, UUID targetUuid, UUID uuid) {
        HashMap<Boolean,String> response = new HashMap();
        Player target = Bukkit.getServer().getPlayer(targetUuid);
        Player player = Bukkit.getServer().getPlayer(uuid);
        
        // Fetched up front because the password check further down reads it.
        HashMap<String, Object>room = ChatRooms.getRoom(name);
        long timeDiff = 0;
        
        // A target can hold only one pending invite, for any room and from any inviter, so a new
        // invite is refused until the old one expires. An expired entry is deleted here, which
        // lets the invite go ahead.
        if (invite.containsKey(targetUuid)) {
            if ((Long) invite.get(targetUuid).get(0) > System.currentTimeMillis()) {
                // toMinutes truncates, so 150000 ms left gives 2. When less than a whole minute is
                // left, seconds are reported instead, so 45500 ms gives 45.
                timeDiff = TimeUnit.MILLISECONDS.toMinutes(((Long) invite.get(targetUuid).get(0) - System.currentTimeMillis()));
                if (timeDiff < 1) {
                    timeDiff = TimeUnit.MILLISECONDS.toSeconds(((Long) invite.get(targetUuid).get(0) - System.currentTimeMillis()));

                    response.put(false, plugin.getConfig().getString("local.invite-user-pending-seconds").replace("{COUNT}", timeDiff + ""));
                
                    return response;   
                }

                // Adding one rounds the truncated minutes up; 61000 ms left truncates to 1 and is
                // shown as 2.
                response.put(false, plugin.getConfig().getString("local.invite-user-pending-minutes").replace("{MIN}", (timeDiff + 1) + ""));

                return response;
            } else {
                invite.remove(targetUuid);
            }
        }

        // A null target means no player with that UUID was found on the server.
        if (target != null) {
            String playerName = player.getDisplayName();
            String targetName = target.getDisplayName();

            // When this flag is set, color codes are removed from both display names before they
            // go into the messages.
            if (plugin.getConfig().getBoolean("strip-displayname-format")) {
                playerName = ChatColor.stripColor(playerName);
                targetName = ChatColor.stripColor(targetName);
            }

            if (target.isOnline()) {
                if (target.getUniqueId().equals(player.getUniqueId())) {
                    response.put(false, plugin.getConfig().getString("local.invite-user-self"));

                    return response;
                }
                
                // The inviter needs wechat.invite and also one of: op, wechat.admin, owner of this
                // room, or mod of this room.
                if (player.hasPermission("wechat.invite") &&
                        (player.isOp() || player.hasPermission("wechat.admin") || isOwner(name, player.getUniqueId()) || isMod(name, player.getUniqueId()))) { 
                    // Only membership in this same room blocks the invite; a target chatting in
                    // another room can still be invited.
                    if (chatUsers.containsKey(targetUuid)) {
                        if (chatUsers.get(targetUuid).equals(name)) {
                            response.put(false, plugin.getConfig().getString("local.user-already-in-room").replace("{PLAYER}", targetName).replace("{ROOM}", name));

                            return response;
                        }    
                    }
                    
                    // For a room with a password, the inviter must be op, admin or a mod of the
                    // room. An owner who is not also a mod gets no-permission here.
                    if (room.get("passwd") != null) {
                        if (!player.isOp() && !player.hasPermission("wechat.admin") &&
                                !isMod(name, uuid)) {
                            response.put(false, plugin.getConfig().getString("local.no-permission"));
                       
                            return response;
                        } else {
                            // Invite record layout: index 0 is the expiry time in milliseconds as
                            // a Long, index 1 is the room name. acceptInvite reads it in that
                            // order. With the default expiry the entry expires 120000 ms from now.
                            List<Object> targetInfo = new ArrayList();
                            targetInfo.add((System.currentTimeMillis() + inviteMillis));
                            targetInfo.add(name);

                            invite.put(targetUuid, targetInfo);

                            // {MIN} is filled from the raw invites-expiration config string, not
                            // from the computed milliseconds.
                            target.sendMessage(ChatColor.translateAlternateColorCodes('&', 
                            plugin.getConfig().getString("local.invite-user").replace("{ROOM}", name).replace("{PLAYER}", playerName).replace("{MIN}", plugin.getConfig().getString("invites-expiration"))));
                            response.put(true, plugin.getConfig().getString("local.invite-user-sent").replace("{PLAYER}", targetName));
                       
                            return response;
                        }
                    } else {
                        List<Object> targetInfo = new ArrayList();
                        targetInfo.add((System.currentTimeMillis() + inviteMillis));
                        targetInfo.add(name);

                        invite.put(targetUuid, targetInfo);

                        target.sendMessage(ChatColor.translateAlternateColorCodes('&', 
                        plugin.getConfig().getString("local.invite-user").replace("{ROOM}", name).replace("{PLAYER}", playerName).replace("{MIN}", plugin.getConfig().getString("invites-expiration"))));
                        response.put(true, plugin.getConfig().getString("local.invite-user-sent").replace("{PLAYER}", targetName));
                   
                       return response;
                    }
                } else {
                    response.put(false, plugin.getConfig().getString("local.no-permission"));
                
                    return response;
                }
            } else {
                response.put(false, plugin.getConfig().getString("local.user-not-online"));

                return response;
            }
        } else {
            response.put(false, plugin.getConfig().getString("local.user-does-not-exist"));
                
            return response;        
        }
    }

    // accepts a pending invite and joins the invited room
    public static HashMap<Boolean, String> acceptInvite(UUID uuid) {
        HashMap<Boolean, String>response = new HashMap();
        Player target = Bukkit.getServer().getPlayer(uuid);
        
        if (target != null) {
            if (target.isOnline()) {
                // Accepting needs a stored invite whose expiry time is still in the future.
                if (invite.containsKey(uuid)) {
                    if ((Long) invite.get(uuid).get(0) > System.currentTimeMillis()) {
                        String roomName = (String) invite.get(uuid).get(1);  
                        // The room may have been removed since the invite was sent. In that case
                        // the invite is not deleted, so it stays stored until it expires or is
                        // denied.
                        if (ChatRooms.roomExists(roomName)) {
                            // The invite is removed before joining, so it is used up whatever
                            // addPlayer returns.
                            invite.remove(uuid);
                            return ChatRooms.addPlayer(uuid, roomName, null, true);
                        } else {
                            response.put(false, plugin.getConfig().getString("local.room-does-not-exist").replace("{ROOM}", roomName));
                        
                            return response;
                        }
                    } else {
                        // An expired invite is removed here and reported as if it did not exist.
                        invite.remove(uuid);
                            
                        response.put(false, plugin.getConfig().getString("local.invite-does-not-exist"));

                        return response;
                    }
                } else {
                    response.put(false, plugin.getConfig().getString("local.invite-does-not-exist"));

                    return response;
                }
            } else {
                response.put(false, plugin.getConfig().getString("local.user-not-online"));
                
                return response;
            }
        } else {
            response.put(false, plugin.getConfig().getString("local.user-does-not-exist"));
                
            return response;        
        }
    }
    
    // drops a pending invite
    public static HashMap<Boolean, String> denyInvite(UUID uuid) {
        HashMap<Boolean, String>response = new HashMap();
        
        // Expiry is not checked here, so a stored invite that has already expired is still removed
        // and reported as denied.
        if (invite.containsKey(uuid)){
            invite.remove(uuid);
            
            response.put(true, plugin.getConfig().getString("local.invite-deny"));
            
            return response;
        } else {
            response.put(false, plugin.getConfig().getString("local.invite-does-not-exist"));
        
            return response;
        }
    }
    
    // kicks all online players out of the given room
    public static boolean kickAllPlayers(String name) {
        Player user;
        
        // Returns false only for a missing room; an existing room with no members still returns
        // true.
        if (ChatRooms.roomExists(name)) {
            if (playersInRoom(name) > 0) {
                // Going through the iterator lets it.remove() delete entries mid-loop; removing
                // through the map itself would throw ConcurrentModificationException.
                Iterator<UUID> it = ChatUsers.chatUsers.keySet().iterator();
                while (it.hasNext()) {
                    UUID u = it.next();
                    user = Bukkit.getServer().getPlayer(u);
                
                    // u comes from chatUsers, so getPlayersRoom returns the stored room name here
                    // rather than null.
                    if (user.isOnline() && getPlayersRoom(user.getUniqueId()).equals(name)) {
                        it.remove();
                    
                        String msg = plugin.getConfig().getString("chat-tag").replace("{ROOM}", name) +
                            plugin.getConfig().getString("local.kicked-from-room-self").replace("{ROOM}", name);

                        user.sendMessage(ChatColor.translateAlternateColorCodes('&', msg));
                    }
                }
           
                return true;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }
    
    // plays a notification sound for the target player, subject to a cooldown
    public static HashMap<Boolean, String> buzzPlayer(UUID uuid, UUID targetUuid) {
        HashMap<Boolean, String>response = new HashMap();
        Player player = Bukkit.getServer().getPlayer(uuid);
        Player target = Bukkit.getServer().getPlayer(targetUuid);
        long timeDiff = 0;

        // The cooldown is keyed by the sender, not the target, so one sender must wait before
        // buzzing anyone again.
        if (cooldown.containsKey(uuid)) {
            if (cooldown.get(uuid) > System.currentTimeMillis()) {
                // toSeconds truncates, so 29900 ms left is shown as 29.
                timeDiff = TimeUnit.MILLISECONDS.toSeconds((cooldown.get(uuid) - System.currentTimeMillis()));

                response.put(false, plugin.getConfig().getString("local.buzz-cooldown").replace("{COUNT}", timeDiff + ""));
                    
                return response;
            } else {
                cooldown.remove(uuid);
            }
        }

        // Buzzing needs wechat.buzz and also op or wechat.admin.
        if (player.hasPermission("wechat.buzz") &&
                (player.isOp() || player.hasPermission("wechat.admin"))) {
            if (target.getUniqueId().equals(player.getUniqueId())) {
                response.put(false, plugin.getConfig().getString("local.buzz-self"));

                return response;
            }

            String targetName = target.getDisplayName();
            String playerName = player.getDisplayName();

            if (plugin.getConfig().getBoolean("strip-displayname-format")) {
                targetName = ChatColor.stripColor(targetName);
                playerName = ChatColor.stripColor(playerName);
            }

            buzzTarget = targetUuid;
                 
            System.out.print("Adding " + uuid + " to cooldowns");
            // The cooldown starts only after the permission and self-buzz checks pass, so refused
            // attempts do not start it.
            cooldown.put(uuid, (System.currentTimeMillis() + cooldownMillis));

            // c starts at 2. The first run plays and sets c to 1, the second plays and sets it to
            // 0, and the third plays and then cancels, giving three sounds in all.
            BukkitRunnable runnable = new BukkitRunnable(){
                int c = 2;
                Player target = Bukkit.getServer().getPlayer(buzzTarget);

                @Override
                public void run(){                        
                    if (target.isOnline()) {
                        // Volume 1 and pitch 2, the highest pitch Bukkit allows.
                        target.playSound(target.getLocation(), Sound.BLOCK_NOTE_PLING, 1, 2);
                    }

                    if (c != 0) {
                        c--;

                        return;
                    }

                    cancel();
                }
            };

            // No start delay and 8 ticks between runs; at 20 ticks per second the three sounds are
            // 0.4 s apart.
            runnable.runTaskTimer(plugin, 0, (2 * 4));

            target.sendMessage(ChatColor.translateAlternateColorCodes('&', 
                    plugin.getConfig().getString("local.buzz-user").replace("{PLAYER}", playerName)));
            response.put(true, plugin.getConfig().getString("local.buzz-sent").replace("{PLAYER}", targetName));

            return response;
        } else {
            response.put(false, plugin.getConfig().getString("local.no-permission"));

            return response;
        }
    }
    
    // builds the list of users in a room, or in all rooms
    public static String listUsers(String name, Boolean all) {
        Player user;
        StringBuilder string = new StringBuilder();
        String roomName;
        int cur = 1;
        
        // {COUNT} is the total number of chat users across all rooms, even when only one room is
        // listed.
        string.append(plugin.getConfig().getString("local.user-list-prefix").replace("{COUNT}", chatUsers.size() + ""));

        // With all, every user in a room is listed; else only the named room's users.
        int count = all ? chatUsers.size() : playersInRoom(name);

        // When count is zero, the no-users message takes the place of names.
        if (count > 0) {    
            for (UUID u : chatUsers.keySet()) {
                roomName = getPlayersRoom(u);
                user = Bukkit.getServer().getPlayer(u); 
                String userName = user.getDisplayName();
            
                // This reads the strip-username-format key, not the strip-displayname-format key
                // used by invites and buzzes.
                if (plugin.getConfig().getBoolean("strip-username-format")) {
                    userName = ChatColor.stripColor(userName);
                }
                
                if (!all && roomName.equals(name)) {
                    string.append(ChatColor.translateAlternateColorCodes('&', userName));
                } else if (all) {
                    // In the all-rooms list, each name is followed by its room in gray italics,
                    // and the format is then reset.
                    string.append(ChatColor.translateAlternateColorCodes('&', (userName + " &7&o(" + roomName + ")&r")));
                } else {
                    continue;
                }

                // cur counts only names already appended, so the comma is left off the last one.
                // With a count of 3, commas follow the first and second names.
                if (cur != count) {
                    string.append(", ");
                }
            
                cur++;
            }
        } else {
            string.append(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("local.no-users")));
        }
        
        return string.toString();
    }

    // returns if a player is an owner in a specific room
    public static boolean isOwner(String name, UUID uuid) {
        // The stored list is cast without type checks; contains matches by UUID equality.
        List<UUID> list = (List) ChatRooms.getRoomEntry(name, "owners");

        return list.contains(uuid);
    }

    // returns if a player is a moderator in a specific room
    public static boolean isMod(String name, UUID uuid) {
        List<UUID> list = (List) ChatRooms.getRoomEntry(name, "mods");

        return list.contains(uuid);
    }

    // returns if a player is banned from a specific room
    public static boolean isBanned(String name, UUID uuid) {
        List<UUID> list = (List<UUID>) ChatRooms.getRoomEntry(name, "bans");

        return list.contains(uuid);
    }

    // returns the number of players in the specified room
    public static int playersInRoom(String name) {
        int count = 0;

        if (chatUsers.size() > 0) {
            for (UUID u : chatUsers.keySet()) {
                // Only keys from chatUsers reach this call, so getPlayersRoom returns a stored
                // name rather than null.
                if (getPlayersRoom(u).equals(name)) {
                    count++;
                }
            }

            return count;
        } else {
            return count;
        }
    }

    // returns the name of the players current room, if in a room
    public static String getPlayersRoom(UUID uuid) {
        // Returns null for a player not in any room; callers that call equals on the result need a
        // UUID that is present in chatUsers.
        if (playerInRoom(uuid)) {
            return chatUsers.get(uuid);
        } else {
            return null;
        }
    }

    // removes the player from the room in chatUsers
    public static boolean removePlayer(UUID uuid) {
        // Returns false and changes nothing when the player is not in a room.
        if (playerInRoom(uuid)) {
            chatUsers.remove(uuid);

            return true;
        } else {
            return false;
        }
    }

    // returns if a player is in a room via chatUsers
    public static boolean playerInRoom(UUID uuid) {
        return chatUsers.containsKey(uuid);
    }
}
