package wa.was.wechat.db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

@SuppressWarnings("deprecation")
public class ChatRooms {

    public BukkitTask cooldownsTask;
    private static JavaPlugin plugin;
    /**
     * While true, addRoom skips the permission check and never touches the owner lookup. It is set
     * only inside createDefaultRooms, around each default room's addRoom call.
     */
    private static boolean systemEvents = false;
    private static final String WATERMARK = "&7&oWeChat Channel";
    
    public ChatRooms(JavaPlugin plug) {
        plugin = plug;
        createDefaultRooms();
    }
    
    /**
     * Maps room name to its properties: "passwd" (a String, or null when public), "format", "msg",
     * and the UUID lists "owners", "mods" and "bans".
     */
    public static HashMap<String, HashMap<String, Object>> chatRooms = new HashMap<String, HashMap<String, Object>>();
    
    @SuppressWarnings("serial")
	public static HashMap<Boolean, String> sendMessage(String name, UUID uuid, String msg) {
    	Player player = Bukkit.getServer().getPlayer(uuid);
    	String userName = player.getDisplayName();
    	if (plugin.getConfig().getBoolean("strip-displayname-format")) {
    		userName = ChatColor.stripColor(userName);
    	}
        if (ChatUsers.chatUsers.size() > 0) {
            for (UUID chatUuid : ChatUsers.chatUsers.keySet()) {
                Player chatPlayer = Bukkit.getServer().getPlayer(chatUuid);
                // Only online users whose current room equals name receive the line. '&' codes are
                // translated after joining, so codes in the room format and in msg both take
                // effect. For example, chat-tag "&8[{ROOM}] ", room "lobby", user "Steve", format
                // "&f" and msg "hi" give a gray "[lobby] " followed by "Steve: " and a white "hi".
                if (chatPlayer.isOnline() && ChatUsers.chatUsers.get(chatPlayer.getUniqueId()).equals(name)) {
                    chatPlayer.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("chat-tag").replace("{ROOM}", name) + userName + ": " + chatRooms.get(name).get("format") + msg));
                }
            }
        }
		return new HashMap<Boolean, String>() {
			{
				put(true, "Success");
			}
		};
    }
    
    public static void createDefaultRooms() {
    	// The default-rooms section must exist. Each key is a room name with a required owner and
    	// optional password, msg and format.
    	if (plugin.getConfig().getConfigurationSection("default-rooms").getKeys(false).size() > 0) {
    		Set<String> defaultRooms = plugin.getConfig().getConfigurationSection("default-rooms").getKeys(false);
    		for (String name : defaultRooms) {
    			String passwd = null;
    			// An empty password string counts as no password, so the room is public. A
    			// non-empty password is trimmed before it is stored.
    			if (plugin.getConfig().isSet("default-rooms." + name + ".password") && !plugin.getConfig().getString("default-rooms." + name + ".password").isEmpty()) { // Has Password
    				passwd = plugin.getConfig().getString("default-rooms." + name + ".password").trim();
    			}
    			// The owner must be a well-formed UUID string. UUID.fromString throws on anything
    			// else, which stops loading of the remaining default rooms. The owner need not be
    			// online, because systemEvents stops addRoom from using the looked-up player.
    			UUID uuid = UUID.fromString(plugin.getConfig().getString("default-rooms." + name + ".owner"));
    			systemEvents = true;
    			addRoom(name, uuid, passwd);
    			systemEvents = false;
    			// This is also true when the name already existed and addRoom refused it. In that
    			// case msg and format are still applied to the existing room, and it is logged as
    			// added.
    			if (roomExists(name)) {
        			if (plugin.getConfig().isSet("default-rooms." + name + ".msg") && (plugin.getConfig().getString("default-rooms." + name + ".msg") != null)) {
        				updateRoom(name, "msg", plugin.getConfig().getString("default-rooms." + name + ".msg"));
        			}
        			if (plugin.getConfig().isSet("default-rooms." + name + ".format") && (plugin.getConfig().getString("default-rooms." + name + ".format") != null)) {
        				updateRoom(name, "format", plugin.getConfig().getString("default-rooms." + name + ".format"));
        			}
        			plugin.getLogger().info("\u001b[32m\u001b[1m" + plugin.getConfig().getString("local.added-default-room") + "\u001b[0m" + " " + name);
    			}
    			else {
    				plugin.getLogger().warning("\u001b[31m\u001b[1m" + plugin.getConfig().getString("local.added-default-room-failed") + "\u001b[0m" + " " + name);
    			}
    		}
    	}
    	// Also reached when the section has no keys, so the flag is always false afterwards.
    	systemEvents = false;
	}
    
    @SuppressWarnings("serial")
    public static HashMap<Boolean, String> addRoom(String name, UUID uuid, String passwd) {
        HashMap<Boolean, String> response = new HashMap<Boolean, String>();
        HashMap<String, Object> room = new HashMap<String, Object>();
        String visibility = plugin.getConfig().getString("local.visibility-public");
        Player owner = Bukkit.getServer().getPlayer(uuid);
        if (!systemEvents && !(owner.isOp() || owner.hasPermission("wechat.admin") || owner.hasPermission("wechat.create"))) {
        	response.put(false, plugin.getConfig().getString("local.no-permission")); // You do not have permission to create a chat room.
        	return response;
        }
        else if (roomExists(name)) {
        	response.put(false, plugin.getConfig().getString("local.room-exists")); // The specified chat room already exists.
        	return response;
        }
        else if (passwd != null) {
        	room.put("passwd", passwd);
        	visibility = plugin.getConfig().getString("local.visibility-private");
        }
        else {
        	room.put("passwd", null);
        }
        room.put("format", plugin.getConfig().getString("chat-format"));
    	// For example, "Welcome to {ROOM} ({VISIBILITY})" for the public room "lobby" becomes
    	// "Welcome to lobby (<public text>) &7&oWeChat Channel".
    	room.put("msg", plugin.getConfig().getString("local.default-welcome-message").replace("{VISIBILITY}", visibility).replace("{ROOM}", name) + " " + WATERMARK);
    	// The creator is the only initial owner, and the mods and bans lists start empty.
    	List<UUID> owners = new ArrayList<UUID>(); // Room owner(s)
    	owners.add(uuid);
    	room.put("owners", owners); // Room owner(s)
    	room.put("mods", new ArrayList<UUID>()); // Moderator(s)
    	room.put("bans", new ArrayList<UUID>()); // Ban list
    	chatRooms.put(name, room);
    	if (roomExists(name)) {
    		response.put(true, plugin.getConfig().getString("local.room-created")); // The room was successfully created.
    	}
    	else {
    		return new HashMap<Boolean, String>() {
				{
					put(false, plugin.getConfig().getString("local.unknown-error")); // There was a problem with the request. This error was unexpected.
				}
			};
		}
        return response;
    }
    
    /**
     * Only an owner may remove a room. A password-protected room also needs the exact,
     * case-sensitive password. Members are kicked before the room entry is deleted.
     */
    public static HashMap<Boolean, String> removeRoom(String name, UUID uuid, String passwd) {
        HashMap<Boolean, String> response = new HashMap<Boolean, String>();
        if (roomExists(name)) {
        	HashMap<String, Object> room = chatRooms.get(name);
        	if (ChatUsers.isOwner(name, uuid)) {
        		if (room.get("passwd") != null) { // Password protected, check to see if supplied Password matches
        			if (passwd == null || !passwd.equals(room.get("passwd"))) {
        				response.put(false, plugin.getConfig().getString("local.passwd-null-or-wrong").replace("{ROOM}", name)); // The password was either not supplied, or was incorrect for the '{ROOM}' chat room.
        				return response;
        			}
        			else {
						ChatUsers.kickAllPlayers(name);
						chatRooms.remove(name);
						response.put(true, plugin.getConfig().getString("local.room-removed").replace("{ROOM}", name)); // The '{ROOM}' chat room has been successfully removed.
						return response;
					}
        		}
        		else {
					ChatUsers.kickAllPlayers(name);
					chatRooms.remove(name);
					response.put(true, plugin.getConfig().getString("local.room-removed").replace("{ROOM}", name)); // The '{ROOM}' chat room has been successfully removed.
					return response;
				}
        	}
        	else {
				response.put(false, plugin.getConfig().getString("local.not-owner").replace("{ROOM}", name)); // You are not the owner of the '{ROOM}' chat room.
				return response;
			}
        }
        else {
        	response.put(false, plugin.getConfig().getString("local.room-does-not-exist").replace("{ROOM}", name)); // The '{ROOM}' chat room could not be found.
        	return response;
        }
    }
    
    /**
     * Returns false and creates nothing for an unknown room. Otherwise the value replaces any
     * existing entry without a type check.
     */
    public static boolean updateRoom(String name, String entry, Object value) {
    	if (roomExists(name)) {
    		chatRooms.get(name).put(entry, value);
    		return true;
    	}
    	else {
			return false; // Room does not currently exist
		}
    }
    
    @SuppressWarnings({ "unchecked", "serial" })
    public static HashMap<Boolean, String> removePlayer(UUID uuid, boolean kicked, boolean banned) {
        HashMap<Boolean, String> response = new HashMap<Boolean, String>();
        String room = ChatUsers.getPlayersRoom(uuid);
        List<UUID> bans = null;
        if (chatRooms.get(room).get("bans") != null) {
        	// This is the list object stored in the room, so adding to it at the ban step updates
        	// the room directly.
        	bans = (List<UUID>) chatRooms.get(room).get("bans");
        }
        Player player = Bukkit.getServer().getPlayer(uuid);
        if (ChatUsers.playerInRoom(uuid)) {
            String roomName = ChatUsers.getPlayersRoom(uuid);
            ChatUsers.removePlayer(uuid);
            if (ChatUsers.chatUsers.size() > 0) {
                for (UUID chatUuid : ChatUsers.chatUsers.keySet()) {
                    Player chatPlayer = Bukkit.getServer().getPlayer(chatUuid);
                    if (chatPlayer.isOnline() && ChatUsers.getPlayersRoom(chatPlayer.getUniqueId()).equals(room)) {
                    	if (kicked) {
                    		chatPlayer.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("local.kicked-from-room").replace("{PLAYER}", player.getDisplayName()))); // '{PLAYER}' was kicked from the room.
						}
                    	else if (banned) {
                    		chatPlayer.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("local.banned-from-room").replace("{PLAYER}", player.getDisplayName()))); // '{PLAYER}' was banned from the room.
                    	}
                    	else {
                    		chatPlayer.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("local.left-room").replace("{PLAYER}", player.getDisplayName()))); // '{PLAYER}' left the chat room.
						}
                    }
                }
            }
            if (kicked) {
                response.put(true, plugin.getConfig().getString("local.kicked-from-room-success")); // You were successfully kicked from the chat room.
                return response;
            }
            else if (banned) {
            	if (bans != null) {
					bans.add(uuid);
				}
            	else {
					bans = new ArrayList<UUID>();
					bans.add(uuid);
				}
            	chatRooms.get(room).put("bans", bans);
            	response.put(true, plugin.getConfig().getString("local.banned-from-room-success")); // You were successfully banned from the chat room.
                return response;
            }
            response.put(true, plugin.getConfig().getString("local.left-room-self").replace("{ROOM}", roomName)); // You successfully left the '{ROOM}' chat room.
            return response;
        }
        else {
            return new HashMap<Boolean, String>() {
                {
					put(false, plugin.getConfig().getString("local.unknown-error")); // There was a problem with the request. This error was unexpected.
                }
            };
        }
    }
    
    @SuppressWarnings("serial")
    public static HashMap<Boolean, String> addPlayer(UUID uuid, String name, String passwd, Boolean systemEvent) {
        HashMap<Boolean, String> response = new HashMap<Boolean, String>();
        Player player = Bukkit.getServer().getPlayer(uuid);
        if (player != null && player.isOnline()) {
        	String playerName = player.getDisplayName();
        	if (plugin.getConfig().getBoolean("strip-displayname-format")) {
        		playerName = ChatColor.stripColor(playerName);
        	}
        	if (ChatUsers.playerInRoom(uuid)) {
        			if (ChatUsers.getPlayersRoom(uuid).equals(name)) {
        				response.put(false, plugin.getConfig().getString("local.user-already-in-room").replace("{PLAYER}", playerName).replace("{ROOM}", name)); // '{PLAYER}' is already in the '{ROOM}' chat room.
        				return response;
        			}
        			else if (admits(name, uuid, passwd, systemEvent)) {
        				// Leaves current room only when the room player specified will admit them
        				HashMap<Boolean, String> response2 = removePlayer(uuid, false, false);
        				if (response2.get(true) != null) {
        					player.sendMessage(ChatColor.translateAlternateColorCodes('&', response2.get(true))); // '{PLAYER}' left the '{ROOM}' chat room.
        				}
        				else {
        					player.sendMessage(ChatColor.translateAlternateColorCodes('&', response2.get(false))); // There was a problem with the request. This error was unexpected.
        				}
        			}
        	}
        	if (roomExists(name) && !ChatUsers.isBanned(name, uuid)) {
        		HashMap<String, Object> chatRoom = chatRooms.get(name);
        		// Check room password...
        		if (chatRoom.get("passwd") != null) { // Password protected, check to see if supplied Password matches
        			// systemEvent must not be null because it is unboxed here. When it is true,
        			// the password is not checked.
        			if (passwd == null && !systemEvent) {
        				response.put(false, plugin.getConfig().getString("local.passwd-null-or-wrong")); // The password was either not supplied, or was incorrect for the specified chat room.
        				return response;
        			}
        			else if (systemEvent || passwd.equals(chatRoom.get("passwd"))) {
        				ChatUsers.chatUsers.put(player.getUniqueId(), name);
        				if (ChatUsers.chatUsers.size() > 0) {
        					for (UUID chatUuid : ChatUsers.chatUsers.keySet()) {
        						Player chatPlayer = Bukkit.getServer().getPlayer(chatUuid);
        						if (chatPlayer.isOnline() && ChatUsers.getPlayersRoom(chatPlayer.getUniqueId()).equals(name) && chatPlayer.getUniqueId() != player.getUniqueId()) {
        							chatPlayer.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("local.join-room").replace("{PLAYER}", player.getDisplayName()))); // '{PLAYER}' joined the chat room.
        						}
        					}
        				}
        				response.put(true, plugin.getConfig().getString("local.join-room-self").replace("{ROOM}", name)); // You joined the '{ROOM}' chat room.
        				return response;
        			}
        			else {
        				response.put(false, plugin.getConfig().getString("local.passwd-wrong")); // The password you supplied is incorrect for the specified chat room.
        				return response;
        			}
        		}
        		else {
					ChatUsers.chatUsers.put(player.getUniqueId(), name);
					if (ChatUsers.chatUsers.size() > 0) {
						for (UUID chatUuid : ChatUsers.chatUsers.keySet()) {
							Player chatPlayer = Bukkit.getServer().getPlayer(chatUuid);
							if (chatPlayer.isOnline() && ChatUsers.getPlayersRoom(chatPlayer.getUniqueId()).equals(name) && chatPlayer.getUniqueId() != player.getUniqueId()) {
								chatPlayer.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("local.join-room").replace("{PLAYER}", player.getDisplayName()))); // '{PLAYER}' joined the chat room.
							}
						}
					}
					response.put(true, plugin.getConfig().getString("local.join-room-self").replace("{ROOM}", name)); // You joined the '{ROOM}' chat room.
        			return response;
				}
        	}
        	else {
        		response.put(false, plugin.getConfig().getString("local.room-null-or-banned")); // The chat room specified either does not exist or you are banned from the room.
        		return response;
        	}
        }
        else {
            return new HashMap<Boolean, String>() {
                {
					put(false, plugin.getConfig().getString("local.unknown-error")); // There was a problem with the request. This error was unexpected.
                }
            };
        }
    }
    
	/**
	 * Password rooms are listed only for ops and wechat.admin holders, but {COUNT} is the total of
	 * all rooms, including hidden ones.
	 */
	public static String listRooms(UUID uuid) {
        StringBuilder string = new StringBuilder();
        Player player = Bukkit.getServer().getPlayer(uuid);
        string.append(plugin.getConfig().getString("local.room-list-prefix").replace("{COUNT}", chatRooms.size() + ""));
        int cur = 1;
        if (chatRooms.size() > 0) {
            for (String roomName : chatRooms.keySet()) {
            	HashMap<String, Object> room = chatRooms.get(roomName);
            	if (room.get("passwd") != null && !(player.isOp() || player.hasPermission("wechat.admin"))) {
            		continue;
            	}
                // Only the rooms that are listed are separated.
                if (cur != 1) {
                    string.append(", ");
                }
            	if (room.get("passwd") != null) {
            		string.append(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("list-private-color") + roomName + "&r"));
            	}
            	else {
            		string.append(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("list-public-color") + roomName + "&r"));
				}
                cur++;
            }
        }
        else {
            string.append(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("local.no-rooms")));
        }
        return string.toString();
    }
    
    /**
     * The room must exist, because getRoom returns null for an unknown name.
     */
    public static Object getRoomEntry(String name, String entry) { return getRoom(name).get(entry); }
    
    /**
     * Returns the stored map itself, so changes to it change the room.
     */
    public static HashMap<String, Object> getRoom(String name) { return chatRooms.get(name); }
    
    public static boolean roomExists(String name) { return chatRooms.containsKey(name); }
    
    /**
     * Whether the room exists and admits the player: not banned, and public, a system event, or given
     * its password.
     */
    public static boolean admits(String name, UUID uuid, String passwd, boolean systemEvent) {
        return roomExists(name) && !ChatUsers.isBanned(name, uuid) && (chatRooms.get(name).get("passwd") == null || systemEvent || chatRooms.get(name).get("passwd").equals(passwd));
    }
}
