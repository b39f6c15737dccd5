// Stand-in for the game (Minecraft 1.7.10, Forge, FML): the item form of a block, which places it.
package net.minecraft.item;

import net.minecraft.block.Block;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.world.World;

public class ItemBlock extends Item {
    public final Block field_150939_a;

    /** Has subtypes when the block's drop keeps meta bits. */
    public ItemBlock(Block block) {
        field_150939_a = block;
        func_77627_a(block.dropMask != 0);
    }

    public int func_77647_b(int damage) { return func_77614_k() ? damage : 0; }
    @Override public String func_77658_a() { return field_150939_a.func_149739_a(); }

    /** Places against the clicked side (or into a replaceable clicked block) and uses up one from the stack. */
    @Override public boolean func_77648_a(ItemStack s, EntityPlayer p, World w, int x, int y, int z, int side, float hx, float hy, float hz) {
        if (!w.func_147439_a(x, y, z).isReplaceable(w, x, y, z)) {
            x += side == 4 ? -1 : side == 5 ? 1 : 0;
            y += side == 0 ? -1 : side == 1 ? 1 : 0;
            z += side == 2 ? -1 : side == 3 ? 1 : 0;
        }
        if (s.field_77994_a == 0 || !p.func_82247_a(x, y, z, side, s) || !w.func_147439_a(x, y, z).isReplaceable(w, x, y, z)) return false;
        int meta = field_150939_a.func_149660_a(w, x, y, z, side, hx, hy, hz, func_77647_b(s.func_77960_j()));
        if (placeBlockAt(s, p, w, x, y, z, side, hx, hy, hz, meta)) s.field_77994_a--;
        return true;
    }

    public boolean placeBlockAt(ItemStack s, EntityPlayer p, World w, int x, int y, int z, int side, float hx, float hy, float hz, int meta) {
        if (!w.func_147465_d(x, y, z, field_150939_a, meta, 3)) return false;
        if (w.func_147439_a(x, y, z) == field_150939_a) field_150939_a.func_149689_a(w, x, y, z, p, s);
        return true;
    }
}
