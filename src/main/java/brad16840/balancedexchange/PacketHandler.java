/*
 * Defines the network messages sent between client and server for the amulet, its open containers
 * and the shared transmutation settings, plus lookups that find the open amulet or chest container
 * a message names. Each message constructor hands its fields to the Message superclass with
 * matching classes, and its receive method must read them back in that same order from the
 * CustomPacketReader, usually acting on one side only. Many server handlers resolve a target by
 * uuid, either an AmuletStack or an AmuletContainer from the player's open ContainerStack, and
 * still read the remaining fields when no target is found. InitializePlayer and OverrideMPBValue
 * instead push static settings from the server to clients, and registerMessages adds every message
 * class here to a MessageChannel.
 */
package brad16840.balancedexchange;

import brad16840.balancedexchange.blocks.BlockOfReactivity;
import brad16840.balancedexchange.blocks.TransmutationChest;
import brad16840.balancedexchange.gui.AmuletContainer;
import brad16840.balancedexchange.gui.TransmutationChestContainer;
import brad16840.balancedexchange.items.AmuletOfTransmutation;
import brad16840.balancedexchange.items.AmuletOfTransmutation.MPBEntry;
import brad16840.balancedexchange.items.AreaUpgrade;
import brad16840.common.BlockPos;
import brad16840.common.ContainerStack;
import brad16840.common.CustomPacket;
import brad16840.common.CustomPacket.CustomPacketReader;
import brad16840.common.MessageChannel;
import brad16840.common.MessageChannel.Message;
import brad16840.common.StackableContainer;
import brad16840.common.Translatable;
import brad16840.common.UniqueItem;
import brad16840.common.UniqueItem.ItemStackCallback;
import brad16840.common.UniqueItemData;
import brad16840.common.UnknownItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;

public class PacketHandler {
	/**
	 * Asks the server to change an amulet's mode; the wire order is uuid, left flag, mode, as
	 * given to super.
	 */
	public static class ModeChange extends Message
	{	
		public ModeChange() { }
		
		public ModeChange(String uuid, boolean left, int mode)
		{
			super(uuid, left, mode);
			setClasses(String.class, Boolean.class, Integer.class);
		}
		
		@Override
		public void receive(EntityPlayer player, CustomPacketReader reader, boolean serverSide) {
			// Only the server acts on it; on the client the payload is not read.
			if (serverSide) {
				String uuid = reader.readString();
				AmuletStack amulet = AmuletStack.create(player, uuid);
				// When no amulet matches the uuid, the flag and mode are still read so the whole
				// payload is consumed in order before returning.
				if (amulet == null) {
					reader.readBoolean();
					reader.readInt();
					return;
				}
				// Java evaluates arguments left to right, so the boolean is read before the int,
				// matching the order passed to super.
				amulet.setMode(reader.readBoolean(), reader.readInt());
			}
		}
	}
	
	public static class SurveyModeChange extends Message
	{
		
		public SurveyModeChange() { }
		
		public SurveyModeChange(String uuid, int mode)
		{
			super(uuid, mode);
			setClasses(String.class, Integer.class);
		}

		@Override
		public void receive(EntityPlayer player, CustomPacketReader reader, boolean serverSide) {
			if (serverSide) {
				String uuid = reader.readString();
				AmuletStack amulet = AmuletStack.create(player, uuid);
				// On an unknown uuid the mode is read and dropped.
				if (amulet == null) {
					reader.readInt();
					return;
				}
				amulet.setSurveyMode(reader.readInt(), false);
			}
		}
	}
	
	public static class QuickCreateItem extends Message
	{

		public QuickCreateItem() { }
		
		/**
		 * Parameters are taken as uuid, stack, isChest, but the wire order is uuid, isChest,
		 * stack, which is the order receive reads them in.
		 */
		public QuickCreateItem(String uuid, ItemStack stack, boolean isChest)
		{
			super(uuid, isChest, stack);
			setClasses(String.class, Boolean.class, ItemStack.class);
		}
		
		@Override
		public void receive(EntityPlayer player, CustomPacketReader reader, boolean serverSide) {
			if (serverSide) {
				String uuid = reader.readString();
				// With the chest flag set, the stack is read and dropped and this handler does
				// nothing more; only the other branch creates an item.
				if (reader.readBoolean()) {
					reader.readItemStack();
				} else {
					AmuletContainer container = getAmuletContainer(player, uuid);
					// getAmuletContainer returns null when the player's open screen holds no
					// amulet container with this uuid; the player then gets the problem.createitem
					// message.
					if (container == null) {
						new Translatable("problem.createitem").send(player);
					} else {
						ItemStack item = reader.readItemStack();
						container.quickCreateItem(player, item);
					}
				}
			}
		}
	}
	
	public static class QuickCreate extends Message
	{
		public QuickCreate() { }
		
		/**
		 * Sends a numeric item id, metadata and count; the server turns the id into an Item with
		 * Item.func_150899_d.
		 */
		public QuickCreate(String uuid, int id, int metadata, int count)
		{
			super(uuid, id, metadata, count);
			setClasses(String.class, Integer.class, Integer.class, Integer.class);
		}
		
		
		@Override
		public void receive(EntityPlayer player, CustomPacketReader reader, boolean serverSide) {
			if (serverSide) {
				String uuid = reader.readString();
				AmuletContainer container = getAmuletContainer(player, uuid);
				// The three ints are drained before the problem.createblock message is sent.
				if (container == null) {
					reader.readInt();
					reader.readInt();
					reader.readInt();
					new Translatable("problem.createblock").send(player);
				} else {
					// The reads happen in argument order: id, then metadata, then count, as
					// written by the constructor.
					container.quickCreate(player, Item.func_150899_d(reader.readInt()), reader.readInt(), reader.readInt(), false);
				}
			}
		}
		
	}
	
	public static class QuickCreateMulti extends Message
	{

		public QuickCreateMulti() { }
		
		/**
		 * The wire order is uuid, isChest, id, metadata, isItem, not the parameter order.
		 */
		public QuickCreateMulti(String uuid, int id, int metadata, boolean isItem, boolean isChest)
		{
			super(uuid, isChest, id, metadata, isItem);
			setClasses(String.class, Boolean.class, Integer.class, Integer.class, Boolean.class);
		}
		
		@Override
		public void receive(EntityPlayer player, CustomPacketReader reader, boolean serverSide) {
			if (serverSide) {
				String uuid = reader.readString();
				// With the chest flag set, the three remaining fields are read and dropped.
				if (reader.readBoolean()) {
					reader.readInt();
					reader.readInt();
					reader.readBoolean();
				} else {
					AmuletContainer container = getAmuletContainer(player, uuid);
					if (container == null) {
						reader.readInt();
						reader.readInt();
						reader.readBoolean();
						new Translatable("problem.createblock").send(player);
					} else {
						// The id is read into a local first; metadata and isItem are then read in
						// argument order.
						int id = reader.readInt();
						container.setCreationInventory(player, Item.func_150899_d(id), reader.readInt(), reader.readBoolean());
					}
				}
			}
		}
		
	}
	
	public static class ToggleQuickList extends Message
	{
		public ToggleQuickList() { }
		
		/**
		 * The stack comes first as a parameter but last on the wire, after uuid and toggle.
		 */
		public ToggleQuickList(ItemStack stack, int toggle, String uuid)
		{
			super(uuid, toggle, stack);
			setClasses(String.class, Integer.class, ItemStack.class);
		}
		
		public void receive(EntityPlayer player, CustomPacketReader reader, boolean serverSide) {
			if (serverSide) {
				String uuid = reader.readString();
				// toggle is read before the amulet lookup because it precedes the stack on the
				// wire.
				int toggle = reader.readInt();
				AmuletStack amulet = AmuletStack.create(player, uuid);
				if (amulet == null) {
					reader.readItemStack();
					return;
				}
				amulet.toggleQuickListStack(reader.readItemStack(), toggle, false);
			}
		}
	}
	
	
	public static class AreaChange extends Message
	{
		
		public AreaChange() { }
		
		/**
		 * Carries a full item-data tag for an area upgrade; the server stores it and copies its
		 * AreaOfEffect entry onto matching stacks.
		 */
		public AreaChange(String uuid, NBTTagCompound data)
		{
			super(uuid, data);
			setClasses(String.class, NBTTagCompound.class);
		}

		@Override
		public void receive(EntityPlayer player, CustomPacketReader reader, boolean serverSide) {
			if (serverSide) {
				final String uuid = reader.readString();
				final NBTTagCompound tag = reader.readNBTTagCompound();
				// Requires permission level 2 for this uuid; otherwise a permission error naming
				// AreaUpgrade.name is sent and nothing is stored.
				if (!UniqueItemData.get(player.field_70170_p).hasRequiredPermission(player, uuid, 2)) {
					UniqueItemData.permissionError("modify", AreaUpgrade.name).send(player);
					return;
				}
				// The tag is stored before any stack is searched, so it is kept even when the
				// count below is 0.
				UniqueItemData.get(player.field_70170_p).setItemData(uuid, tag);
				// modifyItems runs the callback on stacks for this uuid; a returned count of 0
				// sends problem.changearea404.
				int count = UniqueItem.modifyItems(player, uuid, null, new ItemStackCallback() {
					@Override
					public void callback(ItemStack stack) {
						NBTTagCompound tagCompound = stack.func_77978_p();
						// Stacks that have no NBT compound are left alone rather than given a new
						// one.
						if (tagCompound == null)
							return;
						// Only the AreaOfEffect sub-tag is copied onto each stack; the full tag
						// lives in UniqueItemData.
						tagCompound.func_74782_a("AreaOfEffect", tag.func_74775_l("AreaOfEffect"));
					}
				});
				if (count == 0) {
					new Translatable("problem.changearea404").send(player);
					return;
				}
			}
		}
	}
	
	public static class Transmute extends Message
	{

		public Transmute() { }
		
		/**
		 * The wire order is uuid, blockHit, side, airMode, precharged, left.
		 */
		public Transmute(BlockPos blockHit, int side, String uuid, boolean airMode, boolean precharged, boolean left)
		{
			super(uuid, blockHit, side, airMode, precharged, left);
			setClasses(String.class, BlockPos.class, Integer.class, Boolean.class, Boolean.class, Boolean.class);
		}

		@Override
		public void receive(EntityPlayer player, CustomPacketReader reader, boolean serverSide) {
			if (serverSide) {
				String uuid = reader.readString();
				// The AmuletStack serves only as a check that the uuid resolves; the transmutation
				// works on the ItemStack found by UniqueItem.findItem.
				AmuletStack amulet = AmuletStack.create(player, uuid);
				if (amulet == null) {
					reader.readBlockPos();
					reader.readInt();
					reader.readBoolean();
					reader.readBoolean();
					reader.readBoolean();
					return;
				}
				ItemStack stack = UniqueItem.findItem(player, uuid);
				// Reads the block position, side and the three flags in argument order, wrapping
				// the position with TransmutationBlockPos.create.
				AmuletOfTransmutation.transmute(player, stack, TransmutationBlockPos.create(reader.readBlockPos()), reader.readInt(), reader.readBoolean(), reader.readBoolean(), reader.readBoolean());
			}
		}
	}
	
	public static class ActivateItemStack extends Message
	{
		public ActivateItemStack() { }
		
		public ActivateItemStack(String uuid, ItemStack stack, boolean left)
		{
			super(uuid, stack, left);
			setClasses(String.class, ItemStack.class, Boolean.class);
		}

		@Override
		public void receive(EntityPlayer player, CustomPacketReader reader, boolean serverSide) {
			if (serverSide) {
				String uuid = reader.readString();
				AmuletStack amulet = AmuletStack.create(player, uuid);
				// Both remaining fields are drained when the uuid doesn't resolve.
				if (amulet == null) {
					reader.readItemStack();
					reader.readBoolean();
					return;
				}
				// The stack is read before the left flag, matching the constructor's super order.
				amulet.setActiveItemStack(reader.readItemStack(), false, reader.readBoolean());
			}
		}		
	}

	public static class ConsumeItemStack extends Message
	{
		public ConsumeItemStack() { }
		
		/**
		 * Asks the server's open amulet container to consume a stack, with fromHand choosing the
		 * source as passed to consumeItemStack.
		 */
		public ConsumeItemStack(String uuid, boolean fromHand)
		{
			super(uuid, fromHand);
			setClasses(String.class, Boolean.class);
		}
		
		@Override
		public void receive(EntityPlayer player, CustomPacketReader reader, boolean serverSide) {
			if (serverSide) {
				String uuid = reader.readString();
				AmuletContainer container = getAmuletContainer(player, uuid);
				// The flag is drained and problem.consumefailed sent when no open amulet container
				// matches.
				if (container == null) {
					reader.readBoolean();
					new Translatable("problem.consumefailed").send(player);
				} else {
					container.consumeItemStack(player, reader.readBoolean(), false);
				}
			}
		}

	}
	
	public static class SetHandedness extends Message
	{

		public SetHandedness() { }
		
		/**
		 * Slot and handedness go to the open amulet container in that order.
		 */
		public SetHandedness(String uuid, int slot, int handedness)
		{
			super(uuid, slot, handedness);
			setClasses(String.class, Integer.class, Integer.class);
		}
		
		@Override
		public void receive(EntityPlayer player, CustomPacketReader reader, boolean serverSide) {
			if (serverSide) {
				String uuid = reader.readString();
				AmuletContainer container = getAmuletContainer(player, uuid);
				// A missing container reuses the problem.consumefailed message.
				if (container == null) {
					reader.readInt();
					reader.readInt();
					new Translatable("problem.consumefailed").send(player);
				} else {
					container.setHandedness(player, reader.readInt(), reader.readInt(), false);
				}
			}
		}
		
	}
	
	/**
	 * Sent from server to player through safeConsume; left is a three-state Boolean carried as an
	 * int.
	 */
	public static class ConsumeItemStacks extends Message
	{
		public ConsumeItemStacks() { }
		
		public ConsumeItemStacks(String uuid, List<ItemStack> stacks, int x, int y, int z, Boolean left)
		{
			// Encodes left as 0 for null, 1 for true and 2 for false; receive maps 0 back to null
			// and any other value to left == 1, so 2 becomes false.
			super(uuid, left == null ? 0 : left == true ? 1 : 2, stacks, x, y, z);
			setClasses(String.class, Integer.class, ItemStack.class, Integer.class, Integer.class, Integer.class);
		}
		
		/**
		 * Splits the list into chunks of at most 1000 stacks and sends one message per chunk: 2500
		 * stacks go out as 1000, 1000, then 500, and an empty list sends nothing.
		 */
		public static void safeConsume(String uuid, ArrayList<ItemStack> ostacks, int x, int y, int z, Boolean left, EntityPlayer player)
		{
			for (int i = 0; i < ostacks.size();) {
				List<ItemStack> stacks = ostacks.subList(i, Math.min(i + 1000, ostacks.size()));
				// Advancing by the chunk's own size ends the loop exactly at ostacks.size().
				i += stacks.size();
				BalancedExchange.channel.sendToPlayer(player, new ConsumeItemStacks(uuid, stacks, x, y, z, left));
			}
		}
		
		@Override
		public void receive(EntityPlayer player, CustomPacketReader reader, boolean serverSide) {
			
			// Read with no serverSide check; the list arrives as an int count followed by that
			// many stacks, and the coordinates come after the list.
			String uuid = reader.readString();
			int left = reader.readInt();
			ArrayList<ItemStack> stacks = new ArrayList<ItemStack>();
			int size = reader.readInt();
			for (int i = 0; i < size; i++) {
				stacks.add(reader.readItemStack());
			}
			
			AmuletStack amulet = AmuletStack.create(player, uuid);
			// If the uuid doesn't resolve, the three coordinates are drained and the stacks are
			// dropped.
			if (amulet == null) {
				reader.readInt();
				reader.readInt();
				reader.readInt();
				return;
			}
			// x, y and z are read in argument order after the list.
			amulet.consumeItemStacks(stacks, false, reader.readInt(), reader.readInt(), reader.readInt(), left == 0 ? null : left == 1);
		}
		
	}
	
	public static class OverrideMPBValue extends Message
	{
		public OverrideMPBValue() { }
		
		/**
		 * Overrides the consumed and created values for one id and metadata and sets whether it is
		 * dispensable; the server applies it, rebroadcasts it to all players and saves, and
		 * clients apply the same change.
		 */
		public OverrideMPBValue(String id, int metadata, int mpbConsumed, int mpbCreated, boolean dispensable)
		{
			super(id, metadata, mpbConsumed, mpbCreated, dispensable);
			setClasses(String.class, Integer.class, Integer.class, Integer.class, Boolean.class);
		}
		
		@Override
		public void receive(EntityPlayer player, CustomPacketReader reader, boolean serverSide) {
			if (serverSide) {
				
				// All five fields are read before the permission check, so the payload is fully
				// consumed even when the request is refused.
				String id = reader.readString();
				int metadata = reader.readInt();
				int mpbConsumed = reader.readInt();
				int mpbCreated = reader.readInt();
				boolean dispensable = reader.readBoolean();
				// Only an operator may change the values every player uses.
				if (!player.func_70003_b(2, "balancedexchange"))
					return;
				
				// The static settingOverriddenMPBValues flag is raised only for the setMPBValue
				// call and lowered right after.
				AmuletOfTransmutation.settingOverriddenMPBValues = true;
				MPBValues.setMPBValue(id, metadata, mpbConsumed, mpbCreated);
				AmuletOfTransmutation.settingOverriddenMPBValues = false;
				
				if (dispensable) {
					AmuletOfTransmutation.addDispensableItem(id, metadata);
				} else if (AmuletOfTransmutation.dispensableItems.contains("item" + id + "dam" + metadata)) {
					// A stack matches when its UnknownItem.getItemDescriptor equals id and its
					// func_77960_j equals metadata; iterator.remove lets the list shrink while it
					// is walked.
					Iterator<ItemStack> iterator = AmuletOfTransmutation.dispensableItemList.iterator();
					while (iterator.hasNext()) {
						ItemStack stack = iterator.next();
						if (UnknownItem.getItemDescriptor(stack).equals(id) && stack.func_77960_j() == metadata) {
							iterator.remove();
						}
					}
					
					// The server also prunes dispensableItemListServerSide, the list
					// InitializePlayer sends to each player.
					iterator = AmuletOfTransmutation.dispensableItemListServerSide.iterator();
					while (iterator.hasNext()) {
						ItemStack stack = iterator.next();
						if (UnknownItem.getItemDescriptor(stack).equals(id) && stack.func_77960_j() == metadata) {
							iterator.remove();
						}
					}
					
					AmuletOfTransmutation.dispensableItems.remove("item" + id + "dam" + metadata);
				}
				
				// Rebroadcasting the same values lets every client apply the change through the
				// client branch below.
				BalancedExchange.channel.sendToAll(new OverrideMPBValue(id, metadata, mpbConsumed, mpbCreated, dispensable));
				BalancedExchange.saveOverriddenMPBValues();
			} else {
				
				// The client path has no permission check and edits only dispensableItemList and
				// dispensableItems.
				String id = reader.readString();
				int metadata = reader.readInt();
				int mpbConsumed = reader.readInt();
				int mpbCreated = reader.readInt();
				
				AmuletOfTransmutation.settingOverriddenMPBValues = true;
				MPBValues.setMPBValue(id, metadata, mpbConsumed, mpbCreated);
				AmuletOfTransmutation.settingOverriddenMPBValues = false;
				
				// The dispensable flag is read after the values are set, which matches its last
				// place on the wire.
				if (reader.readBoolean()) {
					AmuletOfTransmutation.addDispensableItem(id, metadata);
				} else if (AmuletOfTransmutation.dispensableItems.contains("item" + id + "dam" + metadata)) {
					Iterator<ItemStack> iterator = AmuletOfTransmutation.dispensableItemList.iterator();
					while (iterator.hasNext()) {
						ItemStack stack = iterator.next();
						if (UnknownItem.getItemDescriptor(stack).equals(id) && stack.func_77960_j() == metadata) {
							iterator.remove();
						}
					}
					
					AmuletOfTransmutation.dispensableItems.remove("item" + id + "dam" + metadata);
				}
			}
		}
	}
	
	public static class MasterAmulet extends Message
	{

		public MasterAmulet() { }
		
		/**
		 * Asks the open amulet container to run masterAmulet, passing the fromHand flag through.
		 */
		public MasterAmulet(String uuid, boolean fromHand)
		{
			super(uuid, fromHand);
			setClasses(String.class, Boolean.class);
		}
		
		@Override
		public void receive(EntityPlayer player, CustomPacketReader reader, boolean serverSide) {
			if (serverSide) {
				String uuid = reader.readString();
				AmuletContainer container = getAmuletContainer(player, uuid);
				if (container == null) {
					reader.readBoolean();
					new Translatable("problem.consumefailed").send(player);
				} else {
					container.masterAmulet(player, reader.readBoolean(), false);
				}
			}
		}
		
	}
	
	public static class ShareMatter extends Message
	{
		public ShareMatter() { }
		
		/**
		 * Moves half of one amulet's stored matter to another; both uuids need permission level 2,
		 * and any failure returns silently with no message.
		 */
		public ShareMatter(String uuid, String otherUuid)
		{
			super(uuid, otherUuid);
			setClasses(String.class, String.class);
		}

		@Override
		public void receive(EntityPlayer player, CustomPacketReader reader, boolean serverSide) {
			if (serverSide) {
				String uuid = reader.readString();
				String otherUuid = reader.readString();
				UniqueItemData data = UniqueItemData.get(player.field_70170_p);
				if (!data.hasRequiredPermission(player, uuid, 2) ||
					!data.hasRequiredPermission(player, otherUuid, 2)) {
					return;
				}
				AmuletStack amulet = AmuletStack.create(player, uuid);
				if (amulet == null) {
					return;
				}
				int matter = amulet.getStoredMatter();
				// Integer division rounds the share down, so the giver keeps the odd unit: 7
				// stored gives 3 and keeps 4, and 1 stored gives 0.
				int give = matter / 2;
				AmuletStack otherAmulet = AmuletStack.create(player, otherUuid);
				// This return comes before either amount is changed, so nothing is taken from the
				// first amulet when the second can't be found.
				if (otherAmulet == null) {
					return;
				}
				// The credit and the debit together leave the total unchanged: 7 and 10 become 4
				// and 13.
				otherAmulet.setStoredMatter(otherAmulet.getStoredMatter() + give);
				amulet.setStoredMatter(matter - give);
			}
		}
	}
	
	public static class IdentifyConsumptionSlotAmulet extends Message
	{
		public IdentifyConsumptionSlotAmulet() { }
		
		/**
		 * Used both ways: the server reads uuid and type and ignores the id string, while the
		 * client uses all three to set the identifier on its container.
		 */
		public IdentifyConsumptionSlotAmulet(String uuid, String id, int type)
		{
			super(uuid, id, type);
			setClasses(String.class, String.class, Integer.class);
		}

		@Override
		public void receive(EntityPlayer player, CustomPacketReader reader, boolean serverSide) {
			if (serverSide) {
				String uuid = reader.readString();
				// The id string is read and dropped on the server only to reach type.
				reader.readString();
				AmuletContainer container = getAmuletContainer(player, uuid);
				if (container == null) {
					reader.readInt();
					new Translatable("problem.identifyotheramulet").send(player);
				} else {
					container.identifyConsumptionSlotAmulet(player, reader.readInt());
				}
			} else {
				// On the client a failure is only logged through log instead of being sent.
				String uuid = reader.readString();
				AmuletContainer container = getAmuletContainer(player, uuid);
				if (container == null) {
					reader.readString();
					reader.readInt();
					new Translatable("problem.identifyotheramulet").log(player);
				} else {
					container.setConsumptionSlotAmuletIdentifier(player, reader.readString(), reader.readInt());
				}
			}
		}
		
	}
	
	public static class InitializePlayer extends Message
	{
		@Override
		public void send(CustomPacket packet)
		{
			// Per id it writes the id, the entry count and then metadata, consumed, created per
			// entry: an id with two entries writes id, 2, m1, c1, r1, m2, c2, r2.
			for (String id : AmuletOfTransmutation.MPB_ServerSide.keySet()) {
				HashMap<Integer, MPBEntry> map = AmuletOfTransmutation.MPB_ServerSide.get(id);
				packet.write(id);
				packet.write(map.size());
				for (int metadata : map.keySet()) {
					MPBEntry entry = map.get(metadata);
					packet.write(metadata).write(entry.consumed).write(entry.created);
				}
			}
			// A null string ends the id list; receive loops until readString gives null.
			packet.write((String)null);
			// Settings are written from underscore-prefixed statics and read into the matching
			// statics without the underscore; adding or reordering one needs the same change in
			// receive.
			packet.write(AmuletContainer._canCreateItems);
			packet.write(AmuletOfTransmutation._allowQuickCreate);
			packet.write(AmuletOfTransmutation._allowTransmutationOfRadiation);
			packet.write(AmuletOfTransmutation._allowSurveying);
			packet.write(AmuletOfTransmutation._reactivityBlocksCanBeTransmuted);
			packet.write(AmuletOfTransmutation._learnThreshold);
			packet.write(AmuletOfTransmutation._rechargeScale);
			packet.write(AmuletOfTransmutation._upgradedRange);
			packet.write(AmuletOfTransmutation._borderThreshold);
			packet.write(AmuletOfTransmutation._maximumChainLength);
			packet.write(AmuletOfTransmutation._defaultItem);
			packet.write(BlockOfReactivity._canClimbReactivityBlocks);
			packet.write(AreaUpgrade._maximumSideLength);
			// The same 0, 1, 2 coding for null, true, false as in ConsumeItemStacks.
			packet.write(AmuletStack._forceRechargeMode == null ? 0 :
					     AmuletStack._forceRechargeMode == true ? 1 : 2);
			packet.write(TransmutationChest._requirePermissionToDestroyTransmutationChest);
			// Lists and arrays go out as a length followed by their elements, so receive can size
			// what it rebuilds.
			packet.write(AmuletOfTransmutation.dispensableItemListServerSide.size());
			for (int i = 0; i < AmuletOfTransmutation.dispensableItemListServerSide.size(); i++) {
				packet.write(AmuletOfTransmutation.dispensableItemListServerSide.get(i));
			}
			packet.write(AmuletStack._creationEfficiencyPerReactivityCore.length);
			for (int i = 0; i < AmuletStack._creationEfficiencyPerReactivityCore.length; i++) {
				packet.write(AmuletStack._creationEfficiencyPerReactivityCore[i]);
			}
			
			packet.write(AmuletStack._rechargeEfficiencyPerReactivityBlock.length);
			for (int i = 0; i < AmuletStack._rechargeEfficiencyPerReactivityBlock.length; i++) {
				packet.write(AmuletStack._rechargeEfficiencyPerReactivityBlock[i]);
			}
		}
		
		@Override
		public void receive(EntityPlayer player, CustomPacketReader reader, boolean serverSide) {
			// Only the client applies the data; the server ignores it.
			if (!serverSide) {
				// MPB is cleared first so ids missing from the server's table don't survive on the
				// client.
				AmuletOfTransmutation.MPB.clear();
				
				String id = reader.readString();
				int metadata;
				int size = 0;
				int i = 0;
				while(id != null) {
					size = reader.readInt();
					HashMap<Integer, MPBEntry> map = new HashMap<Integer, MPBEntry>(size);
					for (i = 0; i < size; i++) {
						metadata = reader.readInt();
						// Each entry gets the metadata, then consumed and created read in argument
						// order.
						map.put(metadata, new MPBEntry(metadata, reader.readInt(), reader.readInt()));
					}
					AmuletOfTransmutation.MPB.put(id, map);
					id = reader.readString();
				}
				AmuletContainer.canCreateItems = reader.readBoolean();
				AmuletOfTransmutation.allowQuickCreate = reader.readBoolean();
				AmuletOfTransmutation.allowTransmutationOfRadiation = reader.readBoolean();
				AmuletOfTransmutation.allowSurveying = reader.readBoolean();
				AmuletOfTransmutation.reactivityBlocksCanBeTransmuted = reader.readBoolean();
				AmuletOfTransmutation.learnThreshold = reader.readInt();
				AmuletOfTransmutation.rechargeScale = reader.readDouble();
				AmuletOfTransmutation.upgradedRange = reader.readDouble();
				// borderThreshold arrives as a double and is narrowed to float here.
				AmuletOfTransmutation.borderThreshold = (float) reader.readDouble();
				AmuletOfTransmutation.maximumChainLength = reader.readInt();
				AmuletOfTransmutation.defaultItem = reader.readItemStack();
				BlockOfReactivity.canClimbReactivityBlocks = reader.readBoolean();
				AreaUpgrade.maximumSideLength = reader.readInt();
				int t = reader.readInt();
				// 0 gives null, 1 gives true and any other value gives false.
				AmuletStack.forceRechargeMode = (t == 0 ? null : (t == 1 ? true : false));
				TransmutationChest.requirePermissionToDestroyTransmutationChest = reader.readBoolean();
				int length = reader.readInt();
				// Both dispensable collections are rebuilt from the stacks sent; the key uses
				// AmuletStack.getDescriptor of the item from func_77973_b and the func_77960_j
				// value, and each stack goes through insertStack.
				AmuletOfTransmutation.dispensableItems.clear();
				AmuletOfTransmutation.dispensableItemList.clear();
				for (i = 0; i < length; i++) {
					ItemStack stack = reader.readItemStack();
					AmuletOfTransmutation.dispensableItems.add("item" + AmuletStack.getDescriptor(stack.func_77973_b()) + "dam" + stack.func_77960_j());
					AmuletOfTransmutation.insertStack(AmuletOfTransmutation.dispensableItemList, stack);
				}
				// New arrays sized from the received lengths replace the old ones, so a length of
				// 0 leaves an empty array.
				AmuletStack.creationEfficiencyPerReactivityCore = new double[reader.readInt()];
				for (i = 0; i < AmuletStack.creationEfficiencyPerReactivityCore.length; i++) {
					AmuletStack.creationEfficiencyPerReactivityCore[i] = reader.readDouble();
				}
				
				AmuletStack.rechargeEfficiencyPerReactivityBlock = new double[reader.readInt()];
				for (i = 0; i < AmuletStack.rechargeEfficiencyPerReactivityBlock.length; i++) {
					AmuletStack.rechargeEfficiencyPerReactivityBlock[i] = reader.readDouble();
				}
			}
		}
	}
	
	public static class ForgetItemStack extends Message
	{

		public ForgetItemStack() { }
		
		/**
		 * Tells the server to make the amulet forget a stack; both fields are read before the
		 * lookup, so a failure has nothing left to drain.
		 */
		public ForgetItemStack(String identifier, ItemStack stack)
		{
			super(identifier, stack);
			setClasses(String.class, ItemStack.class);
		}
		
		@Override
		public void receive(EntityPlayer player, CustomPacketReader reader, boolean serverSide) {
			if (serverSide) {
				String uuid = reader.readString();
				ItemStack stack = reader.readItemStack();
				AmuletStack amulet = AmuletStack.create(player, uuid);
				if (amulet == null) {
					new Translatable("problem.forgetlearneditem").send(player);
				} else {
					amulet.forgetItemStack(stack, false);
				}
			}
		}
		
	}
	
	public static class SetGuiItem extends Message
	{

		public SetGuiItem() { }
		
		/**
		 * A null stack is sent as a false flag and the integer 0, with setClasses switched to
		 * Integer to match.
		 */
		public SetGuiItem(ItemStack stack)
		{
			super(stack != null, stack != null ? stack : 0);
			setClasses(Boolean.class, stack != null ? ItemStack.class : Integer.class);
		}
		
		@Override
		public void receive(EntityPlayer player, CustomPacketReader reader, boolean serverSide) {
			// Client only; the cast means the handler expects BalancedExchange.proxy to be a
			// ClientProxy whose guiItemClient it sets.
			if (!serverSide) {
				if (reader.readBoolean()) {
					((ClientProxy) BalancedExchange.proxy).guiItemClient = reader.readItemStack();
				} else {
					reader.readInt(); // Discard integer
					((ClientProxy) BalancedExchange.proxy).guiItemClient = null;
				}
			}
		}
			
		
	}
	
	/**
	 * Returns the first AmuletContainer in the player's open ContainerStack whose getId equals
	 * uuid, or null when field_71070_bA isn't a ContainerStack or nothing matches; handlers treat
	 * null as a problem to report.
	 */
	public static AmuletContainer getAmuletContainer(EntityPlayer player, String uuid)
	{
		if (!(player.field_71070_bA instanceof ContainerStack)) {
			return null;
		}
		ContainerStack stack = (ContainerStack) player.field_71070_bA;
		// Walks every index of stacks through getContainer, skipping containers of any other type.
		for (int i = 0; i < stack.stacks.length; i++) {
			StackableContainer container = stack.getContainer(i);
			if (container instanceof AmuletContainer &&
				container.getId().equals(uuid)) {
				return (AmuletContainer) container;
			}
		}
		return null;
	}
	
	/**
	 * Same search as getAmuletContainer, but for a TransmutationChestContainer with this uuid.
	 */
	public static TransmutationChestContainer getTransmutationChestContainer(EntityPlayer player, String uuid)
	{
		if (!(player.field_71070_bA instanceof ContainerStack)) {
			return null;
		}
		ContainerStack stack = (ContainerStack) player.field_71070_bA;
		for (int i = 0; i < stack.stacks.length; i++) {
			StackableContainer container = stack.getContainer(i);
			if (container instanceof TransmutationChestContainer &&
				container.getId().equals(uuid)) {
				return (TransmutationChestContainer) container;
			}
		}
		return null;
	}
	
	/**
	 * Registers each message class with the channel; a new message type needs its own line here to
	 * be handled.
	 */
	public static void registerMessages(MessageChannel channel)
	{
		channel.registerMessage(InitializePlayer.class);
		channel.registerMessage(QuickCreate.class);
		channel.registerMessage(QuickCreateItem.class);
		channel.registerMessage(QuickCreateMulti.class);
		channel.registerMessage(IdentifyConsumptionSlotAmulet.class);
		channel.registerMessage(AreaChange.class);
		channel.registerMessage(ShareMatter.class);
		channel.registerMessage(ConsumeItemStack.class);
		channel.registerMessage(ConsumeItemStacks.class);
		channel.registerMessage(MasterAmulet.class);
		channel.registerMessage(ModeChange.class);
		channel.registerMessage(SurveyModeChange.class);
		channel.registerMessage(ToggleQuickList.class);
		channel.registerMessage(Transmute.class);
		channel.registerMessage(ActivateItemStack.class);
		channel.registerMessage(OverrideMPBValue.class);
		channel.registerMessage(SetHandedness.class);
		channel.registerMessage(ForgetItemStack.class);
		channel.registerMessage(SetGuiItem.class);
	}
	
}
