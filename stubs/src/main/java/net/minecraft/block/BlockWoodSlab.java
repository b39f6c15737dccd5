// Stand-in for the game (Minecraft 1.7.10, Forge, FML): the wooden slab (single or double).
package net.minecraft.block;

import net.minecraft.block.material.Material;

public class BlockWoodSlab extends BlockSlab {
    public BlockWoodSlab(boolean isDouble) { super(isDouble, Material.field_151576_e); }
}
