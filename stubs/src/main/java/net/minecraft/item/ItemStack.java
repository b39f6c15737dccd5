// Stand-in for the game (Minecraft 1.7.10, Forge, FML): a stack of items (item, count, damage, NBT).
package net.minecraft.item;

import cpw.mods.fml.common.registry.GameData;
import net.minecraft.block.Block;
import net.minecraft.nbt.NBTBase;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagString;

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
    public boolean func_77942_o() { return field_77990_d != null; }
    public int func_77976_d() { return item.func_77639_j(); }
    public boolean func_77985_e() { return func_77976_d() > 1; }
    public String func_77977_a() { return item.func_77667_c(this); }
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

    /** Writes "id" (numeric item id), "Count", "Damage" and "tag". */
    public NBTTagCompound func_77955_b(NBTTagCompound t) {
        t.func_74777_a("id", (short) Item.func_150891_b(item));
        t.func_74774_a("Count", (byte) field_77994_a);
        t.func_74777_a("Damage", (short) damage);
        if (field_77990_d != null) t.func_74782_a("tag", field_77990_d);
        return t;
    }

    /** Reads what func_77955_b writes; a string "id" is taken as a registry name. Null if the item is unknown. */
    public static ItemStack func_77949_a(NBTTagCompound t) {
        NBTBase id = t.func_74781_a("id");
        Item i = id instanceof NBTTagString ? GameData.getItemRegistry().func_82594_a(((NBTTagString) id).func_150285_a_()) : Item.func_150899_d(t.func_74765_d("id"));
        if (i == null) return null;
        ItemStack s = new ItemStack(i, t.func_74771_c("Count"), t.func_74765_d("Damage"));
        if (t.func_74764_b("tag")) s.field_77990_d = t.func_74775_l("tag");
        return s;
    }

    @Override public String toString() { return field_77994_a + "x" + item + "@" + damage; }
}
