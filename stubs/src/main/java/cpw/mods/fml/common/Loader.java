// Stand-in for the game (Minecraft 1.7.10, Forge, FML): the mod loader's state (the launcher does the loading).
package cpw.mods.fml.common;

public class Loader {
    /** Mod id of the mod whose handlers are running (set by the launcher). */
    public static String activeModId;
}
