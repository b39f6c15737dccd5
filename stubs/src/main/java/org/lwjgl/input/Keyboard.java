// Stand-in for the game (Minecraft 1.7.10, Forge, FML): LWJGL keyboard, state set by the launcher.
package org.lwjgl.input;

public class Keyboard {
    public static final int KEY_ESCAPE = 1, KEY_E = 18, KEY_RETURN = 28, KEY_LCONTROL = 29,
            KEY_LSHIFT = 42, KEY_RSHIFT = 54, KEY_RCONTROL = 157, KEY_HOME = 199, KEY_UP = 200, KEY_LEFT = 203,
            KEY_RIGHT = 205, KEY_DOWN = 208, KEY_DELETE = 211;

    private static final boolean[] down = new boolean[256];
    private static int eventKey;
    private static char eventChar;
    private static boolean eventState;

    public static boolean isKeyDown(int key) { return down[key]; }
    /**
     * Does nothing here, whereas LWJGL turns repeated key-down events for held keys on or off.
     */
    public static void enableRepeatEvents(boolean enable) {}
    public static int getEventKey() { return eventKey; }
    public static char getEventCharacter() { return eventChar; }
    public static boolean getEventKeyState() { return eventState; }

    // Launcher setters.
    public static void setKeyDown(int key, boolean isDown) { down[key] = isDown; }
    public static void setEvent(int key, char c, boolean state) { eventKey = key; eventChar = c; eventState = state; }
}
