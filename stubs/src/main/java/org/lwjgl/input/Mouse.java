// Stand-in for the game (Minecraft 1.7.10, Forge, FML): LWJGL mouse, state set by the launcher.
package org.lwjgl.input;

// Coordinates are display pixels as in LWJGL: y counts up from the bottom of the window.
public class Mouse {
    private static final boolean[] down = new boolean[16];
    private static int x, y, dWheel;
    private static int eventButton = -1, eventDWheel, eventX, eventY, eventDX, eventDY;
    private static boolean eventState;

    public static boolean isButtonDown(int button) { return button >= 0 && button < down.length && down[button]; }
    public static int getX() { return x; }
    public static int getY() { return y; }
    public static int getDWheel() { int w = dWheel; dWheel = 0; return w; }
    public static int getEventButton() { return eventButton; }
    public static boolean getEventButtonState() { return eventState; }
    public static int getEventDWheel() { return eventDWheel; }
    public static int getEventX() { return eventX; }
    public static int getEventY() { return eventY; }
    public static int getEventDX() { return eventDX; }
    public static int getEventDY() { return eventDY; }

    // Launcher setters.
    public static void setButtonDown(int button, boolean isDown) { down[button] = isDown; }
    public static void setPosition(int px, int py) { x = px; y = py; }
    public static void addWheel(int d) { dWheel += d; }
    /** One input event: button -1 for none (a move or the wheel). */
    public static void setEvent(int button, boolean state, int dwheel, int ex, int ey) {
        eventDX = ex - eventX; eventDY = ey - eventY;
        eventButton = button; eventState = state; eventDWheel = dwheel; eventX = ex; eventY = ey;
        x = ex; y = ey;
    }
}
