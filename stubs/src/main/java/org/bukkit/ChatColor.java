// Stand-in for the Bukkit server API, not part of the plug-in: colour codes, handed on to BungeeCord's ChatColor.
package org.bukkit;

public final class ChatColor {
    public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
        return net.md_5.bungee.api.ChatColor.translateAlternateColorCodes(altColorChar, textToTranslate);
    }

    public static String stripColor(String input) {
        return net.md_5.bungee.api.ChatColor.stripColor(input);
    }
}
