// Stand-in for the game (Minecraft 1.7.10, Forge, FML): the quartz block: plain 0, chiseled 1, pillar 2..4 (drops as 2).
package net.minecraft.block;

import net.minecraft.block.material.Material;

public class BlockQuartz extends Block {
    public BlockQuartz() { super(Material.field_151576_e); }

    @Override public int func_149692_a(int meta) { return meta == 3 || meta == 4 ? 2 : meta; }
}
