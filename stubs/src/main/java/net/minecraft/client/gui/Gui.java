// Stand-in for the game (Minecraft 1.7.10, Forge, FML): base of screens and overlays (drawing is a no-op apart from text).
package net.minecraft.client.gui;

public class Gui {
    protected float field_73735_i;

    /** drawRect */
    public static void func_73734_a(int x1, int y1, int x2, int y2, int color) {}

    /** drawTexturedModalRect */
    public void func_73729_b(int x, int y, int u, int v, int w, int h) {}

    /** drawString (with shadow) */
    public void func_73731_b(FontRenderer font, String s, int x, int y, int color) { font.func_78261_a(s, x, y, color); }

    /** drawCenteredString */
    public void func_73732_a(FontRenderer font, String s, int x, int y, int color) {
        font.func_78261_a(s, x - font.func_78256_a(s) / 2, y, color);
    }
}
