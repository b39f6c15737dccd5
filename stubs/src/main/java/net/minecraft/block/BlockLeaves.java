// Stand-in for the game (Minecraft 1.7.10, Forge, FML): leaves (meta & 3 is the kind).
package net.minecraft.block;

import net.minecraft.block.material.Material;

public class BlockLeaves extends Block {
    public BlockLeaves() { super(Material.field_151576_e); }
}
