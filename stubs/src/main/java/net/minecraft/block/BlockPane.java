// Stand-in for the game (Minecraft 1.7.10, Forge, FML): a pane (glass pane, iron bars).
package net.minecraft.block;

import net.minecraft.block.material.Material;

public class BlockPane extends Block {
    public BlockPane() { super(Material.field_151576_e); }
}
