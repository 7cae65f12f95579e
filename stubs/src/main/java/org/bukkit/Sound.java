// Stand-in for the Bukkit server API, not part of the plug-in: the sounds that the plug-in plays.
package org.bukkit;

public enum Sound {
    BLOCK_NOTE_PLING
}
