// Stand-in for the game (Minecraft 1.7.10, Forge, FML): read access to blocks.
package net.minecraft.world;

import net.minecraft.block.Block;

public interface IBlockAccess {
    Block func_147439_a(int x, int y, int z);
}
