// Stand-in for the Bukkit server API, not part of the plug-in: a place in the world, which the stand-in has none of.
package org.bukkit;

public class Location {
}
