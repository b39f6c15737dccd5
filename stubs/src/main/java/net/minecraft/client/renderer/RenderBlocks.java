// Stand-in for the game (Minecraft 1.7.10, Forge, FML): block renderer (no-op).
package net.minecraft.client.renderer;

import net.minecraft.block.Block;
import net.minecraft.util.IIcon;
import net.minecraft.world.IBlockAccess;

public class RenderBlocks {
    /** blockAccess: the world whose blocks are drawn. */
    public IBlockAccess field_147845_a;

    public RenderBlocks(IBlockAccess world) { field_147845_a = world; }

    /** renderBlockUsingTexture */
    public void func_147792_a(Block block, int x, int y, int z, IIcon icon) {}

    /** renderBlockByRenderType */
    public boolean func_147805_b(Block block, int x, int y, int z) { return false; }
}
