// Stand-in for the game (Minecraft 1.7.10, Forge, FML): the redstone lamp, off or lit.
package net.minecraft.block;

import net.minecraft.block.material.Material;

public class BlockRedstoneLight extends Block {
    public BlockRedstoneLight() { super(Material.field_151576_e); }
}
