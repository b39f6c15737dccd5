// Stand-in for the game (Minecraft 1.7.10, Forge, FML): GL helper (no-op).
package net.minecraft.client.renderer;

public class OpenGlHelper {
    /** glBlendFunc */
    public static void func_148821_a(int srcRgb, int dstRgb, int srcAlpha, int dstAlpha) {}
}
