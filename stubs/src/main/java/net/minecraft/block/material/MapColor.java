// Stand-in for the game (Minecraft 1.7.10, Forge, FML): a map colour (no behaviour here).
package net.minecraft.block.material;

public class MapColor {
    public static final MapColor field_151660_b = new MapColor(), field_151669_i = new MapColor();
}
