/*
 * Works out what a transmutation amulet would do to blocks in the world and records the outcome in
 * a TransmutationResult: which positions change, which items drop, how many blocks succeed, fail,
 * are skipped or cannot be afforded, and the net matter. TransmutationState carries the world,
 * player, amulet and the block currently under inspection; every entry point calls setBlockType
 * before testing a position. getTransmutation handles one block, the two chain methods flood-fill
 * six-way neighbours that match the loaded block, and the area and conversion methods step through
 * the cells of an oriented box. canBecomeBlock and then canTransmuteBlock gate each position.
 * surveyArea instead charges a survey cost and sends drop statistics to the player.
 */
package brad16840.balancedexchange;

import brad16840.balancedexchange.items.AmuletOfTransmutation;
import brad16840.balancedexchange.items.AreaUpgrade;
import brad16840.common.BlockPos;
import brad16840.common.Translatable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;

import net.minecraft.block.Block;
import net.minecraft.block.BlockLeaves;
import net.minecraft.block.BlockPane;
import net.minecraft.block.BlockQuartz;
import net.minecraft.block.BlockRedstoneLight;
import net.minecraft.block.BlockRedstoneOre;
import net.minecraft.block.BlockRotatedPillar;
import net.minecraft.block.BlockSilverfish;
import net.minecraft.block.BlockStairs;
import net.minecraft.block.BlockStoneSlab;
import net.minecraft.block.BlockWoodSlab;
import net.minecraft.block.material.Material;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.Blocks;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.AxisAlignedBB;
import net.minecraft.world.World;

/**
 * A BlockPos that can test and price its own transmutation. The search methods put instances in
 * HashSets, so they rely on the equality that BlockPos provides for coordinates.
 */
public class TransmutationBlockPos extends BlockPos
{
	public TransmutationBlockPos(int x, int y, int z)
	{
		super(x,y,z);
	}
	
	/**
	 * Wraps the plain BlockPos returned by getNeighbour so that the neighbour can run the same
	 * checks as the origin.
	 */
	public static TransmutationBlockPos create(BlockPos block)
	{
		return new TransmutationBlockPos(block.x, block.y, block.z);
	}
	
	
	
	/**
	 * Scratch state shared by all positions of one operation: block and metadata are overwritten
	 * by every setBlockType call, while currentMatter is read once from the amulet and is not
	 * updated by the search methods, which track spending in result.matterGained instead.
	 */
	public static class TransmutationState
	{
		public TransmutationState(World world, EntityPlayer player, ItemStack stack, AmuletStack amulet)
		{
			this.world = world;
			this.player = player;
			this.stack = stack;
			this.amulet = amulet;
			
			this.block = null;
			this.metadata = 0;
			// Affordability checks compare currentMatter + result.matterGained against a cost, so
			// this snapshot plus the result's running total gives the balance still available.
			this.currentMatter = amulet.getStoredMatter();
		}
		
		public World world;
		public EntityPlayer player;
		public ItemStack stack;
		public AmuletStack amulet;
		public int metadata;
		public int currentMatter;
		public Block block;
		/**
		 * Boxed so that null means "not looked up yet"; the first lookup is cached, and later
		 * calls return it even if they pass a different left value.
		 */
		private Boolean hasSilkTouch;
		private Boolean hasStabilityUpgrade;
		
		/**
		 * Set by the area, confined-chain and conversion methods from
		 * AreaUpgrade.getAreaDirection; nothing in this class reads it back.
		 */
		public int areaDirection;
		
		/**
		 * Queries the amulet's upgrades on the first call only, so the left flag of that first
		 * call decides the answer for the lifetime of this state.
		 */
		public boolean amuletHasSilkTouch(boolean left)
		{
			if (hasSilkTouch == null)
			{
				hasSilkTouch = AmuletStack.hasUpgrade(player, world, amulet.getIdentifier(), AmuletStack.filter_silkTouch, left);
			}
			return hasSilkTouch;
		}
		public boolean amuletHasStabilityUpgrade(boolean left)
		{
			if (hasStabilityUpgrade == null)
			{
				hasStabilityUpgrade = AmuletStack.hasUpgrade(player, world, amulet.getIdentifier(), AmuletStack.filter_stabilityUpgrade, left);
			}
			return hasStabilityUpgrade;
		}
		
		/**
		 * Loads the block and metadata at newBlock's coordinates into this state, which the checks
		 * that follow read instead of taking a position argument.
		 */
		public void setBlockType(TransmutationBlockPos newBlock)
		{
			block = world.func_147439_a(newBlock.x, newBlock.y, newBlock.z);
			metadata = world.func_72805_g(newBlock.x, newBlock.y, newBlock.z);
			
			// Any block that reports itself as air is normalised to Blocks.field_150350_a with
			// metadata 0, so callers can test for an empty cell against that single constant.
			if (block != null && block.isAir(world, newBlock.x, newBlock.y, newBlock.z))
			{
				block = Blocks.field_150350_a;
				metadata = 0;
			}
		}
	}
	
	
	
	/**
	 * Accumulates outcomes across positions and across repeated calls. The blocks list also drives
	 * rising costs and seeds the visited sets of the search methods; a null entry in it marks a
	 * Block of Stability placement.
	 */
	public static class TransmutationResult
	{
		public ArrayList<TransmutationBlockPos> blocks;
		public ArrayList<ItemStack> itemsDropped;
		
		/**
		 * matterGained is net and goes negative as matter is spent; matterInvolved adds the gain
		 * plus the cost for a destroyed block and the cost alone for a created one.
		 */
		public int matterInvolved;
		public int matterGained;
		
		public int blocksSuccessful;
		public int blocksCreated;
		public int blocksFailed;
		public int blocksSkipped;
		public int unaffordableBlocks;
		
		/**
		 * Holds the message from the most recent failing check; later failures overwrite earlier
		 * ones.
		 */
		public Translatable customErrorMessage = null;
		
		public TransmutationResult()
		{
			blocks = new ArrayList<TransmutationBlockPos>();
			itemsDropped = new ArrayList<ItemStack>();
		}
	}
	
	
	
	/**
	 * Builds the item a silk-touch harvest of this block and metadata yields. Several block types
	 * get special handling first; otherwise the metadata is kept only when the block's item
	 * reports func_77614_k as true, and a block with no item gets metadata 0. Slab blocks yield a
	 * stack of two with the metadata masked to its low three bits, so metadata 9 gives 9 & 7 = 1.
	 */
	public static ItemStack createStackedBlock(Block block, int metadata)
	{
		// check for tricky situations first
		
		if (block instanceof BlockQuartz)
		{
			// Only quartz metadata 3 and 4 are remapped to item metadata 2; other quartz metadata
			// falls through to the general path at the end.
			if (metadata == 3 || metadata == 4)
			{
				// quartz pillar
				return new ItemStack(block,1,2);
			}
		}
		else if (block == Blocks.field_150346_d)
		{
			// dirt
			if (metadata == 1) metadata = 0;
		}
		else if (block instanceof BlockWoodSlab)
		{
			// ItemSlab (wood)
			return new ItemStack(Blocks.field_150376_bx, 2, (metadata & 0x7));
		}
		else if (block instanceof BlockStoneSlab)
		{
			// ItemSlab (stone)
			return new ItemStack(Blocks.field_150333_U, 2, (metadata & 0x7));
		}
		else if (block instanceof BlockSilverfish)
		{
			// Metadata 1 to 5 select the listed blocks; 0 and any unlisted value fall to the
			// default.
			switch (metadata)
			{
			// cobblestone
			case 1: return new ItemStack(Blocks.field_150347_e);
			// stone brick
			case 2: return new ItemStack(Blocks.field_150417_aV);
			// mossy stone brick
			case 3: return new ItemStack(Blocks.field_150417_aV,1,1);
			// cracked stone brick
			case 4: return new ItemStack(Blocks.field_150417_aV,1,2);
			// chiseled stone brick
			case 5: return new ItemStack(Blocks.field_150417_aV,1,3);
			// stone
			default: return new ItemStack(Blocks.field_150348_b);
			}
		}
		else if (block instanceof BlockRotatedPillar)
		{
			// ItemBlockRotatedPillar
			BlockRotatedPillar pillar = (BlockRotatedPillar)block;
			// The item metadata is whatever pillar.func_150162_k returns for the placed metadata.
			return new ItemStack(block,1,pillar.func_150162_k(metadata));
		}
		else if (block instanceof BlockRedstoneOre)
		{
			// redstone ore
			return new ItemStack(Blocks.field_150450_ax);
		}
		else if (block instanceof BlockRedstoneLight)
		{
			// ItemBlockWithMetadata
			return new ItemStack(Blocks.field_150379_bu);
		}
		else if (block instanceof BlockPane)
		{
			// panes keep their metadata
			return new ItemStack(block,1,metadata);
		}
		else if (block instanceof BlockLeaves)
		{
			// ItemBlockWithMetadata
			// keep only the leaf type bits
			return new ItemStack(block,1,(metadata & 0x3));
		}
		
		// all other blocks
		boolean keepMetadata = false;
		// func_150898_a can give null, and then the stack is built with metadata 0.
		Item item = Item.func_150898_a(block);
		if (block != null && item != null) keepMetadata = item.func_77614_k();
		return new ItemStack(block, 1, keepMetadata ? metadata : 0);
	}
	
	
	
	/**
	 * Answers whether this position may be replaced by newBlock. It reads state.block and
	 * state.metadata, so setBlockType must already have been called for this position. Failing
	 * checks set customErrorMessage but leave the counters to the caller.
	 */
	public boolean canBecomeBlock(TransmutationState state, Block newBlock, boolean allowCollisions, Entity allowCollisionsWithEntity, TransmutationResult result)
	{
		AmuletOfTransmutation.MPBEntry e = AmuletOfTransmutation.getMPBEntry(AmuletStack.getDescriptor(state.block), state.metadata);
		// Rejects blocks whose MPB entry has created equal to -122, -123 or -124, the only
		// integers strictly between the two bounds.
		if (e.created < -121 && e.created > -125)
		{
			result.customErrorMessage = new Translatable("problem.transmute.untransmutable");
			return false;
		}
		
		// Asks whether the player, holding the amulet stack, may destroy the block here; a refusal
		// stops the check before any collision test.
		if (!AmuletOfTransmutation.canPlayerDestroyBlock(state.stack, state.player, x, y, z, 0))
		{
			result.customErrorMessage = new Translatable("problem.transmute.indestructable");
			return false;
		}
		
		Block oldBlock = state.world.func_147439_a(x, y, z);
		
		// The new block's collision box at this position is tested against the world; with
		// allowCollisions set, the box is dropped and the occupancy test is skipped.
		AxisAlignedBB axisalignedbb = newBlock.func_149668_a(state.world, x, y, z);

        if (allowCollisions)
        {
            axisalignedbb = null;
        }

        // When the world call rejects the box for allowCollisionsWithEntity, the position is
        // reported as occupied.
        if (axisalignedbb != null && !state.world.func_72917_a(axisalignedbb, allowCollisionsWithEntity))
        {
        	result.customErrorMessage = new Translatable("problem.transmute.occupied");
            return false;
        }
        else
        {
            // The listed fluid and fire blocks, blocks whose material call returns true, and
            // replaceable blocks are cleared to null here, so they do not reach the material test
            // below.
            if (oldBlock != null && (
            		oldBlock == Blocks.field_150358_i ||
                    oldBlock == Blocks.field_150355_j ||
                    oldBlock == Blocks.field_150356_k ||
                    oldBlock == Blocks.field_150353_l || 
                    oldBlock == Blocks.field_150480_ab || 
                    oldBlock.func_149688_o().func_76222_j()))
            {
                oldBlock = null;
            }

            if (oldBlock != null && oldBlock.isReplaceable(state.world, x, y, z))
            {
                oldBlock = null;
            }

            // Past the early exits, the answer is true when newBlock is non-null.
            if (oldBlock != null && oldBlock.func_149688_o() == Material.field_151594_q && newBlock == Blocks.field_150467_bQ)
            {
                return true;
            }
            else
            {
                return newBlock != null;
            }
        }
	}

	/**
	 * Prices one position and, if affordable, records it. A non-empty block is destroyed: its
	 * drops become matter, and currentMatter + matterGained + gain must reach cost. For example,
	 * with currentMatter 10, matterGained -4, gain 3 and cost 8, 9 >= 8 succeeds, matterGained
	 * becomes -9 and matterInvolved grows by 11. An empty cell is created and must afford cost
	 * from the balance alone.
	 */
	public boolean canTransmuteBlock(TransmutationState state, int cost, TransmutationResult result, Translatable targetName, boolean left)
	{
		if (state.block != Blocks.field_150350_a && state.block != null)
		{
			ArrayList<ItemStack> newItems;
			
			// mimic EntityPlayer.harvestBlock() and EntityPlayer.removeBlock()
			if (state.amuletHasSilkTouch(left) && state.block.canSilkHarvest(state.world, state.player, x, y, z, state.metadata))
			{
				// check for tricky situations first
				ItemStack itemstack = createStackedBlock(state.block, state.metadata);
				newItems = new ArrayList<ItemStack>();
				if (itemstack != null) newItems.add(itemstack);
			}
			else
			{
				// specify fortune 0
				newItems = state.block.getDrops(state.world, x, y, z, state.metadata, 0);
			}
			
			// The Block of Reactivity gives no drops, so destroying it yields no gain but still
			// charges the full cost.
			if (state.block == BalancedExchange.blockOfReactivity)
			{
				newItems.clear();
			}
			
			// check if we can consume every item given for the matter gained
			int currentGain = 0;
			boolean canConsume = true;
			// Any drop the player cannot consume blocks the whole position, and its name is put in
			// the error message.
			for (ItemStack item : newItems)
			{
				if (!AmuletStack.canConsumeItemStack(state.player, item))
				{
					canConsume = false;
					result.customErrorMessage = new Translatable("problem.transmute.inconsumabledrop", new Translatable(item.func_77977_a() + ".name"));
					break;
				}
				currentGain += AmuletStack.getMPBConsumed(state.player, state.world, item) * item.field_77994_a;
			}
			// A block with inconsumable drops counts as failed, not as unaffordable.
			if (!canConsume)
			{
				result.blocksFailed++;
				return false;
			}
			
			// With the stability upgrade, drops still have to be consumable, but they add no
			// matter.
			if (state.amuletHasStabilityUpgrade(left)) currentGain = 0;
			
			if (state.currentMatter + result.matterGained + currentGain < cost)
			{
				// can't afford block
				result.unaffordableBlocks++;
				result.customErrorMessage = new Translatable("problem.transmute.cantafford", targetName, cost);
				return false;
			}
			else
			{
				// successfully destroy block
				result.matterGained += (currentGain - cost);
				result.matterInvolved += (currentGain + cost);
				
				result.itemsDropped.addAll(newItems);
				result.blocksSuccessful++;
				// This position's entry lengthens result.blocks, which raises the cost that the
				// calling search methods pass for later positions.
				result.blocks.add(this);
				
				return true;
			}
		}
		else
		{
			// create block
			if (state.currentMatter + result.matterGained < cost)
			{
				// can't afford block
				result.unaffordableBlocks++;
				result.customErrorMessage = new Translatable("problem.transmute.cantafford", targetName, cost);
				return false;
			}
			else
			{
				// successfully place block
				result.matterGained -= cost;
				result.matterInvolved += cost;
				
				result.blocksCreated++;
				result.blocks.add(this);
				return true;
			}
		}
	}
	
	/**
	 * Transmutes just this block into the amulet's active item. The cost rises by one for each
	 * entry already in result.blocks, so a base cost of 5 with three entries becomes 8.
	 */
	public void getTransmutation(TransmutationState state, TransmutationResult result, boolean left)
	{
		// load target block properties
		state.setBlockType(this);
		
		ItemStack activeBlock = state.amulet.getActiveItem(left);
		// The active item is turned into the block it places; that block is compared with the
		// loaded block and passed to canBecomeBlock.
		Block block = Block.func_149634_a(activeBlock.func_77973_b());
		
		// skip if block is same
		// allow the same wood log rotation
		// allow the same stairs block orientation
		if (state.block == block && state.metadata == activeBlock.func_77960_j() &&
			!(state.block instanceof BlockRotatedPillar) &&
			!(state.block instanceof BlockStairs) &&
			!state.amuletHasStabilityUpgrade(left)) return;
		
		// Reached when the target differs in block or metadata, is a rotated pillar or stairs
		// block (so the same block can be reoriented), or the amulet has the stability upgrade.
		int cost = state.amulet.getBlockCreationCost(activeBlock, left);
		
		// Clicking a Block of Stability does not touch the world position; instead it adds the
		// active item to the drops. It runs only while result.blocks is empty and the item is not
		// reactiveGlow.
		if (state.block == BalancedExchange.blockOfStability)
		{
			// place activeBlock
			if (result.blocks.size() > 0 || block == BalancedExchange.reactiveGlow)
			{
				return;
			}
			else if (state.currentMatter + result.matterGained < cost)
			{
				result.unaffordableBlocks += 1;
				return;
			}
			else
			{
				// successfully place block
				activeBlock.field_77994_a = 1;
				// The stack from getActiveItem has its size set to 1 and is itself added to the
				// drops.
				result.itemsDropped.add(activeBlock);
				result.blocksCreated++;
				
				result.matterGained -= cost;
				result.matterInvolved += cost;
				
				// null entry marks a stability block placement
				result.blocks.add(null);
				return;
			}
		}
		
		// A position that canBecomeBlock rejects counts as failed here, while canTransmuteBlock
		// updates its own counters.
		if (!canBecomeBlock(state, block, false, null, result))
		{
			result.blocksFailed++;
			return;
		}
		if (!canTransmuteBlock(state, cost + result.blocks.size(), result, new Translatable(activeBlock.func_77977_a() + ".name"), left)) return;
	}
	
	/**
	 * Breadth-first flood fill from this position across face neighbours that match the block
	 * loaded for the position being expanded. Each accepted position costs more as the chain
	 * grows, and the search stops once result.blocks reaches maximumBlocks.
	 */
	public void getTransmutationChain(TransmutationState state, int maximumBlocks, TransmutationResult result, boolean left)
	{
		// load target block properties
		state.setBlockType(this);
		
		ItemStack activeBlock = state.amulet.getActiveItem(left);
		Block block = Block.func_149634_a(activeBlock.func_77973_b());
		
		// skip if block is same
		// allow the same wood log rotation
		// allow the same stairs block orientation
		if (state.block == block && state.metadata == activeBlock.func_77960_j() &&
			!(state.block instanceof BlockRotatedPillar) &&
			!(state.block instanceof BlockStairs)) return;
		
		ItemStack s = AmuletStack.getUpgrade(state.player, state.amulet.getIdentifier(), AmuletStack.filter_chainUpgrade, left);
		// A chain upgrade with non-zero metadata turns on wildcard mode, which is passed to
		// blockEquals and getChain.
		boolean wildcardMode = s != null && s.func_77960_j() != 0;
		
		// Seeding the visited set with positions already in the result keeps them from being
		// planned or charged twice; a position already in it ends the call at once.
		HashSet<TransmutationBlockPos> known = new HashSet<TransmutationBlockPos>(result.blocks);
		if (known.contains(this)) return;
		
		known.add(this);
		LinkedList<TransmutationBlockPos> unvisited = new LinkedList<TransmutationBlockPos>();
		unvisited.add(this);
		
		int cost = state.amulet.getBlockCreationCost(activeBlock, left);
		
		if (state.block == BalancedExchange.blockOfStability)
		{
			// place activeBlock for each block in chain
			if (result.blocks.size() > 0 || block == BalancedExchange.reactiveGlow)
			{
				return;
			}
			else
			{
				// The Block of Stability branch sizes the chain with getChain and prices it as a
				// whole. With 23 matter available, a cost of 5 and a volume of 7, 35 > 23, so
				// canAfford = 23 / 5 = 4, three blocks are unaffordable, the dropped stack holds 4
				// and matterGained falls by 20.
				int volume = this.getChain(state.world, maximumBlocks, wildcardMode).size();
				int canAfford = volume;
				
				if (state.currentMatter + result.matterGained < cost * volume) {
					canAfford = (state.currentMatter + result.matterGained) / cost;
					result.unaffordableBlocks += volume - canAfford;
				}
				
				if (canAfford > 0) {
					activeBlock.field_77994_a = canAfford;
					result.itemsDropped.add(activeBlock);
					result.blocksCreated += canAfford;
					
					result.matterGained -= cost * canAfford;
					result.matterInvolved += cost * canAfford;
					
					// null entry marks a stability block placement
					result.blocks.add(null);
				}
				return;
			}
		}
		
		Translatable targetName = new Translatable(activeBlock.func_77977_a() + ".name");
		
		while (unvisited.size() > 0)
		{
			// Each member is reloaded, so its checks and drops use its own metadata, which wildcard
			// mode lets differ from the origin's.
			TransmutationBlockPos current = unvisited.pop();
			state.setBlockType(current);
			
			// canBecomeBlock is checked before canTransmuteBlock
			if (!current.canBecomeBlock(state, block, false, null, result))
			{
				result.blocksFailed++;
				continue;
			}
			// The cost rises by half the entries already recorded, so a base of 5 with 7 entries
			// gives 5 + 7 / 2 = 8. A position that fails either check is not expanded, so the
			// chain does not spread through it.
			if (!current.canTransmuteBlock(state, cost + result.blocks.size() / 2, result, targetName, left)) continue;
			// The cap counts every entry in result.blocks, including ones from earlier calls, and
			// the position that reaches it is not expanded.
			if (result.blocks.size() >= maximumBlocks) break;
			
			for (int side = 0; side < 6; side++)
			{
				TransmutationBlockPos neighbour = TransmutationBlockPos.create(current.getNeighbour(side));
				// Neighbours are compared with state.block and state.metadata, which now hold the
				// current position's block, not the origin's.
				if (neighbour.blockEquals(state.world, state.block, state.metadata, wildcardMode) && !known.contains(neighbour))
				{
					known.add(neighbour);
					unvisited.add(neighbour);
				}
			}
		}
	}
	
	/**
	 * Same flood fill as getTransmutationChain, but positions outside the amulet's oriented area
	 * are dropped, the cap is fixed at 9 * 9 * 9 = 729, and the cost grows with a square root.
	 */
	public void getTransmutationConfinedChain(TransmutationState state, TransmutationResult result, boolean left)
	{
		// load target block properties
		state.setBlockType(this);
		
		ItemStack activeBlock = state.amulet.getActiveItem(left);
		Block block = Block.func_149634_a(activeBlock.func_77973_b());
		
		// skip if block is same
		// allow the same wood log rotation
		// allow the same stairs block orientation
		if (state.block == block && state.metadata == activeBlock.func_77960_j() &&
			!(state.block instanceof BlockRotatedPillar) &&
			!(state.block instanceof BlockStairs)) return;
		
		ItemStack s = AmuletStack.getUpgrade(state.player, state.amulet.getIdentifier(), AmuletStack.filter_chainUpgrade, left);
		boolean wildcardMode = s != null && s.func_77960_j() != 0;
		
		HashSet<TransmutationBlockPos> known = new HashSet<TransmutationBlockPos>(result.blocks);
		if (known.contains(this)) return;
		
		known.add(this);
		LinkedList<TransmutationBlockPos> unvisited = new LinkedList<TransmutationBlockPos>();
		unvisited.add(this);
		
		ItemStack areaUpgrade = state.amulet.getAreaOfEffect(state.player, state.amulet.getIdentifier(), left);
		
		// collect a bounding box and store in the state
		state.areaDirection = AreaUpgrade.getAreaDirection(state.player, areaUpgrade);
		// orientateArea gives six offsets relative to this position; adding getPositionOfSide(i)
		// turns them into absolute bounds, with even entries as lower bounds and odd entries as
		// upper bounds.
		int[] area = AreaUpgrade.orientateArea(state.player, areaUpgrade);
		for (int i = 0; i < area.length; i++) area[i] += this.getPositionOfSide(i);
		
		int cost = state.amulet.getBlockCreationCost(activeBlock, left);
		
		if (state.block == BalancedExchange.blockOfStability)
		{
			// place activeBlock for each block in chain
			if (result.blocks.size() > 0 || block == BalancedExchange.reactiveGlow)
			{
				return;
			}
			else
			{
				// The stability volume comes from getChain with the 729 cap and is not limited to
				// the area box.
				int volume = this.getChain(state.world, 9 * 9 * 9, wildcardMode).size();
				int canAfford = volume;
				
				if (state.currentMatter + result.matterGained < cost * volume) {
					canAfford = (state.currentMatter + result.matterGained) / cost;
					result.unaffordableBlocks += volume - canAfford;
				}
				
				if (canAfford > 0) {
					activeBlock.field_77994_a = canAfford;
					result.itemsDropped.add(activeBlock);
					result.blocksCreated += canAfford;
					
					result.matterGained -= cost * canAfford;
					result.matterInvolved += cost * canAfford;
					
					// null entry marks a stability block placement
					result.blocks.add(null);
				}
				return;
			}
		}
		
		Translatable targetName = new Translatable(activeBlock.func_77977_a() + ".name");
		
		while (unvisited.size() > 0)
		{
			TransmutationBlockPos current = unvisited.pop();
			// Cells outside the area are discarded after loading, including the origin, and are
			// neither counted nor expanded.
			state.setBlockType(current);
			
			// discard block if not within modifier
			if (!current.withinArea(area)) continue;
			
			// canBecomeBlock is checked before canTransmuteBlock
			if (!current.canBecomeBlock(state, block, false, null, result))
			{
				result.blocksFailed++;
				continue;
			}
			// The surcharge is the integer square root of two thirds of the recorded entries: 24
			// entries give 24 * 2 / 3 = 16 and add 4, while one entry gives 2 / 3 = 0 and adds
			// nothing.
			if (!current.canTransmuteBlock(state, cost + (int)Math.pow(result.blocks.size()*2/3, 0.5d), result, targetName, left)) continue;
			if (result.blocks.size() >= 9 * 9 * 9) break;
			
			for (int side = 0; side < 6; side++)
			{
				TransmutationBlockPos neighbour = TransmutationBlockPos.create(current.getNeighbour(side));	
				if (neighbour.blockEquals(state.world, state.block, state.metadata, wildcardMode) && !known.contains(neighbour))
				{
					known.add(neighbour);
					unvisited.add(neighbour);
				}
			}
		}
	}
	
	/**
	 * Manhattan distance: positions (1, 2, -3) and (0, 0, 0) give 1 + 2 + 3 = 6. The area mode
	 * adds it to the cost, so cells farther from the origin cost more.
	 */
	public int getAreaCost(TransmutationBlockPos other)
	{
		return Math.abs(this.x - other.x) + Math.abs(this.y - other.y) + Math.abs(this.z - other.z);
	}
	
	/**
	 * Chebyshev distance: the same two positions give max(1, 2, 3) = 3; the conversion mode uses
	 * it as its cost surcharge.
	 */
	public int getRestrictedAreaCost(TransmutationBlockPos other)
	{
		return Math.max(Math.max(Math.abs(this.x - other.x), Math.abs(this.y - other.y)), Math.abs(this.z - other.z));
	}
	
	/**
	 * Walks the cells of the oriented area box breadth-first from this position and tries to
	 * replace them with the active block. Cells that already hold that block and metadata are
	 * skipped, as are empty cells unless fillAir is set. Cells holding a Block of Stability count
	 * as failed, and the cost of a cell grows with its Manhattan distance from this position.
	 */
	public void getTransmutationArea(TransmutationState state, TransmutationResult result, boolean fillAir, boolean left)
	{		
		// load target block properties
		state.setBlockType(this);
		
		ItemStack activeBlock = state.amulet.getActiveItem(left);
		Block block = Block.func_149634_a(activeBlock.func_77973_b());
		int activeMetadata = activeBlock.func_77960_j();
		
		ItemStack areaUpgrade = state.amulet.getAreaOfEffect(state.player, state.amulet.getIdentifier(), left);
		
		// collect a bounding box and store in the state
		state.areaDirection = AreaUpgrade.getAreaDirection(state.player, areaUpgrade);
		int[] area = AreaUpgrade.orientateArea(state.player, areaUpgrade);
		for (int i = 0; i < area.length; i++) area[i] += this.getPositionOfSide(i);
		// Step direction for each side: even sides move -1 toward their lower bound and odd sides
		// move +1 toward their upper bound. For example, side 0 at coordinate 10 with area[0] = 8
		// steps to 9, which is accepted because 9 >= 8.
		int[] shifts = new int[]{ -1, 1, -1, 1, -1, 1 };
		
		HashSet<TransmutationBlockPos> known = new HashSet<TransmutationBlockPos>(result.blocks);
		known.add(this);
		LinkedList<TransmutationBlockPos> unvisited = new LinkedList<TransmutationBlockPos>();
		unvisited.add(this);
		
		int cost = state.amulet.getBlockCreationCost(activeBlock, left);
		
		if (state.block == BalancedExchange.blockOfStability)
		{
			// place activeBlock for each block in area
			if (result.blocks.size() > 0 || block == BalancedExchange.reactiveGlow)
			{
				return;
			}
			else
			{
				// Volume is the product of the three inclusive extents: bounds 3..5 on every axis
				// give 3 * 3 * 3 = 27 cells, counted whatever those cells hold.
				int volume = (1 + area[1] - area[0]) * (1 + area[3] - area[2]) * (1 + area[5] - area[4]);
				int canAfford = volume;
				
				if (state.currentMatter + result.matterGained < cost * volume) {
					canAfford = (state.currentMatter + result.matterGained) / cost;
					result.unaffordableBlocks += volume - canAfford;
				}
				
				if (canAfford > 0) {
					activeBlock.field_77994_a = canAfford;
					result.itemsDropped.add(activeBlock);
					result.blocksCreated += canAfford;
					
					result.matterGained -= cost * canAfford;
					result.matterInvolved += cost * canAfford;
					
					// null entry marks a stability block placement
					result.blocks.add(null);
				}
				return;
			}
		}
		
		Translatable targetName = new Translatable(activeBlock.func_77977_a() + ".name");
		
		while (unvisited.size() > 0)
		{
			TransmutationBlockPos current = unvisited.pop();
			// As in the chain modes, each cell in the box is reloaded, so checks and drops use
			// that cell's own block.
			state.setBlockType(current);
			
			// destroy block
			if (state.block == block && state.metadata == activeMetadata && !(state.block instanceof BlockRotatedPillar) && !(state.block instanceof BlockStairs) ||
				(state.block == Blocks.field_150350_a || state.block == null) && !fillAir)
			{
				result.blocksSkipped++;
			}
			else
			{
				// canTransmuteBlock's return value is not needed here because it records success
				// or unaffordability in result itself.
				if (state.block != BalancedExchange.blockOfStability && current.canBecomeBlock(state, block, false, null, result))
				{
					current.canTransmuteBlock(state, cost + current.getAreaCost(this), result, targetName, left);
				}
				else
				{
					result.blocksFailed++;
				}
			}
			
			// Neighbours are added by coordinates alone, not by block match, so the walk reaches
			// every cell connected to the start by in-bound unit steps.
			for (int side = 0; side < 6; side++)
			{
				int neighbourPos = current.getPositionOfSide(side) + shifts[side];
				if ((side % 2 == 1) ? (neighbourPos <= area[side]) : (neighbourPos >= area[side]))
				{
					// A fresh copy is needed because setPositionOfSide changes a coordinate in
					// place, and current must stay unchanged for the remaining sides.
					TransmutationBlockPos neighbour = new TransmutationBlockPos(current.x, current.y, current.z);
					neighbour.setPositionOfSide(side, neighbourPos);
					if (!known.contains(neighbour))
					{
						known.add(neighbour);
						unvisited.add(neighbour);
					}
				}
			}
		}
	}
	
	/**
	 * Replaces, within the oriented area box, cells holding the same block as this position, with
	 * matching metadata unless wildcard mode is on. The target is fixed at the start while
	 * state.block changes per cell, and each cell costs extra by its Chebyshev distance from this
	 * position.
	 */
	public void getTransmutationConversion(TransmutationState state, TransmutationResult result, boolean left)
	{
		// load target block properties
		state.setBlockType(this);
		
		ItemStack activeBlock = state.amulet.getActiveItem(left);
		Block block = Block.func_149634_a(activeBlock.func_77973_b());
		// The target block is read separately from state.block so that it stays fixed after
		// setBlockType reloads state for each cell.
		Block target = state.world.func_147439_a(x, y, z);
		int targetMetadata = state.world.func_72805_g(x, y, z);
		if (target.isAir(state.world, x, y, z))
		{
			target = Blocks.field_150350_a;
			targetMetadata = 0;
		}
		
		// skip if block is same
		// allow the same wood log rotation
		// allow the same stairs block orientation
		if (target == block && targetMetadata == activeBlock.func_77960_j() &&
			!(block instanceof BlockRotatedPillar) &&
			!(block instanceof BlockStairs)) return;
		
		ItemStack s = AmuletStack.getUpgrade(state.player, state.amulet.getIdentifier(), AmuletStack.filter_chainUpgrade, left);
		boolean wildcardMode = s != null && s.func_77960_j() != 0;
		
		ItemStack areaUpgrade = state.amulet.getAreaOfEffect(state.player, state.amulet.getIdentifier(), left);
		
		// collect a bounding box and store in the state
		state.areaDirection = AreaUpgrade.getAreaDirection(state.player, areaUpgrade);
		int[] area = AreaUpgrade.orientateArea(state.player, areaUpgrade);
		for (int i = 0; i < area.length; i++) area[i] += this.getPositionOfSide(i);
		int[] shifts = new int[]{ -1, 1, -1, 1, -1, 1 };
		
		HashSet<TransmutationBlockPos> known = new HashSet<TransmutationBlockPos>(result.blocks);
		known.add(this);
		LinkedList<TransmutationBlockPos> unvisited = new LinkedList<TransmutationBlockPos>();
		unvisited.add(this);
		
		int cost = state.amulet.getBlockCreationCost(activeBlock, left);
		
		if (state.block == BalancedExchange.blockOfStability)
		{
			// place activeBlock for each block in area
			if (result.blocks.size() > 0 || block == BalancedExchange.reactiveGlow)
			{
				return;
			}
			else
			{
				int volume = (1 + area[1] - area[0]) * (1 + area[3] - area[2]) * (1 + area[5] - area[4]);
				int canAfford = volume;
				
				if (state.currentMatter + result.matterGained < cost * volume) {
					canAfford = (state.currentMatter + result.matterGained) / cost;
					result.unaffordableBlocks += volume - canAfford;
				}
				
				if (canAfford > 0) {
					activeBlock.field_77994_a = canAfford;
					result.itemsDropped.add(activeBlock);
					result.blocksCreated += canAfford;
					
					result.matterGained -= cost * canAfford;
					result.matterInvolved += cost * canAfford;
					
					// null entry marks a stability block placement
					result.blocks.add(null);
				}
				return;
			}
		}
		
		Translatable targetName = new Translatable(activeBlock.func_77977_a() + ".name");
		
		while (unvisited.size() > 0)
		{
			TransmutationBlockPos current = unvisited.pop();
			state.setBlockType(current);
			
			// destroy block
			if (state.block == target && (wildcardMode || state.metadata == targetMetadata))
			{
				// canBecomeBlock is checked before canTransmuteBlock
				if (!current.canBecomeBlock(state, block, false, null, result))
				{
					result.blocksFailed++;
				}
				else
				{
					// canTransmuteBlock records its own outcome in result, so the return value is
					// ignored.
					current.canTransmuteBlock(state, cost + current.getRestrictedAreaCost(this), result, targetName, left);
				}
			}
			
			// As in the area mode, the walk covers the box by coordinates, so matching cells
			// separated by other blocks are still reached.
			for (int side = 0; side < 6; side++)
			{
				int neighbourPos = current.getPositionOfSide(side) + shifts[side];
				if ((side % 2 == 1) ? (neighbourPos <= area[side]) : (neighbourPos >= area[side]))
				{
					TransmutationBlockPos neighbour = new TransmutationBlockPos(current.x, current.y, current.z);
					neighbour.setPositionOfSide(side, neighbourPos);
					if (!known.contains(neighbour))
					{
						known.add(neighbour);
						unvisited.add(neighbour);
					}
				}
			}
		}
	}
	
	/**
	 * Recharge time grows with the square root of the cost and is truncated, then raised to the
	 * minimum. With cost 100, rechargeScale 1 and efficiency 0.5, this gives 4 * 10 * 1 * 0.5 =
	 * 20.
	 */
	public static int getSurveyRechargeAmount(TransmutationState state, int cost, boolean left)
	{
		int amount = (int)(4.0 * Math.sqrt(cost) * AmuletOfTransmutation.rechargeScale * state.amulet.getRechargeEfficiency(left));
		if (amount < AmuletOfTransmutation.minimumRechargeTime) { amount = AmuletOfTransmutation.minimumRechargeTime; }
		return amount;
	}
	
	/**
	 * Charges the survey cost from the amulet's stored matter before scanning, then classifies
	 * each cell in the survey box as empty, liquid or solid and totals the consumable drop matter
	 * of the solid cells at fortune 0. state.currentMatter is not updated after the charge.
	 */
	public void surveyArea(TransmutationState state, int sideHit, boolean left)
	{
		// survey range
		int blocks = 0, emptyBlocks = 0, liquidBlocks = 0;
		int maximumDrop = 0;
		int matter = 0;
		
		// cost
		int cost = state.amulet.getSurveyCost(state.player);
		
		// return if can't afford cost
		if (cost > state.currentMatter) {
			new Translatable("problem.cantaffordsurvey", cost).send(state.player);
			return;
		}
		
		// load target block properties
		state.setBlockType(this);
		
		// consume mpb
		state.amulet.setStoredMatter(state.currentMatter - cost);
		
		// loop over the survey area
		int[] area = state.amulet.getSurveyArea(state.player, this, sideHit);
		// getSurveyArea returns lower x, y, z in entries 0 to 2 and upper x, y, z in entries 3 to
		// 5, unlike the interleaved bounds from orientateArea. These loop variables shadow the
		// position's own fields.
		for (int x = area[0]; x <= area[3]; x++)
		for (int y = area[1]; y <= area[4]; y++)
		for (int z = area[2]; z <= area[5]; z++)
		{
			blocks++;
			state.setBlockType(new TransmutationBlockPos(x, y, z));
			
			if (state.block == null || state.block.isAir(state.world, x, y, z))
			{
				emptyBlocks++;
			}
			else if (state.block.func_149688_o().func_76224_d())
			{
				liquidBlocks++;
			}
			else
			{
				int drop = 0;
				// Unlike canTransmuteBlock, drops are not taken with silk touch, and inconsumable
				// items are left out instead of rejecting the block.
				ArrayList<ItemStack> newItems = state.block.getDrops(state.world, x, y, z, state.metadata, 0);
				for (ItemStack item : newItems)
				{
					if (AmuletStack.canConsumeItemStack(state.player, item))
					{
						drop += AmuletStack.getMPBConsumed(state.player, state.world, item) * item.field_77994_a;
					}
				}
				
				matter += drop;
				if (drop > maximumDrop)
				{
					maximumDrop = drop;
				}
			}
		}
		
		// report empty / liquid / solid results
		int solidBlocks = blocks - emptyBlocks - liquidBlocks;
		// Percentages use integer division, so 9 empty cells out of 27 report 33. Average matter
		// is per solid cell, with the divisor raised to 1 when there are none: 40 matter over 8
		// solid cells gives 5.0.
		new Translatable("message.surveyresult",
				100 * emptyBlocks / blocks, 
				100 * liquidBlocks / blocks, 
				100 * solidBlocks / blocks, 
				(double)matter / (solidBlocks == 0 ? 1 : solidBlocks),
				maximumDrop).send(state.player);
	}
	
	
	
}
