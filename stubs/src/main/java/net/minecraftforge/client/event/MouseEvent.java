// Stand-in for the game (Minecraft 1.7.10, Forge, FML): a mouse input event, read from the current Mouse event state.
package net.minecraftforge.client.event;

import cpw.mods.fml.common.eventhandler.Cancelable;
import cpw.mods.fml.common.eventhandler.Event;
import org.lwjgl.input.Mouse;

@Cancelable
public class MouseEvent extends Event {
    /** -1 none, 0 left, 1 right, 2 middle. */
    public final int button = Mouse.getEventButton();
    public final boolean buttonstate = Mouse.getEventButtonState();
    public final int dwheel = Mouse.getEventDWheel();
}
