// Replacement for the maker's library brad16840.common, written from its callers: an inventory over a container item's stored "inventory" compound.
package brad16840.common;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.inventory.IInventory;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.world.World;

/** Slot i + j * width is stored under "x<i>y<j>"; every change is written back to the item data at once. */
public class UniqueItemInventory implements IInventory {
    public World world;
    private final String id;
    private final int width;
    private final ItemStack[] slots;

    private UniqueItemInventory(UniqueItem.ContainerItem item, World world, String id, NBTTagCompound data) {
        this.world = world;
        this.id = id;
        width = item.getSlotWidth(world, data, id);
        slots = new ItemStack[width * item.getSlotHeight(world, data, id)];
        refreshInventory();
    }

    /** Null without data or without the player's permission. */
    public static UniqueItemInventory createInventory(UniqueItem.ContainerItem item, EntityPlayer player, String id) {
        NBTTagCompound data = UniqueItemData.get(player.field_70170_p).getItemData(player, id);
        return data == null ? null : new UniqueItemInventory(item, player.field_70170_p, id, data);
    }

    public static UniqueItemInventory getInventory(EntityPlayer player, String id) { return getInventory(player, player.field_70170_p, id); }

    /** The container type comes from the stored "container-type"; a null player skips the permission check. */
    public static UniqueItemInventory getInventory(EntityPlayer player, World world, String id) {
        if (id == null || id.equals("none")) return null;
        UniqueItemData d = UniqueItemData.get(world);
        NBTTagCompound data = player == null ? d.getItemData(id, false) : d.getItemData(player, id);
        if (data == null) return null;
        UniqueItem.ContainerItem item = UniqueItem.containerTypes.get(data.func_74775_l("inventory").func_74779_i("container-type"));
        return item == null ? null : new UniqueItemInventory(item, world, id, data);
    }

    public String getIdentifier() { return id; }

    /** The item's root data compound; a null player means no permission check. */
    public NBTTagCompound getCompoundTag(World world, EntityPlayer player) {
        UniqueItemData d = UniqueItemData.get(world);
        return player == null ? d.getItemData(id, false) : d.getItemData(player, id);
    }

    private NBTTagCompound stored() {
        NBTTagCompound data = UniqueItemData.get(world).getItemData(id, false);
        if (data == null) return null;
        if (!data.func_74764_b("inventory")) data.func_74782_a("inventory", new NBTTagCompound());
        return data.func_74775_l("inventory");
    }

    private String key(int slot) { return "x" + slot % width + "y" + slot / width; }

    public boolean refreshInventory() {
        NBTTagCompound inventory = stored();
        if (inventory == null) return false;
        for (int i = 0; i < slots.length; i++)
            slots[i] = inventory.func_74764_b(key(i)) ? UniqueItem.loadItemStackFromNBT(inventory.func_74775_l(key(i))) : null;
        return true;
    }

    public void saveInventory() {
        NBTTagCompound inventory = stored();
        if (inventory == null) return;
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == null) inventory.func_82580_o(key(i));
            else inventory.func_74782_a(key(i), UniqueItem.writeItemStackToNBT(slots[i], null));
        }
        UniqueItemData.get(world).markItemDirty(id);
    }

    public int func_70302_i_() { return slots.length; }

    public ItemStack func_70301_a(int slot) { return slots[slot]; }

    public ItemStack func_70298_a(int slot, int count) {
        ItemStack s = slots[slot];
        if (s == null) return null;
        ItemStack taken = s.field_77994_a <= count ? s : s.func_77979_a(count);
        if (taken == s) slots[slot] = null;
        func_70296_d();
        return taken;
    }

    public ItemStack func_70304_b(int slot) {
        ItemStack s = slots[slot];
        slots[slot] = null;
        return s;
    }

    public void func_70299_a(int slot, ItemStack stack) {
        slots[slot] = stack;
        func_70296_d();
    }

    public String func_145825_b() { return id; }

    public boolean func_145818_k_() { return false; }

    public int func_70297_j_() { return 64; }

    public void func_70296_d() { saveInventory(); }

    public boolean func_70300_a(EntityPlayer player) { return true; }

    public void func_70295_k_() {}

    public void func_70305_f() {}

    public boolean func_94041_b(int slot, ItemStack stack) { return true; }
}
