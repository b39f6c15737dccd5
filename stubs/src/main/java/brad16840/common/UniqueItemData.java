// Replacement for the maker's library brad16840.common, written from its callers: per-world item data, block records and permissions.
package brad16840.common;

import cpw.mods.fml.common.FMLCommonHandler;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.world.World;
import net.minecraft.world.WorldSavedData;

/**
 * The server's copy lives in the world's map storage; the client's copy holds what the server sent for the items it
 * subscribed to. Permission levels: 0 none, 1 view, 2 use and modify, 3 owner. The player who identifies an item owns
 * it; other players get level 0. Data without an owner, and block records (ids starting with "@", whose owner the
 * callers never give), are open to every player.
 */
public class UniqueItemData extends WorldSavedData {
    private static final String NAME = "uniqueitemdata";
    public static Translatable genericItem = new Translatable("permission.genericitem");
    private static UniqueItemData server, client;
    private static World clientWorld;

    public Map<String, NBTTagCompound> blocks = new HashMap<String, NBTTagCompound>();
    private final Map<String, NBTTagCompound> items = new HashMap<String, NBTTagCompound>();
    private final Map<String, String> owners = new HashMap<String, String>();
    private boolean isClient;
    // server: who gets each item's data, and what changed since the last sync
    private final Map<String, Set<EntityPlayer>> subscribers = new HashMap<String, Set<EntityPlayer>>();
    private final Set<String> dirty = new LinkedHashSet<String>();
    // client: answered and pending subscriptions, deleted items, this player's levels
    private final Set<String> subscribed = new HashSet<String>(), requested = new HashSet<String>(), deleted = new HashSet<String>();
    private final Map<String, Integer> levels = new HashMap<String, Integer>();

    public UniqueItemData(String name) { super(name); }

    public static UniqueItemData get(World world) {
        if (world.field_72995_K) {
            if (world != clientWorld) {
                clientWorld = world;
                client = new UniqueItemData(NAME);
                client.isClient = true;
            }
            return client;
        }
        UniqueItemData d = (UniqueItemData) world.field_72988_C.func_75742_a(UniqueItemData.class, NAME);
        if (d == null) world.field_72988_C.func_75745_a(NAME, d = new UniqueItemData(NAME));
        return server = d;
    }

    public static Translatable permissionError(String action, Translatable itemName) { return new Translatable("permission.denied." + action, itemName); }

    private int level(EntityPlayer player, String id) {
        if (id == null || id.equals("none")) return 0;
        if (id.startsWith("@")) return 3;
        if (isClient) {
            request(id);
            Integer l = levels.get(id);
            return l == null ? 0 : l;
        }
        if (!items.containsKey(id)) return 0;
        String owner = owners.get(id);
        return owner == null || owner.equals(player.func_70005_c_()) ? 3 : 0;
    }

    /** Client: asks the server once for an item it has no answer about. */
    private void request(String id) {
        if (isClient && id != null && !id.equals("none") && !subscribed.contains(id) && FMLCommonHandler.instance().getEffectiveSide().isClient() && requested.add(id))
            Common.channel.sendToServer(new PacketHandler.SubscribeToItem(id));
    }

    /** A null player is not checked. */
    public boolean hasRequiredPermission(EntityPlayer player, String id, int level) { return player == null || level(player, id) >= level; }

    /** The live data, or null without view permission or data (on the client: until the server answered). */
    public NBTTagCompound getItemData(EntityPlayer player, String id) {
        if (level(player, id) < 1) return null;
        if (player instanceof EntityPlayerMP) subscribe(player, id, false);
        return items.get(id);
    }

    public NBTTagCompound getItemData(String id, boolean create) {
        request(id);
        NBTTagCompound tag = items.get(id);
        if (tag == null && create) {
            items.put(id, tag = new NBTTagCompound());
            markItemDirty(id);
        }
        return tag;
    }

    public void setItemData(String id, NBTTagCompound tag) {
        items.put(id, tag);
        markItemDirty(id);
    }

    /** Server: saved with the world, and sent to the subscribed players at the end of the tick. */
    public void markItemDirty(String id) {
        if (isClient) return;
        func_76185_a();
        dirty.add(id);
    }

    public NBTTagCompound getBlockData(String posId, boolean create) {
        NBTTagCompound tag = blocks.get(posId);
        if (tag == null && create) {
            blocks.put(posId, tag = new NBTTagCompound());
            markBlockDirty(posId);
        }
        return tag;
    }

    public void markBlockDirty(String posId) {
        if (!isClient) func_76185_a();
    }

    public boolean isSubscribed(String id) { return !isClient || subscribed.contains(id); }

    public boolean isPermissionDeleted(EntityPlayer player, String id) { return isClient ? deleted.contains(id) : !items.containsKey(id); }

    void setOwner(String id, EntityPlayer player) {
        owners.put(id, player.func_70005_c_());
        func_76185_a();
    }

    /** Ids of the items of a container type the player may view (on the client: those the server sent). */
    public List<String> getItemIds(EntityPlayer player, String containerType) {
        List<String> ids = new ArrayList<String>();
        for (Map.Entry<String, NBTTagCompound> e : items.entrySet())
            if (containerType.equals(e.getValue().func_74775_l("inventory").func_74779_i("container-type")) && level(player, e.getKey()) >= 1)
                ids.add(e.getKey());
        return ids;
    }

    /** Server: subscribes the player to every container item it may view. */
    void subscribeToAll(EntityPlayer player) {
        for (String id : new ArrayList<String>(items.keySet()))
            if (items.get(id).func_74775_l("inventory").func_74764_b("container-type") && level(player, id) >= 1) subscribe(player, id, false);
    }

    /** Server: adds a subscriber and sends the data (always when forced, else only to a new subscriber). */
    void subscribe(EntityPlayer player, String id, boolean force) {
        Set<EntityPlayer> s = subscribers.get(id);
        if (s == null) subscribers.put(id, s = new HashSet<EntityPlayer>());
        if (s.add(player) || force) sendTo(player, id);
    }

    /** Sends the data (status 0), a refusal (1) or a deleted marker (2); a container may subscribe to its contents too. */
    private void sendTo(EntityPlayer player, String id) {
        NBTTagCompound tag = items.get(id);
        int level = level(player, id);
        int status = tag == null ? 2 : level < 1 ? 1 : 0;
        Common.channel.sendToPlayer(player, new PacketHandler.ItemData(id, status, level, status == 0 ? tag : null));
        if (status != 0) return;
        NBTTagCompound inventory = tag.func_74775_l("inventory");
        UniqueItem.ContainerItem item = UniqueItem.containerTypes.get(inventory.func_74779_i("container-type"));
        if (item == null || !item.subscribeToContents()) return;
        for (Object key : inventory.func_150296_c()) {
            if (!((String) key).startsWith("x")) continue;
            ItemStack stack = UniqueItem.loadItemStackFromNBT(inventory.func_74775_l((String) key));
            if (UniqueItem.hasIdentifier(stack) && stack.func_77973_b() instanceof UniqueItem) subscribe(player, UniqueItem.getIdentifier(stack), false);
        }
    }

    /** Server, at the end of each tick: pushes changed items to their subscribers. */
    static void sync() {
        UniqueItemData d = server;
        if (d == null) return;
        List<String> ids = new ArrayList<String>(d.dirty);
        d.dirty.clear();
        for (String id : ids) {
            Set<EntityPlayer> s = d.subscribers.get(id);
            if (s != null) for (EntityPlayer p : new ArrayList<EntityPlayer>(s)) d.sendTo(p, id);
        }
    }

    /** Client: the server's answer about an item. */
    void receive(String id, int status, int level, NBTTagCompound tag) {
        subscribed.add(id);
        requested.remove(id);
        levels.put(id, level);
        if (status == 0) items.put(id, tag);
        else items.remove(id);
        if (status == 2) deleted.add(id);
        else deleted.remove(id);
    }

    @Override
    public void func_76184_a(NBTTagCompound tag) {
        read(tag.func_74775_l("items"), items);
        read(tag.func_74775_l("blocks"), blocks);
        NBTTagCompound o = tag.func_74775_l("owners");
        for (Object k : o.func_150296_c()) owners.put((String) k, o.func_74779_i((String) k));
    }

    private static void read(NBTTagCompound tag, Map<String, NBTTagCompound> map) {
        for (Object k : tag.func_150296_c()) map.put((String) k, tag.func_74775_l((String) k));
    }
}
