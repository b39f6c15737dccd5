// Stand-in for the game (Minecraft 1.7.10, Forge, FML): marks an event class as cancelable (inherited by subclasses).
package cpw.mods.fml.common.eventhandler;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Inherited
public @interface Cancelable {}
