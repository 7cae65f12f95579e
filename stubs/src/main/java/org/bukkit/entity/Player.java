// Stand-in for the Bukkit server API, not part of the plug-in: a player, online from their first typed line.
// What the player receives is printed as "[NAME] text".
package org.bukkit.entity;

import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;

public class Player implements CommandSender {
    private final String name;
    private final UUID uuid = UUID.randomUUID();
    // plugin.yml's permissions: name to its settings, "default" among them
    private final Map<?, ?> permissions;
    private boolean op;

    public Player(String name, Map<?, ?> permissions) {
        this.name = name;
        this.permissions = permissions;
    }

    public UUID getUniqueId() {
        return uuid;
    }

    public String getDisplayName() {
        return name;
    }

    // The stand-in has no quitting: a player who has come online stays online.
    public boolean isOnline() {
        return true;
    }

    public boolean isOp() {
        return op;
    }

    public void setOp(boolean value) {
        op = value;
    }

    // Follows the permission's default in plugin.yml; one that is not declared, or has no default, is for ops.
    public boolean hasPermission(String permission) {
        Map<?, ?> declared = (Map<?, ?>) permissions.get(permission);
        switch (declared == null ? "op" : String.valueOf(declared.get("default"))) {
            case "true":
                return true;
            case "false":
                return false;
            case "not op":
                return !op;
            default:
                return op;
        }
    }

    @Override
    public void sendMessage(String message) {
        System.out.println("[" + name + "] " + message);
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        System.out.println("[" + name + "] sound " + sound);
    }

    public Location getLocation() {
        return new Location();
    }
}
