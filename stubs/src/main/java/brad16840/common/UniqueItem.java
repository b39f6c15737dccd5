// Replacement for the maker's library brad16840.common, written from its callers: items with a unique identifier and per-world data.
package brad16840.common;

import cpw.mods.fml.common.registry.GameData;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.inventory.IInventory;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.world.World;

public abstract class UniqueItem extends Item {
    /** The stack NBT key that holds the identifier. */
    private static final String KEY = "UniqueItemId";
    /** Container items by their container type, so an inventory can be rebuilt from its stored "container-type". */
    static final Map<String, ContainerItem> containerTypes = new HashMap<String, ContainerItem>();
    private static final Map<BaseInventoryProvider, Boolean> providers = new WeakHashMap<BaseInventoryProvider, Boolean>();

    public UniqueItem() {
        if (this instanceof ContainerItem) containerTypes.put(((ContainerItem) this).getContainerItemType(), (ContainerItem) this);
    }

    public interface OpenableItem {
        Integer getPreferreredStack(ContainerStack container, int stackId);

        StackableContainer openContainer(EntityPlayer player, IInventory inventory, int slotIndex, ItemStack stack, int stackId);

        boolean ensureInventoryIdentifiers(EntityPlayer player, ItemStack stack);

        boolean open(EntityPlayer player, ItemStack stack, World world);
    }

    public interface ContainerItem {
        String getContainerItemType();

        int getSlotWidth(World world, NBTTagCompound tag, String uuid);

        int getSlotHeight(World world, NBTTagCompound tag, String uuid);

        boolean subscribeToContents();
    }

    public interface ViewableItem {
        StackableContainer viewItem(EntityPlayer player, String id, int playerInventorySlot);
    }

    public interface ItemRestorer {
        void restore(EntityPlayer player, ItemStack item, World world);

        String getType();
    }

    public interface UpdatableItem {
        void updateItemStack(EntityPlayer player, ItemStack stack);
    }

    public interface BaseInventoryProvider {
        IInventory getInventory(EntityPlayer player);
    }

    public interface ItemStackCallback {
        void callback(ItemStack stack);
    }

    /** Called on the server when the stack gets its identifier: creates the data, and the inventory of a container item. */
    public void onIdentification(EntityPlayer player, ItemStack stack, String uuid) {
        UniqueItemData data = UniqueItemData.get(player.field_70170_p);
        NBTTagCompound tag = data.getItemData(uuid, true);
        if (this instanceof ContainerItem && !tag.func_74764_b("inventory")) {
            NBTTagCompound inventory = new NBTTagCompound();
            inventory.func_74778_a("container-type", ((ContainerItem) this).getContainerItemType());
            tag.func_74782_a("inventory", inventory);
        }
        data.markItemDirty(uuid);
    }

    public boolean hasUniqueData() { return true; }

    /** A stack without an identifier gets one when it first ticks in a player's inventory on the server. */
    @Override
    public void func_77663_a(ItemStack stack, World world, Entity entity, int slot, boolean held) {
        if (!world.field_72995_K && entity instanceof EntityPlayer && !hasIdentifier(stack)) identify((EntityPlayer) entity, stack);
    }

    /** Server: gives the stack a new identifier owned by the player. */
    static String identify(EntityPlayer player, ItemStack stack) {
        String id = UUID.randomUUID().toString();
        setIdentifier(stack, id);
        UniqueItemData.get(player.field_70170_p).setOwner(id, player);
        ((UniqueItem) stack.func_77973_b()).onIdentification(player, stack, id);
        return id;
    }

    static void setIdentifier(ItemStack stack, String id) {
        if (stack.func_77978_p() == null) stack.func_77982_d(new NBTTagCompound());
        stack.func_77978_p().func_74778_a(KEY, id);
    }

    public static String getIdentifier(ItemStack stack) {
        if (stack == null || stack.func_77978_p() == null || !stack.func_77978_p().func_74764_b(KEY)) return "none";
        return stack.func_77978_p().func_74779_i(KEY);
    }

    public static boolean hasIdentifier(ItemStack stack) { return !getIdentifier(stack).equals("none"); }

    public static void registerBaseInventoryProvider(BaseInventoryProvider provider) { providers.put(provider, Boolean.TRUE); }

    /** Sees a reachable stack with the ids of the items containing it (root first); true stops the walk. */
    private interface Visitor {
        boolean visit(IInventory inventory, ItemStack stack, List<String> chain);
    }

    /**
     * Walks what the player can reach: the cursor stack, the inventory, the inventories of registered providers open in
     * the player's ContainerStack, and, through them, the inventories of container items.
     */
    private static boolean walk(EntityPlayer player, Visitor visitor) {
        List<IInventory> roots = new ArrayList<IInventory>();
        roots.add(player.field_71071_by);
        if (player.field_71070_bA instanceof ContainerStack)
            for (List<?> stack : ((ContainerStack) player.field_71070_bA).stacks)
                for (Object c : stack)
                    if (c instanceof BaseInventoryProvider && providers.containsKey(c)) {
                        IInventory inventory = ((BaseInventoryProvider) c).getInventory(player);
                        if (inventory != null) roots.add(inventory);
                    }
        List<String> chain = Collections.singletonList("none");
        Set<String> seen = new HashSet<String>();
        ItemStack cursor = player.field_71071_by.func_70445_o();
        if (cursor != null && visit(player, null, cursor, chain, visitor, seen)) return true;
        for (IInventory inventory : roots)
            if (walk(player, inventory, chain, visitor, seen)) return true;
        return false;
    }

    private static boolean walk(EntityPlayer player, IInventory inventory, List<String> chain, Visitor visitor, Set<String> seen) {
        for (int i = 0; i < inventory.func_70302_i_(); i++) {
            ItemStack stack = inventory.func_70301_a(i);
            if (stack != null && visit(player, inventory, stack, chain, visitor, seen)) return true;
        }
        return false;
    }

    private static boolean visit(EntityPlayer player, IInventory inventory, ItemStack stack, List<String> chain, Visitor visitor, Set<String> seen) {
        if (visitor.visit(inventory, stack, chain)) return true;
        String id = getIdentifier(stack);
        if (!(stack.func_77973_b() instanceof ContainerItem) || id.equals("none") || !seen.add(id)) return false;
        IInventory inner = UniqueItemInventory.getInventory(player, id);
        if (inner == null) return false;
        List<String> innerChain = new ArrayList<String>(chain);
        innerChain.add(id);
        return walk(player, inner, innerChain, visitor, seen);
    }

    public static ItemStack findItem(EntityPlayer player, final String id) {
        final ItemStack[] found = new ItemStack[1];
        walk(player, new Visitor() {
            public boolean visit(IInventory inventory, ItemStack stack, List<String> chain) {
                if (!id.equals(getIdentifier(stack))) return false;
                found[0] = stack;
                return true;
            }
        });
        return found[0];
    }

    /** The inventory holding the item, or null (also for the cursor stack). */
    public static IInventory getInventoryContaining(EntityPlayer player, final String id, Object hint) {
        final IInventory[] found = new IInventory[1];
        walk(player, new Visitor() {
            public boolean visit(IInventory inventory, ItemStack stack, List<String> chain) {
                if (!id.equals(getIdentifier(stack))) return false;
                found[0] = inventory;
                return true;
            }
        });
        return found[0];
    }

    /** Calls the callback on every reachable live stack with this id, saves the inventories changed, returns the count. */
    public static int modifyItems(EntityPlayer player, final String id, Object hint, final ItemStackCallback callback) {
        final List<IInventory> changed = new ArrayList<IInventory>();
        final int[] count = new int[1];
        walk(player, new Visitor() {
            public boolean visit(IInventory inventory, ItemStack stack, List<String> chain) {
                if (!id.equals(getIdentifier(stack))) return false;
                callback.callback(stack);
                count[0]++;
                if (inventory != null && !changed.contains(inventory)) changed.add(inventory);
                return false;
            }
        });
        for (IInventory inventory : changed) inventory.func_70296_d();
        return count[0];
    }

    /** Refills idChain with "none", the ids of the items containing this one (outermost first), and the id; false if not found. */
    public static boolean refreshIdChain(EntityPlayer player, final String id, Object hint, final List<String> idChain) {
        return walk(player, new Visitor() {
            public boolean visit(IInventory inventory, ItemStack stack, List<String> chain) {
                if (!id.equals(getIdentifier(stack))) return false;
                idChain.clear();
                idChain.addAll(chain);
                idChain.add(id);
                return true;
            }
        });
    }

    /** Reads "id" (a registry name; a numeric id of older saves too), "Count", "Damage" and "tag". */
    public static ItemStack loadItemStackFromNBT(NBTTagCompound tag) {
        int damage = tag.func_74765_d("Damage");
        ItemStack stack;
        if (tag.func_74764_b("id") && tag.func_150299_b("id") != 8) {
            Item item = Item.func_150899_d(tag.func_74765_d("id"));
            if (item == null) return null;
            stack = new ItemStack(item, 1, damage);
        } else {
            String name = getNBTId(tag);
            if (name.isEmpty()) return null;
            stack = UnknownItem.wrap(name, damage);
        }
        stack.field_77994_a = tag.func_74771_c("Count");
        if (tag.func_74764_b("tag") && !(stack.func_77973_b() instanceof UnknownItem)) stack.func_77982_d((NBTTagCompound) tag.func_74775_l("tag").func_74737_b());
        return stack;
    }

    /** Writes into tag (a new one when null) and returns it. */
    public static NBTTagCompound writeItemStackToNBT(ItemStack stack, NBTTagCompound tag) {
        if (tag == null) tag = new NBTTagCompound();
        setNBTId(tag, UnknownItem.getItemDescriptor(stack));
        tag.func_74774_a("Count", (byte) stack.field_77994_a);
        tag.func_74777_a("Damage", (short) stack.func_77960_j());
        if (stack.func_77978_p() != null && !(stack.func_77973_b() instanceof UnknownItem)) tag.func_74782_a("tag", stack.func_77978_p().func_74737_b());
        return tag;
    }

    public static String getNBTId(NBTTagCompound tag) { return tag.func_74779_i("id"); }

    public static void setNBTId(NBTTagCompound tag, String descriptor) { tag.func_74778_a("id", descriptor); }

    /** Never null: an unknown id gives an UnknownItem stack that remembers it. */
    public static ItemStack getItemStack(String id, int damage, int count) {
        ItemStack stack = UnknownItem.wrap(id, damage);
        stack.field_77994_a = count;
        return stack;
    }

    static Item lookup(String name) { return name == null ? null : (Item) GameData.getItemRegistry().func_82594_a(name); }
}
