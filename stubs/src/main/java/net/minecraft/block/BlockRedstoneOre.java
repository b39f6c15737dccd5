// Stand-in for the game (Minecraft 1.7.10, Forge, FML): redstone ore, plain or lit.
package net.minecraft.block;

import net.minecraft.block.material.Material;

public class BlockRedstoneOre extends Block {
    public BlockRedstoneOre() { super(Material.field_151576_e); }
}
