// Stand-in for the game (Minecraft 1.7.10, Forge, FML): a pillar (logs, hay): meta & 3 is the kind, bits 4/8 the axis.
package net.minecraft.block;

import net.minecraft.block.material.Material;
import net.minecraft.world.World;

public class BlockRotatedPillar extends Block {
    public BlockRotatedPillar(Material m) { super(m); }

    public int func_150162_k(int meta) { return meta & 3; }

    @Override public int func_149692_a(int meta) { return func_150162_k(meta); }

    /** Axis from the clicked side: up/down 0, north/south 8, west/east 4. */
    @Override public int func_149660_a(World w, int x, int y, int z, int side, float hx, float hy, float hz, int meta) {
        return (meta & 3) | (side < 2 ? 0 : side < 4 ? 8 : 4);
    }
}
