// Stand-in for the Bukkit server API, not part of the plug-in: a class with event methods.
package org.bukkit.event;

public interface Listener {
}
