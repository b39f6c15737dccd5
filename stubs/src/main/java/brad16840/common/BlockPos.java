// Replacement for the maker's library brad16840.common, written from its callers: a block position with side helpers.
package brad16840.common;

import java.util.ArrayDeque;
import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.block.Block;
import net.minecraft.init.Blocks;
import net.minecraft.world.World;

public class BlockPos {
    public int x, y, z;

    public BlockPos(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Sides in the game's order: 0 y-1, 1 y+1, 2 z-1, 3 z+1, 4 x-1, 5 x+1. */
    public BlockPos getNeighbour(int side) {
        BlockPos p = new BlockPos(x, y, z);
        p.setPositionOfSide(side, getPositionOfSide(side) + (side % 2 == 0 ? -1 : 1));
        return p;
    }

    public int getPositionOfSide(int side) { return side < 2 ? y : side < 4 ? z : x; }

    public void setPositionOfSide(int side, int value) {
        if (side < 2) y = value;
        else if (side < 4) z = value;
        else x = value;
    }

    /** Within inclusive bounds indexed like the sides: {y min, y max, z min, z max, x min, x max}. */
    public boolean withinArea(int[] area) {
        for (int side = 0; side < 6; side += 2) {
            int p = getPositionOfSide(side);
            if (p < area[side] || p > area[side + 1]) return false;
        }
        return true;
    }

    /** This position and the face-connected ones holding the same block (and metadata unless wildcard), at most maximum. */
    public Set<BlockPos> getChain(World world, int maximum, boolean wildcardMetadata) {
        Block block = world.func_147439_a(x, y, z);
        int metadata = world.func_72805_g(x, y, z);
        Set<BlockPos> chain = new LinkedHashSet<BlockPos>();
        ArrayDeque<BlockPos> unvisited = new ArrayDeque<BlockPos>();
        chain.add(this);
        unvisited.add(this);
        while (!unvisited.isEmpty() && chain.size() < maximum) {
            BlockPos current = unvisited.poll();
            for (int side = 0; side < 6 && chain.size() < maximum; side++) {
                BlockPos n = current.getNeighbour(side);
                if (!chain.contains(n) && n.blockEquals(world, block, metadata, wildcardMetadata)) {
                    chain.add(n);
                    unvisited.add(n);
                }
            }
        }
        return chain;
    }

    /** Any air-like block counts as Blocks.air with metadata 0. */
    public boolean blockEquals(World world, Block block, int metadata, boolean wildcardMetadata) {
        Block b = world.func_147439_a(x, y, z);
        int m = world.func_72805_g(x, y, z);
        if (b.isAir(world, x, y, z)) {
            b = Blocks.field_150350_a;
            m = 0;
        }
        return b == block && (wildcardMetadata || m == metadata);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BlockPos)) return false;
        BlockPos p = (BlockPos) o;
        return p.x == x && p.y == y && p.z == z;
    }

    @Override
    public int hashCode() { return (x * 31 + y) * 31 + z; }
}
