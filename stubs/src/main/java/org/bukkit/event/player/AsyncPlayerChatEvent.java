// Stand-in for the Bukkit server API, not part of the plug-in: a chat line that a player typed.
package org.bukkit.event.player;

import java.util.Set;

import org.bukkit.entity.Player;

public class AsyncPlayerChatEvent {
    private final Player player;
    private final String message;
    private final Set<Player> recipients;
    private boolean cancelled;

    public AsyncPlayerChatEvent(Player player, String message, Set<Player> recipients) {
        this.player = player;
        this.message = message;
        this.recipients = recipients;
    }

    public Player getPlayer() {
        return player;
    }

    public String getMessage() {
        return message;
    }

    // The server's own chat format: the display name, then the message.
    public String getFormat() {
        return "<%1$s> %2$s";
    }

    public Set<Player> getRecipients() {
        return recipients;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
