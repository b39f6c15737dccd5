// Stand-in for the game (Minecraft 1.7.10, Forge, FML): the material of water and lava.
package net.minecraft.block.material;

public class MaterialLiquid extends Material {
    public MaterialLiquid(MapColor c) { super(c, false, true); }
    @Override public boolean func_76224_d() { return true; }
}
