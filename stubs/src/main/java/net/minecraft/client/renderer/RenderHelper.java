// Stand-in for the game (Minecraft 1.7.10, Forge, FML): lighting helper (no-op).
package net.minecraft.client.renderer;

public class RenderHelper {
    /** enableGUIStandardItemLighting */
    public static void func_74520_c() {}

    /** disableStandardItemLighting */
    public static void func_74518_a() {}
}
