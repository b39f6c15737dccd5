// Stand-in for the game (Minecraft 1.7.10, Forge, FML): a fence.
package net.minecraft.block;

import net.minecraft.block.material.Material;

public class BlockFence extends Block {
    public BlockFence() { super(Material.field_151576_e); }
}
