// Stand-in for the game (Minecraft 1.7.10, Forge, FML): a player (inventory, containers, item in use, chat, drops).
package net.minecraft.entity.player;

import java.util.ArrayList;
import java.util.List;

import cpw.mods.fml.common.network.internal.FMLNetworkHandler;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.item.EntityItem;
import net.minecraft.inventory.Container;
import net.minecraft.inventory.ContainerPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.util.IChatComponent;
import net.minecraft.world.World;

public class EntityPlayer extends EntityLivingBase {
    public InventoryPlayer field_71071_by = new InventoryPlayer(this);
    public Container field_71069_bz;
    public Container field_71070_bA;
    /** Every chat message this player received, in order. */
    public final List<IChatComponent> chat = new ArrayList<IChatComponent>();
    private final String name;
    private ItemStack itemInUse;
    private int itemInUseCount;

    public EntityPlayer(World world, String name) {
        super(world);
        this.name = name;
        field_71069_bz = new ContainerPlayer(field_71071_by);
        field_71070_bA = field_71069_bz;
    }

    public String func_70005_c_() {
        return name;
    }

    /** canCommandSenderUseCommand: only the server's operators (EntityPlayerMP) may. */
    public boolean func_70003_b(int level, String command) {
        return false;
    }

    public ItemStack func_70694_bm() {
        return field_71071_by.func_70448_g();
    }

    public ItemStack func_71045_bC() {
        return field_71071_by.func_70448_g();
    }

    /** Drops the stack in front of the player; it is spawned only on the server. */
    public EntityItem func_71019_a(ItemStack stack, boolean randomly) {
        if (stack == null || stack.field_77994_a == 0) return null;
        EntityItem e = new EntityItem(field_70170_p, field_70165_t, field_70163_u + 1.32, field_70161_v, stack);
        e.field_145804_b = 40;
        if (!field_70170_p.field_72995_K) field_70170_p.func_72838_d(e);
        return e;
    }

    public void func_146105_b(IChatComponent message) {
        func_145747_a(message);
    }

    public void func_145747_a(IChatComponent message) {
        chat.add(message);
        System.out.println("[chat " + (field_70170_p.field_72995_K ? "client" : "server") + "] " + message.func_150261_e());
    }

    public void func_71008_a(ItemStack stack, int count) {
        if (stack == itemInUse) return;
        itemInUse = stack;
        itemInUseCount = count;
    }

    public void func_71041_bz() {
        itemInUse = null;
        itemInUseCount = 0;
    }

    /**
     * Item in use: while the held item is still the one in use (the same Item; a synced copy of the
     * stack takes the old one's place) it gets onUsingTick and the count runs down; else it ends.
     */
    @Override
    public void func_70071_h_() {
        if (itemInUse == null) return;
        ItemStack held = func_71045_bC();
        if (held == null || held.func_77973_b() != itemInUse.func_77973_b()) {
            func_71041_bz();
            return;
        }
        itemInUse = held;
        held.func_77973_b().onUsingTick(held, this, itemInUseCount);
        if (itemInUse != null && --itemInUseCount <= 0) func_71041_bz();
    }

    public boolean func_71039_bw() {
        return itemInUse != null;
    }

    public void func_71034_by() {
        if (itemInUse != null) itemInUse.func_77973_b().func_77615_a(itemInUse, field_70170_p, this, itemInUseCount);
        func_71041_bz();
    }

    public boolean func_82247_a(int x, int y, int z, int side, ItemStack stack) {
        return true;
    }

    public void openGui(Object mod, int id, World world, int x, int y, int z) {
        FMLNetworkHandler.openGui(this, mod, id, world, x, y, z);
    }

    public void func_71053_j() {
        field_71070_bA = field_71069_bz;
    }
}
