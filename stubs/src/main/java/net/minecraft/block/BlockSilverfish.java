// Stand-in for the game (Minecraft 1.7.10, Forge, FML): the monster egg (stone, cobblestone or stone brick with a silverfish).
package net.minecraft.block;

import net.minecraft.block.material.Material;

public class BlockSilverfish extends Block {
    public BlockSilverfish() { super(Material.field_151576_e); }
}
