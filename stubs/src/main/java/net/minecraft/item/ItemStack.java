// Stand-in for the game (Minecraft 1.7.10, Forge, FML): a stack of items (item, count, damage, NBT).
package net.minecraft.item;

import net.minecraft.block.Block;
import net.minecraft.nbt.NBTTagCompound;

public final class ItemStack {
    public int field_77994_a;
    private Item item;
    private int damage;
    public NBTTagCompound field_77990_d;

    public ItemStack(Block b) { this(b, 1, 0); }
    public ItemStack(Block b, int size, int damage) { this(Item.func_150898_a(b), size, damage); }
    public ItemStack(Item i) { this(i, 1, 0); }
    public ItemStack(Item i, int size, int damage) { item = i; field_77994_a = size; this.damage = damage; }

    public Item func_77973_b() { return item; }
    public int func_77960_j() { return damage; }
    public void func_77964_b(int d) { damage = d; }
    public NBTTagCompound func_77978_p() { return field_77990_d; }
    public void func_77982_d(NBTTagCompound t) { field_77990_d = t; }
    public int func_77976_d() { return item.func_77639_j(); }
    /**
     * The game also makes a damaged damageable item unstackable; this stub checks only the maximum
     * size.
     */
    public boolean func_77985_e() { return func_77976_d() > 1; }
    public String func_77977_a() { return item.func_77667_c(this); }
    /**
     * The game first returns a custom name stored under display/Name in the NBT; this stub ignores
     * it.
     */
    public String func_82833_r() { return item.func_77653_i(this); }

    public ItemStack func_77946_l() {
        ItemStack c = new ItemStack(item, field_77994_a, damage);
        if (field_77990_d != null) c.field_77990_d = (NBTTagCompound) field_77990_d.func_74737_b();
        return c;
    }

    public ItemStack func_77979_a(int n) {
        ItemStack c = new ItemStack(item, n, damage);
        if (field_77990_d != null) c.field_77990_d = (NBTTagCompound) field_77990_d.func_74737_b();
        field_77994_a -= n;
        return c;
    }

    /** Same item and damage (size and NBT ignored). */
    public boolean func_77969_a(ItemStack o) { return o != null && item == o.item && damage == o.damage; }

    public static boolean func_77989_b(ItemStack a, ItemStack b) {
        return a == null || b == null ? a == b : a.field_77994_a == b.field_77994_a && a.func_77969_a(b) && func_77970_a(a, b);
    }

    public static boolean func_77970_a(ItemStack a, ItemStack b) {
        if (a == null || b == null) return a == b;
        return a.field_77990_d == null ? b.field_77990_d == null : a.field_77990_d.equals(b.field_77990_d);
    }

    @Override public String toString() { return field_77994_a + "x" + item + "@" + damage; }
}
