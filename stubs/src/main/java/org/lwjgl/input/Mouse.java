// Stand-in for the game (Minecraft 1.7.10, Forge, FML): LWJGL mouse, state set by the launcher.
package org.lwjgl.input;

// Coordinates are display pixels as in LWJGL: y counts up from the bottom of the window.
public class Mouse {
    private static final boolean[] down = new boolean[16];
    private static int eventButton = -1, eventDWheel, eventX, eventY;
    private static boolean eventState;

    public static boolean isButtonDown(int button) { return button >= 0 && button < down.length && down[button]; }
    public static int getEventButton() { return eventButton; }
    public static boolean getEventButtonState() { return eventState; }
    public static int getEventDWheel() { return eventDWheel; }
    public static int getEventX() { return eventX; }
    public static int getEventY() { return eventY; }

    // Launcher setters.
    public static void setButtonDown(int button, boolean isDown) { down[button] = isDown; }
    /** One input event: button -1 for none (a move or the wheel). */
    public static void setEvent(int button, boolean state, int dwheel, int ex, int ey) {
        eventButton = button; eventState = state; eventDWheel = dwheel; eventX = ex; eventY = ey;
    }
}
