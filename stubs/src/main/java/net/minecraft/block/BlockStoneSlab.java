// Stand-in for the game (Minecraft 1.7.10, Forge, FML): the stone slab (single or double).
package net.minecraft.block;

import net.minecraft.block.material.Material;

public class BlockStoneSlab extends BlockSlab {
    public BlockStoneSlab(boolean isDouble) { super(isDouble, Material.field_151576_e); }
}
