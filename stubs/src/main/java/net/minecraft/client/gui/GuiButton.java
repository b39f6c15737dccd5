// Stand-in for the game (Minecraft 1.7.10, Forge, FML): a screen button (draws its text through the font).
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;

/**
 * A button that draws its label centred and takes a press only when it is enabled, visible and
 * under the mouse.
 */
public class GuiButton extends Gui {
    public int field_146127_k, field_146128_h, field_146129_i, field_146120_f, field_146121_g;
    public String field_146126_j;
    public boolean field_146124_l = true, field_146125_m = true;

    public GuiButton(int id, int x, int y, int w, int h, String text) {
        field_146127_k = id; field_146128_h = x; field_146129_i = y;
        field_146120_f = w; field_146121_g = h; field_146126_j = text;
    }

    /** getHoverState: 0 disabled, 1 normal, 2 under the mouse. */
    protected int func_146114_a(boolean hovered) { return !field_146124_l ? 0 : hovered ? 2 : 1; }

    /** drawButton */
    public void func_146112_a(Minecraft mc, int mx, int my) {
        if (!field_146125_m) return;
        func_73732_a(mc.field_71466_p, field_146126_j, field_146128_h + field_146120_f / 2,
                field_146129_i + (field_146121_g - 8) / 2, field_146124_l ? 0xE0E0E0 : 0xA0A0A0);
    }

    /** mousePressed */
    public boolean func_146116_c(Minecraft mc, int mx, int my) { return field_146124_l && field_146125_m && inside(mx, my); }

    /** mouseReleased */
    public void func_146118_a(int mx, int my) {}

    private boolean inside(int mx, int my) {
        return mx >= field_146128_h && my >= field_146129_i && mx < field_146128_h + field_146120_f
                && my < field_146129_i + field_146121_g;
    }
}
