// Stand-in for the game (Minecraft 1.7.10, Forge, FML): world renderer (no-op).
package net.minecraft.client.renderer;

import net.minecraft.util.AxisAlignedBB;

public class RenderGlobal {
    /** drawOutlinedBoundingBox */
    public static void func_147590_a(AxisAlignedBB box, int color) {}
}
