// Stand-in for the game (Minecraft 1.7.10, Forge, FML): tessellator (no-op).
package net.minecraft.client.renderer;

public class Tessellator {
    public static final Tessellator field_78398_a = new Tessellator();

    /** startDrawingQuads */
    public void func_78382_b() {}

    /** setTranslation */
    public void func_78373_b(double x, double y, double z) {}

    /** setColorRGBA */
    public void func_78370_a(int r, int g, int b, int a) {}

    /** disableColor */
    public void func_78383_c() {}

    /** draw */
    public int func_78381_a() { return 0; }
}
