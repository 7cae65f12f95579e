// Stand-in for the Bukkit server API, not part of the plug-in: the priorities that the plug-in names.
package org.bukkit.event;

public enum EventPriority {
    NORMAL,
    MONITOR
}
