// Replacement for the maker's library brad16840.common, written from its callers: the library's mod (GUI 1, keys, messages) and its statics.
package brad16840.common;

import brad16840.common.gui.PlayerContainer;
import cpw.mods.fml.client.registry.ClientRegistry;
import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.Mod;
import cpw.mods.fml.common.event.FMLInitializationEvent;
import cpw.mods.fml.common.event.FMLPreInitializationEvent;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;
import cpw.mods.fml.common.network.IGuiHandler;
import cpw.mods.fml.common.network.NetworkRegistry;
import cpw.mods.fml.common.registry.GameRegistry;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.client.Minecraft;
import net.minecraft.client.settings.KeyBinding;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.inventory.IInventory;
import net.minecraft.inventory.Slot;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;
import net.minecraftforge.common.config.Configuration;
import org.lwjgl.input.Keyboard;

@Mod(modid = Common.MODID, name = "Common library", version = "1.0")
public class Common implements IGuiHandler {
    static final String MODID = "backpacks16840";

    public static MessageChannel channel;
    public static boolean hideUniqueItemIds, disableCraftingGui, disableItemRestorers;
    public static Item unknownItem;
    public static KeyBinding inventoryKeyBinding, permissionKey;
    private static boolean listening, inventoryKeyDown;

    @Mod.EventHandler
    public void preInit(FMLPreInitializationEvent event) {
        Configuration config = new Configuration(event.getSuggestedConfigurationFile());
        hideUniqueItemIds = config.get("general", "hideUniqueItemIds", false).getBoolean(false);
        disableCraftingGui = config.get("general", "disableCraftingGui", false).getBoolean(false);
        disableItemRestorers = config.get("general", "disableItemRestorers", false).getBoolean(false);
        if (config.hasChanged()) config.save();
        channel = new MessageChannel(MODID);
        PacketHandler.registerMessages(channel);
        ContainerStack.registerMessages(channel);
        unknownItem = GameRegistry.registerItem(new UnknownItem(), "unknownItem");
    }

    @Mod.EventHandler
    public void init(FMLInitializationEvent event) {
        NetworkRegistry.INSTANCE.registerGuiHandler(this, this);
        inventoryKeyBinding = new KeyBinding("key.backpacks16840.inventory", 19 /* R */, "key.categories.backpacks16840");
        permissionKey = new KeyBinding("key.backpacks16840.permissions", 25 /* P */, "key.categories.backpacks16840");
        ClientRegistry.registerKeyBinding(inventoryKeyBinding);
        ClientRegistry.registerKeyBinding(permissionKey);
        // The FML bus outlives a launcher run; one listener that reads the statics is enough.
        if (!listening) FMLCommonHandler.instance().bus().register(this);
        listening = true;
    }

    /** GUI 1: the player's inventory as a ContainerStack. */
    public Object getServerGuiElement(int id, EntityPlayer player, World world, int x, int y, int z) {
        return id == 1 ? new ContainerStack(player, new StackableContainer[] { new PlayerContainer(player.field_71071_by) }) : null;
    }

    public Object getClientGuiElement(int id, EntityPlayer player, World world, int x, int y, int z) {
        return id == 1 ? ContainerStackGui.create(player, new StackableContainer[] { new PlayerContainer(player.field_71071_by) }) : null;
    }

    /**
     * The inventory key: with no screen open it asks the server to open the held OpenableItem, or GUI 1; in a
     * ContainerStack screen it closes it.
     */
    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END || inventoryKeyBinding == null) return;
        int code = inventoryKeyBinding.func_151463_i();
        boolean down = inventoryKeyBinding.func_151470_d() || code > 0 && code < 256 && Keyboard.isKeyDown(code);
        boolean pressed = down && !inventoryKeyDown;
        inventoryKeyDown = down;
        while (inventoryKeyBinding.func_151468_f()) pressed = true;
        Minecraft mc = Minecraft.func_71410_x();
        if (!pressed || mc.field_71439_g == null) return;
        if (mc.field_71462_r instanceof ContainerStackGui) mc.field_71439_g.func_71053_j();
        else if (mc.field_71462_r == null) channel.sendToServer(new PacketHandler.InventoryKey());
    }

    /** Changed item data goes to the subscribed clients at the end of each server tick. */
    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase == TickEvent.Phase.END) UniqueItemData.sync();
    }

    /**
     * Makes sure the unique items have identifiers: the stack, or (stack null) the whole inventory and the container
     * items inside it. The server assigns them and returns true; the client returns true if none is missing, else asks
     * the server and returns false. The chain argument is not used.
     */
    public static boolean ensureInventoryIdentifiers(EntityPlayer player, IInventory inventory, ItemStack stack, int stackId, List chain) {
        boolean server = !player.field_70170_p.field_72995_K;
        if (stack != null) {
            if (!(stack.func_77973_b() instanceof UniqueItem) || UniqueItem.hasIdentifier(stack)) return true;
            if (server) {
                UniqueItem.identify(player, stack);
                if (inventory != null) inventory.func_70296_d();
                return true;
            }
        } else if (server) {
            identify(player, inventory, new HashSet<String>());
            return true;
        } else if (!missing(inventory)) return true;
        channel.sendToServer(new PacketHandler.RequestIdentifiers());
        return false;
    }

    private static boolean missing(IInventory inventory) {
        for (int i = 0; i < inventory.func_70302_i_(); i++) {
            ItemStack s = inventory.func_70301_a(i);
            if (s != null && s.func_77973_b() instanceof UniqueItem && !UniqueItem.hasIdentifier(s)) return true;
        }
        return false;
    }

    private static void identify(EntityPlayer player, IInventory inventory, Set<String> seen) {
        boolean changed = false;
        for (int i = 0; i < inventory.func_70302_i_(); i++) {
            ItemStack s = inventory.func_70301_a(i);
            if (s == null || !(s.func_77973_b() instanceof UniqueItem)) continue;
            if (!UniqueItem.hasIdentifier(s)) {
                UniqueItem.identify(player, s);
                changed = true;
            }
            String id = UniqueItem.getIdentifier(s);
            if (s.func_77973_b() instanceof UniqueItem.ContainerItem && seen.add(id)) {
                IInventory inner = UniqueItemInventory.getInventory(player, id);
                if (inner != null) identify(player, inner, seen);
            }
        }
        if (changed) inventory.func_70296_d();
    }

    /** Server: identifies the player's inventory (nested too), cursor stack and open container's slots. */
    static void identifyAll(EntityPlayer player) {
        identify(player, player.field_71071_by, new HashSet<String>());
        ItemStack cursor = player.field_71071_by.func_70445_o();
        if (cursor != null) ensureInventoryIdentifiers(player, null, cursor, -1, null);
        if (player.field_71070_bA != null)
            for (Object o : player.field_71070_bA.field_75151_b) {
                Slot slot = (Slot) o;
                if (slot.func_75211_c() != null) ensureInventoryIdentifiers(player, slot.field_75224_c, slot.func_75211_c(), -1, null);
            }
    }

    /** Server: the identifier of the stack in the slot, given one if it has none ("none" for no unique item). */
    public static String requestInventoryIdentifier(EntityPlayer player, IInventory inventory, int slot) {
        ItemStack stack = inventory.func_70301_a(slot);
        if (stack == null || !(stack.func_77973_b() instanceof UniqueItem)) return "none";
        ensureInventoryIdentifiers(player, inventory, stack, -1, null);
        return UniqueItem.getIdentifier(stack);
    }

    /** Writes an identifier (received from the server) into the stack in the slot. */
    public static void setInventoryIdentifier(EntityPlayer player, IInventory inventory, int slot, String id) {
        ItemStack stack = inventory.func_70301_a(slot);
        if (stack == null) return;
        UniqueItem.setIdentifier(stack, id);
        inventory.func_70296_d();
    }
}
