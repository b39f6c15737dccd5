// Stand-in for the game (Minecraft 1.7.10, Forge, FML): GUI scale (automatic), 854x480 gives 427x240.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;

public class ScaledResolution {
    private final int width, height;

    public ScaledResolution(Minecraft mc, int w, int h) {
        int scale = 1;
        while (w / (scale + 1) >= 320 && h / (scale + 1) >= 240) scale++;
        width = (w + scale - 1) / scale;
        height = (h + scale - 1) / scale;
    }

    public int func_78326_a() { return width; }
    public int func_78328_b() { return height; }
}
