/*
 * Runs the chat-room commands for players: one "wc" command (also reachable as "wechat") whose
 * first argument picks a subcommand, plus standalone "wc..." commands that repeat several of those
 * subcommands with the arguments shifted down by one. Each branch checks the argument count,
 * resolves target players through the Bukkit server, and checks op status, permissions, or room
 * ownership and moderation through ChatUsers. It then hands the change to ChatRooms or ChatUsers.
 * Those calls return a map keyed by Boolean: a message under true means success, otherwise the
 * message under false is shown. Every reply is colour-translated with '&', and most fixed texts
 * are "local." keys read from the plugin config.
 */
package wa.was.wechat.events;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

import wa.was.wechat.WeChat;
import wa.was.wechat.db.ChatRooms;
import wa.was.wechat.db.ChatUsers;

/**
 * Bukkit calls onCommand once for each command routed to this executor; the class keeps no
 * per-player state of its own, so all room and user state lives in ChatRooms and ChatUsers.
 */
public class Commands implements CommandExecutor {

	/**
	 * Static, so the plugin passed to the most recent constructor is shared by every instance; it
	 * is only used to read message texts from the config, and stays null until the constructor has
	 * run.
	 */
	private static JavaPlugin plugin = null;

	/**
	 * Must be called before any command arrives, since every reply path except the version ones
	 * reads plugin.getConfig() through the static field.
	 */
	public Commands(JavaPlugin theplugin) {
		plugin = theplugin;
	}

	/**
	 * Returns false only when required arguments are missing, which makes Bukkit also show the
	 * command's usage text; every other path, including refusals and failures that already sent a
	 * message, returns true.
	 */
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label,
			String[] args) {
		// getName gives the registered command name, not the label the player typed, so any alias
		// of a command lands in the same case below.
		String command = cmd.getName();
		// Every subcommand uses the sender's UUID or permissions, so the sender must be a Player;
		// any other sender, such as the console, is told so.
		if (!(sender instanceof Player)) {
			sender.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("local.players-only")));
			return true;
		}
		Player player = (Player) sender;
		// Folds "wechat" into "wc" so both names share the subcommand branch; the switch that
		// follows compares exactly, so every other command name must match its case label as
		// written.
		if (command.equalsIgnoreCase("wechat"))
			command = "wc";
		switch (command) {
			case "wc":
				// With no first argument there is no subcommand to run, so the player gets
				// not-enough-args and Bukkit's usage text.
				if (args.length > 0 && args[0] != null) {
					// Only the subcommand word is lowercased, so "/wc JOIN Lobby" runs the join
					// case while the room name keeps its case as "Lobby"; room names, player names
					// and passwords are passed on unchanged.
					switch (args[0].toLowerCase()) {
						case "version":
							sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
									"&6" + WeChat.getPluginName() + "&r version "
											+ "&9" + WeChat.getPluginVersion()));
							break;

						// Creates a room owned by the sender and then joins them to it. For "/wc
						// create lobby secret" this calls addRoom("lobby", senderUuid, "secret")
						// and, on success, addPlayer(senderUuid, "lobby", "secret", false).
						// Passing the same password lets the owner get past a password check on
						// their own room.
						case "create":
							if(args.length > 1 && args[1] != null) {
								String passwd = null;
								if (args.length > 2 && args[2] != null)
									passwd = args[2];
								HashMap<Boolean, String> response = new HashMap<>();
								response = ChatRooms.addRoom(args[1], player.getUniqueId(), passwd);
								if(response.get(true) != null) {
									player.sendMessage(ChatColor.translateAlternateColorCodes('&',response.get(true)));
									HashMap<Boolean, String> response2 = new HashMap<>();
									// Runs only after addRoom succeeded, so a failed creation
									// never tries to add the player to a room that was not made.
									response2 = ChatRooms.addPlayer(player.getUniqueId(), args[1], passwd, false);
									if(response2.get(true) != null) {
										player.sendMessage(ChatColor.translateAlternateColorCodes('&',response2.get(true)));
										// Reads the welcome text straight from the chatRooms map
										// under the name just used in addRoom, so the room must be
										// stored under exactly that key.
										player.sendMessage(ChatColor.translateAlternateColorCodes('&', (String) ChatRooms.chatRooms.get(args[1]).get("msg")));
									} else {
										player.sendMessage(ChatColor.translateAlternateColorCodes('&',response2.get(false)));
									}
								} else {
									player.sendMessage(ChatColor.translateAlternateColorCodes('&',response.get(false)));
								}
							} else {
								sender.sendMessage(ChatColor.translateAlternateColorCodes('&',plugin.getConfig().getString("local.not-enough-args")));
								return false;
							}
							break;

						// The response declared here stays in scope for the rest of this inner
						// switch block, which is why the later subcommands assign it without
						// declaring it again.
						case "join":
							HashMap<Boolean, String> response = new HashMap<>();
							if(args.length > 1) {
								if(args[1] != null) {
									// getRoom returning null is the only sign used here that no
									// room has that name; the player then gets room-does-not-exist
									// with {ROOM} replaced by the typed name.
									HashMap<String, Object> room = ChatRooms.getRoom(args[1]);
									if(room != null) {
										// The current room is left before the new room is joined,
										// and only when the new room will admit the player, so a
										// wrong password or a ban keeps them in the old room.
										if(ChatUsers.playerInRoom(player.getUniqueId()) && ChatRooms.admits(args[1], player.getUniqueId(), args.length > 2 ? args[2] : null, false)) {
											response = ChatRooms.removePlayer(player.getUniqueId(), false, false);
											if (response.get(true) != null) {
												sender.sendMessage(ChatColor.translateAlternateColorCodes('&',response.get(true)));
											} else {
												sender.sendMessage(ChatColor.translateAlternateColorCodes('&',response.get(false)));
											}
										}
										// The third argument, when given, is the password for the
										// room being joined; without it addPlayer receives null,
										// leaving ChatRooms to decide whether the room needs one.
										if (args.length > 2 && args[2] != null) {
											response = ChatRooms.addPlayer(player.getUniqueId(), args[1], args[2], false);
										} else {
											response = ChatRooms.addPlayer(player.getUniqueId(), args[1], null, false);
										}
										if(response.get(true) != null) {
											sender.sendMessage(ChatColor.translateAlternateColorCodes('&',response.get(true)));
											sender.sendMessage(ChatColor.translateAlternateColorCodes('&',(String)room.get("msg")));
											// The count is taken after addPlayer, so it includes
											// the joining player. If "lobby" now holds three
											// players, "{COUNT} online" becomes "3 online".
											sender.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("local.users-in-room").replace("{COUNT}", "" + ChatUsers.playersInRoom(args[1]))));
										} else {
											sender.sendMessage(ChatColor.translateAlternateColorCodes('&',response.get(false)));
										}
									} else {
										sender.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("local.room-does-not-exist").replace("{ROOM}", args[1])));
									}
								} else {
									sender.sendMessage(ChatColor.translateAlternateColorCodes('&',plugin.getConfig().getString("local.not-enough-args")));
									return false;
								}
							} else {
								sender.sendMessage(ChatColor.translateAlternateColorCodes('&',plugin.getConfig().getString("local.not-enough-args")));
								return false;
							}
							break;

						// Deletes a room by name with an optional password. The sender's UUID goes
						// along, so any ownership or password check is done inside removeRoom, and
						// this case only relays its message.
						case "remove":
							response = new HashMap<>();
							if(args.length > 1 && args[1] != null) {
								String passwd = null;
								if(args.length > 2 && args[2] != null)
									passwd = args[2];
								response = ChatRooms.removeRoom(args[1], player.getUniqueId(), passwd);
								if(response.get(true) != null) {
									sender.sendMessage(ChatColor.translateAlternateColorCodes('&',response.get(true)));
								} else {
									sender.sendMessage(ChatColor.translateAlternateColorCodes('&',response.get(false)));
								}
							} else {
								sender.sendMessage(ChatColor.translateAlternateColorCodes('&',plugin.getConfig().getString("local.not-enough-args")));
								return false;
							}
							break;

						// Invites another player into the room the sender is in now; the room is
						// never taken from the arguments, so a sender outside any room gets
						// not-in-room before the target is looked up.
						case "invite":
							response = new HashMap<>();
							if(args.length > 1 && args[1] != null) {
								if(ChatUsers.playerInRoom(player.getUniqueId())) {
									// Server.getPlayer(String) looks only at players who are
									// online, so a name of someone offline or unknown gives null
									// and leads to user-does-not-exist.
									Player targetPlayer = Bukkit.getServer().getPlayer(args[1]);
									String roomName = ChatUsers.getPlayersRoom(player.getUniqueId());
									if(targetPlayer != null) {
										if(targetPlayer.isOnline()) {
											response = ChatUsers.invitePlayer(roomName,
													targetPlayer.getUniqueId(),
													player.getUniqueId());
											if (response.get(true) != null) {
												sender.sendMessage(ChatColor.translateAlternateColorCodes('&', response.get(true)));
											} else {
												sender.sendMessage(ChatColor.translateAlternateColorCodes('&', response.get(false)));
											}
										} else {
											sender.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("local.user-not-online")));
										}
									} else {
										sender.sendMessage(ChatColor.translateAlternateColorCodes('&',plugin.getConfig().getString("local.user-does-not-exist")));
									}
								} else {
									sender.sendMessage(ChatColor.translateAlternateColorCodes('&',plugin.getConfig().getString("local.not-in-room")));
								}
							} else {
								sender.sendMessage(ChatColor.translateAlternateColorCodes('&',plugin.getConfig().getString("local.not-enough-args")));
								return false;
							}
							break;

						// Takes no arguments, because the invite to accept is looked up by the
						// sender's UUID inside ChatUsers; deny below works the same way.
						case "accept":
							response = new HashMap<>();
							response = ChatUsers.acceptInvite(player.getUniqueId());
							if(response.get(true) != null) {
								sender.sendMessage(ChatColor.translateAlternateColorCodes('&',response.get(true)));
							} else {
								sender.sendMessage(ChatColor.translateAlternateColorCodes('&',response.get(false)));
							}
							break;

						// Buzzes a named online player; no room membership is checked here, so any
						// rule about who may buzz whom belongs to buzzPlayer.
						case "buzz":
							response = new HashMap<>();
							if(args.length > 1 && args[1] != null) {
								Player targetPlayer = Bukkit.getServer().getPlayer(args[1]);

								if(targetPlayer != null) {
									if(targetPlayer.isOnline()) {
										response = ChatUsers.buzzPlayer(player.getUniqueId(), targetPlayer.getUniqueId());
										if (response.get(true) != null) {
											sender.sendMessage(ChatColor.translateAlternateColorCodes('&', response.get(true)));
										} else {
											sender.sendMessage(ChatColor.translateAlternateColorCodes('&', response.get(false)));
										}
									} else {
										sender.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("local.user-not-online")));
									}
								}
							} else {
								sender.sendMessage(ChatColor.translateAlternateColorCodes('&',plugin.getConfig().getString("local.not-enough-args")));
								return false;
							}
							break;

						case "deny":
							response = new HashMap<>();
							response = ChatUsers.denyInvite(player.getUniqueId());
							if(response.get(true) != null) {
								sender.sendMessage(ChatColor.translateAlternateColorCodes('&',response.get(true)));
							} else {
								sender.sendMessage(ChatColor.translateAlternateColorCodes('&',response.get(false)));
							}
							break;

						// roomName is the target's room, not the sender's, so owner and moderator
						// rights are checked against the room the target is actually in. Kicking
						// yourself is refused before any permission check.
						case "kick":
							response = new HashMap<>();
							if(args.length > 1 && args[1] != null) {
								Player targetPlayer = Bukkit.getServer().getPlayer(args[1]);
								if(targetPlayer != null) {
									String roomName = ChatUsers.getPlayersRoom(targetPlayer.getUniqueId());
									if(!targetPlayer.getUniqueId().equals(player.getUniqueId())) {
										// Op, the wechat.admin permission, or being owner or
										// moderator of the target's room are each enough to kick.
										if(player.isOp() ||
												player.hasPermission("wechat.admin") ||
												ChatUsers.isOwner(roomName, player.getUniqueId()) ||
												ChatUsers.isMod(roomName, player.getUniqueId())) {
											// The flag pair (true, false) here and (false, true)
											// in the ban case are the only difference between the
											// two removals; leave and join pass (false, false).
											response = ChatRooms.removePlayer(targetPlayer.getUniqueId(), true, false);
											if(response.get(true) != null) {
												sender.sendMessage(ChatColor.translateAlternateColorCodes('&', response.get(true)));
												targetPlayer.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("local.kicked-from-room-self").replace("{ROOM}", roomName)));
											} else {
												sender.sendMessage(ChatColor.translateAlternateColorCodes('&', response.get(false)));
											}
										} else {
											sender.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("local.no-permission")));
										}
									} else {
										sender.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("local.kick-self").replace("{ROOM}", roomName)));
									}
								} else {
									sender.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("local.user-does-not-exist")));
								}
							} else {
								sender.sendMessage(ChatColor.translateAlternateColorCodes('&',plugin.getConfig().getString("local.not-enough-args")));
								return false;
							}
							break;

						// Same flow as kick, but moderators are not allowed: only op, wechat.admin
						// or the owner of the target's room may ban.
						case "ban":
							response = new HashMap<>();
							if(args.length > 1 && args[1] != null) {
								Player targetPlayer = Bukkit.getServer().getPlayer(args[1]);
								if(targetPlayer != null) {
									String roomName = ChatUsers.getPlayersRoom(targetPlayer.getUniqueId());
									if(!targetPlayer.getUniqueId().equals(player.getUniqueId())) {
										if(player.isOp() ||
												player.hasPermission("wechat.admin") ||
												ChatUsers.isOwner(roomName, player.getUniqueId())) {
											response = ChatRooms.removePlayer(targetPlayer.getUniqueId(), false, true);
											if(response.get(true) != null) {
												sender.sendMessage(ChatColor.translateAlternateColorCodes('&', response.get(true)));
												targetPlayer.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("local.banned-from-room-self").replace("{ROOM}", roomName)));
											} else {
												sender.sendMessage(ChatColor.translateAlternateColorCodes('&', response.get(false)));
											}
										} else {
											sender.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("local.no-permission")));
										}
									} else {
										sender.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("local.ban-self")));
									}
								} else {
									sender.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("local.user-does-not-exist")));
								}
							} else {
								sender.sendMessage(ChatColor.translateAlternateColorCodes('&',plugin.getConfig().getString("local.not-enough-args")));
								return false;
							}
							break;

						// Sets the room's chat colour or style code; only the owner may do so,
						// with no op or admin override, and the sender must be in the room being
						// changed.
						case "format":
							if(args.length > 1 && args[1] != null) {
								if(ChatUsers.playerInRoom(player.getUniqueId())) {
									String roomName = ChatUsers.getPlayersRoom(player.getUniqueId());
									if(ChatUsers.isOwner(roomName, player.getUniqueId())) {
										// matches() needs the whole argument to be one code: "&c"
										// and "&l" pass, while "&c&l", "c" and "&C" fail, the last
										// because the class lists lowercase letters only.
										Pattern pattern = Pattern.compile("&[0-9abcdefklmnor]");
										Matcher matcher = pattern.matcher(args[1]);
										if(matcher.matches()) {
											// Writes into the chatRooms map directly rather than
											// through updateRoom, then reads the value back and
											// reports success only when it equals what was
											// written.
											ChatRooms.chatRooms.get(roomName).put("format", args[1]);
											if (ChatRooms.chatRooms.get(roomName).get("format").equals(args[1])) {
												sender.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("local.format-changed").replace("{FORMAT}", args[1])));
											} else {
												sender.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("local.format-change-failed")));
											}
										} else {
											sender.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("local.format-invalid")));
										}
									} else {
										sender.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("local.not-owner").replace("{ROOM}", roomName)));
									}
								} else {
									sender.sendMessage(ChatColor.translateAlternateColorCodes('&',plugin.getConfig().getString("local.not-in-room")));
								}
							} else {
								sender.sendMessage(ChatColor.translateAlternateColorCodes('&',plugin.getConfig().getString("local.not-enough-args")));
								return false;
							}
							break;

						// Every argument after the subcommand word becomes the welcome message,
						// joined with single spaces, and only the room owner may set it.
						case "welcomemsg":
							if(args.length > 1 && args[1] != null) {
								if(ChatUsers.playerInRoom(player.getUniqueId())) {
									String roomName = ChatUsers.getPlayersRoom(player.getUniqueId());
									if(ChatUsers.isOwner(roomName, player.getUniqueId())) {
										int maxArgs = args.length;
										StringBuilder message = new StringBuilder();
										// Starts at index 1 to skip the subcommand word. For args
										// ["welcomemsg", "Hi", "&aall"] the loop builds "Hi
										// &aall", with no space after the last word.
										for (int i = 1; i < maxArgs; i++) {
											message.append(args[i]);
											if (i < maxArgs - 1)
												message.append(" ");
										}
										ChatRooms.updateRoom(roomName, "msg", message.toString());
										// String.replace accepts any CharSequence, so the
										// StringBuilder is used as the {MSG} replacement without
										// converting it first.
										sender.sendMessage(ChatColor.translateAlternateColorCodes('&',plugin.getConfig().getString("local.room-msg-changed").replace("{MSG}", message)));
									} else {
										sender.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("local.not-owner").replace("{ROOM}", roomName)));
									}
								} else {
									sender.sendMessage(ChatColor.translateAlternateColorCodes('&',plugin.getConfig().getString("local.not-in-room")));
								}
							} else {
								sender.sendMessage(ChatColor.translateAlternateColorCodes('&',plugin.getConfig().getString("local.not-enough-args")));
								return false;
							}
							break;

						// For a room that already has a password, args[1] must equal the current
						// one and args[2] is the new one, as in "/wc passwd old new". For a room
						// without one, args[1] alone becomes the first password.
						case "passwd":
							if(args.length > 1 && args[1] != null) {
								if(ChatUsers.playerInRoom(player.getUniqueId())) {
									String roomName = ChatUsers.getPlayersRoom(player.getUniqueId());
									HashMap<String, Object> room = ChatRooms.getRoom(roomName);
									// Only the room owner may change the password; op or
									// wechat.admin alone is not enough.
									if(ChatUsers.isOwner(roomName, player.getUniqueId())) {
										if (room.get("passwd") != null) {
											if(args.length > 2 && args[2] != null) {
												// args[1] is the current password, args[2] the new one
												if (room.get("passwd").equals(args[1])) {
													ChatRooms.updateRoom(roomName, "passwd", args[2]);
													// The value is read back through getRoomEntry after
													// updateRoom, and passwd-changed is sent only when
													// it equals what was asked for.
													String newPass = (String) ChatRooms.getRoomEntry(roomName, "passwd");
													if (newPass.equals(args[2]))
														sender.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("local.passwd-changed")));
													else
														sender.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("local.passwd-change-error")));
												} else {
													sender.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("local.passwd-wrong-current")));
												}
											} else {
												sender.sendMessage(ChatColor.translateAlternateColorCodes('&',plugin.getConfig().getString("local.not-enough-args")));
												return false;
											}
										} else {
											// No current password is set, so nothing is checked
											// and any extra argument after args[1] is ignored.
											ChatRooms.updateRoom(roomName, "passwd", args[1]);
											String newPass = (String) ChatRooms.getRoomEntry(roomName, "passwd");
											if (newPass.equals(args[1]))
												sender.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("local.passwd-changed")));
											else
												sender.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("local.passwd-change-error")));
										}
									} else {
										sender.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("local.not-owner").replace("{ROOM}", roomName)));
									}
								} else {
									sender.sendMessage(ChatColor.translateAlternateColorCodes('&',plugin.getConfig().getString("local.not-in-room")));
								}
							} else {
								sender.sendMessage(ChatColor.translateAlternateColorCodes('&',plugin.getConfig().getString("local.not-enough-args")));
								return false;
							}
							break;

						// Leaving uses the same removal flags as the join cases, (false, false),
						// which keeps a plain leave apart from a kick or a ban.
						case "leave":
							response = new HashMap<>();
							if(ChatUsers.playerInRoom(player.getUniqueId())) {
								response = ChatRooms.removePlayer(player.getUniqueId(), false, false);
								if (response.get(true) != null) {
									sender.sendMessage(ChatColor.translateAlternateColorCodes('&',response.get(true)));
								} else {
									sender.sendMessage(ChatColor.translateAlternateColorCodes('&',response.get(false)));
								}
							} else {
								sender.sendMessage(ChatColor.translateAlternateColorCodes('&',plugin.getConfig().getString("local.not-in-room")));
							}
							break;

						// Op and wechat.admin holders get listUsers(null, true) for every room;
						// holders of wechat.users see only the members of their own room, and only
						// while they are in one.
						case "users":
							if (player.isOp() || player.hasPermission("wechat.admin")) {
								sender.sendMessage(ChatColor.translateAlternateColorCodes('&', ChatUsers.listUsers(null, true)));
							} else {
								if (player.hasPermission("wechat.users")) {
									if (ChatUsers.playerInRoom(player.getUniqueId())) {
										String roomName = ChatUsers.getPlayersRoom(player.getUniqueId());
										sender.sendMessage(ChatColor.translateAlternateColorCodes('&', ChatUsers.listUsers(roomName, false)));
									} else {
										sender.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("local.not-in-room")));
									}
								} else {
									sender.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("local.no-permission")));
								}
							}
							break;

						// The viewer's UUID is passed so listRooms can shape the listing for that
						// player; op, wechat.admin or wechat.list are each enough to see it.
						case "list":
							if(player.isOp() || player.hasPermission("wechat.admin") || player.hasPermission("wechat.list")) {
								sender.sendMessage(ChatColor.translateAlternateColorCodes('&', ChatRooms.listRooms(player.getUniqueId())));
							} else {
								sender.sendMessage(ChatColor.translateAlternateColorCodes('&',plugin.getConfig().getString("local.no-permission")));
							}
							break;

						// An unknown subcommand gets no reply, and because the method still
						// returns true Bukkit shows no usage text either.
						default:
							break;
					}
				} else {
					sender.sendMessage(ChatColor.translateAlternateColorCodes('&',plugin.getConfig().getString("local.not-enough-args")));
					return false;
				}
				break;

			// Gives the same output as the version subcommand.
			case "wcversion":
				sender.sendMessage(ChatColor.translateAlternateColorCodes('&',"&6" + WeChat.getPluginName() + "&r version " + "&9" + WeChat.getPluginVersion()));
				break;

			// Same flow as the invite subcommand, with the target's name in args[0] because no
			// subcommand word comes first.
			case "wcinvite":
				if(args.length > 0 && args[0] != null) {
					if (ChatUsers.playerInRoom(player.getUniqueId())) {
						Player targetPlayer = Bukkit.getServer().getPlayer(args[0]);
						String roomName = ChatUsers.getPlayersRoom(player.getUniqueId());
						if(targetPlayer != null) {
							if(targetPlayer.isOnline()) {
								HashMap<Boolean, String> response = new HashMap<>();
								response = ChatUsers.invitePlayer(roomName,
										targetPlayer.getUniqueId(),
										player.getUniqueId());
								if (response.get(true) != null) {
									sender.sendMessage(ChatColor.translateAlternateColorCodes('&', response.get(true)));
								} else {
									sender.sendMessage(ChatColor.translateAlternateColorCodes('&', response.get(false)));
								}
							} else {
								sender.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("local.user-not-online")));
							}
						} else {
							sender.sendMessage(ChatColor.translateAlternateColorCodes('&',plugin.getConfig().getString("local.user-does-not-exist")));
						}
					} else {
						sender.sendMessage(ChatColor.translateAlternateColorCodes('&',plugin.getConfig().getString("local.not-in-room")));
					}
				} else {
					sender.sendMessage(ChatColor.translateAlternateColorCodes('&',plugin.getConfig().getString("local.not-enough-args")));
					return false;
				}
				break;

			case "wcaccept":
				// Declared at the level of the outer switch, so this response stays in scope for
				// wcdeny and every case after it, which assign it without declaring it again.
				HashMap<Boolean, String> response = new HashMap<>();
				response = ChatUsers.acceptInvite(player.getUniqueId());
				if(response.get(true) != null) {
					sender.sendMessage(ChatColor.translateAlternateColorCodes('&',response.get(true)));
				} else {
					sender.sendMessage(ChatColor.translateAlternateColorCodes('&',response.get(false)));
				}
				break;

			case "wcdeny":
				response = new HashMap<>();
				response = ChatUsers.denyInvite(player.getUniqueId());
				if(response.get(true) != null) {
					sender.sendMessage(ChatColor.translateAlternateColorCodes('&',response.get(true)));
				} else {
					sender.sendMessage(ChatColor.translateAlternateColorCodes('&',response.get(false)));
				}
				break;

			// Same as the buzz subcommand with the name in args[0], except that an unmatched name
			// also gets user-not-online here instead of no reply.
			case "wcbuzz":
				response = new HashMap<>();
				if(args.length > 0 && args[0] != null) {
					Player targetPlayer = Bukkit.getServer().getPlayer(args[0]);

					if(targetPlayer != null) {
						if(targetPlayer.isOnline()) {
							response = ChatUsers.buzzPlayer(player.getUniqueId(), targetPlayer.getUniqueId());
							if (response.get(true) != null) {
								sender.sendMessage(ChatColor.translateAlternateColorCodes('&', response.get(true)));
							} else {
								sender.sendMessage(ChatColor.translateAlternateColorCodes('&', response.get(false)));
							}
						} else {
							sender.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("local.user-not-online")));
						}
					} else {
						sender.sendMessage(ChatColor.translateAlternateColorCodes('&',plugin.getConfig().getString("local.user-not-online")));
					}
				} else {
					sender.sendMessage(ChatColor.translateAlternateColorCodes('&',plugin.getConfig().getString("local.not-enough-args")));
					return false;
				}
				break;

			// The room name is args[0] and the optional password is args[1], one position lower
			// than in the join subcommand.
			case "wcjoin":
				response = new HashMap<>();
				if(args.length > 0 && args[0] != null) {
					HashMap<String, Object> room = ChatRooms.getRoom(args[0]);
					if(room != null) {
						// Same order as the join subcommand: the old room is left before the new
						// one is joined, and only when the new one will admit the player. Unlike
						// that subcommand, no user count is sent after a successful join.
						if(ChatUsers.playerInRoom(player.getUniqueId()) && ChatRooms.admits(args[0], player.getUniqueId(), args.length > 1 ? args[1] : null, false)) {
							response = ChatRooms.removePlayer(player.getUniqueId(), false, false);
							if (response.get(true) != null) {
								sender.sendMessage(ChatColor.translateAlternateColorCodes('&',response.get(true)));
							} else {
								sender.sendMessage(ChatColor.translateAlternateColorCodes('&',response.get(false)));
							}
						}
						if (args.length > 1 && args[1] != null) {
							response = ChatRooms.addPlayer(player.getUniqueId(), args[0], args[1], false);
						} else {
							response = ChatRooms.addPlayer(player.getUniqueId(), args[0], null, false);
						}
						if(response.get(true) != null) {
							sender.sendMessage(ChatColor.translateAlternateColorCodes('&',response.get(true)));
							sender.sendMessage(ChatColor.translateAlternateColorCodes('&',(String)room.get("msg")));
						} else {
							sender.sendMessage(ChatColor.translateAlternateColorCodes('&',response.get(false)));
						}
					} else {
						sender.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("local.room-does-not-exist").replace("{ROOM}", args[0])));
					}
				} else {
					sender.sendMessage(ChatColor.translateAlternateColorCodes('&',plugin.getConfig().getString("local.not-enough-args")));
					return false;
				}
				break;

			// Same permission check and listing as the list subcommand.
			case "wclist":
				if(player.isOp() || player.hasPermission("wechat.admin") || player.hasPermission("wechat.list")) {
					sender.sendMessage(ChatColor.translateAlternateColorCodes('&', ChatRooms.listRooms(player.getUniqueId())));
				} else {
					sender.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("local.no-permission")));
				}
				break;

			// Checks membership first so a player outside any room gets not-in-room without
			// calling removePlayer.
			case "wcleave":
				if (ChatUsers.playerInRoom(player.getUniqueId())) {
					response = new HashMap<>();
					response = ChatRooms.removePlayer(player.getUniqueId(), false, false);
					if (response.get(true) != null) {
						sender.sendMessage(ChatColor.translateAlternateColorCodes('&', response.get(true)));
					} else {
						sender.sendMessage(ChatColor.translateAlternateColorCodes('&', response.get(false)));
					}
				} else {
					sender.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("local.not-in-room")));
				}
				break;

			// Same rules as the users subcommand: all rooms for op or wechat.admin holders,
			// otherwise only the caller's room with wechat.users.
			case "wcusers":

				if (player.isOp() || player.hasPermission("wechat.admin")) {
					sender.sendMessage(ChatColor.translateAlternateColorCodes('&', ChatUsers.listUsers(null, true)));
				} else {
					if (player.hasPermission("wechat.users")) {
						if (ChatUsers.playerInRoom(player.getUniqueId())) {
							String roomName = ChatUsers.getPlayersRoom(player.getUniqueId());
							sender.sendMessage(ChatColor.translateAlternateColorCodes('&', ChatUsers.listUsers(roomName, false)));
						} else {
							sender.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("local.not-in-room")));
						}
					} else {
						sender.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("local.no-permission")));
					}
				}
				break;

			// Any other command name sent to this executor is ignored without a reply.
			default:
				break;
		}
		// Reached after every branch that did not return early, successful or not, so Bukkit shows
		// no usage text.
		return true;
	}

}
