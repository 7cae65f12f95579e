// Stand-in for the Bukkit server API, not part of the plug-in: marks a listener's event method.
package org.bukkit.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface EventHandler {
    EventPriority priority() default EventPriority.NORMAL;

    // True when the method is not to be handed an event that is already cancelled.
    boolean ignoreCancelled() default false;
}
