// Stand-in for the game (Minecraft 1.7.10, Forge, FML): a fixed-width font that records what is drawn.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

public class FontRenderer {
    /** Every string drawn since the launcher last cleared it (at the start of each frame). */
    public static final List<String> drawn = new ArrayList<String>();
    private static final int CHAR_WIDTH = 6;

    public int func_78256_a(String s) { return s.length() * CHAR_WIDTH; }

    /** trimStringToWidth: the longest prefix that fits. */
    public String func_78269_a(String s, int width) {
        return s.substring(0, Math.min(s.length(), Math.max(0, width / CHAR_WIDTH)));
    }

    public int func_78261_a(String s, int x, int y, int color) { return func_85187_a(s, x, y, color, true); }
    public int func_78276_b(String s, int x, int y, int color) { return func_85187_a(s, x, y, color, false); }

    public int func_85187_a(String s, int x, int y, int color, boolean shadow) {
        drawn.add(s);
        return x + func_78256_a(s);
    }
}
