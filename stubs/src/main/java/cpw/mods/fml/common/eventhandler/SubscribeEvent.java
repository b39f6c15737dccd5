// Stand-in for the game (Minecraft 1.7.10, Forge, FML): marks an event handler method.
package cpw.mods.fml.common.eventhandler;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SubscribeEvent {}
