// Stand-in for the Bukkit server, not part of the plug-in. It loads the plug-in that plugin.yml on the
// classpath names, enables it, then reads lines from standard input until it ends:
//   NAME: TEXT   player NAME types TEXT: a /command, or chat (NAME comes online with their first line)
//   op NAME      makes NAME an operator
//   /COMMAND     typed at the server's console
// Every message a player receives is printed as "[NAME] text", and one to the console as "[console] text".
package org.bukkit;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private final Map<?, ?> permissions;
    // Each command under its name and under each of its aliases
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final List<Thread> tasks = new ArrayList<>();
    private final CommandSender console = message -> System.out.println("[console] " + message);

    private Server(Map<?, ?> pluginYml) {
        Map<?, ?> declared = (Map<?, ?>) pluginYml.get("permissions");
        permissions = declared == null ? Collections.emptyMap() : declared;
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) pluginYml.get("commands")).entrySet()) {
            Map<?, ?> settings = (Map<?, ?>) entry.getValue();
            PluginCommand command = new PluginCommand(entry.getKey().toString(), String.valueOf(settings.get("usage")));
            commands.put(command.getName(), command);
            Object aliases = settings.get("aliases");
            for (Object alias : aliases instanceof List ? (List<?>) aliases : Collections.singletonList(aliases)) {
                if (alias != null) {
                    commands.put(alias.toString(), command);
                }
            }
        }
    }

    public static void main(String[] args) throws Exception {
        Map<?, ?> pluginYml;
        try (InputStream in = Server.class.getResourceAsStream("/plugin.yml")) {
            pluginYml = new Yaml().load(in);
        }
        Server server = new Server(pluginYml);
        Bukkit.setServer(server);
        JavaPlugin plugin = (JavaPlugin) Class.forName(pluginYml.get("main").toString()).getDeclaredConstructor().newInstance();
        plugin.init(new PluginDescriptionFile(pluginYml.get("name").toString(), String.valueOf(pluginYml.get("version"))));
        plugin.onEnable();

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            try {
                server.type(line.trim());
            } catch (Exception e) {
                // As a server does, an error in the plug-in is printed and the server goes on.
                e.printStackTrace();
            }
        }
        for (Thread task : server.tasks) {
            task.join();
        }
    }

    private void type(String line) throws ReflectiveOperationException {
        if (line.startsWith("op ")) {
            player(line.substring(3).trim()).setOp(true);
            return;
        }
        if (line.startsWith("/")) {
            command(console, line);
            return;
        }
        int colon = line.indexOf(':');
        if (colon < 1) {
            return;
        }
        Player player = player(line.substring(0, colon).trim());
        String text = line.substring(colon + 1).trim();
        if (text.startsWith("/")) {
            command(player, text);
        } else if (!text.isEmpty()) {
            AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, text, new LinkedHashSet<>(players.values()));
            pluginManager.callEvent(event);
            if (!event.isCancelled()) {
                for (Player recipient : event.getRecipients()) {
                    recipient.sendMessage(String.format(event.getFormat(), player.getDisplayName(), event.getMessage()));
                }
            }
        }
    }

    private void command(CommandSender sender, String text) {
        String[] words = text.substring(1).split(" ");
        String label = words[0].toLowerCase();
        PluginCommand command = commands.get(label);
        if (command == null) {
            sender.sendMessage("Unknown command.");
            return;
        }
        command.execute(sender, label, Arrays.copyOfRange(words, 1, words.length));
    }

    private Player player(String name) {
        return players.computeIfAbsent(name, n -> new Player(n, permissions));
    }

    public Player getPlayer(UUID uuid) {
        for (Player player : players.values()) {
            if (player.getUniqueId().equals(uuid)) {
                return player;
            }
        }
        return null;
    }

    // The online player of that name, ignoring case, else the first whose name starts with it.
    public Player getPlayer(String name) {
        Player starting = null;
        for (Map.Entry<String, Player> player : players.entrySet()) {
            if (player.getKey().equalsIgnoreCase(name)) {
                return player.getValue();
            }
            if (starting == null && player.getKey().toLowerCase().startsWith(name.toLowerCase())) {
                starting = player.getValue();
            }
        }
        return starting;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name);
    }

    // Runs a scheduled task; the server waits for its tasks before it stops.
    public void startTask(Thread task) {
        tasks.add(task);
        task.start();
    }
}
