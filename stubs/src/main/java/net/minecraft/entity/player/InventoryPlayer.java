// Stand-in for the game (Minecraft 1.7.10, Forge, FML): a player's 36 main and 4 armour slots, and the cursor stack.
package net.minecraft.entity.player;

import net.minecraft.inventory.IInventory;
import net.minecraft.item.ItemStack;

public class InventoryPlayer implements IInventory {
    public ItemStack[] field_70462_a = new ItemStack[36];
    public ItemStack[] field_70460_b = new ItemStack[4];
    public int field_70461_c;
    private ItemStack cursor;

    /**
     * The game keeps the player; this stub ignores it.
     */
    public InventoryPlayer(EntityPlayer player) {
    }

    public ItemStack func_70448_g() {
        return field_70461_c >= 0 && field_70461_c < 9 ? field_70462_a[field_70461_c] : null;
    }

    public ItemStack func_70445_o() {
        return cursor;
    }

    public void func_70437_b(ItemStack stack) {
        cursor = stack;
    }

    /** Merges into matching stacks, then fills the first empty slot; true if anything was taken. */
    public boolean func_70441_a(ItemStack s) {
        if (s == null || s.field_77994_a <= 0) return false;
        int before = s.field_77994_a;
        for (int i = 0; i < 36 && s.field_77994_a > 0; i++) {
            ItemStack t = field_70462_a[i];
            if (t != null && t.func_77985_e() && t.func_77969_a(s) && ItemStack.func_77970_a(t, s)) {
                int n = Math.min(s.field_77994_a, Math.min(t.func_77976_d(), 64) - t.field_77994_a);
                if (n > 0) {
                    t.field_77994_a += n;
                    s.field_77994_a -= n;
                }
            }
        }
        for (int i = 0; i < 36 && s.field_77994_a > 0; i++) {
            if (field_70462_a[i] == null) {
                field_70462_a[i] = s.func_77946_l();
                s.field_77994_a = 0;
            }
        }
        return s.field_77994_a < before;
    }

    private ItemStack[] arr(int i) {
        return i < 36 ? field_70462_a : field_70460_b;
    }

    private static int idx(int i) {
        return i < 36 ? i : i - 36;
    }

    @Override
    public int func_70302_i_() {
        return 40;
    }

    @Override
    public ItemStack func_70301_a(int i) {
        // Out-of-range indices give null here, whereas the game indexes its arrays directly and
        // throws.
        return i >= 0 && i < 40 ? arr(i)[idx(i)] : null;
    }

    @Override
    public ItemStack func_70298_a(int i, int count) {
        ItemStack s = func_70301_a(i);
        if (s == null) return null;
        if (s.field_77994_a <= count) {
            arr(i)[idx(i)] = null;
            return s;
        }
        return s.func_77979_a(count);
    }

    @Override
    public ItemStack func_70304_b(int i) {
        ItemStack s = func_70301_a(i);
        if (s != null) arr(i)[idx(i)] = null;
        return s;
    }

    @Override
    public void func_70299_a(int i, ItemStack stack) {
        arr(i)[idx(i)] = stack;
    }

    @Override
    public String func_145825_b() {
        return "container.inventory";
    }

    @Override
    public boolean func_145818_k_() {
        return false;
    }

    @Override
    public int func_70297_j_() {
        return 64;
    }

    /**
     * The game's markDirty records that the inventory changed; here it does nothing.
     */
    @Override
    public void func_70296_d() {
    }

    @Override
    public boolean func_70300_a(EntityPlayer player) {
        // Unlike the game, which refuses a dead player or one farther than 8 blocks away, this
        // always allows use.
        return true;
    }

    @Override
    public void func_70295_k_() {
    }

    @Override
    public void func_70305_f() {
    }

    @Override
    public boolean func_94041_b(int i, ItemStack stack) {
        return true;
    }
}
