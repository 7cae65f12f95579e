/*
 * Sets up the plugin when the server enables it: it makes sure the data folder and config file
 * exist, caches the plugin description, binds each command to a Commands executor and registers
 * the ChannelMessages listener. It then builds ChatRooms, which loads the configured default
 * rooms, and ChatUsers. The static name and version getters read the cached description.
 */
package wa.was.wechat;

import java.io.File;

import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

import wa.was.wechat.db.ChatRooms;
import wa.was.wechat.db.ChatUsers;
import wa.was.wechat.events.ChannelMessages;
import wa.was.wechat.events.Commands;

public class WeChat extends JavaPlugin
{
    /**
     * Set in onEnable; the static getters below dereference it, so calling them before enable
     * throws NullPointerException.
     */
    private static PluginDescriptionFile desc;
    
    public void onEnable() {
    	// Runs first so config.yml exists before ChatRooms reads its default-rooms section.
    	createConfig();
        desc = this.getDescription();
        
        /* Commands Below */
        getCommand("wechat").setExecutor(new Commands(this));
        // Each command gets its own Commands instance rather than a shared one.
        getCommand("wcjoin").setExecutor(new Commands(this));
        getCommand("wcleave").setExecutor(new Commands(this));
        getCommand("wclist").setExecutor(new Commands(this));
        getCommand("wcusers").setExecutor(new Commands(this));
        getCommand("wcinvite").setExecutor(new Commands(this));
        getCommand("wcaccept").setExecutor(new Commands(this));
        getCommand("wcbuzz").setExecutor(new Commands(this));
        getCommand("wcdeny").setExecutor(new Commands(this));
        getCommand("wcversion").setExecutor(new Commands(this));
        
        /* Channel Messages Below */
        getServer().getPluginManager().registerEvents(new ChannelMessages(), this);
        
        /* Generate the default rooms */
        new ChatRooms(this);
        
        /* Startup the user chat list */
        new ChatUsers(this);
        
        // The escape sequences are ANSI console color and bold codes; the last one resets styling.
        getLogger().info("\u001b[32m\u001b[1m" + getPluginName() + " " + "\u001b[33m" + "\u001b[1m" + getPluginVersion() + "\u001b[0m" + " has started.");
    }
    
    public static String getPluginVersion() {
        return desc.getVersion();
    }
    
    public static String getPluginName() {
        return desc.getName();
    }
    
    private void createConfig() {
        try {
            if (!getDataFolder().exists()) {
                getDataFolder().mkdirs();
            }
            File file = new File(getDataFolder(), "config.yml");

            // Only a missing file is written, so an edited config on disk is kept.
            if (!file.exists()) {
                getLogger().info("\u001b[32m\u001b[1mCreating configuration...\u001b[0m");
                //config.yml is a default resource, if you have others you must save them like this too
                this.saveDefaultConfig();
            } else {
            	getLogger().info("\u001b[32m\u001b[1mLoading configuration...\u001b[0m");
            }
        } catch (Exception e) {
            // Failures are only printed, and enabling continues.
            e.printStackTrace();
        }
    }
}
