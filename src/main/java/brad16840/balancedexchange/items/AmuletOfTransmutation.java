/*
 * Implements the amulet item, which turns targeted blocks into the amulet's active block item and
 * keeps static tables of per-item consumed and created values plus sorted lists of items it can
 * dispense. On the client, a use or swing goes through tryTransmute or tryLeftTransmute. A target
 * that needs no charging is applied at once: a Transmute packet goes to the server and transmute
 * runs locally with the same arguments. Otherwise the attempt is stored in currentTransmutation,
 * which func_77663_a advances through amassTransmutationCharge and checkCurrentTransmutation until
 * enough charge builds up. transmute picks the affected blocks by mode, changes stored matter,
 * places blocks and sets the recharge time. The class also opens the amulet's 3 by 1 container and
 * view, and builds its tooltip.
 */
package brad16840.balancedexchange.items;

import brad16840.balancedexchange.AmuletStack;
import brad16840.balancedexchange.BalancedExchange;
import brad16840.balancedexchange.ClientProxy;
import brad16840.balancedexchange.MPBValues;
import brad16840.balancedexchange.PacketHandler;
import brad16840.balancedexchange.Transmutation;
import brad16840.balancedexchange.TransmutationBlockPos;
import brad16840.balancedexchange.blocks.BlockOfReactivity;
import brad16840.balancedexchange.gui.AmuletContainer;
import brad16840.balancedexchange.gui.AmuletView;
import brad16840.common.BlockPos;
import brad16840.common.Common;
import brad16840.common.ContainerStack;
import brad16840.common.StackableContainer;
import brad16840.common.Translatable;
import brad16840.common.UniqueItem;
import brad16840.common.UniqueItemData;
import brad16840.common.UniqueItemInventory;
import brad16840.common.UnknownItem;
import brad16840.common.gui.EmptyRestorerView;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import net.minecraft.block.Block;
import net.minecraft.block.BlockFence;
import net.minecraft.block.BlockRedstoneOre;
import net.minecraft.block.material.Material;
import net.minecraft.block.material.MaterialLiquid;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.IIconRegister;
import net.minecraft.client.settings.GameSettings;
import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.item.EntityItem;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.Blocks;
import net.minecraft.inventory.IInventory;
import net.minecraft.item.EnumAction;
import net.minecraft.item.Item;
import net.minecraft.item.ItemBlock;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.MovingObjectPosition;
import net.minecraft.util.Vec3;
import net.minecraft.world.World;
import net.minecraftforge.oredict.OreDictionary;

/**
 * Acts as an openable, viewable container item as well as the transmuting tool, so most instance
 * methods serve either the world interaction or the inventory screens.
 */
public class AmuletOfTransmutation extends UniqueItem implements UniqueItem.OpenableItem, UniqueItem.ContainerItem, UniqueItem.ViewableItem {

    /**
     * Holds the single charge in progress on the client, shared by every amulet. A new charge only
     * starts while it is null, and func_77663_a only advances it for the stack whose identifier
     * matches its uuid.
     */
    @SideOnly(Side.CLIENT)
    public static Transmutation currentTransmutation;

    /**
     * Of each underscored and unprefixed pair below, the methods in this class read only the
     * unprefixed field, for example borderThreshold in tryTransmute and rechargeScale in
     * setRechargeTime.
     */
    public static ItemStack _defaultItem = new ItemStack(Blocks.field_150346_d);
    public static ItemStack defaultItem;

    /**
     * Written by transmute on every call and read by setRechargeTime, so it carries the precharged
     * argument of the current call into the recharge step.
     */
    public static boolean precharged = false;
    /**
     * amassTransmutationCharge clears this after each charge step when
     * limitTransmutationSpeedByFPS is on, so no further step happens until something sets it true
     * again.
     */
    public static boolean canAmass = true;
    public static boolean limitTransmutationSpeedByFPS = true;

    /**
     * One value record for an item and metadata pair: created drives the value sort order, and
     * both consumed and created are handed on to MPBValues when an item becomes dispensable.
     */
    public static class MPBEntry {
        public int metadata;
        public int consumed;
        public int created;
        public MPBEntry(int metadata, int consumed, int created) {
            this.metadata = metadata;
            this.consumed = consumed;
            this.created = created;
        }
    }

    /**
     * Returned for null stacks and unmapped items, so callers of getMPBEntry never get null and
     * read zero values instead.
     */
    public static MPBEntry nullMPB = new MPBEntry(0, 0, 0);
    /**
     * Keyed by item descriptor string and then by metadata, and getMPBEntry reads only this table.
     */
    public static HashMap<String, HashMap<Integer, MPBEntry>> MPB = new HashMap<String, HashMap<Integer, MPBEntry>>();
    public static HashMap<String, HashMap<Integer, MPBEntry>> MPB_ServerSide = new HashMap<String, HashMap<Integer, MPBEntry>>();
    public static HashMap<String, HashSet<Integer>> overriddenMPBValues = new HashMap<String, HashSet<Integer>>();
    public static boolean settingOverriddenMPBValues = false;

    public static int _learnThreshold = 20;
    public static int learnThreshold;
    public static int _maximumChainLength = 27;
    public static int maximumChainLength;
    public static double _upgradedRange = 8.5;
    public static double upgradedRange;
    public static double _rechargeScale = 1;
    public static double rechargeScale;
    public static boolean _reactivityBlocksCanBeTransmuted = true;
    public static boolean reactivityBlocksCanBeTransmuted;
    public static boolean _allowQuickCreate = true;
    public static boolean allowQuickCreate;
    public static int minimumRechargeTime = 3;
    public static float _borderThreshold = 0.0675F;
    public static float borderThreshold;
    public static boolean _allowSurveying = true;
    public static boolean allowSurveying;
    public static boolean _allowTransmutationOfRadiation = false;
    public static boolean allowTransmutationOfRadiation;

    public static ArrayList<ItemStack> dispensableItemListServerSide = new ArrayList<ItemStack>();
    public static ArrayList<ItemStack> dispensableItemList = new ArrayList<ItemStack>();
    public static HashSet<String> dispensableItems = new HashSet<String>();

    /**
     * Wrapped unknown items are looked up by the descriptor stored in the stack rather than by
     * their wrapper item, so they resolve to the same entry as the item they stand for.
     */
    public static MPBEntry getMPBEntry(ItemStack item) {
        if (item == null)
            return nullMPB;
        if (item.func_77973_b() instanceof UnknownItem)
            return getMPBEntry(UnknownItem.getItemDescriptor(item), item.func_77960_j());
        return getMPBEntry(item.func_77973_b(), item.func_77960_j());
    }

    public static MPBEntry getMPBEntry(Item item, int metadata) {
        return getMPBEntry(AmuletStack.getDescriptor(item), metadata);
    }

    /**
     * Lookup order is exact metadata, then the wildcard entry, then nullMPB. For example, an item
     * mapped for metadata 0 and the wildcard value resolves metadata 3 to the wildcard entry,
     * while an unmapped descriptor or a null string gives nullMPB.
     */
    public static MPBEntry getMPBEntry(String item, int metadata) {
        if (item != null && MPB.containsKey(item)) {
            HashMap<Integer, MPBEntry> map = MPB.get(item);
            if (map.containsKey(metadata))
                return map.get(metadata);
            // wildcard metadata entry
            else if (map.containsKey(OreDictionary.WILDCARD_VALUE))
                return map.get(OreDictionary.WILDCARD_VALUE);
            return nullMPB;
        }
        return nullMPB;
    }

    /**
     * Compares display names ignoring case, with no tie-break beyond that.
     */
    public static Comparator<ItemStack> alphabeticalOrder = new Comparator<ItemStack>() {
        public int compare(ItemStack o1, ItemStack o2) {
            return (o1.func_82833_r().compareToIgnoreCase(o2.func_82833_r()));
        };
    };

    /**
     * Sorts by ascending created value and breaks ties by display name ignoring case. The
     * difference is reduced to 1 or -1 before it is returned.
     */
    public static Comparator<ItemStack> valueOrder = new Comparator<ItemStack>() {
        public int compare(ItemStack o1, ItemStack o2) {
            int i = getMPBEntry(o1).created - getMPBEntry(o2).created;
            if (i == 0)
                return (o1.func_82833_r().compareToIgnoreCase(o2.func_82833_r()));
            if (i > 0)
                return (1);
            return (-1);
        };
    };

    /**
     * Inserts into a list kept in descending created value, then descending descriptor, then
     * descending metadata, and returns without adding when all three match. For example, inserting
     * created 20 into [50, 5]: c is 1, 5 - 20 is negative so b becomes 1; c is 0, 50 - 20 is
     * positive so a becomes 1; the stack goes at index 1, giving [50, 20, 5].
     */
    public static void insertStack(ArrayList<ItemStack> list, ItemStack stack) {
        // binary search for the insertion point
        int cmp;
        int a = 0;
        int b = list.size();
        int c;
        int mpb = getMPBEntry(stack).created;
        while (b > a) {
            c = a + (b - a) / 2;
            // A negative difference means the list element is worth less than the new stack, so
            // the search moves left and the new stack lands before it.
            cmp = getMPBEntry(list.get(c)).created - mpb;
            if (cmp == 0) {
                cmp = AmuletStack.getDescriptor(list.get(c).func_77973_b()).compareTo(AmuletStack.getDescriptor(stack.func_77973_b()));
                if (cmp == 0) {
                    cmp = list.get(c).func_77960_j() - stack.func_77960_j();
                    if (cmp == 0)
                        return;
                    if (cmp < 0)
                        b = c;
                    else
                        a = c+1;
                }
                else if (cmp < 0)
                    b = c;
                else
                    a = c+1;
            }
            else if (cmp < 0)
                b = c;
            else
                a = c+1;
        }

        // When the loop ends, a equals b and marks the first position whose element sorts after
        // the new stack.
        list.add(a, stack);
    }

    /**
     * The string "item" + id + "dam" + metadata is the key for duplicate checks, and canDispense
     * must build exactly the same form. The item's current table values are registered through
     * MPBValues before it is added to both sorted lists.
     */
    public static void addDispensableItem(String id, int metadata) {
        if (dispensableItems.contains("item" + id + "dam" + metadata))
            return;
        MPBEntry entry = getMPBEntry(id, metadata);
        MPBValues.setMPBValue(id, metadata, entry.consumed, entry.created);
        dispensableItems.add("item" + id + "dam" + metadata);
        // Each list gets its own wrapped stack instead of sharing one instance.
        insertStack(dispensableItemList, UnknownItem.wrap(id, metadata));
        insertStack(dispensableItemListServerSide, UnknownItem.wrap(id, metadata));
    }

    /**
     * Keeps the unlocalized name so the icon path can be built from it.
     */
    public String field_77774_bZ;
    /**
     * Static, so each constructor call replaces it. Permission error messages in this class use it
     * as the item name.
     */
    public static Translatable name;

    public AmuletOfTransmutation(String unlocalizedName) {
        this.field_77774_bZ = unlocalizedName;
        this.func_77625_d(1);
        this.func_77637_a(CreativeTabs.field_78040_i);
        this.func_77655_b(unlocalizedName);
        // The name is set to lower case, which is the form used when it is inserted into messages.
        name = new Translatable("item." + unlocalizedName + ".name");
        name.toLowerCase = true;
    }

    @SideOnly(Side.CLIENT)
    public void func_94581_a(IIconRegister iconRegister) {
        // The icon comes from the balancedexchange domain under the same name as the item.
        this.field_77791_bV = iconRegister.func_94245_a("balancedexchange:" + field_77774_bZ);
    }

    /**
     * Only the client starts an attempt here: a non-left, non-left-click attempt with
     * func_70093_af as air mode. The return value always comes from the superclass.
     */
    public ItemStack func_77659_a(ItemStack stack, World world, EntityPlayer player) {
        if (world.field_72995_K)
            tryTransmute(player, stack, player.func_70093_af(), false, false);
        return (super.func_77659_a(stack, world, player));
    }

    /**
     * Fences and redstone ore are taken over so that using the amulet on them still starts a
     * transmutation. For them the method returns true on both sides.
     */
    public boolean onItemUseFirst(ItemStack stack, EntityPlayer player, World world, int x, int y, int z, int side, float hitX, float hitY, float hitZ) {
        Block block = world.func_147439_a(x, y, z);

        // only fences and redstone ore are handled here, other blocks use the default behaviour
        if (!(block instanceof BlockFence) && !(block instanceof BlockRedstoneOre))
            return super.onItemUseFirst(stack, player, world, x, y, z, side, hitX, hitY, hitZ);

        if (world.field_72995_K)
            tryTransmute(player, stack, player.func_70093_af(), false, false);

        return true;
    }

    /**
     * Both the world's check and the player's check for the position, side and amulet must pass.
     */
    public static boolean canPlayerDestroyBlock(ItemStack amulet, EntityPlayer player, int x, int y, int z, int sideHit) {
        World world = player.field_70170_p;

        if (!world.func_72962_a(player, x, y, z))
            return false;

        if (!player.func_82247_a(x, y, z, sideHit, amulet))
            return false;

        return true;
    }

    /**
     * Runs for every amulet held by a player. Stacks still on the "none" identifier are skipped
     * entirely. Charging only advances while the charge is at most chargeRequired and
     * Minecraft.func_71410_x().func_147113_T() is false, and recharge counts down on both sides.
     */
    public void func_77663_a(ItemStack stack, World world, Entity entityLiving, int slot, boolean isActiveItem) {

        if (!(entityLiving instanceof EntityPlayer))
            return;

        EntityPlayer player = (EntityPlayer)entityLiving;
        if (!(stack.func_77973_b() instanceof AmuletOfTransmutation))
            return;

        String uuid = getIdentifier(stack);
        if (!uuid.equals("none")) {
            // client side handle timers
            if (world.field_72995_K && currentTransmutation != null && uuid.equals(currentTransmutation.uuid) && !Minecraft.func_71410_x().func_147113_T())
                if (currentTransmutation.chargeAmassed <= currentTransmutation.chargeRequired)
                    amassTransmutationCharge(player, stack);

            AmuletStack amulet = AmuletStack.create(player, uuid);
            // both sides handle recharge
            if (amulet != null)
                amulet.decreaseRechargeTime();
        }
    }

    public float func_150893_a(ItemStack stack, Block block)
    {
        if (block == BalancedExchange.blockOfReactivity) {
            return 0.0f;
        } else {
            return 0.0f;
        }
    }

    /**
     * A zero or negative count gives an empty string, so that part of the batch message shows
     * nothing.
     */
    private static Object resultData(String type, int value) { return (value > 0 ? new Translatable("message.transmute.batchresult." + type, value) : ""); }

    /**
     * When fewer than two blocks are counted across all categories, a single-block message is
     * chosen: the custom error first, then inconsumable, then unaffordable, and otherwise null for
     * no message. Larger batches report the absolute matter change under a gain or loss key. For
     * example, matterGained -12 with 3 successful blocks gives the loss key with 12, a successful
     * part of 3 and empty parts for the rest.
     */
    public static Translatable getResultData(TransmutationBlockPos.TransmutationState state, TransmutationBlockPos.TransmutationResult result, boolean left) {
        int gained;
        if ((result.blocksFailed + result.blocksSkipped + result.blocksSuccessful + result.unaffordableBlocks + result.blocksCreated) < 2) {
            if (result.customErrorMessage != null)
                return result.customErrorMessage;
            if (result.blocksFailed > 0)
                return new Translatable("problem.transmute.inconsumableblock");
            if (result.unaffordableBlocks > 0)
                return new Translatable("problem.transmute.unaffordableblock", new Translatable(state.amulet.getActiveItem(left).func_77977_a() + ".name"));
            return null;
        }

        gained = result.matterGained;

        return new Translatable("message.transmute.batchresult." + (gained < 0 ? "loss" : "gain"),
                Math.abs(gained),
                resultData("successful", result.blocksSuccessful),
                resultData("created", result.blocksCreated),
                resultData("skipped", result.blocksSkipped),
                resultData("failed", result.blocksFailed),
                resultData("unaffordable", result.unaffordableBlocks));
    }

    /**
     * Only reacts on the client when the key bound to field_74312_F is held, and returns true on
     * every path.
     */
    public boolean onEntitySwing(EntityLivingBase playerbase, ItemStack stack) {
        if (playerbase.field_70170_p.field_72995_K && playerbase instanceof EntityPlayer) {
            if (!GameSettings.func_100015_a(Minecraft.func_71410_x().field_71474_y.field_74312_F))
                return true;
            return tryLeftTransmute((EntityPlayer) playerbase, stack);
        }
        return true;
    }

    @SideOnly(Side.CLIENT)
    public boolean tryLeftTransmute(EntityPlayer player, ItemStack stack) {
        boolean left = true;
        boolean dualTransmutations = AmuletStack.isDualMode(player, getIdentifier(stack));
        if (!dualTransmutations)
            left = false;
        // a transmutation is already in progress
        if (currentTransmutation != null)
            return true;

        // In the precharged path the special keys only act in dual mode. Any other press goes
        // through tryTransmute with needsLeft set, and since currentTransmutation is null at this
        // point, tryTransmute runs its own precharged branch.
        if (AmuletStack.isPrecharged(player, player.field_70170_p, getIdentifier(stack), left)) {
            // these keys only serve a purpose if the amulet has dual-transmutations active.
            // otherwise just use whatever mode the amulet is set to.
            if (GameSettings.func_100015_a(BalancedExchange.modeKeyHandler.keyBinding) && dualTransmutations) {
                ((ClientProxy.ModeKeyHandler)BalancedExchange.modeKeyHandler).trigger(left);
                return true;
            } else if (GameSettings.func_100015_a(BalancedExchange.pickKeyHandler.keyBinding) && dualTransmutations) {
                ((ClientProxy.PickBlockKeyHandler)BalancedExchange.pickKeyHandler).trigger(left);
                return true;
            } else if (GameSettings.func_100015_a(BalancedExchange.prevFavouriteKeyHandler.keyBinding) && dualTransmutations) {
                ((ClientProxy.QuickKeyHandler)BalancedExchange.prevFavouriteKeyHandler).trigger(left);
                return true;
            } else if (GameSettings.func_100015_a(BalancedExchange.nextFavouriteKeyHandler.keyBinding) && dualTransmutations) {
                ((ClientProxy.QuickKeyHandler)BalancedExchange.nextFavouriteKeyHandler).trigger(left);
                return true;
            } else {
                // none of the special keys are pressed, just do a usual transmutation.
                tryTransmute(player, stack, player.func_70093_af(), left, true);
                return true;
            }
        }
        // attempt to start a left-click transmutation
        currentTransmutation = Transmutation.getTransmutation(player, stack, player.func_70093_af(), left);

        if (currentTransmutation != null && currentTransmutation.type == 1) {
            currentTransmutation.message.log(player);
            currentTransmutation = null;
        }


        if (currentTransmutation != null) {
            // assume transmutation requires a left-click of some sort,
            // regardless of whether it's actually true or not.
            // setting this guarantees that the charge will end if the mouse button isn't pressed.
            currentTransmutation.needsLeftClick = true;
            // check type of transmutation
            if ((currentTransmutation.pos != null &&
                    (
                            currentTransmutation.pos.blockEquals(player.field_70170_p, Blocks.field_150350_a, 0, true) &&
                            AmuletStack.create(player, getIdentifier(stack)).getMode(left) != 3
                    )
                )
                ||
                    // surveys complete immediately as well
                    currentTransmutation.mode == 6
                ) {
                // For a survey the recharge time is set to chargeRequired before sending, which
                // marks the amulet busy while the survey runs.
                if (currentTransmutation.mode == 6)
                    AmuletStack.create(player, getIdentifier(stack)).setRechargeTime(currentTransmutation.chargeRequired);
                Transmutation t = currentTransmutation;
                currentTransmutation = null;
                // The packet is sent before the local call so both sides apply the same block,
                // side, air mode and slot.
                BalancedExchange.channel.sendToServer(new PacketHandler.Transmute(t.traceBlock, t.traceSideHit, getIdentifier(stack), t.airMode, false, left));
                transmute(player, stack, t.traceBlock, t.traceSideHit, t.airMode, false, left);
                return true;
            }
        }
        return true;
    }

    @SideOnly(Side.CLIENT)
    public boolean tryTransmute(EntityPlayer player, ItemStack stack, boolean airMode, boolean left, boolean needsLeft) {
        if (!player.field_70170_p.field_72995_K)
            return false;

        // re-check the transmutation already in progress instead of starting a new one
        if (currentTransmutation != null) {
            checkCurrentTransmutation(player, stack);
            return false;
        }

        String uuid = getIdentifier(stack);

        // An unidentified amulet does nothing except run Common.ensureInventoryIdentifiers over
        // the player's inventory.
        if (uuid.equals("none")) {
            Common.ensureInventoryIdentifiers(player, player.field_71071_by, null, -1, new ArrayList<Integer>());
            return false;
        }

        AmuletStack amulet = AmuletStack.create(player, uuid);
        UniqueItemData data = UniqueItemData.get(player.field_70170_p);

        // Requires permission level 2 on the amulet's data as well as a loaded amulet. A positive
        // recharge time then silently blocks the attempt.
        if (!data.hasRequiredPermission(player, uuid, 2) || amulet == null) {
            UniqueItemData.permissionError("use", name).log(player);
            return false;
        }

        if (amulet.getRechargeTime() > 0)
            return false;

        if (AmuletStack.isPrecharged(player, player.field_70170_p, uuid, left)) {

            boolean dualTransmutations = AmuletStack.isDualMode(player, uuid);

            if (GameSettings.func_100015_a(BalancedExchange.modeKeyHandler.keyBinding) && dualTransmutations) {
                ((ClientProxy.ModeKeyHandler)BalancedExchange.modeKeyHandler).trigger(left);
                return false;
            } else if (GameSettings.func_100015_a(BalancedExchange.pickKeyHandler.keyBinding) && dualTransmutations) {
                ((ClientProxy.PickBlockKeyHandler)BalancedExchange.pickKeyHandler).trigger(left);
                return true;
            } else if (GameSettings.func_100015_a(BalancedExchange.prevFavouriteKeyHandler.keyBinding) && dualTransmutations) {
                ((ClientProxy.QuickKeyHandler)BalancedExchange.prevFavouriteKeyHandler).trigger(left);
                return false;
            } else if (GameSettings.func_100015_a(BalancedExchange.nextFavouriteKeyHandler.keyBinding) && dualTransmutations) {
                ((ClientProxy.QuickKeyHandler)BalancedExchange.nextFavouriteKeyHandler).trigger(left);
                return false;
            }
            // In mode 0, a productivity upgrade with nonzero metadata inverts the air mode, so the
            // usual and air targets swap.
            if (amulet.getMode(left) == 0) {
                ItemStack s = AmuletStack.getUpgrade(player, uuid, AmuletStack.filter_productivityUpgrade, left);
                boolean buildMode = (s != null) && (s.func_77960_j() != 0);
                if (buildMode)
                    airMode = !airMode;
            }

            int sideHit;

            // The trace reaches as far as the amulet's range for this slot, and anything but a
            // block hit with a non-negative side ends the attempt.
            MovingObjectPosition trace = player.func_70614_a(amulet.getRange(left), 1.0F);

            if (trace == null || trace.field_72313_a != MovingObjectPosition.MovingObjectType.BLOCK || trace.field_72310_e < 0)
                return false;

            sideHit = trace.field_72310_e;

            // These are the hit point's offsets inside the block, each between 0 and 1.
            float hitX = ((float)trace.field_72307_f.field_72450_a - trace.field_72311_b);
            float hitY = ((float)trace.field_72307_f.field_72448_b - trace.field_72312_c);
            float hitZ = ((float)trace.field_72307_f.field_72449_c - trace.field_72309_d);

            // bottom border
            if (!airMode && hitY < borderThreshold && trace.field_72310_e != 0 && trace.field_72310_e != 1)
                sideHit = 0;
            // top border
            else if (!airMode && hitY > 1.0 - borderThreshold && trace.field_72310_e != 0 && trace.field_72310_e != 1)
                sideHit = 1;
            // north border
            else if (!airMode && hitZ < borderThreshold && trace.field_72310_e != 2 && trace.field_72310_e != 3)
                sideHit = 2;
            // south border
            else if (!airMode && hitZ > 1.0 - borderThreshold && trace.field_72310_e != 2 && trace.field_72310_e != 3)
                sideHit = 3;
            // west border
            else if (!airMode && hitX < borderThreshold && trace.field_72310_e != 4 && trace.field_72310_e != 5)
                sideHit = 4;
            // east border
            else if (!airMode && hitX > 1.0 - borderThreshold && trace.field_72310_e != 4 && trace.field_72310_e != 5)
                sideHit = 5;

            // A precharged target is sent to the server and applied locally at once, with no
            // charge.
            TransmutationBlockPos blockHit = new TransmutationBlockPos(trace.field_72311_b, trace.field_72312_c, trace.field_72309_d);
            BalancedExchange.channel.sendToServer(new PacketHandler.Transmute(blockHit, sideHit, amulet.getIdentifier(), airMode, false, left));
            return transmute(player, stack, blockHit, sideHit, airMode, false, left);
        }
        // attempt to start a charged transmutation
        currentTransmutation = Transmutation.getTransmutation(player, stack, airMode, left);

        if (currentTransmutation != null && currentTransmutation.type == 1) {
            currentTransmutation.message.log(player);
            currentTransmutation = null;
        }

        if (currentTransmutation != null) {

            // check whether current action requires left click
            currentTransmutation.needsLeftClick = needsLeft;
            // check type of transmutation

            if ((currentTransmutation.pos != null &&
                    (
                            currentTransmutation.pos.blockEquals(player.field_70170_p, Blocks.field_150350_a, 0, true) &&
                            amulet.getMode(left) != 3
                    )
                )
                    ||
                    // surveys complete immediately as well
                    currentTransmutation.mode == 6
                    ) {
                // mark that a survey is being performed
                if (currentTransmutation.mode == 6)
                    amulet.setRechargeTime(currentTransmutation.chargeRequired);
                // allow transmutation to begin immediately, ending the charging
                Transmutation t = currentTransmutation;
                currentTransmutation = null;
                BalancedExchange.channel.sendToServer(new PacketHandler.Transmute(t.traceBlock, t.traceSideHit, getIdentifier(stack), t.airMode, false, left));
                return transmute(player, stack, t.traceBlock, t.traceSideHit, t.airMode, false, left);
            } else {
                // transmutation not immediate, so begin charging up.
                player.func_71008_a(stack, currentTransmutation.chargeRequired * 100);
            }
        }

        return false;
    }

    /**
     * Shared by both sides with the same arguments. The server applies item consumption, drops and
     * survey effects, and both sides place blocks and set recharge.
     */
    public static boolean transmute(EntityPlayer player, ItemStack stack, TransmutationBlockPos blockHit, int sideHit, boolean airMode, boolean precharged, boolean left) {
        // Stored first, because setRechargeTime reads the static flag rather than a parameter.
        AmuletOfTransmutation.precharged = precharged;

        World world = player.field_70170_p;
        AmuletStack amulet = AmuletStack.create(player, getIdentifier(stack));

        if (amulet == null) {
            UniqueItemData.permissionError("use", name).log(player);
            return false;
        }

        TransmutationBlockPos.TransmutationState state = new TransmutationBlockPos.TransmutationState(world, player, stack, amulet);
        state.setBlockType(blockHit);

        // When field_150431_aC is hit and its low three metadata bits are zero, the target moves
        // one block down and the side becomes 1, so the block beneath is used.
        if (state.block == Blocks.field_150431_aC && (state.metadata & 7) < 1) {
            blockHit.y -= 1;
            sideHit = 1;
            state.setBlockType(blockHit);
        }

        // Air mode targets the neighbour on the hit side. If that neighbour's material is
        // replaceable, liquid or Material.field_151597_y, it is treated as air so it can be
        // replaced.
        if (airMode) {
            blockHit = TransmutationBlockPos.create(blockHit.getNeighbour(sideHit));
            state.setBlockType(blockHit);
            // spoof the block Id as air to allow transmuting into solid blocks
            if (state.block != null && (state.block.func_149688_o().func_76222_j() || state.block.func_149688_o() instanceof MaterialLiquid || state.block.func_149688_o() == Material.field_151597_y))
                state.block = Blocks.field_150350_a;
        }

        int mode = state.amulet.getMode(left);

        // A survey sets recharge only when its cost fits the stored matter. The client stops here
        // and only the server runs surveyArea, yet both sides return true.
        if (mode == 6) {
            int cost = state.amulet.getSurveyCost(state.player);
            if (cost <= state.currentMatter)
                state.amulet.setRechargeTime(TransmutationBlockPos.getSurveyRechargeAmount(state, cost, left));

            if (player.field_70170_p.field_72995_K)
                return true;

            blockHit.surveyArea(state, sideHit, left);

            return true;
        }

        // do not allow conversions of blocks with tile entities
        if (state.world.func_147438_o(blockHit.x, blockHit.y, blockHit.z) != null)
            return false;

        // these modes fall back to the basic mode when targeting air
        if (airMode && (mode == 1 || mode == 2 || mode == 4 || mode == 5))
            mode = 0;

        // Outside air mode an air target cannot be transmuted.
        if (!airMode && state.block == Blocks.field_150350_a)
            return false;

        ItemStack proxy = state.amulet.getActiveItem(left);
        // The active item is forced to a count of one because it only serves as a template for
        // placement.
        proxy.field_77994_a = 1;

        // prohibit non-block anything
        if (!(proxy.func_77973_b() instanceof ItemBlock))
            return false;

        ItemBlock item = (ItemBlock)proxy.func_77973_b();

        // special case: allow breaking blocks of reactivity
        if (state.block == BalancedExchange.blockOfReactivity && !(reactivityBlocksCanBeTransmuted && item != Item.func_150898_a(BalancedExchange.blockOfReactivity))) {
            state.world.func_147480_a(blockHit.x, blockHit.y, blockHit.z, false);

            // BlockOfReactivity.blocksDestroyed is read after each break and reset to 1, and this
            // method adds up the counts.
            int blocksDestroyed = BlockOfReactivity.blocksDestroyed;
            BlockOfReactivity.blocksDestroyed = 1;
            if (mode == 5 && !state.world.field_72995_K) {
                ItemStack areaUpgrade = state.amulet.getAreaOfEffect(state.player, getIdentifier(state.stack), left);
                // The area is turned into world bounds by adding the hit position's side offsets.
                // Indices 0 and 1 bound y, 2 and 3 bound z, and 4 and 5 bound x.
                int[] area = AreaUpgrade.orientateArea(state.player, areaUpgrade);

                for (int i = 0; i < area.length; i++)
                area[i] += blockHit.getPositionOfSide(i);

                boolean destroyedSome = true;

                // Each pass stops at the first reactivity block it breaks and restarts from the
                // corner, so the loop ends only after a full pass finds none.
                while (destroyedSome) {
                    destroyedSome = false;
                    for (int x = area[4]; x <= area[5] && !destroyedSome; x++)
                    for (int y = area[0]; y <= area[1] && !destroyedSome; y++)
                    for (int z = area[2]; z <= area[3] && !destroyedSome; z++) {
                        if (state.world.func_147439_a(x, y, z) == BalancedExchange.blockOfReactivity) {
                            state.world.func_147480_a(x, y, z, false);
                            blocksDestroyed += BlockOfReactivity.blocksDestroyed;
                            BlockOfReactivity.blocksDestroyed = 1;
                            destroyedSome = true;
                        }
                    }
                }
            }
            // Breaking sets a recharge of 2 unless precharged, and only totals above 50 produce a
            // message.
            if (!precharged)
                state.amulet.setRechargeTime(2);
            if (blocksDestroyed > 50)
                new Translatable("message.destroyedblocks", blocksDestroyed).send(player);
            return true;
        }

        TransmutationBlockPos.TransmutationResult result = new TransmutationBlockPos.TransmutationResult();

        // Modes 0 to 5 each select an algorithm, and any other mode falls back to the single-block
        // transmutation.
        if (mode == 0)
            blockHit.getTransmutation(state, result, left);
        else if (mode == 1)
            blockHit.getTransmutationChain(state, maximumChainLength, result, left);
        else if (mode == 2)
            blockHit.getTransmutationArea(state, result, false, left);
        else if (mode == 3)
            blockHit.getTransmutationArea(state, result, true, left);
        else if (mode == 4)
            blockHit.getTransmutationConfinedChain(state, result, left);
        else if (mode == 5)
            blockHit.getTransmutationConversion(state, result, left);
        else
            blockHit.getTransmutation(state, result, left);

        // With no affected blocks the result message is sent, and unless precharged the minimum
        // recharge applies, so failed attempts are still rate limited.
        if (result.blocks.size() < 1) {
            Translatable t = getResultData(state, result, left);
            if (t != null)
                t.send(state.player);
            if (!precharged)
                state.amulet.setRechargeTime(minimumRechargeTime);
            return false;
        }

        // A null first entry means nothing is placed. Matter is applied on both sides and the
        // items are dropped, which only spawns entities on the server.
        if (result.blocks.get(0) == null) {
            state.amulet.setStoredMatter(state.currentMatter + result.matterGained);
            dropItemStacks(result.itemsDropped, state.player, blockHit);
            setRechargeTime(state, result, left);
            return true;
        }

        // The server consumes the dropped items into the amulet and sends the same list to the
        // player as a ConsumeItemStacks packet, then applies the matter change.
        if (!world.field_72995_K) {
            // consume the transmuted blocks' items
            state.amulet.consumeItemStacks(result.itemsDropped, false, blockHit.x, blockHit.y, blockHit.z, left);
            BalancedExchange.channel.sendToPlayer(player, new PacketHandler.ConsumeItemStacks(state.amulet.getIdentifier(), result.itemsDropped, blockHit.x, blockHit.y, blockHit.z, left));
            state.amulet.setStoredMatter(state.currentMatter + result.matterGained);
        }

        if (!world.field_72995_K) {
            // The ItemBlock's func_77647_b maps the proxy's damage value to the metadata used for
            // placement.
            int itemMetadata = item.func_77647_b(proxy.func_77960_j());
            Block block = Block.func_149634_a(item);

            // keep the proxy's item and metadata to rebuild it for each block
            Item proxyItem = proxy.func_77973_b();
            int proxyMetadata = proxy.func_77960_j();

            for (int i = 0; i < result.blocks.size(); i++) {

                TransmutationBlockPos blockPos = result.blocks.get(i);

                // For a Radiation block, func_147468_f is called on each position instead of
                // placing.
                if (block instanceof BlockOfReactivity.Radiation) {
                    state.world.func_147468_f(blockPos.x, blockPos.y, blockPos.z);
                } else {
                    // Each position gets its own metadata from the block, with the hit side and a
                    // hit point at the block centre.
                    int placedMetadata = block.func_149660_a(state.world, blockPos.x, blockPos.y, blockPos.z, sideHit, 0.5f, 0.5f, 0.5f, itemMetadata);

                    // recreate the proxy stack for each placement
                    proxy = new ItemStack(proxyItem, 1, proxyMetadata);

                    // place the block
                    if (item.placeBlockAt(proxy, state.player, state.world, blockPos.x, blockPos.y, blockPos.z, sideHit, 0.5f, 0.5f, 0.5f, placedMetadata)) {
                        // A sound plays only for placements that succeed, at the block centre and
                        // using the block's step sound values.
                        state.world.func_72908_a((float)blockPos.x + 0.5f, (float)blockPos.y + 0.5f, (float)blockPos.z + 0.5f, block.field_149762_H.func_150496_b(), (block.field_149762_H.func_150497_c() + 1.0F) / 2.0F, block.field_149762_H.func_150494_d() * 0.8F);
                    }

                    // func_147471_g is called for every position, whether or not placement
                    // succeeded.
                    player.field_70170_p.func_147471_g(blockPos.x, blockPos.y, blockPos.z);
                }
            }
            // Only the server sends the result message. The client branch below places the same
            // blocks silently.
            Translatable t = getResultData(state, result, left);
            if (t != null)
                t.send(state.player);
        } else {
            // client side placement, mirrors the server side without sounds or messages
            int itemMetadata = item.func_77647_b(proxy.func_77960_j());
            Block block = Block.func_149634_a(item);

            // keep the proxy's item and metadata to rebuild it for each block
            Item proxyItem = proxy.func_77973_b();
            int proxyMetadata = proxy.func_77960_j();

            for (int i = 0; i < result.blocks.size(); i++) {

                TransmutationBlockPos blockPos = result.blocks.get(i);

                if (block instanceof BlockOfReactivity.Radiation) {
                    state.world.func_147468_f(blockPos.x, blockPos.y, blockPos.z);
                } else {
                    int placedMetadata = block.func_149660_a(state.world, blockPos.x, blockPos.y, blockPos.z, sideHit, 0.5f, 0.5f, 0.5f, itemMetadata);

                    // recreate the proxy stack for each placement
                    proxy = new ItemStack(proxyItem, 1, proxyMetadata);

                    // place the block
                    if (item.placeBlockAt(proxy, state.player, state.world, blockPos.x, blockPos.y, blockPos.z, sideHit, 0.5f, 0.5f, 0.5f, placedMetadata)) { }

                    player.field_70170_p.func_147471_g(blockPos.x, blockPos.y, blockPos.z);
                }
            }
        }

        // The recharge depends on the total matter involved, and setRechargeTime skips it when
        // precharged.
        setRechargeTime(state, result, left);

        return true;
    }

    public EnumAction func_77661_b(ItemStack stack) {
        // The item's use action is block while a charge holds the item in use.
        return EnumAction.block;
    }

    public void func_77615_a(ItemStack stack, World world, EntityPlayer player, int timeLeft) {
        // On the client, ending the use drops any charge in progress.
        if (world.field_72995_K)
            currentTransmutation = null;
    }

    @SideOnly(Side.CLIENT)
    public static void checkCurrentTransmutation(EntityPlayer player, ItemStack stack) {
        // check if the transmutation is still needed

        boolean left = currentTransmutation != null && currentTransmutation.isLeftClick;
        Transmutation t = Transmutation.getTransmutation(player, stack, player.func_70093_af(), left);
        if (t == null) {
            currentTransmutation = null;
            player.func_71041_bz();
        } else if (!t.isSame(currentTransmutation)) {
            // keep the whole charge if the new transmutation is similar
            if (t.isSimilar(currentTransmutation))
                t.chargeAmassed = currentTransmutation.chargeAmassed;
            else // otherwise cap the carried-over charge so switching targets can't skip the charging
                t.chargeAmassed = Math.min(t.chargeRequired - minimumRechargeTime, currentTransmutation.chargeAmassed);
            // Carried over so releasing the key bound to field_74312_F still cancels the
            // replacement charge.
            t.needsLeftClick = currentTransmutation.needsLeftClick;
            currentTransmutation = t;
            player.func_71041_bz();
            // complete transmutation instantly if it is now immediate
            if ((currentTransmutation.pos != null &&
                            (
                                    currentTransmutation.pos.blockEquals(player.field_70170_p, Blocks.field_150350_a, 0, true) &&
                                    AmuletStack.create(player, getIdentifier(stack)).getMode(left) != 3
                            )
                        )
                ||
                        // surveys complete immediately as well
                        currentTransmutation.mode == 6
                ) {
                if (currentTransmutation.mode == 6) {
                    // mark that a survey is being performed
                    AmuletStack.create(player, getIdentifier(stack)).setRechargeTime(currentTransmutation.chargeRequired);
                }
                t = currentTransmutation;
                currentTransmutation = null;
                BalancedExchange.channel.sendToServer(new PacketHandler.Transmute(t.traceBlock, t.traceSideHit, getIdentifier(stack), t.airMode, false, left));
                transmute(player, stack, t.traceBlock, t.traceSideHit, t.airMode, false, left);
                return;
            }
            // Item use restarts with the count scaled to the new target's chargeRequired.
            player.func_71008_a(stack, currentTransmutation.chargeRequired * 100);
            player.func_71008_a(stack, currentTransmutation.chargeRequired * 100);
        }
    }

    @SideOnly(Side.CLIENT)
    public static void amassTransmutationCharge(EntityPlayer player, ItemStack stack) {
        if (currentTransmutation != null && canAmass) {

            // A charge started by a swing ends as soon as the key bound to field_74312_F is no
            // longer held.
            if (currentTransmutation.needsLeftClick && !GameSettings.func_100015_a(Minecraft.func_71410_x().field_71474_y.field_74312_F)) {
                currentTransmutation = null;
                player.func_71041_bz();
                return;
            }

            if (limitTransmutationSpeedByFPS)
                canAmass = false;

            currentTransmutation.chargeAmassed++;

            if (currentTransmutation.chargeAmassed > currentTransmutation.chargeRequired || currentTransmutation.chargeAmassed % 4 == 0)
                checkCurrentTransmutation(player, stack);

            if (currentTransmutation != null && currentTransmutation.chargeAmassed > currentTransmutation.chargeRequired) {
                if (currentTransmutation.type != 1) {
                    // A completed charge is sent and applied with precharged true, so transmute
                    // does not set a recharge time afterwards. A type 1 result is cleared without
                    // being applied.
                    BalancedExchange.channel.sendToServer(new PacketHandler.Transmute(currentTransmutation.traceBlock, currentTransmutation.traceSideHit, getIdentifier(stack), currentTransmutation.airMode, true, currentTransmutation.isLeftClick));
                    transmute(player, stack, currentTransmutation.traceBlock, currentTransmutation.traceSideHit, currentTransmutation.airMode, true, currentTransmutation.isLeftClick);
                }
                currentTransmutation = null;
                player.func_71041_bz();
            }
        }
    }

    /**
     * The server returns at once, and the client ends item use whenever no charge is active.
     */
    public void onUsingTick(ItemStack stack, EntityPlayer player, int count) {
        // no need to bother the server if we stop transmuting
        if (!player.field_70170_p.field_72995_K)
            return;

        // stop using the item once the transmutation has ended
        if (currentTransmutation == null) {
            player.func_71041_bz();
            return;
        }

    }

    /**
     * Computes the recharge as the truncated product of the square root of matter involved,
     * rechargeScale and the slot's recharge efficiency, raised to at least minimumRechargeTime.
     * For example, 400 matter, scale 1 and efficiency 0.5 give 10, while 4 matter with the same
     * values gives 1, raised to 3. It is computed but not stored when precharged is set.
     */
    public static void setRechargeTime(TransmutationBlockPos.TransmutationState state, TransmutationBlockPos.TransmutationResult result, boolean left) {
        int amount = (int)(Math.sqrt(result.matterInvolved) * rechargeScale * state.amulet.getRechargeEfficiency(left));

        if (amount < minimumRechargeTime)
            amount = minimumRechargeTime;

        if (precharged)
            return;

        state.amulet.setRechargeTime(amount);
    }

    /**
     * Same formula as setRechargeTime, but it only returns the value and ignores precharged.
     */
    public static int getRechargeTime(TransmutationBlockPos.TransmutationState state, TransmutationBlockPos.TransmutationResult result, boolean left) {
        int amount = (int)(Math.sqrt(result.matterInvolved) * rechargeScale * state.amulet.getRechargeEfficiency(left));

        if (amount < minimumRechargeTime)
            amount = minimumRechargeTime;

        return amount;
    }

    /**
     * Steps along one axis through each whole coordinate from start toward end, producing the
     * matching point on the segment between them.
     */
    private static class BlockTrace {
        private Vec3 start;
        private Vec3 end;
        private Vec3 current;
        public int axis; // 0 - x, 1 - y, 2 - z
        private int i;
        private int a;
        private int b;
        private int increment;
        private int getPos(Vec3 vector) {
            // Whole coordinates are taken by truncating with an int cast.
            return (axis == 0 ? (int)(vector.field_72450_a) : (axis == 1 ? (int)(vector.field_72448_b) : (int)(vector.field_72449_c)));
        }

        /**
         * Setting i to -increment before the first nextBlock call makes the first point sit at a,
         * the start's coordinate. For example, a 2 and b 5 yield points at 2, 3, 4 and 5, then
         * null. When a equals b, exactly one point is produced.
         */
        public BlockTrace(Vec3 start, Vec3 end, int axis) {
            this.axis = axis;

            this.start = start;
            this.end = end;

            a = getPos(start);
            b = getPos(end);

            if (a < b)
                increment = 1;
            else
                increment = -1;

            i = -increment;

            nextBlock();
        }

        public Vec3 nextBlock() {
            // Once the last coordinate b has been produced, the trace ends and current becomes
            // null.
            if (a + i == b) {
                current = null;
                return null;
            }

            i += increment;

            if (axis == 0)
                return current = start.func_72429_b(end, a + i);
            else if (axis == 1)
                return current = start.func_72435_c(end, a + i);
            else
                return current = start.func_72434_d(end, a + i);
        }
        public Vec3 getCurrentBlock() {
            return current;
        }

        /**
         * An exhausted trace reports infinite length, so it never wins the comparison in
         * findFreeSpace.
         */
        public double getLength() {
            if (current == null)
                return Double.POSITIVE_INFINITY;
            return start.func_72438_d(current);
        }
    }

    /**
     * Rounds each coordinate to the nearest whole number, and counts a null or air block there as
     * free.
     */
    public static boolean isFreeSpace(World world, Vec3 v) {
        Block block = world.func_147439_a((int)Math.round(v.field_72450_a), (int)Math.round(v.field_72448_b), (int)Math.round(v.field_72449_c));
        return block == null || block.isAir(world, (int)Math.round(v.field_72450_a), (int)Math.round(v.field_72448_b), (int)Math.round(v.field_72449_c));
    }

    /**
     * Walks from the block toward the player along each axis separately until a free point is
     * found, and returns the free point closest to the block. When all three traces run out, the z
     * branch returns its null point, so callers fall back to the player's position.
     */
    public static Vec3 findFreeSpace(EntityPlayer player, int x, int y, int z) {
        World world = player.field_70170_p;
        Vec3 blockPos = Vec3.func_72443_a((double)x, (double)y, (double)z);
        Vec3 playerPos = Vec3.func_72443_a(player.field_70165_t, player.field_70163_u, player.field_70161_v);

        BlockTrace xTrace = new BlockTrace(blockPos, playerPos, 0);
        BlockTrace yTrace = new BlockTrace(blockPos, playerPos, 1);
        BlockTrace zTrace = new BlockTrace(blockPos, playerPos, 2);

        while (xTrace.getCurrentBlock() != null && !isFreeSpace(world, xTrace.getCurrentBlock()))
            xTrace.nextBlock();
        while (yTrace.getCurrentBlock() != null && !isFreeSpace(world, yTrace.getCurrentBlock()))
            yTrace.nextBlock();
        while (zTrace.getCurrentBlock() != null && !isFreeSpace(world, zTrace.getCurrentBlock()))
            zTrace.nextBlock();


        if (xTrace.getLength() < yTrace.getLength()) {
            if (xTrace.getLength() < zTrace.getLength()) {
                if (xTrace.getLength() == Double.POSITIVE_INFINITY)
                    return playerPos;
                return xTrace.getCurrentBlock();
            } else
                return zTrace.getCurrentBlock();
        } else {
            if (yTrace.getLength() < zTrace.getLength())
                return yTrace.getCurrentBlock();
            else
                return zTrace.getCurrentBlock();
        }
    }

    /**
     * Spawns nothing on the client or when the doTileDrops rule is off. Each stack gets its own
     * random offset between 0.15 and 0.85 on each axis around the free point.
     */
    public static void dropItemStacks(ArrayList<ItemStack> stacks, EntityPlayer player, BlockPos pos) {
        World world = player.field_70170_p;
        Vec3 freeSpace = findFreeSpace(player, pos.x, pos.y, pos.z);
        if (freeSpace == null)
            freeSpace = Vec3.func_72443_a(player.field_70165_t, player.field_70163_u, player.field_70161_v);

        if (!world.field_72995_K && world.func_82736_K().func_82766_b("doTileDrops"))
        {
            for (int i = 0; i < stacks.size(); i++) {
                float f = 0.7F;
                double d0 = (double)(world.field_73012_v.nextFloat() * f) + (double)(1.0F - f) * 0.5D;
                double d1 = (double)(world.field_73012_v.nextFloat() * f) + (double)(1.0F - f) * 0.5D;
                double d2 = (double)(world.field_73012_v.nextFloat() * f) + (double)(1.0F - f) * 0.5D;
                EntityItem entityitem = new EntityItem(world, freeSpace.field_72450_a + d0, freeSpace.field_72448_b + d1, freeSpace.field_72449_c + d2, stacks.get(i));
                entityitem.field_145804_b = 10;
                world.func_72838_d(entityitem);
            }
        }
    }

    /**
     * Same placement and rules as dropItemStacks, for a single stack.
     */
    public static void dropItemStack(ItemStack itemStack, EntityPlayer player, int x, int y, int z) {
        World world = player.field_70170_p;
        Vec3 freeSpace = findFreeSpace(player, x, y, z);
        if (freeSpace == null)
            freeSpace = Vec3.func_72443_a(player.field_70165_t, player.field_70163_u, player.field_70161_v);
        if (!world.field_72995_K && world.func_82736_K().func_82766_b("doTileDrops"))
        {
            float f = 0.7F;
            double d0 = (double)(world.field_73012_v.nextFloat() * f) + (double)(1.0F - f) * 0.5D;
            double d1 = (double)(world.field_73012_v.nextFloat() * f) + (double)(1.0F - f) * 0.5D;
            double d2 = (double)(world.field_73012_v.nextFloat() * f) + (double)(1.0F - f) * 0.5D;
            EntityItem entityitem = new EntityItem(world, freeSpace.field_72450_a + d0, freeSpace.field_72448_b + d1, freeSpace.field_72449_c + d2, itemStack);
            entityitem.field_145804_b = 10;
            world.func_72838_d(entityitem);
        }
    }

    /**
     * Chooses lines in order: an unidentified notice, then the state of an unloaded amulet, then
     * the active items, efficiencies and upgrades. Every identifier path uses substring(0, 13), so
     * identifiers shorter than 13 characters would throw there.
     */
    @SideOnly(Side.CLIENT)
    public void func_77624_a(ItemStack stack, EntityPlayer player, List list, boolean advanced)
    {
        String uuid = this.getIdentifier(stack);
        if (uuid.equals("none")) {
            if (Common.hideUniqueItemIds)
                return;
            new Translatable("tooltip.unidentified").addTo(list);
            return;
        }

        AmuletStack amulet = AmuletStack.create(player, uuid);

        // For an amulet that cannot be loaded, a subscribed identifier shows either a deleted
        // notice or an unopenable notice, while an unsubscribed one shows that it is not loaded.
        if (amulet == null) {
            if (UniqueItemData.get(player.field_70170_p).isSubscribed(uuid)) {
                if (UniqueItemData.get(player.field_70170_p).isPermissionDeleted(player, uuid))
                    new Translatable("tooltip.deleted").addTo(list);
                else {
                    if (!Common.hideUniqueItemIds)
                        new Translatable("tooltip.id", uuid.substring(0, 13).toUpperCase()).addTo(list);
                    new Translatable("tooltip.unopenable").addTo(list);
                }
            } else {
                new Translatable("tooltip.amulet.notloaded").addTo(list);
                if (Common.hideUniqueItemIds)
                    return;
                new Translatable("tooltip.id", uuid.substring(0, 13).toUpperCase()).addTo(list);
            }
            return;
        }

        if (!AmuletStack.isDualMode(player, uuid))
            new Translatable("tooltip.amulet.transmuting", amulet.getActiveItem(false).func_82833_r()).addTo(list);
        else
            new Translatable("tooltip.amulet.dualtransmuting", amulet.getActiveItem(true).func_82833_r(), amulet.getActiveItem(false).func_82833_r()).addTo(list);

        UniqueItemInventory inventory = UniqueItemInventory.createInventory(BalancedExchange.amulet, player, amulet.getIdentifier());

        // Creation efficiency is shown as the percentage 100 / efficiency, so 0.5 shows as 200.
        // Values at or below 0.001 use the separate message instead of dividing.
        double efficiency = amulet.getCreationEfficiency(null);
        if (efficiency > 0.001)
            new Translatable("tooltip.amulet.efficiency", (int)(100 / efficiency)).addTo(list);
        else
            new Translatable("tooltip.amulet.efficiencynan").addTo(list);

        // Recharge is shown as 1 / efficiency, with the same cutoff of 0.001.
        efficiency = amulet.getRechargeEfficiency(null);
        if (efficiency > 0.001)
            new Translatable("tooltip.amulet.recharge", 1 / efficiency).addTo(list);
        else
            new Translatable("tooltip.amulet.rechargenan").addTo(list);

        if (AmuletStack.hasUpgrade(player, player.field_70170_p, inventory, uuid, AmuletStack.filter_rangeUpgrade, null))
            new Translatable("tooltip.amulet.range").addTo(list);

        if (AmuletStack.hasUpgrade(player, player.field_70170_p, inventory, uuid, AmuletStack.filter_silkTouch, null))
            new Translatable("tooltip.amulet.silktouch").addTo(list);

        if (AmuletStack.hasUpgrade(player, player.field_70170_p, inventory, uuid, AmuletStack.filter_productivityUpgrade, null))
            new Translatable("tooltip.amulet.productivity").addTo(list);

        if (AmuletStack.hasUpgrade(player, player.field_70170_p, inventory, uuid, AmuletStack.filter_surveyorUpgrade, null))
            new Translatable("tooltip.amulet.survey").addTo(list);

        if (AmuletStack.hasUpgrade(player, player.field_70170_p, inventory, uuid, AmuletStack.filter_stabilityUpgrade, null))
            new Translatable("tooltip.amulet.stability").addTo(list);

        if (AmuletStack.hasUpgrade(player, player.field_70170_p, inventory, uuid, AmuletStack.filter_chainUpgrade, null))
            new Translatable("tooltip.amulet.chain").addTo(list);

        if (AmuletStack.hasUpgrade(player, player.field_70170_p, inventory, uuid, AmuletStack.filter_areaUpgrade, null))
            BalancedExchange.areaUpgrade.func_77624_a(amulet.getAreaOfEffect(player, inventory, uuid, null), player, list, advanced);

        if (!Common.hideUniqueItemIds)
            new Translatable("tooltip.id", uuid.substring(0, 13).toUpperCase()).addTo(list);

        if (!UniqueItemData.get(player.field_70170_p).hasRequiredPermission(player, uuid, 2))
            new Translatable("tooltip.uneditable").addTo(list);
    }

    /**
     * The client only ensures identifiers. The server stores the stack as the GUI item when it is
     * not the held amulet, and takes the cursor stack off before opening. That stack is restored
     * and synced if the new screen is a ContainerStack, and otherwise handed to
     * player.func_71019_a.
     */
    public boolean open(EntityPlayer player, ItemStack stack, World world) {
        if (!Common.ensureInventoryIdentifiers(player, player.field_71071_by, stack, -1, new ArrayList<Integer>()))
            return false;
        if (world.field_72995_K)
            return true;
        if (!getIdentifier(player.func_71045_bC()).equals(getIdentifier(stack)))
            BalancedExchange.proxy.guiItem = stack;
        ItemStack s = player.field_71071_by.func_70445_o();
        player.field_71071_by.func_70437_b(null);
        player.openGui(BalancedExchange.instance, 1, world, (int)player.field_70165_t, (int)player.field_70163_u, (int)player.field_70161_v);
        if (player.field_71070_bA instanceof ContainerStack) {
            player.field_71071_by.func_70437_b(s);
            Common.channel.sendToPlayer(player, new brad16840.common.PacketHandler.TellTheClientTheHeldItemStackHasChanged(s));
        } else if (s != null)
            player.func_71019_a(s, false);
        return true;
    }



    /**
     * Returns the item itself, and together with getContainerItem this makes the amulet its own
     * container item.
     */
    public Item func_77668_q()
    {
        return this;
    }

    public boolean hasContainerItem(ItemStack stack) {
        return true;
    }

    public ItemStack getContainerItem(ItemStack itemStack)
    {
        if (!hasContainerItem(itemStack))
            return null;
        return itemStack;
    }

    @Override
    public boolean func_77630_h(ItemStack stack) {
        return false;
    }

    /**
     * Keeps the requested stack index unchanged.
     */
    @Override
    public Integer getPreferreredStack(ContainerStack container, int stackId) {
        return stackId;
    }

    /**
     * Refuses to open when an AmuletContainer with the same identifier is already in the open
     * ContainerStack, so one amulet's inventory is never shown twice in the stack. It also needs
     * readable item data and an inventory.
     */
    public StackableContainer openContainer(EntityPlayer player, IInventory parentInventory, int inventoryIndex, ItemStack stack, int stackId) {
        if (!Common.ensureInventoryIdentifiers(player, parentInventory, stack, stackId, new ArrayList<Integer>()))
            return null;

        String uuid = getIdentifier(stack);

        // if this item is already in an open container, refuse to open
        if (player.field_71070_bA instanceof ContainerStack) {
            ContainerStack cstack = (ContainerStack)player.field_71070_bA;
            for (int i = 0; i < cstack.stacks.length; i++) {
                StackableContainer container = cstack.getContainer(i);
                if (container instanceof AmuletContainer && container.getId().equals(uuid))
                    return null;
            }
        }

        if (UniqueItemData.get(player.field_70170_p).getItemData(player, uuid) == null) {
            UniqueItemData.permissionError("open", name).log(player);
            return null;
        }
        UniqueItemInventory inventory = UniqueItemInventory.createInventory(BalancedExchange.amulet, player, uuid);
        if (inventory == null)
            return null;
        return new AmuletContainer(player, inventory);
    }

    /**
     * Three slots wide and one high, matching the x0y0 to x2y0 keys written by onIdentification.
     */
    public int getSlotWidth(World world, NBTTagCompound tag, String uuid) {
        return 3;
    }

    public int getSlotHeight(World world, NBTTagCompound tag, String uuid) {
        return 1;
    }

    public String getContainerItemType() { return "amulet"; }
    /**
     * Adds the inventory tag and container type when they are missing, then moves each "s" slot
     * key to its grid key, so "s1" becomes "x1y0". Without item data it returns before marking
     * anything dirty.
     */
    @Override
    public void onIdentification(EntityPlayer player, ItemStack stack, String uuid) {
        super.onIdentification(player, stack, uuid);
        UniqueItemData data = UniqueItemData.get(player.field_70170_p);
        NBTTagCompound tag = data.getItemData(uuid, false);
        if (tag == null)
            return;
        if (!tag.func_74764_b("inventory"))
            tag.func_74782_a("inventory", new NBTTagCompound());
        tag = tag.func_74775_l("inventory");
        // fix for old inventories created before this data was stored
        if (!tag.func_74764_b("container-type"))
            tag.func_74778_a("container-type", ((ContainerItem)stack.func_77973_b()).getContainerItemType());
        // move slots from the "s<i>" keys to the "x<i>y0" keys
        for (int i = 0; i < 3; i++)
            if (tag.func_74764_b("s" + i)) {
                tag.func_74782_a("x" + i + "y0", tag.func_74775_l("s" + i));
                tag.func_82580_o("s" + i);
            }
        data.markItemDirty(uuid);
    }
    public boolean subscribeToContents() { return true; }

    /**
     * A null identifier gets an EmptyRestorerView and "none" gets nothing. Otherwise the player's
     * readable item data is needed for an AmuletView.
     */
    public StackableContainer viewItem(EntityPlayer player, String id, int playerInventorySlot) {
        if (id == null)
            return new EmptyRestorerView();
        if (id.equals("none"))
            return null;
        if (UniqueItemData.get(player.field_70170_p).getItemData(player, id) == null) {
            UniqueItemData.permissionError("view", name).log(player);
            return null;
        }
        return new AmuletView(player, id, playerInventorySlot);
    }

    public boolean ensureInventoryIdentifiers(EntityPlayer player, ItemStack stack) {
        return Common.ensureInventoryIdentifiers(player, player.field_71071_by, stack, -1, new ArrayList<Integer>());
    }

    /**
     * Builds the same "item" + descriptor + "dam" + metadata key used by addDispensableItem.
     */
    public static boolean canDispense(ItemStack stack) {
        return dispensableItems.contains("item" + AmuletStack.getDescriptor(stack.func_77973_b()) + "dam" + stack.func_77960_j());
    }

    /**
     * A stack on the cursor returns only a copy of its matching list entry when it is affordable,
     * and never falls through to the list. Otherwise the first affordable entry, which is the
     * highest created value, is moved down by shift and clamped to the end. For example, with size
     * 5, first affordable index 2 and shift 4, index 6 is clamped to 4.
     */
    public static ItemStack getAffordableItem(EntityPlayer player, AmuletStack amulet, int matter, int shift) {
        if (player.field_71071_by.func_70445_o() != null) {
            ItemStack stack = player.field_71071_by.func_70445_o();
            if (amulet.getBlockCreationCost(stack, null) <= matter)
                for (int i = 0; i < dispensableItemList.size(); i++)
                    if (dispensableItemList.get(i).func_77969_a(stack))
                        return dispensableItemList.get(i).func_77946_l();
            return null;
        }
        for (int i = 0; i < dispensableItemList.size(); i++)
            if (amulet.getBlockCreationCost(dispensableItemList.get(i), null) <= matter) {
                if (i + shift >= dispensableItemList.size())
                    return dispensableItemList.get(dispensableItemList.size() - 1).func_77946_l();
                return dispensableItemList.get(i + shift).func_77946_l();
            }

        return null;
    }

    /**
     * Advances shift by one and returns 0 when that passes the list end, so cycling wraps. A start
     * of -1 becomes 0 after the increment and then jumps to the last entry. For example, with size
     * 5, i 2 and shift 1 the result is 2, shift 2 gives 0, and shift -1 gives 2. The result is 0
     * when the cursor holds a stack or nothing is affordable.
     */
    public static int getNextAffordableItemShift(EntityPlayer player, AmuletStack amulet, int matter, int shift) {
        if (player.field_71071_by.func_70445_o() != null)
            return 0;
        shift++;
        for (int i = 0; i < dispensableItemList.size(); i++)
            if (amulet.getBlockCreationCost(dispensableItemList.get(i), null) <= matter) {
                if (i + shift >= dispensableItemList.size())
                    return 0;
                if (shift == 0)
                    shift = dispensableItemList.size() - 1 - i;
                if (shift < 0)
                    shift = 0;
                return shift;
            }

        return 0;
    }

}
