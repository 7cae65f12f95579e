// Stand-in for the Bukkit server API, not part of the plug-in: the registered listeners.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    private final List<Map.Entry<Listener, Method>> handlers = new ArrayList<>();

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class)) {
                handlers.add(new SimpleEntry<>(listener, method));
            }
        }
    }

    // Hands the chat event, the only one the plug-in listens to, to each registered method that takes it,
    // unless it is cancelled and the method ignores cancelled events.
    public void callEvent(AsyncPlayerChatEvent event) throws ReflectiveOperationException {
        for (Map.Entry<Listener, Method> handler : handlers) {
            if (handler.getValue().getParameterTypes()[0].isInstance(event)
                    && !(event.isCancelled() && handler.getValue().getAnnotation(EventHandler.class).ignoreCancelled())) {
                handler.getValue().invoke(handler.getKey(), event);
            }
        }
    }
}
