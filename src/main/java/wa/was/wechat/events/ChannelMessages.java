/*
 * Reroutes each non-cancelled chat message. A sender in no room has the message formatted and
 * delivered only to recipients who are also in no room. A room member's message goes to
 * ChatRooms.sendMessage instead. Both paths cancel the event, so the server's own broadcast is
 * suppressed.
 */
package wa.was.wechat.events;

import java.util.HashMap;
import java.util.Set;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

import wa.was.wechat.db.ChatRooms;
import wa.was.wechat.db.ChatUsers;

public class ChannelMessages implements Listener {

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onAsyncChat(AsyncPlayerChatEvent e){
        Player player = e.getPlayer();
        Set<Player> to = e.getRecipients();
        if(!ChatUsers.playerInRoom(player.getUniqueId())){
            for(Player recipient : to){
                if(!ChatUsers.playerInRoom(recipient.getUniqueId())){
                    String format = e.getFormat();
                    // The event format takes the display name first and the message second.
                    format = String.format(format, player.getDisplayName(), e.getMessage());
                    recipient.sendMessage(format);
                }
            }
            e.setCancelled(true);
            return;
        }
        String room = ChatUsers.chatUsers.get(player.getUniqueId());
        HashMap<Boolean,String> response = ChatRooms.sendMessage(room, player.getUniqueId(), e.getMessage());
        // Only the false-keyed text is shown to the sender as colour-coded feedback.
        if(response.get(false) != null){
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', response.get(false)));
        }
        e.setCancelled(true);
    }
}
