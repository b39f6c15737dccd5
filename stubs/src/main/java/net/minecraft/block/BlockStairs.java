// Stand-in for the game (Minecraft 1.7.10, Forge, FML): stairs; placed upside down (meta bit 4) on a ceiling or a side's upper half.
package net.minecraft.block;

import net.minecraft.block.material.Material;
import net.minecraft.world.World;

public class BlockStairs extends Block {
    public BlockStairs(Material m) { super(m); }

    @Override public boolean func_149686_d() { return false; }

    @Override public int func_149660_a(World w, int x, int y, int z, int side, float hx, float hy, float hz, int meta) {
        return side == 0 || side != 1 && hy > 0.5 ? meta | 4 : meta;
    }
}
