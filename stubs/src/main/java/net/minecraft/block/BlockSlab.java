// Stand-in for the game (Minecraft 1.7.10, Forge, FML): a half slab (top half: meta bit 8) or its double block; the drop keeps meta & 7.
package net.minecraft.block;

import net.minecraft.block.material.Material;
import net.minecraft.world.World;

public abstract class BlockSlab extends Block {
    protected final boolean field_150004_a;

    protected BlockSlab(boolean isDouble, Material m) { super(m); field_150004_a = isDouble; }

    @Override public boolean func_149686_d() { return field_150004_a; }

    @Override public int func_149660_a(World w, int x, int y, int z, int side, float hx, float hy, float hz, int meta) {
        return !field_150004_a && (side == 0 || side != 1 && hy > 0.5) ? meta | 8 : meta;
    }
}
