// Stand-in for the Bukkit server API, not part of the plug-in: the running server.
package org.bukkit;

public final class Bukkit {
    private static Server server;

    public static Server getServer() {
        return server;
    }

    static void setServer(Server running) {
        server = running;
    }
}
