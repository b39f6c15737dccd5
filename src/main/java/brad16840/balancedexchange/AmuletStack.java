/*
 * Wraps the per-amulet NBT record kept in UniqueItemData under an identifier, and exposes its
 * stored matter, learned and quick-list items, an active item and mode for each hand (suffix A
 * when left is true, B otherwise), survey settings and a recharge timer. Instances come only from
 * the create factories, which run ensureNBTTags first so later getters find their keys. Mutators
 * check permission level 2 for the acting player, write the compound, call markDirty and, when
 * asked, send a packet so the server repeats the change. Upgrade-dependent values (efficiencies,
 * range, modes, precharge) come from a breadth-first search of the amulet's inventory and nested
 * containers that honours a per-slot handedness setting.
 */
package brad16840.balancedexchange;

import brad16840.balancedexchange.items.AmuletOfTransmutation;
import brad16840.balancedexchange.items.AreaUpgrade;
import brad16840.balancedexchange.items.CoreUpgrade;
import brad16840.common.BlockPos;
import brad16840.common.Common;
import brad16840.common.Translatable;
import brad16840.common.UniqueItem;
import brad16840.common.UniqueItemData;
import brad16840.common.UniqueItemInventory;

import cpw.mods.fml.common.registry.GameData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

import net.minecraft.block.Block;
import net.minecraft.enchantment.Enchantment;
import net.minecraft.enchantment.EnchantmentHelper;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemBlock;
import net.minecraft.item.ItemEnchantedBook;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagByte;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.util.ChatComponentTranslation;
import net.minecraft.world.World;

public class AmuletStack
{
	/**
	 * Null when the instance was built from a world alone; permission checks then pass and the
	 * per-player lookup in getTagCompound is skipped.
	 */
	private EntityPlayer player;
	private World world;
	/**
	 * Identifier of the amulet's record in UniqueItemData; it is also the root container for
	 * upgrade searches.
	 */
	private String id;

	/**
	 * 
	 	This is an array to define the number of PE required per MPB at each tier of upgrade core. The number of elements
	 	in the array defines the number of cores allowed. Using this a (very very) big mod that spawns massive numbers of
	 	blocks can adjust the limits for balance.
	 **/
	public static double[] _creationEfficiencyPerReactivityCore = new double[]{ 2, 1.75, 1.5, 1.25, 1 };
	/**
	 * Recharge efficiency per full 64-block step of reactivity upgrades; getRechargeEfficiency
	 * interpolates linearly between neighbouring entries.
	 */
	public static double[] _rechargeEfficiencyPerReactivityBlock = new double[]{ 1, 0.666, 0.5, 0.444, 0.4 };
	
	/**
	 * getCreationEfficiency, getRechargeEfficiency and the two count helpers read these unprefixed
	 * arrays, not the underscore-prefixed defaults, so each must hold an array (an empty one gives
	 * efficiency 1.0) before those methods run.
	 */
	public static double[] creationEfficiencyPerReactivityCore;
	public static double[] rechargeEfficiencyPerReactivityBlock;

	public static Boolean _forceRechargeMode = null;
	/**
	 * When non-null, this overrides the precharge upgrade check in isPrecharged for every amulet.
	 */
	public static Boolean forceRechargeMode;
	
	/**
	 * When true, isDualMode reports dual mode for every amulet without searching for the core
	 * upgrade.
	 */
	public static boolean dualTransmutations = false;
	
	
	/**
	 * Returns null when ensureNBTTags finds no data record for the identifier, so callers must
	 * check the result.
	 */
	public static AmuletStack create( EntityPlayer player, String id )
	{
		AmuletStack stack = new AmuletStack( player, id );
		if( !stack.ensureNBTTags( player ) )
			return null;
		return stack;
	}
	
	/**
	 * Prefers the player-backed constructor and falls back to the world-only one when player is
	 * null; that world-only instance skips every permission check.
	 */
	public static AmuletStack create( EntityPlayer player, World world, String id )
	{
		AmuletStack stack;
		if( player != null )
			stack = new AmuletStack( player, id );
		else
			stack = new AmuletStack( world, id );
		// ensureNBTTags receives the possibly null player but does not use it; the lookup goes
		// through the instance's own fields.
		if( !stack.ensureNBTTags( player ) )
			return null;
		return stack;
	}
	
	private AmuletStack( EntityPlayer player, String id )
	{
		this.player = player;
		// The world is taken from the player, so a player-backed instance always uses the player's
		// current world.
		this.world = player.field_70170_p;
		this.id = id;
	}
	
	private AmuletStack( World world, String id )
	{
		this.player = null;
		this.world = world;
		this.id = id;
	}
	
	/**
	 * Fills in any missing top-level keys with defaults and reports false only when the record
	 * itself is missing. The new default amulet holds 32 stored matter, has the default item
	 * learnt to the threshold and set as active for both hands, and gets a one-time cleanup of
	 * learned items marked by the 172checked flag. markDirty runs once at the end if anything was
	 * added.
	 */
	public boolean ensureNBTTags( EntityPlayer player )
	{
		boolean dirty = false;
		NBTTagCompound tagCompound = getTagCompound();
		if( tagCompound == null )
			return false;
		
		if( !tagCompound.func_74764_b( "LearnedItems" ) )
		{
			tagCompound.func_74782_a( "LearnedItems", new NBTTagCompound() );
			dirty = true;
		}
		
		// Learned items are keyed as "item" + registry name + "dam" + damage; the same key form is
		// used by consumeItemStack, forgetItemStack, hasLearnt and the quick list.
		String itemKey = "item"+getDescriptor(AmuletOfTransmutation.defaultItem.func_77973_b())+"dam"+AmuletOfTransmutation.defaultItem.func_77960_j();
		NBTTagCompound learnedItems = tagCompound.func_74775_l( "LearnedItems" ); 
		if( !learnedItems.func_74764_b(itemKey) )
		{
			NBTTagCompound tag = new NBTTagCompound();
			ItemStack stack = AmuletOfTransmutation.defaultItem.func_77946_l();
			// The default item is stored already at the learn threshold, so it can be selected at
			// once.
			stack.field_77994_a = AmuletOfTransmutation.learnThreshold;
			UniqueItem.writeItemStackToNBT( stack, tag );
			learnedItems.func_74782_a(itemKey, tag );
			dirty = true;
		}
		
		if( !tagCompound.func_74764_b( "StoredMatter" ) )
		{
			tagCompound.func_74772_a( "StoredMatter", 32 );
			dirty = true;
		}
		
		if( !tagCompound.func_74764_b( "handedness" ) )
		{
			tagCompound.func_74782_a( "handedness", new NBTTagCompound() );
			dirty = true;
		}	
		
		if( !tagCompound.func_74764_b( "ActiveItemA" ) )
		{
			// The empty compound must be stored before setActiveItem runs, because getCompoundTag
			// on an absent key returns a fresh compound that is not attached, and the id and
			// damage written into it would be lost.
			tagCompound.func_74782_a( "ActiveItemA", new NBTTagCompound() );
			setActiveItem(AmuletOfTransmutation.defaultItem, true);
			dirty = true;
		}
		
		if( !tagCompound.func_74764_b( "ActiveItemB" ) )
		{
			tagCompound.func_74782_a( "ActiveItemB", new NBTTagCompound() );
			setActiveItem(AmuletOfTransmutation.defaultItem, false);
			dirty = true;
		}
		
		if( !tagCompound.func_74764_b( "QuickList" ) )
		{
			tagCompound.func_74782_a( "QuickList", new NBTTagCompound() );
			dirty = true;
		}
	
		if( !tagCompound.func_74764_b( "172checked" ) )
		{
			// Called only for its side effects: it rebuilds LearnedItems with canonical registry
			// names, drops duplicates and resets active items that no longer exist; the list it
			// fills is discarded.
			getLearnedItems( new ArrayList<ItemStack>() ); // should assure correct ids
			tagCompound.func_74782_a( "172checked", new NBTTagByte((byte)1) );
			dirty = true;
		}
		
		if( dirty ) markDirty();
		
		return true;
	}
	
	public String getIdentifier()
	{
		return id;
	}
	
	/**
	 * Flags this identifier's record in the shared UniqueItemData so the change is saved; every
	 * mutator calls it after writing.
	 */
	public void markDirty()
	{
		UniqueItemData.get(world).markItemDirty(id);
	}
	
	/**
	 * The world-only path asks for the record by identifier alone, while the player path lets
	 * UniqueItemData resolve it for that player; either may return null, which ensureNBTTags
	 * treats as a missing record.
	 */
	private NBTTagCompound getTagCompound()
	{
		UniqueItemData data = UniqueItemData.get(world);
		if( player == null )
			return data.getItemData( id, false );
		return data.getItemData( player, id );
	}
	
	/**
	 * Returns a fresh detached compound when the key is absent, so writes to it only persist if
	 * the key was already stored.
	 */
	public NBTTagCompound getCompoundTag( String key )
	{
		return getTagCompound().func_74775_l( key );
	}
	
	/**
	 * The default item is always learnable; any other stack must be a block item whose created
	 * cost is non-zero and not strictly between -125 and -121, so created values of -124, -123 and
	 * -122 are refused.
	 */
	public static boolean canLearnItemStack(ItemStack stack)
	{
		if( stack.func_77969_a(AmuletOfTransmutation.defaultItem) ) return true;
		
		if( !(stack.func_77973_b() instanceof ItemBlock) )			
			return false;
		
		if( AmuletOfTransmutation.getMPBEntry(stack).created == 0
		|| (AmuletOfTransmutation.getMPBEntry(stack).created < -121 && AmuletOfTransmutation.getMPBEntry(stack).created > -125 ) )
			return false;
		
		return true;		
	}
	
	/**
	 * An amulet can be consumed only by a player with permission level 2 on that amulet; any other
	 * stack needs a non-zero consumed value in the MPB table.
	 */
	public static boolean canConsumeItemStack(EntityPlayer player, ItemStack stack)
	{
		if( stack == null ) return false;
		if( stack.func_77973_b() == BalancedExchange.amulet )
		{
			if( player == null ) return false;
			if( !UniqueItemData.get(player.field_70170_p).hasRequiredPermission(player, UniqueItem.getIdentifier(stack), 2) )
				return false;
			return true;
		}
		
		if( AmuletOfTransmutation.getMPBEntry(stack).consumed == 0 ) return false;
		return true;
	}
	
	/**
	 * For an amulet the value is that amulet's entire stored matter, or 0 when it has no
	 * identifier ("none"), no player is given, permission is lacking or its record is missing.
	 * Negative table entries are moved one step toward zero, so -3 yields -2 and -1 yields 0.
	 */
	public static int getMPBConsumed(EntityPlayer player, World world, ItemStack stack )
	{
		if( stack.func_77973_b() == BalancedExchange.amulet )
		{
			String uuid = UniqueItem.getIdentifier(stack);
			if( uuid.equals("none") )
				return 0;
			if( player == null ) return 0;
			if( !UniqueItemData.get(world).hasRequiredPermission(player, uuid, 2) )
				return 0;
			AmuletStack amulet = AmuletStack.create(player, world, uuid);
			if( amulet == null ) return 0;
			return amulet.getStoredMatter();
		}
		
		int mpb = AmuletOfTransmutation.getMPBEntry(stack).consumed;
		if( mpb < 0 ) return mpb + 1;
		return mpb;
	}
	
	public int getStoredMatter()
	{
		// The value is stored as a long but setStoredMatter keeps it within 0..1,000,000,000, so
		// the int cast cannot lose digits for values written there.
		return (int)getTagCompound().func_74763_f( "StoredMatter" );
	}
	
	public void setStoredMatter( int matter )
	{
		UniqueItemData data = UniqueItemData.get(world);
		if( !hasRequiredPermission(data, id, 2) )
		{
			UniqueItemData.permissionError("modify", AmuletOfTransmutation.name).log(player);
			return;
		}
		
		// Clamped to 0..1,000,000,000; getBlockCreationCost returns 1,000,000,001 for blocks that
		// cannot be made, which is therefore always more than any stored amount.
		if( matter < 0 ) matter = 0;
		if( matter > 1000000000 ) matter = 1000000000;
		
		getTagCompound().func_74772_a( "StoredMatter", matter );
		markDirty();
	}
	
	/**
	 * Mode 0 is valid without upgrades, which is what lets the mode-cycling loops stop. Mode 1
	 * needs a chain upgrade, modes 2 and 3 an area upgrade, modes 4 and 5 both, and mode 6 needs
	 * surveying enabled and a surveyor upgrade. Any other number is invalid. Upgrades are searched
	 * only among slots active for the given hand.
	 */
	public boolean isValidMode( UniqueItemInventory inventory, String uuid, int mode, Boolean left )
	{
		if( mode == 0 ) // Transmutation
			return true;
		else if( mode == 1 )
		{
			if( !hasUpgrade(player,world,inventory, uuid, filter_chainUpgrade,left))
				return false;
		}
		else if( mode == 2 )
		{
			if( !hasUpgrade(player, world, inventory, uuid, filter_areaUpgrade,left))
				return false;
		}
		else if( mode == 3 )
		{
			if( !hasUpgrade(player, world, inventory, uuid, filter_areaUpgrade,left))
				return false;
		}
		else if( mode == 4 )
		{
			if( !hasUpgrade(player, world, inventory, uuid, filter_chainUpgrade,left))
				return false;
			if( !hasUpgrade(player, world, inventory, uuid, filter_areaUpgrade,left))
				return false;
		}
		else if( mode == 5 )
		{
			if( !hasUpgrade(player, world, inventory, uuid, filter_chainUpgrade,left))
				return false;
			if( !hasUpgrade(player, world, inventory, uuid, filter_areaUpgrade,left))
				return false;
		}
		else if( mode == 6 ) // Energy Survey
		{
			if( !AmuletOfTransmutation.allowSurveying )
				return false;
			if( !hasUpgrade(player,world,inventory, uuid, filter_surveyorUpgrade,left))
				return false;
		}
		else return false;
		return true;
	}
	
	/**
	 * Falls back to 0 when the stored mode's upgrade is no longer reachable, but leaves the stored
	 * value unchanged, so the mode comes back once the upgrade returns.
	 */
	public int getMode(boolean left)
	{
		int mode = getTagCompound().func_74762_e("currentMode"+(left?"A":"B"));
		String uuid = getIdentifier();
		UniqueItemInventory inventory = UniqueItemInventory.createInventory( BalancedExchange.amulet, player, uuid );
		if( !isValidMode( inventory, uuid, mode, left ) )
			mode = 0;
		return mode;
	}
	
	public void setMode(boolean left, int mode)
	{
		UniqueItemData data = UniqueItemData.get(world);
		if( !hasRequiredPermission(data, id, 2) )
		{
			UniqueItemData.permissionError("modify", AmuletOfTransmutation.name).log(player);
			return;
		}
		getTagCompound().func_74768_a("currentMode"+(left?"A":"B"), mode);
		markDirty();
	}
	
	/**
	 * Requires a non-null player, because the world and the permission check are taken from it.
	 * Steps forward to the next valid mode and wraps past 6 to 0. For example, from 6 the step
	 * gives 7, which is invalid, then 8, which wraps to 0, and mode 0 is always valid. The new
	 * mode is stored locally before the packet asks the server to do the same.
	 */
	public void nextValidMode( boolean left, boolean triggerUpdate )
	{
		UniqueItemData data = UniqueItemData.get( player.field_70170_p );
		if( !data.hasRequiredPermission( player, id, 2 )  )
		{
			UniqueItemData.permissionError("modify", AmuletOfTransmutation.name).log(player);
			return;
		}
		
		int mode = getTagCompound().func_74762_e("currentMode"+(left?"A":"B"));
		mode++;
		String uuid = getIdentifier();
		UniqueItemInventory inventory = UniqueItemInventory.createInventory( BalancedExchange.amulet, player, uuid );
		while( !isValidMode(inventory,uuid,mode,left) )
		{
			mode++;
			// The check comes after the increment, so a first candidate of 7 is tested once, found
			// invalid, and then bumped to 8 and reset to 0.
			if( mode > 6 || mode < 0 ) mode = 0;
		}
		getTagCompound().func_74768_a("currentMode"+(left?"A":"B"), mode);
		if( triggerUpdate) BalancedExchange.channel.sendToServer( new PacketHandler.ModeChange( getIdentifier(), left, mode ) );
		markDirty();
	}
	
	/**
	 * Mirror of nextValidMode: steps backward and wraps below 0 to 6. From 0 the step gives -1,
	 * which is invalid, then -2, which wraps to 6; if 6 is also invalid the loop goes on down to
	 * 5, 4 and so on until it reaches 0, which is always valid.
	 */
	public void prevValidMode( boolean left, boolean triggerUpdate )
	{
		UniqueItemData data = UniqueItemData.get( player.field_70170_p );
		if( !data.hasRequiredPermission( player, id, 2 ) )
		{
			UniqueItemData.permissionError("modify", AmuletOfTransmutation.name).log(player);
			return;
		}
		
		int mode = getTagCompound().func_74762_e("currentMode"+(left?"A":"B"));
		mode--;
		String uuid = getIdentifier();
		UniqueItemInventory inventory = UniqueItemInventory.createInventory( BalancedExchange.amulet, player, uuid );
		while( !isValidMode(inventory,uuid,mode,left) )
		{
			mode--;
			if( mode < 0 || mode > 6 ) mode = 6;
		}
		getTagCompound().func_74768_a("currentMode"+(left?"A":"B"), mode);
		if( triggerUpdate) BalancedExchange.channel.sendToServer( new PacketHandler.ModeChange( getIdentifier(), left, mode ) );
		markDirty();
	}
	
	/**
	 * Clamps rather than wraps, so an out-of-range stored value reads as the nearest end, 0 or 5.
	 */
	public int getSurveyMode( )
	{
		int mode = getTagCompound().func_74762_e("surveyMode");
		if( mode < 0 ) mode = 0;
		if( mode > 5 ) mode = 5;
		return mode;
	}
	
	public void setSurveyMode( int mode, boolean triggerUpdate )
	{
		UniqueItemData data = UniqueItemData.get(world);
		if( !hasRequiredPermission(data, id, 2) )
		{
			UniqueItemData.permissionError("modify", AmuletOfTransmutation.name).log(player);
			return;
		}
		// wrap around the six survey modes (0-5)
		while( mode < 0 ) mode += 6;
		while( mode > 5 ) mode -= 6;
		getTagCompound().func_74768_a("surveyMode", mode);
		if( triggerUpdate )
		{
			BalancedExchange.channel.sendToServer(new PacketHandler.SurveyModeChange( getIdentifier(), mode ));
		}
		markDirty();
	}
	
	/**
	 * Even modes use a single column and odd modes a 3x3 column, with depth 8, 16 or 32 for mode
	 * pairs 0-1, 2-3 and 4-5, matching the arguments getSurveyArea passes. After wrapping, every
	 * int falls in 0..5, so the translated fallback is reached only if the chain above changes.
	 */
	public String getSurveyAreaString( EntityPlayer player, int mode )
	{
		while( mode < 0 ) mode += 6;
		while( mode > 5 ) mode -= 6;
		if( mode == 0 ) return "1x1x8";
		if( mode == 1 ) return "3x3x8";
		if( mode == 2 ) return "1x1x16";
		if( mode == 3 ) return "3x3x16";
		if( mode == 4 ) return "1x1x32";
		if( mode == 5 ) return "3x3x32";
		return ( new Translatable("problem.invalidsurveymode") ).translate();
	}
	
	/**
	 * The cost per survey grows with the area, from 3 for mode 0 up to 51 for mode 5; the final 0
	 * cannot be reached because getSurveyMode clamps to 0..5.
	 */
	public int getSurveyCost( EntityPlayer player )
	{
		int mode = getSurveyMode();
		if( mode == 0 ) return 3;
		if( mode == 1 ) return 9;
		if( mode == 2 ) return 9;
		if( mode == 3 ) return 27;
		if( mode == 4 ) return 27;
		if( mode == 5 ) return 51;
		return 0;
	}
	
	/**
	 * Returns {minX, minY, minZ, maxX, maxY, maxZ} offsets reaching depth d away from the clicked
	 * face and w to each side. Side 1 reaches downward, 0 upward, 3 toward -Z, 2 toward +Z, 5
	 * toward -X and 4 toward +X. An unknown side gives a single-block box.
	 */
	private int[] orientateArea(int w, int d, int sideHit)
	{
		if( sideHit == 1 ) return new int[]{-w,-d,-w,w,0,w};
		else if( sideHit == 0 ) return new int[]{-w,0,-w,w,d,w};
		else if( sideHit == 3 ) return new int[]{-w,-w,-d,w,w,0};
		else if( sideHit == 2 ) return new int[]{-w,-w,0,w,w,d};
		else if( sideHit == 5 ) return new int[]{-d,-w,-w,0,w,w};
		else if( sideHit == 4 ) return new int[]{0,-w,-w,d,w,w};
		return new int[]{0,0,0,0,0,0};
	}
	
	/**
	 * Offsets from orientateArea are shifted by the clicked position. For example, mode 1 on side
	 * 1 at (10,64,10) uses w=1 and d=8, giving {9,56,9,11,64,11}. getSurveyMode always returns
	 * 0..5, so area is set by one of the branches.
	 */
	public int[] getSurveyArea( EntityPlayer player, BlockPos pos, int sideHit )
	{
		int mode = getSurveyMode();
		int[] area = null;
		if( mode == 0 ) area = orientateArea(0,8,sideHit);
		else if( mode == 1 ) area = orientateArea(1,8,sideHit);
		else if( mode == 2 ) area = orientateArea(0,16,sideHit);
		else if( mode == 3 ) area = orientateArea(1,16,sideHit);
		else if( mode == 4 ) area = orientateArea(0,32,sideHit);
		else if( mode == 5 ) area = orientateArea(1,32,sideHit);
		area[0] += pos.x;
		area[1] += pos.y;
		area[2] += pos.z;
		area[3] += pos.x;
		area[4] += pos.y;
		area[5] += pos.z;
		return area;
	}
	
	public static String getDescriptor(Item item)
	{
		// Returns the registry name of the item, which makes up the middle part of every
		// learned-item and quick-list key.
		return GameData.getItemRegistry().func_148750_c(item);
	}
	
	public static String getDescriptor(Block block)
	{
		return GameData.getBlockRegistry().func_148750_c(block);
	}
	
	/**
	 * Never returns null: a null or unregistered name maps to Common.unknownItem, so callers can
	 * compare items without null checks.
	 */
	public static Item getItem(String itemDescriptor)
	{
		if( itemDescriptor == null )
			return Common.unknownItem;
		
		Item item = GameData.getItemRegistry().func_82594_a(itemDescriptor);
		if(item == null) 
			return Common.unknownItem;
		
		return item;
	}
	
	/**
	 * Rebuilds the stack from the stored id and damage, with the count set to the learn threshold.
	 * No learnt check is made here; that is done in setActiveItemStack.
	 */
	public ItemStack getActiveItem(boolean left)
	{
		NBTTagCompound tag = getCompoundTag("ActiveItem"+(left?"A":"B"));
		return UniqueItem.getItemStack( UniqueItem.getNBTId(tag), tag.func_74765_d("Damage"), AmuletOfTransmutation.learnThreshold );
	}
	
	/**
	 * Writes the item's registry name and damage into the existing ActiveItemA/B compound. It does
	 * not check whether the item is learnt, so callers that accept player input go through
	 * setActiveItemStack instead.
	 */
	public void setActiveItem( ItemStack stack, boolean left )
	{
		if( stack == null ) return;
		
		UniqueItemData data = UniqueItemData.get(world);
		if( !hasRequiredPermission(data, id, 2) )
		{
			UniqueItemData.permissionError("modify", AmuletOfTransmutation.name).log(player);
			return;
		}
		
		NBTTagCompound tag = getCompoundTag("ActiveItem"+(left?"A":"B"));
		UniqueItem.setNBTId( tag, getDescriptor(stack.func_77973_b()) );
		tag.func_74777_a("Damage", (short)stack.func_77960_j());		
		markDirty();
	}
	
	/**
	 * The core count is capped at the array length, so any count at or beyond the last index uses
	 * the last entry. With {2, 1.75, 1.5, 1.25, 1}, two cores give 1.5.
	 */
	public double getCreationEfficiency( Boolean left )
	{
		String uuid = getIdentifier();
		if( creationEfficiencyPerReactivityCore.length == 0 )
			return 1.0;
		int cores = getReactivityCoreCount(player, world, uuid, left);
		if( cores >= creationEfficiencyPerReactivityCore.length )
			return creationEfficiencyPerReactivityCore[creationEfficiencyPerReactivityCore.length-1];
		return creationEfficiencyPerReactivityCore[cores];
	}
	
	/**
	 * A bedrock upgrade makes recharging free (0.0). Otherwise the reactivity block count is split
	 * into 64-block steps and interpolated. With {1, 0.666, 0.5, 0.444, 0.4} and 100 blocks, the
	 * step is 1 and the excess 36, giving 0.666 + (0.5 - 0.666) * 36 / 64 ≈ 0.573; four or more
	 * full steps give the last entry, 0.4.
	 */
	public double getRechargeEfficiency( Boolean left )
	{
		if( rechargeEfficiencyPerReactivityBlock.length == 0 ) 
			return 1.0;
		String uuid = getIdentifier();

		if( hasUpgrade(player,world,uuid,filter_bedrockUpgrade,left) ) 
			return 0.0;
		int totalblocks = getReactivityUpgradeCount(player,world,uuid,left);
		int blocks = totalblocks/64;
		// The comparison uses length - 1 so that blocks + 1 below is always a valid index.
		if( blocks >= rechargeEfficiencyPerReactivityBlock.length - 1 )
			return rechargeEfficiencyPerReactivityBlock[rechargeEfficiencyPerReactivityBlock.length-1];
		int excess = totalblocks - (blocks*64);
		double t = rechargeEfficiencyPerReactivityBlock[blocks];
		return t + ( ( rechargeEfficiencyPerReactivityBlock[blocks+1] - t ) * excess / 64 );
	}
	
	/**
	 * Blocks that cannot be learnt get 1,000,000,001, which is more than the largest stored matter
	 * setStoredMatter allows. Negative base costs are moved one step toward zero and left
	 * unscaled, so -5 becomes -4.
	 */
	public int getBlockCreationCost(ItemStack stack, Boolean left)
	{
		int baseCost = AmuletOfTransmutation.getMPBEntry(stack).created;

		if( baseCost == 0
		|| (baseCost < -121 && baseCost > -125 ) )
			return 1000000001;
		
		// compensate for negative storage
		if( baseCost < 0 ) 
			baseCost++;
		
		double efficiency = getCreationEfficiency(left);
		
		// Negative costs are not scaled by the efficiency.
		if( baseCost < 0 ) 
			efficiency = 1.0;
		
		// BEGIN ODDITY WARNING		
		if( stack.func_77973_b() == Item.func_150898_a(BalancedExchange.blockOfReactivity) )
			baseCost = (int)(baseCost * efficiency);
		// END ODDITY WARNING
		return (int)(baseCost * efficiency);
	}
	
	/**
	 * Both the global allowQuickCreate setting and a productivity upgrade active for the given
	 * hand are required.
	 */
	public boolean canQuickCreateBlocks( Boolean left )
	{
		if( !AmuletOfTransmutation.allowQuickCreate )
			return false;
		return hasUpgrade(player, world, getIdentifier(), AmuletStack.filter_productivityUpgrade,left);
	}
	
	/**
	 * The default item can never be forgotten. If a hand's active item is the one forgotten, that
	 * hand falls back to the default item, so a hand never points at an unlearnt item. Any
	 * quick-list entry for the item is left in place.
	 */
	public void forgetItemStack(ItemStack stack, boolean triggerUpdate )
	{		
		if( stack == null ) return;
		
		if( AmuletOfTransmutation.defaultItem.func_77973_b() == stack.func_77973_b() )
			if( AmuletOfTransmutation.defaultItem.func_77960_j() == stack.func_77960_j() )
				return;
		
		UniqueItemData data = UniqueItemData.get(world);
		if( !hasRequiredPermission(data, id, 2) )
		{
			UniqueItemData.permissionError("modify", AmuletOfTransmutation.name).log(player);
			return;
		}
		
		String itemKey = "item"+getDescriptor(stack.func_77973_b())+"dam"+stack.func_77960_j();
		NBTTagCompound learnedItems = getCompoundTag("LearnedItems");
		if( learnedItems.func_74764_b(itemKey))
			learnedItems.func_82580_o(itemKey);
		
		ItemStack s = getActiveItem(true);
		if( s.func_77973_b() == stack.func_77973_b() )
			if( s.func_77960_j() == stack.func_77960_j() )
				setActiveItem(AmuletOfTransmutation.defaultItem, true);
		
		s = getActiveItem(false);
		if( s.func_77973_b() == stack.func_77973_b() )
			if( s.func_77960_j() == stack.func_77960_j() )
				setActiveItem(AmuletOfTransmutation.defaultItem, false);
		
		markDirty();
		
		if( triggerUpdate) BalancedExchange.channel.sendToServer( new PacketHandler.ForgetItemStack(getIdentifier(),stack));	
	}
	
	public static interface ItemFilter
	{
		public boolean allow( ItemStack stack );
	}
	
	/**
	 * Matches on the item alone, ignoring damage and NBT; item is assigned to each filter outside
	 * this class, and until then it is null.
	 */
	public static class ItemIdFilter implements ItemFilter
	{
		public Item item = null;
		
		public boolean allow( ItemStack stack )
		{
			return stack.func_77973_b() == item;
		}
	}
	
	/**
	 * Passes null for handedness, so a dual-transmutation core in any slot that is not inert
	 * counts for both hands.
	 */
	public static boolean isDualMode( EntityPlayer player, String uuid )
	{
		if( dualTransmutations )
			return true;
		return hasUpgrade(player,player.field_70170_p,uuid,AmuletStack.filter_dualTransmutation, null);
	}
	
	public static boolean isPrecharged( EntityPlayer player, World world, String uuid, Boolean left )
	{
		if( forceRechargeMode != null )
			return forceRechargeMode;
		return hasUpgrade(player,world,uuid,AmuletStack.filter_prechargeUpgrade,left);
	}
	
	/**
	 * These ID filters are created empty and compare against their item field, so each field must
	 * be set to its upgrade item before any search uses it.
	 */
	public static ItemIdFilter filter_bedrockUpgrade = new ItemIdFilter(); 
	public static ItemIdFilter filter_prechargeUpgrade = new ItemIdFilter();
	public static ItemIdFilter filter_efficiencyUpgrade = new ItemIdFilter();
	public static ItemIdFilter filter_reactivityUpgrade = new ItemIdFilter();
	public static ItemIdFilter filter_rangeUpgrade = new ItemIdFilter();
	public static ItemFilter filter_dualTransmutation = new ItemFilter() 
	{
		@Override
		public boolean allow(ItemStack stack) 
		{
			// Only damage value 1 of a CoreUpgrade counts; other core damage values are left to
			// filter_efficiencyUpgrade or other checks.
			return ( stack.func_77973_b() instanceof CoreUpgrade && stack.func_77960_j() == 1 );
		}
	};
	public static ItemFilter filter_silkTouch = new ItemFilter()
	{
		@Override
		public boolean allow( ItemStack stack )
		{
			if ( stack.func_77973_b() instanceof ItemEnchantedBook )
			{
				// An enchanted book stores its enchantments in a separate list, so that list is
				// searched for the id of Enchantment.field_77348_q before the stack's own
				// enchantments are checked.
				NBTTagList nbttaglist = ( (ItemEnchantedBook)stack.func_77973_b()).func_92110_g(stack);
	            if( nbttaglist != null )
	            	for ( int j = 0; j < nbttaglist.func_74745_c(); ++j )
	            		if ( nbttaglist.func_150305_b(j).func_74765_d("id") == Enchantment.field_77348_q.field_77352_x )
	            			return true;	
			}
			if( EnchantmentHelper.func_77506_a(Enchantment.field_77348_q.field_77352_x, stack) > 0 )
				return true;
			return false;
		}
	};
	public static ItemIdFilter filter_productivityUpgrade = new ItemIdFilter();
	public static ItemIdFilter filter_surveyorUpgrade = new ItemIdFilter();
	public static ItemIdFilter filter_stabilityUpgrade = new ItemIdFilter();
	public static ItemIdFilter filter_chainUpgrade = new ItemIdFilter();
	public static ItemIdFilter filter_areaUpgrade = new ItemIdFilter();
	
	/**
	 * Returns the first upgrade in the inventory which passes the filter, or null if none is found.
	 * Nested containers are queued in unvisited so they can be searched afterwards.
	 */
	private static ItemStack getUpgrade( UniqueItemInventory inventory, ItemFilter filter, HashSet<String> visited, ArrayList<String>unvisited, Boolean left )
	{
		if( inventory == null )
			return null;
		
		// The container's handedness compound maps "i" + slot index to a short: 3 marks the slot
		// inert for both hands, 2 inactive for the left hand and 1 inactive for the right. A
		// missing key reads as 0, so the slot is active for both hands.
		NBTTagCompound tag = inventory.getCompoundTag(inventory.world,null);
		if( tag != null )
		{
			if( tag.func_74764_b( "handedness" ) )
				tag = tag.func_74775_l("handedness");
			else tag = null;
		}
		
		for( int i = 0; i < inventory.func_70302_i_(); i ++ )
		{
			ItemStack stack = inventory.func_70301_a(i);
			if( stack == null) continue;
			if( tag != null )
			{
				if( tag.func_74765_d("i"+i) == 3 )
					continue; // Inert
			
				// A null left means a hand-independent search: only inert slots are skipped.
				if( left != null )
					if( tag.func_74765_d("i"+i) == ( left ? 2 : 1 ) )
						continue; // Inactive
			}
			
			if( filter.allow(stack) )
				return stack;
			
			// A container holding the wanted upgrade is returned before it is queued; other
			// containers are queued once each, tracked by identifier, so a container nested inside
			// itself or reachable twice is searched only once.
			if( stack.func_77973_b() instanceof UniqueItem.ContainerItem )
			{
				// queue this item so it can be searched as well
				String uuid = UniqueItem.getIdentifier(stack);
				if( !uuid.equals("none") && !visited.contains(uuid) )
				{
					visited.add(uuid);
					unvisited.add(uuid);
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Convenience overload that looks up the inventory by identifier without a world.
	 */
	public static ItemStack getUpgrade(EntityPlayer player, String uuid, ItemFilter filter, Boolean left)
	{
		return getUpgrade(player,UniqueItemInventory.getInventory(player,uuid),uuid,filter,left);
	}

	public static ItemStack getUpgrade(EntityPlayer player, UniqueItemInventory inventory, String uuid, ItemFilter filter, Boolean left)
	{
		/**
		 * Breadth-first search through nested containers.
		 */
		HashSet<String> visited = new HashSet<String>();
		ArrayList<String> unvisited = new ArrayList<String>();
		
		// The root identifier is marked visited first, so a copy of this amulet's own container
		// found inside it is not searched again.
		visited.add(uuid);
		ItemStack upgrade = getUpgrade( inventory, filter, visited, unvisited, left );
		while( !unvisited.isEmpty() )
		{
			// The match from the inventory searched last is returned before the next queued
			// container is opened, so the earliest match in breadth-first order wins.
			if( upgrade != null )
				return upgrade;
			uuid = unvisited.remove(0);
			upgrade = getUpgrade( UniqueItemInventory.getInventory(player, uuid), filter, visited, unvisited, left );
		}
		return upgrade;
	}
	
	/**
	 * Counts all upgrades in the inventory that pass the filter.
	 * Nested containers are queued in unvisited so they can be searched afterwards.
	 */
	private static int countUpgrades( UniqueItemInventory inventory, ItemFilter filter, HashSet<String> visited, ArrayList<String>unvisited, Boolean left )
	{
		int count = 0;
		
		if( inventory == null )
			return count;
		
		NBTTagCompound tag = inventory.getCompoundTag(inventory.world,null);
		if( tag != null )
		{
			if( tag.func_74764_b( "handedness" ) )
				tag = tag.func_74775_l("handedness");
			else tag = null;
		}
		
		for( int i = 0; i < inventory.func_70302_i_(); i ++ )
		{
			ItemStack stack = inventory.func_70301_a(i);
			if( stack == null ) continue;
			if( tag != null )
			{
				if( tag.func_74765_d("i"+i) == 3 )
					continue; // Inert
			
				if( left != null )
					if( tag.func_74765_d("i"+i) == ( left ? 2 : 1 ) )
						continue; // Inactive
			}
			
			// Stack sizes are summed, so one slot holding 64 reactivity blocks counts as 64.
			if( filter.allow(stack) )
				count += stack.field_77994_a;
			
			if( stack.func_77973_b() instanceof UniqueItem.ContainerItem )
			{
				// queue this item so it can be searched as well
				String uuid = UniqueItem.getIdentifier(stack);
				if( !uuid.equals("none") && !visited.contains(uuid) )
				{
					visited.add(uuid);
					unvisited.add(uuid);
				}
			}
		}
		
		return count;
	}
	
	public static int countUpgrades( EntityPlayer player, World world, String uuid, ItemFilter filter, int maxNeeded, Boolean left )
	{
		// Looks up the root inventory with the given world before the breadth-first count.
		return countUpgrades(player, world, UniqueItemInventory.getInventory(player,world,uuid),uuid,filter,maxNeeded,left);
	}

	public static int countUpgrades(EntityPlayer player, World world, UniqueItemInventory inventory, String uuid, ItemFilter filter, int maxNeeded, Boolean left)
	{
		// A cap below 1 is treated as 99. The cap is applied only while queued containers remain:
		// a count from the root inventory alone is returned uncapped, while a running total above
		// the cap is cut to the cap before the next container is opened.
		if( maxNeeded < 1 ) maxNeeded = 99;
		/**
		 * Breadth-first search through nested containers.
		 */
		HashSet<String> visited = new HashSet<String>();
		ArrayList<String> unvisited = new ArrayList<String>();
		
		visited.add(uuid);
		int count = countUpgrades( inventory, filter, visited, unvisited, left );
		while( !unvisited.isEmpty() )
		{
			// Stopping here avoids opening further nested containers once enough have been found;
			// hasUpgrade passes a cap of 1, so it stops after the first container with any match.
			if( count > maxNeeded )
				return maxNeeded;
			uuid = unvisited.remove(0);
			count += countUpgrades( UniqueItemInventory.getInventory(player,world,uuid), filter, visited, unvisited, left );
		}
		return count;
	}
	
	/**
	 * True when at least one matching stack is reachable through slots active for the hand given.
	 */
	public static boolean hasUpgrade(EntityPlayer player, World world, String uuid, ItemFilter filter, Boolean left)
	{
		return countUpgrades(player,world,uuid,filter,1, left) > 0;
	}
	
	public static boolean hasUpgrade(EntityPlayer player, World world, UniqueItemInventory inventory, String uuid, ItemFilter filter, Boolean left)
	{
		return countUpgrades(player,world,inventory,uuid,filter,1,left)>0;
	}
	
	/**
	 * Returns the first area upgrade active for the hand, in breadth-first order over nested
	 * containers.
	 */
	public ItemStack getAreaOfEffect(EntityPlayer player, UniqueItemInventory inventory, String uuid, Boolean left)
	{
		return getUpgrade( player, inventory, uuid, filter_areaUpgrade, left );
	}
	
	public ItemStack getAreaOfEffect(EntityPlayer player, String uuid, Boolean left)
	{
		return getUpgrade( player, uuid, filter_areaUpgrade, left );
	}
	
	/**
	 * Returns an empty Translatable when no area upgrade is found, or when the match is not an
	 * AreaUpgrade item.
	 */
	public Translatable getAreaOfEffectString(EntityPlayer player, UniqueItemInventory inventory, String uuid, Boolean left)
	{
		ItemStack upgrade = getAreaOfEffect(player,inventory,uuid,left); 
		if( upgrade != null )
		{
			if( upgrade.func_77973_b() instanceof AreaUpgrade )
			{
				return ((AreaUpgrade)upgrade.func_77973_b()).getAreaString(player, upgrade);
			}
		}
		return new Translatable("");
	}
	
	public Translatable getAreaOfEffectString(EntityPlayer player, String uuid, Boolean left)
	{
		ItemStack upgrade = getAreaOfEffect(player, uuid, left);
		if( upgrade != null )
		{
			if( upgrade.func_77973_b() instanceof AreaUpgrade )
			{
				return ((AreaUpgrade)upgrade.func_77973_b()).getAreaString(player, upgrade);
			}
		}
		return new Translatable("");
	}
	
	/**
	 * The range is 4.5 without a range upgrade, and the configured upgradedRange with one.
	 */
	public double getRange( Boolean left )
	{
		if( hasUpgrade(player,world,getIdentifier(),AmuletStack.filter_rangeUpgrade,left) )
			return AmuletOfTransmutation.upgradedRange;
		return 4.5;
	}
	
	/**
	 * The cap of length * 64 is the lowest count that reaches the last recharge entry, so counting
	 * past it cannot change the result.
	 */
	private static int getReactivityUpgradeCount( EntityPlayer player, World world, String uuid, Boolean left )
	{
		return countUpgrades(player, world, uuid, filter_reactivityUpgrade, rechargeEfficiencyPerReactivityBlock.length*64, left );
	}
	
	private static int getReactivityCoreCount( EntityPlayer player, World world, String uuid, Boolean left )
	{
		// The cap equals the array length, the lowest count that selects the last creation entry.
		return countUpgrades(player, world, uuid, filter_efficiencyUpgrade, creationEfficiencyPerReactivityCore.length, left);
	}

	/**
	 * Requires a non-null player. With a stability upgrade active for the hand, the stacks are
	 * dropped at the given position on the server side and nothing is consumed or sent. Otherwise
	 * each stack is consumed locally without its own packet, and one batch packet carries the
	 * whole list to the server.
	 */
	public void consumeItemStacks(ArrayList<ItemStack> stacks, boolean triggerUpdate, int x, int y, int z, Boolean left )
	{
		if( hasUpgrade(player, world, getIdentifier(), AmuletStack.filter_stabilityUpgrade,left) )
		{
			if( !player.field_70170_p.field_72995_K ) 
				AmuletOfTransmutation.dropItemStacks(stacks, player, new BlockPos(x,y,z));
			return;
		}
			
		for( int i = 0; i < stacks.size(); i ++ )
			consumeItemStack( stacks.get(i), false, false );
		
		if( !triggerUpdate )
			return;

		BalancedExchange.channel.sendToServer( new PacketHandler.ConsumeItemStacks(getIdentifier(),stacks,x,y,z, left ) );
	}
	
	/**
	 * Checks permission to modify this amulet, then adds matter and advances learning. Consuming
	 * another amulet moves all of its stored matter here and empties it, and requires modify
	 * permission on both; consuming itself is refused. Any other stack adds its size times its
	 * consumed value, which can be negative and lower the total, clamped at zero.
	 */
	public boolean consumeItemStack( ItemStack stack, boolean fromHand, boolean triggerUpdate )
	{
		UniqueItemData data = UniqueItemData.get(world);
		if( !hasRequiredPermission(data, id, 2) )
		{
			UniqueItemData.permissionError("modify", AmuletOfTransmutation.name).log(player);
			return false;
		}
		
		if( !canConsumeItemStack(player, stack) ) return false;
		
		String itemKey = "item"+getDescriptor(stack.func_77973_b())+"dam"+stack.func_77960_j();
		
		if( stack.func_77973_b() instanceof AmuletOfTransmutation )
		{
			String id2 = UniqueItem.getIdentifier(stack); 
			if( id2.equals(id)) return false; // No infinity cheats
			if( !hasRequiredPermission(data, id2, 2) )
			{
				UniqueItemData.permissionError("consume", AmuletOfTransmutation.name).log(player);
				return false;
			}
			AmuletStack otherAmulet = AmuletStack.create(player, world, id2);
			if( otherAmulet == null ) return false;
			int matter = otherAmulet.getStoredMatter();
			otherAmulet.setStoredMatter(0);
			setStoredMatter( getStoredMatter() + matter );
		}
		else 
		{
			setStoredMatter( getStoredMatter() + stack.field_77994_a*getMPBConsumed(player,world,stack) );
		}
		
		// Learning counts up by stack size, up to the threshold. For example, with a threshold of
		// 10, a count of 8 plus a stack of 5 is capped at 10 and triggers the learnt message, sent
		// only on the server and only when a player is present. An entry already at the threshold
		// is left unchanged.
		if( canLearnItemStack(stack) )
		{
			NBTTagCompound learnedItems = getCompoundTag("LearnedItems");
			if( !learnedItems.func_74764_b(itemKey) )
			{
				NBTTagCompound newTag = new NBTTagCompound();
				// The new compound is attached before it is filled; this works because
				// NBTTagCompound holds the reference, so later writes to newTag appear in
				// learnedItems.
				learnedItems.func_74782_a(itemKey, newTag );
				UniqueItem.setNBTId( newTag, getDescriptor(stack.func_77973_b()) );
				newTag.func_74774_a("Count", (byte)0);
				newTag.func_74777_a("Damage", (short)stack.func_77960_j());
			}
			
			NBTTagCompound itemTag = learnedItems.func_74775_l(itemKey);
			ItemStack learnedItem = UniqueItem.loadItemStackFromNBT(itemTag);
			if( learnedItem != null )
				if( learnedItem.field_77994_a < AmuletOfTransmutation.learnThreshold )
				{
					learnedItem.field_77994_a += stack.field_77994_a;
					if( learnedItem.field_77994_a >= AmuletOfTransmutation.learnThreshold )
					{
						learnedItem.field_77994_a = AmuletOfTransmutation.learnThreshold;
						if( !world.field_72995_K && player != null )
							player.func_146105_b(
								new ChatComponentTranslation(
									"message.blocklearnt",
									learnedItem.func_82833_r()
								)
							);
					}
					UniqueItem.writeItemStackToNBT( learnedItem, itemTag );
				}
			markDirty();
		}
		
		if( triggerUpdate )
			BalancedExchange.channel.sendToServer( new PacketHandler.ConsumeItemStack(id,fromHand) );
		return true;
	}
	
	/**
	 * Gives half of this amulet's matter, rounded down, to the other amulet: 7 gives 3 and keeps
	 * 4. Both amulets need modify permission, a self-share is ignored, and nothing changes if the
	 * other record cannot be created.
	 */
	public void shareMatter( String otherId, boolean triggerUpdate )
	{
		if(otherId.equals(id)) return;

		UniqueItemData data = UniqueItemData.get(world);
		if( !hasRequiredPermission(data, id, 2) ) return;
		if( !hasRequiredPermission(data, otherId, 2) ) return;
		
		int matter = getStoredMatter();
		int give = matter/2;
		
		AmuletStack otherAmulet = AmuletStack.create(player, world, otherId);
		if( otherAmulet == null ) return;
		
		// The recipient is credited before the giver is debited, and setStoredMatter's upper clamp
		// can drop part of the gift if the recipient is near the cap.
		otherAmulet.setStoredMatter( otherAmulet.getStoredMatter() + give );
		
		setStoredMatter( matter - give );
		
		if( triggerUpdate ) BalancedExchange.channel.sendToServer( new PacketHandler.ShareMatter( getIdentifier(),otherAmulet.getIdentifier() ) );
	}
	
	/**
	 * Checks only that a key exists, so an item consumed below the learn threshold still counts as
	 * learnt here; setActiveItemStack and toggleQuickListStack also require the full threshold.
	 */
	public boolean hasLearnt( ItemStack stack )
	{
		if( !canLearnItemStack(stack) )
			return false;
		
		if( stack.func_77969_a(AmuletOfTransmutation.defaultItem) )
			return true;
		
		String itemKey = "item"+getDescriptor(stack.func_77973_b())+"dam"+stack.func_77960_j();
		NBTTagCompound learnedItems = getCompoundTag("LearnedItems");
		return learnedItems.func_74764_b(itemKey);
	}
	
	/**
	 * Sets a hand's active item only if the item is learnt to the full threshold, or if it is the
	 * reactive glow block and transmuting radiation is allowed. In every other case it returns
	 * without a change and without a message.
	 */
	public void setActiveItemStack( ItemStack stack, boolean triggerUpdate, boolean left )
	{
		UniqueItemData data = UniqueItemData.get(world);
		if( !hasRequiredPermission(data, id, 2) )
		{
			UniqueItemData.permissionError("modify", AmuletOfTransmutation.name).log(player);
			return;
		}
		
		if( stack.func_77973_b() == Item.func_150898_a(BalancedExchange.reactiveGlow)
		&&  AmuletOfTransmutation.allowTransmutationOfRadiation )
		{
			setActiveItem(stack,left);
			if( triggerUpdate) BalancedExchange.channel.sendToServer( new PacketHandler.ActivateItemStack(getIdentifier(), stack, left) );
			return; // This item is always learnt.
		}
		
		if( !canLearnItemStack(stack) ) return;
		
		String itemKey = "item"+getDescriptor(stack.func_77973_b())+"dam"+stack.func_77960_j();
		NBTTagCompound learnedItems = getCompoundTag("LearnedItems");
		if( !learnedItems.func_74764_b(itemKey)) return;
		
		NBTTagCompound itemTag = learnedItems.func_74775_l(itemKey);
		ItemStack learnedItem = UniqueItem.loadItemStackFromNBT(itemTag);
		if( learnedItem != null )
			if( learnedItem.field_77994_a >= AmuletOfTransmutation.learnThreshold )
			{
				setActiveItem(stack,left);
				if( triggerUpdate) BalancedExchange.channel.sendToServer( new PacketHandler.ActivateItemStack(getIdentifier(), stack, left) );
				markDirty();
				return;
			}
	}
	
	/**
	 * A toggle of 0 flips membership, 1 always removes, and any other value adds or overwrites.
	 * The item must be learnt to the threshold, unless it is the reactive glow block and radiation
	 * transmutation is allowed. The count is read as a byte, matching how learned items store
	 * "Count".
	 */
	public void toggleQuickListStack( ItemStack stack, int toggle, boolean triggerUpdate )
	{
		UniqueItemData data = UniqueItemData.get(world);
		if( !hasRequiredPermission(data, id, 2) )
		{
			UniqueItemData.permissionError("modify", AmuletOfTransmutation.name).log(player);
			return;
		}
		
		String itemKey = "item"+getDescriptor(stack.func_77973_b())+"dam"+stack.func_77960_j();
		NBTTagCompound learnedItems = getCompoundTag("LearnedItems");
		if( ( !learnedItems.func_74764_b(itemKey) 
		      || learnedItems.func_74775_l(itemKey).func_74771_c("Count") < AmuletOfTransmutation.learnThreshold )
		    && !(AmuletOfTransmutation.allowTransmutationOfRadiation
		         &&	stack.func_77973_b() == Item.func_150898_a(BalancedExchange.reactiveGlow)) ) return;
		
		NBTTagCompound quickList = getCompoundTag("QuickList");
		if( ( toggle == 0 && quickList.func_74764_b(itemKey) ) || toggle == 1 )
			quickList.func_82580_o(itemKey);
		else
		{
			NBTTagCompound tag = new NBTTagCompound();
			tag.func_74778_a("id", getDescriptor(stack.func_77973_b()));
			tag.func_74777_a("Damage", (short)stack.func_77960_j());
			quickList.func_74782_a(itemKey,tag);
		}

		if( triggerUpdate)
			BalancedExchange.channel.sendToServer( new PacketHandler.ToggleQuickList( stack, toggle, getIdentifier() ) );
		markDirty();
	}

	/**
	 * Rebuilds LearnedItems into a new compound, moving ids from "id172", converting ids to
	 * current registry names, skipping duplicate keys and items that can no longer be learnt, and
	 * making sure the default item is present. It adds each kept stack to items. The rebuilt
	 * compound replaces the stored one only when dirty is set. Afterwards, any hand whose active
	 * item was not kept is reset to the default item.
	 */
	public void getLearnedItems( ArrayList<ItemStack> items )
	{
		NBTTagCompound tag = getCompoundTag("LearnedItems");
		Object[] keys = tag.func_150296_c().toArray();
		
		ItemStack activeItemA = getActiveItem(true);
		ItemStack activeItemB = getActiveItem(false);

		boolean activeItemAExists = false;
		boolean activeItemBExists = false;
		boolean dirty = false;
		
		NBTTagCompound newTag = new NBTTagCompound(); 
		HashSet<String> ids = new HashSet<String>();		
		for(Object OBJ_key : keys )
		{
			String key = (String) OBJ_key;
			NBTTagCompound element = tag.func_74775_l(key);
			String id = element.func_74779_i("id");
			short damage = element.func_74765_d("Damage");
			
			// Migrate ids stored under the old "id172" key
			if( element.func_74764_b("id172") )
			{
				id = element.func_74779_i("id172");
				UniqueItem.setNBTId( element, id );
				dirty = true;
			}
			
			Item item = getItem(id);
			
			// getItem never returns null, so unknown ids become Common.unknownItem's registry
			// name, and keys built below use that converted name.
			if( item != null )
				id = getDescriptor(item);
			
			if( ids.contains("item"+id+"dam"+damage) )
			{
				dirty = true; // duplicate
				continue;
			}
			
			// This is the same test as canLearnItemStack, applied to the item and damage from
			// storage instead of to a stack.
			if( ((AmuletOfTransmutation.getMPBEntry(item,damage).created != 0 )
				 &&
				 (item instanceof ItemBlock)
				 &&
				 (AmuletOfTransmutation.getMPBEntry(item,damage).created >= -121 || AmuletOfTransmutation.getMPBEntry(item,damage).created <= -125 )
				)
				||
				(item == AmuletOfTransmutation.defaultItem.func_77973_b() &&
				 damage == AmuletOfTransmutation.defaultItem.func_77960_j())
			   )
			{
				ids.add("item"+id+"dam"+damage);
				if( item == activeItemA.func_77973_b() && damage == activeItemA.func_77960_j() ) activeItemAExists = true;
				if( item == activeItemB.func_77973_b() && damage == activeItemB.func_77960_j() ) activeItemBExists = true;
				newTag.func_74782_a("item"+id+"dam"+damage, element);
				items.add( UniqueItem.loadItemStackFromNBT(element) );
			}
		}
		
		if( AmuletOfTransmutation.allowTransmutationOfRadiation )
		{
			if( activeItemA.func_77973_b() == Item.func_150898_a(BalancedExchange.reactiveGlow) )
				activeItemAExists = true;
			if( activeItemB.func_77973_b() == Item.func_150898_a(BalancedExchange.reactiveGlow) )
				activeItemBExists = true;
			// The reactive glow block is offered at full threshold without being stored in
			// LearnedItems.
			items.add( new ItemStack(BalancedExchange.reactiveGlow,AmuletOfTransmutation.learnThreshold,0) ); 
		}
			
		String itemKey = "item"+getDescriptor(AmuletOfTransmutation.defaultItem.func_77973_b())+"dam"+AmuletOfTransmutation.defaultItem.func_77960_j();
		if( !newTag.func_74764_b(itemKey ) )
		{
			dirty = true;
			ItemStack stack = AmuletOfTransmutation.defaultItem.func_77946_l();
			stack.field_77994_a = AmuletOfTransmutation.learnThreshold;
			newTag.func_74782_a( itemKey, UniqueItem.writeItemStackToNBT( stack, null ) );
			items.add(stack);
		}
		
		if( dirty )
		{
			getTagCompound().func_74782_a("LearnedItems", newTag );
			markDirty();
		}
		
		// The packet flag is set, so resetting a missing active item is also sent to the server.
		if( !activeItemAExists ) setActiveItemStack(AmuletOfTransmutation.defaultItem, true, true);
		if( !activeItemBExists ) setActiveItemStack(AmuletOfTransmutation.defaultItem, true, false);
	}
	
	/**
	 * Entries whose item can no longer be learnt are removed from storage; the rest are returned
	 * in AmuletOfTransmutation.valueOrder. The removal key is rebuilt from the stored id and
	 * damage, so it matches only when the stored key follows the same "item...dam..." form.
	 */
	public ArrayList<ItemStack> getQuickList()
	{
		boolean dirty = false;
		NBTTagCompound tag = getCompoundTag("QuickList");
		Object[] keys = tag.func_150296_c().toArray();
		ArrayList<ItemStack> quickList = new ArrayList<ItemStack>();
		for(Object OBJ_key : keys )
		{
			String key = (String)OBJ_key;
			NBTTagCompound element = tag.func_74775_l(key);
			String id = element.func_74779_i("id");
			Item item = getItem(id);
			
			/**
			 * Remove entries that can no longer be transmuted.
			 */
			int damage = element.func_74765_d("Damage");
			
			if( ((AmuletOfTransmutation.getMPBEntry(item,damage).created != 0 )
			 &&
			 (item instanceof ItemBlock)
			 &&
			 (AmuletOfTransmutation.getMPBEntry(item,damage).created >= -121 || AmuletOfTransmutation.getMPBEntry(item,damage).created <= -125 )
			)
			||
			(item == AmuletOfTransmutation.defaultItem.func_77973_b() &&
			 damage == AmuletOfTransmutation.defaultItem.func_77960_j())
			)
				quickList.add( UniqueItem.loadItemStackFromNBT(element) );
			else
			{
				tag.func_82580_o("item"+id+"dam"+damage);
				dirty = true;
			}
		}
		Collections.sort(quickList, AmuletOfTransmutation.valueOrder);
		if( dirty ) markDirty();
		return quickList;
	}
	
	/**
	 * In survey mode (6), this steps the survey mode instead and wraps from 5 to 0. Otherwise it
	 * scans the quick list forward for the first entry with the same created cost and a later
	 * name, ignoring case, or with a higher created cost. If none is found it wraps to the first
	 * entry, and setActiveItemStack then applies its learnt checks.
	 */
	public void nextQuick( boolean left )
	{
		if( getMode( left ) == 6 )
		{
			setSurveyMode(getSurveyMode()+1,true);
			return;
		}
		
		ArrayList<ItemStack> quickList = getQuickList();
		if( quickList.size() < 1 ) return;
		String currentName = getActiveItem( left ).func_82833_r();
		int currentMPB = AmuletOfTransmutation.getMPBEntry(getActiveItem(left)).created;
		ItemStack next = null;
		for( int i = 0; i < quickList.size(); i ++ )
		{
			ItemStack stack = quickList.get(i);
			int mpb = AmuletOfTransmutation.getMPBEntry(stack).created;
			if( mpb == currentMPB && stack.func_82833_r().compareToIgnoreCase(currentName) > 0 )
			{
				next = stack;
				break;
			}
			if( mpb > currentMPB )
			{
				next = stack;
				break;
			}
		}
		if( next == null ) next = quickList.get(0);
		setActiveItemStack(next,true,left);
	}
	
	/**
	 * Mirror of nextQuick: survey mode steps backward and wraps from 0 to 5. Otherwise it scans
	 * from the end for an entry with the same created cost and an earlier name, or with a lower
	 * created cost, and wraps to the last entry if none is found.
	 */
	public void prevQuick( boolean left )
	{
		if( getMode( left ) == 6 )
		{
			setSurveyMode(getSurveyMode()-1,true);
			return;
		}
		ArrayList<ItemStack> quickList = getQuickList();
		if( quickList.size() < 1 ) return;
		String currentName = getActiveItem( left ).func_82833_r();
		int currentMPB = AmuletOfTransmutation.getMPBEntry(getActiveItem(left)).created;
		ItemStack next = null;
		for( int i = quickList.size()-1; i >= 0; i -- )
		{
			ItemStack stack = quickList.get(i);
			int mpb = AmuletOfTransmutation.getMPBEntry(stack).created;
			if( mpb == currentMPB && stack.func_82833_r().compareToIgnoreCase(currentName) < 0 )
			{
				next = stack;
				break;
			}
			if( mpb < currentMPB )
			{
				next = stack;
				break;
			}
		}
		if( next == null ) next = quickList.get(quickList.size()-1);
		setActiveItemStack(next,true,left);
	}
	
	public int getRechargeTime( )
	{
		return getTagCompound().func_74762_e("RechargeTime");
	}
	
	/**
	 * Instances built without a player pass every check. With a player, UniqueItemData decides,
	 * and this class always asks for level 2.
	 */
	private boolean hasRequiredPermission( UniqueItemData data, String id, int permissionLevel )
	{
		if( player == null )
			return true;
		return data.hasRequiredPermission(player, id, permissionLevel);
	}
	
	/**
	 * Lowers the timer by one per call and stops at zero without writing or marking dirty.
	 */
	public void decreaseRechargeTime( )
	{
		UniqueItemData data = UniqueItemData.get(world);
		if( !hasRequiredPermission(data, id, 2) ) return;
		int t = getTagCompound().func_74762_e("RechargeTime");
		if( t > 0 )
		{
			getTagCompound().func_74768_a("RechargeTime", t-1);
			markDirty();
		}
	}
	
	/**
	 * Clamped to 0..600, so each decreaseRechargeTime call brings it back toward zero in at most
	 * 600 steps.
	 */
	public void setRechargeTime( int amount )
	{
		UniqueItemData data = UniqueItemData.get(world);
		if( !hasRequiredPermission(data, id, 2) ) return;
		if( amount < 0 ) amount = 0;
		if( amount > 600 ) amount = 600;
		getTagCompound().func_74768_a("RechargeTime", amount);
		markDirty();
	}
}
