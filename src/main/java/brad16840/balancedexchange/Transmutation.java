/*
 * Builds a client-side preview of what an amulet click would do. getTransmutation checks the held
 * key bindings, the amulet's permission, recharge and mode, then ray-traces to a block and adjusts
 * the target face and block. It then asks TransmutationBlockPos for the blocks the chosen mode
 * would affect. The returned object records the target, mode, cost and charge, plus a type code
 * for problem, reactivity-block and null-first-entry outcomes. isSame and isSimilar compare two
 * previews, the first also by position, so a caller can tell whether a new preview matches an
 * earlier one.
 */
package brad16840.balancedexchange;

import brad16840.balancedexchange.items.AmuletOfTransmutation;
import brad16840.common.BlockPos;
import brad16840.common.Common;
import brad16840.common.Translatable;
import brad16840.common.UniqueItem;
import brad16840.common.UniqueItemData;

import java.util.ArrayList;

import net.minecraft.block.material.Material;
import net.minecraft.block.material.MaterialLiquid;
import net.minecraft.client.Minecraft;
import net.minecraft.client.settings.GameSettings;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.Blocks;
import net.minecraft.item.Item;
import net.minecraft.item.ItemBlock;
import net.minecraft.item.ItemStack;
import net.minecraft.util.MovingObjectPosition;

public class Transmutation
{
	/**
	 * Set only for type 1 outcomes, where it holds the text shown instead of a transmutation.
	 */
	public Translatable message;
	public int mode;
	/**
	 * 0 for an ordinary or survey result, 1 for a problem message with chargeRequired 8, 2 for a
	 * block of reactivity that this click may not transmute, 3 when the result's first block entry
	 * is null.
	 */
	public int type = 0;
	/**
	 * state is set only when the result holds at least one block; result is kept even when it is
	 * empty, and both stay null for survey and early problem outcomes.
	 */
	public TransmutationBlockPos.TransmutationState state;
	public TransmutationBlockPos.TransmutationResult result;
	public BlockPos pos;
	public String uuid;
	/**
	 * For survey, matterGain holds the survey cost; otherwise it holds the matter the result
	 * gains.
	 */
	public int chargeRequired, chargeAmassed, matterGain;
	public boolean airMode;
	/**
	 * traceBlock shares its object with the hit position, so the one-block-down shift for a thin
	 * top layer also moves it; the air-mode neighbour step builds a new object and leaves it
	 * alone. traceSideHit is the side after edge snapping but before that layer shift.
	 */
	public TransmutationBlockPos traceBlock;
	public int traceSideHit;

	/**
	 * Returns null when no preview should be shown: on a world whose field_72995_K flag is false,
	 * when a dual-mode key binding takes the click, for the identifier "none", while recharging,
	 * when the ray hits no block, when the target has a tile entity, and when the active item is
	 * not a block item.
	 */
	public static Transmutation getTransmutation(EntityPlayer player, ItemStack stack, boolean airMode, boolean left)
	{
		if(!player.field_70170_p.field_72995_K)
			return null;
		
		String uuid = UniqueItem.getIdentifier(stack);
		boolean dualTransmutations = AmuletStack.isDualMode(player, uuid);

		// With dual transmutations the four bindings are tested in this order, and the first one
		// down gets the click side and ends the call, so the mode key wins over the pick key.
		if(GameSettings.func_100015_a(BalancedExchange.modeKeyHandler.keyBinding) && dualTransmutations)
		{
			((ClientProxy.ModeKeyHandler)BalancedExchange.modeKeyHandler).trigger(left);
			return null;
		}

		if(GameSettings.func_100015_a(BalancedExchange.pickKeyHandler.keyBinding) && dualTransmutations)
		{
			((ClientProxy.PickBlockKeyHandler)BalancedExchange.pickKeyHandler).trigger(left);
			return null;
		}
		
		if(GameSettings.func_100015_a(BalancedExchange.prevFavouriteKeyHandler.keyBinding) && dualTransmutations)
		{
			((ClientProxy.QuickKeyHandler)BalancedExchange.prevFavouriteKeyHandler).trigger(left);
			return null;
		}
		
		if(GameSettings.func_100015_a(BalancedExchange.nextFavouriteKeyHandler.keyBinding) && dualTransmutations)
		{
			((ClientProxy.QuickKeyHandler)BalancedExchange.nextFavouriteKeyHandler).trigger(left);
			return null;
		}
		
		Transmutation transmutation = new Transmutation();
		transmutation.isLeftClick = left;
		transmutation.uuid = uuid;
		
		// For "none" the call only runs Common.ensureInventoryIdentifiers over the player's
		// inventory and gives no preview.
		if(uuid.equals("none"))
		{
			Common.ensureInventoryIdentifiers(player, player.field_71071_by, null, -1, new ArrayList<>());
			return null;
		}
		
		AmuletStack amulet = AmuletStack.create(player, uuid);
		UniqueItemData data = UniqueItemData.get(player.field_70170_p);
		
		// Without permission level 2, or with no amulet, control falls through to the
		// permission-error outcome at the end.
		if(data.hasRequiredPermission(player, uuid, 2) && amulet != null)
		{				
			if(amulet.getRechargeTime() > 0)
				return null;
			
			// In mode 0, a productivity upgrade whose func_77960_j value is nonzero marks build
			// mode, which inverts the caller's airMode.
			if(amulet.getMode(left) == 0)
			{
				ItemStack s = AmuletStack.getUpgrade(player, uuid, AmuletStack.filter_productivityUpgrade, left);
				boolean buildMode = (s != null && s.func_77960_j() != 0);

				if(buildMode)
					airMode = !airMode;
			}

			// Ray-traces up to the amulet's range for this click side; a miss or a non-block hit
			// skips the whole branch and ends in null.
			MovingObjectPosition trace = player.func_70614_a(amulet.getRange(left), 1.0F);
			if(trace != null && trace.field_72313_a == MovingObjectPosition.MovingObjectType.BLOCK && trace.field_72310_e >= 0)
			{
				int sideHit = trace.field_72310_e;
				// Subtracting the block coordinates leaves the hit point's offset inside the
				// block, from 0 to 1 on each axis.
				float hitX = (float)trace.field_72307_f.field_72450_a - trace.field_72311_b;
				float hitY = (float)trace.field_72307_f.field_72448_b - trace.field_72312_c;
				float hitZ = (float)trace.field_72307_f.field_72449_c - trace.field_72309_d;

				// Outside air mode, a hit within borderThreshold of an edge is moved to the face
				// across that edge, as long as that face lies on a different axis. For example,
				// hitting side 2 with hitY below the threshold gives side 0, and above 1 minus the
				// threshold gives side 1. Y is tested first, then Z, then X, so near a corner the
				// Y face wins.
				if(!airMode && (hitY < AmuletOfTransmutation.borderThreshold) && (trace.field_72310_e != 0 && trace.field_72310_e != 1))
					sideHit = 0;
				else if(!airMode && (hitY > 1 - AmuletOfTransmutation.borderThreshold) && (trace.field_72310_e != 0 && trace.field_72310_e != 1))
					sideHit = 1;
				else if(!airMode && (hitZ < AmuletOfTransmutation.borderThreshold) && (trace.field_72310_e != 2 && trace.field_72310_e != 3))
					sideHit = 2;
				else if(!airMode && (hitZ > 1 - AmuletOfTransmutation.borderThreshold) && (trace.field_72310_e != 2 && trace.field_72310_e != 3))
					sideHit = 3;
				else if(!airMode && (hitX < AmuletOfTransmutation.borderThreshold) && (trace.field_72310_e != 4 && trace.field_72310_e != 5))
					sideHit = 4;
				else if(!airMode && (hitX > 1 - AmuletOfTransmutation.borderThreshold) && (trace.field_72310_e != 4 && trace.field_72310_e != 5))
					sideHit = 5;

				TransmutationBlockPos blockHit = new TransmutationBlockPos(trace.field_72311_b, trace.field_72312_c, trace.field_72309_d);
				transmutation.traceBlock = blockHit;
				transmutation.traceSideHit = sideHit;
				transmutation.airMode = airMode;
				
				TransmutationBlockPos.TransmutationState state = new TransmutationBlockPos.TransmutationState(player.field_70170_p, player, stack, amulet);
				state.setBlockType(blockHit);

				// When the hit block is Blocks.field_150431_aC with the low three metadata bits
				// zero, the target moves one block down with side 1, so the block beneath is used
				// from its top.
				if(state.block == Blocks.field_150431_aC && (state.metadata & 7) < 1)
				{
					blockHit.y--;
					sideHit = 1;
					state.setBlockType(blockHit);
				}

				// Air mode targets the neighbour on the hit side. A replaceable, liquid or fire
				// block there is treated as Blocks.field_150350_a, while any other block keeps its
				// type.
				if(airMode)
				{
					blockHit = TransmutationBlockPos.create(blockHit.getNeighbour(sideHit));
					state.setBlockType(blockHit);

					if(state.block != null)
					{
						if(!state.block.func_149688_o().func_76222_j() &&
								!(state.block.func_149688_o() instanceof MaterialLiquid) &&
								state.block.func_149688_o() != Material.field_151597_y)
						{
							// Don't allow the player to replace blocks unless they're air, a liquid or fire.
						}
						else
							state.block = Blocks.field_150350_a;
					}
				}
				
				transmutation.pos = blockHit;
				
				int mode = state.amulet.getMode(left);
				
				// Survey returns before the tile entity check and before air mode changes the
				// mode. Its charge is capped at minimumRechargeTime minus one.
				if(mode == 6) // Survey
				{
					transmutation.mode = 6;
					transmutation.matterGain = state.amulet.getSurveyCost(state.player);
					transmutation.chargeRequired = Math.min(TransmutationBlockPos.getSurveyRechargeAmount(state, -transmutation.matterGain, left), AmuletOfTransmutation.minimumRechargeTime - 1); 
					return transmutation;
				}
				else if(state.world.func_147438_o(blockHit.x, blockHit.y, blockHit.z) != null)
					return null;

				// Air mode turns modes 1, 2, 4 and 5 into single-block mode 0; mode 3 is kept.
				if(airMode && (mode == 1 || mode == 2 || mode == 4 || mode == 5))
					mode = 0;
				
				// Outside air mode, an empty target gives a type 1 problem with the air-block
				// message.
				if(!airMode && state.block == Blocks.field_150350_a)
				{
					transmutation.message = new Translatable("problem.airblocktransmute");
					transmutation.type = 1;
					transmutation.chargeRequired = 8;
					return transmutation;
				}

				// The active item's count is set to 1 before its item is checked; only block items
				// continue.
				ItemStack activeItem = state.amulet.getActiveItem(left);
				activeItem.field_77994_a = 1;
				if(!(activeItem.func_77973_b() instanceof ItemBlock))
					return null;
				ItemBlock item = (ItemBlock)activeItem.func_77973_b();

				// A block of reactivity gives type 2 with the minimum recharge time when such
				// blocks may not be transmuted at all, or when the active item is itself that
				// block.
				if(state.block == BalancedExchange.blockOfReactivity && (!AmuletOfTransmutation.reactivityBlocksCanBeTransmuted || item == Item.func_150898_a(BalancedExchange.blockOfReactivity)))
				{
					transmutation.type = 2;
					transmutation.chargeRequired = AmuletOfTransmutation.minimumRechargeTime;
					return transmutation;
				}

				TransmutationBlockPos.TransmutationResult result = new TransmutationBlockPos.TransmutationResult();
				// Modes 2 and 3 share the area search and differ only in its flag; any mode not
				// listed falls back to the single-block search.
				if(mode == 0)
					blockHit.getTransmutation(state, result, left);
				else if(mode == 1)
					blockHit.getTransmutationChain(state, AmuletOfTransmutation.maximumChainLength, result, left);
				else if(mode == 2)
					blockHit.getTransmutationArea(state, result, false, left);
				else if(mode == 3)
					blockHit.getTransmutationArea(state, result, true, left);
				else if(mode == 4)
					blockHit.getTransmutationConfinedChain(state, result, left);
				else if(mode == 5)
					blockHit.getTransmutationConversion(state, result, left);
				else
					blockHit.getTransmutation(state, result, left);

				transmutation.result = result;
				
				// An empty result asks AmuletOfTransmutation.getResultData for a message. Null
				// means nothing is shown; otherwise the outcome becomes a type 1 problem.
				if(result.blocks.size() < 1)
				{
					transmutation.message = AmuletOfTransmutation.getResultData(state, result, left);
					if(transmutation.message == null)
						return null;
					
					transmutation.type = 1;
					transmutation.chargeRequired = 8;
					return transmutation;
				}
				
				transmutation.mode = mode;
				transmutation.matterGain = result.matterGained;
				transmutation.chargeRequired = AmuletOfTransmutation.getRechargeTime(state, result, left);
				transmutation.state = state;
				
				// mode, cost, charge and state are already filled in; type 3 only flags the null
				// first entry.
				if(result.blocks.get(0) == null)
				{
					transmutation.type = 3;
					return transmutation;
				}

				return transmutation;
			}

			// Reached when the ray missed or hit something other than a block.
			return null;
		}

		// Permission failure is reported as a type 1 problem for the "use" action.
		transmutation.message = UniqueItemData.permissionError("use", AmuletOfTransmutation.name);
		transmutation.type = 1;
		transmutation.chargeRequired = 8;
		return transmutation;
	}
	
	/**
	 * isSame and isSimilar read needsLeftClick from the argument, not from this object.
	 */
	public boolean needsLeftClick;
	public boolean isLeftClick;
	
	/**
	 * Matches mode, type, state block, area direction and position; a null state or pos matches
	 * only another null. When t needs a left click and
	 * Minecraft.func_71410_x().field_71442_b.func_78758_h() returns true, it returns true before
	 * any field is compared.
	 */
	public boolean isSame(Transmutation t)
	{
		if(t == null) return false;
		
		if(t.needsLeftClick && Minecraft.func_71410_x().field_71442_b.func_78758_h())
			return true;
		
		if(this.mode != t.mode || this.type != t.type) return false;
		if(this.state != null || t.state != null)
		{
			if(this.state == null || t.state == null) return false;
			if(this.state.block != t.state.block || this.state.areaDirection != t.state.areaDirection) return false;
		}
		if(this.pos != null || t.pos != null)
		{
			if(this.pos == null || t.pos == null) return false;
			if(this.pos.x != t.pos.x || this.pos.y != t.pos.y || this.pos.z != t.pos.z) return false;
		}
		return true;
	}
	
	/**
	 * Same as isSame without the position test, so previews aimed at different blocks with equal
	 * mode, type, block and area direction still match.
	 */
	public boolean isSimilar(Transmutation t)
	{
		if(t == null) return false;

		if(t.needsLeftClick && Minecraft.func_71410_x().field_71442_b.func_78758_h())
			return true;
		
		if(this.mode != t.mode || this.type != t.type) return false;
		if(this.state != null || t.state != null)
		{
			if(this.state == null || t.state == null) return false;
			if(this.state.block != t.state.block || this.state.areaDirection != t.state.areaDirection) return false;
		}
		return true;
	}
}
