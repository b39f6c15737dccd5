// Stand-in for the game (Minecraft 1.7.10, Forge, FML): an item type with the default behaviour and the hooks the game calls.
package net.minecraft.item;

import cpw.mods.fml.common.registry.GameData;
import java.util.List;
import net.minecraft.block.Block;
import net.minecraft.client.renderer.texture.IIconRegister;
import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.IIcon;
import net.minecraft.util.StatCollector;
import net.minecraft.world.World;

public class Item {
    protected IIcon field_77791_bV;
    protected int field_77777_bU = 64;
    protected boolean field_77787_bX;
    private String field_77774_bZ;

    public Item() {}

    /** The block's ItemBlock (the item registered under the block's name), or null. */
    public static Item func_150898_a(Block block) {
        return GameData.getItemRegistry().func_82594_a(GameData.getBlockRegistry().func_148750_c(block));
    }
    public static Item func_150899_d(int id) { return GameData.getItemRegistry().func_148754_a(id); }
    public static int func_150891_b(Item item) { return GameData.getItemRegistry().func_148757_b(item); }

    public Item func_77625_d(int max) { field_77777_bU = max; return this; }
    public int func_77639_j() { return field_77777_bU; }
    public Item func_77627_a(boolean subtypes) { field_77787_bX = subtypes; return this; }
    public boolean func_77614_k() { return field_77787_bX; }
    /**
     * The tab is ignored, while the game stores it for the creative menu.
     */
    public Item func_77637_a(CreativeTabs tab) { return this; }
    public Item func_77655_b(String name) { field_77774_bZ = name; return this; }
    public String func_77658_a() { return "item." + field_77774_bZ; }
    /** With subtypes the damage is part of the name, so every item/damage pair has its own name. */
    public String func_77667_c(ItemStack s) { return field_77787_bX ? func_77658_a() + "." + s.func_77960_j() : func_77658_a(); }
    public String func_77653_i(ItemStack s) { return StatCollector.func_74838_a(func_77667_c(s) + ".name").trim(); }
    public void func_150895_a(Item item, CreativeTabs tab, List list) { list.add(new ItemStack(item, 1, 0)); }
    /**
     * Empty, unlike the game, which registers the item's icon.
     */
    public void func_94581_a(IIconRegister reg) {}

    public ItemStack func_77659_a(ItemStack s, World w, EntityPlayer p) { return s; }
    public boolean func_77648_a(ItemStack s, EntityPlayer p, World w, int x, int y, int z, int side, float hx, float hy, float hz) { return false; }
    public boolean onItemUseFirst(ItemStack s, EntityPlayer p, World w, int x, int y, int z, int side, float hx, float hy, float hz) { return false; }
    public boolean onEntitySwing(EntityLivingBase e, ItemStack s) { return false; }
    public void func_77663_a(ItemStack s, World w, Entity e, int slot, boolean held) {}
    public void onUsingTick(ItemStack s, EntityPlayer p, int count) {}
    public void func_77615_a(ItemStack s, World w, EntityPlayer p, int timeLeft) {}
    public EnumAction func_77661_b(ItemStack s) { return EnumAction.none; }
    public void func_77624_a(ItemStack s, EntityPlayer p, List lines, boolean advanced) {}
    public float func_150893_a(ItemStack s, Block b) { return 1; }

    /**
     * Always null, while the game returns the container item set on the item.
     */
    public Item func_77668_q() { return null; }
    public boolean hasContainerItem(ItemStack s) { return func_77668_q() != null; }
    public ItemStack getContainerItem(ItemStack s) { return func_77668_q() == null ? null : new ItemStack(func_77668_q()); }
    public boolean func_77630_h(ItemStack s) { return true; }

    @Override public String toString() { String n = GameData.getItemRegistry().func_148750_c(this); return n != null ? n : super.toString(); }
}
