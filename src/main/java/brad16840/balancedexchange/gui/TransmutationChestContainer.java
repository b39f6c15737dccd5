/*
 * Backs the screen of a transmutation chest: three special slots (amulet at inventory index 0,
 * output at 1, target item at 2) plus 27 storage slots at indices 3 to 29, all over the chest tile
 * entity's inventory. The block coordinates are kept, and the tile entity is looked up from the
 * world again in initContainer and static_refreshInventories, so one of these must succeed before
 * the slots are used. On the client, drawForeground lazily rebuilds the cached amulet from the
 * item in slot 0 and shows its stored matter and the target item's creation cost. onClosed sets
 * wasClosed, so the next initContainer notifies the entity of a new opening.
 */
package brad16840.balancedexchange.gui;

import brad16840.balancedexchange.AmuletStack;
import brad16840.balancedexchange.BalancedExchange;
import brad16840.balancedexchange.blocks.TransmutationChestTileEntity;
import brad16840.balancedexchange.items.AmuletOfTransmutation;
import brad16840.common.BlockPos;
import brad16840.common.Common;
import brad16840.common.ContainerStack;
import brad16840.common.StackableContainer;
import brad16840.common.Translatable;
import brad16840.common.UniqueItem;
import brad16840.common.UniqueItemData;
import brad16840.common.gui.CraftingContainer;
import brad16840.common.permissions.PacketHandler;
import brad16840.common.permissions.gui.ClientState;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.Blocks;
import net.minecraft.inventory.IInventory;
import net.minecraft.inventory.Slot;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.ResourceLocation;

import org.lwjgl.input.Keyboard;
import org.lwjgl.opengl.GL11;

public class TransmutationChestContainer extends StackableContainer implements UniqueItem.BaseInventoryProvider
{
	/**
	 * Public and replaced each time the tile entity is looked up again, so other code should not
	 * keep its own reference.
	 */
	public TransmutationChestTileEntity entity;
	/**
	 * Block coordinates, kept so the tile entity can be found again in the player's world.
	 */
	private int x;
	private int y;
	private int z;
	private String chestId;
	
	private static final ResourceLocation texture = new ResourceLocation("balancedexchange", "textures/gui/transmutation_chest.png");
	
	/**
	 * Cached amulet for the item in slot 0; null means not loaded yet, or slot 0 is empty, or
	 * loading failed, and drawForeground reloads it while it is null.
	 */
	private AmuletStack amulet;
	/**
	 * Set by refreshAmulet: true when the amulet could not be created or the player lacks
	 * permission level 2 on its identifier.
	 */
	private boolean readOnly;
	/**
	 * Starts true so the first initContainer also counts as an opening.
	 */
	private boolean wasClosed;
	
	public TransmutationChestContainer(TransmutationChestTileEntity entity, EntityPlayer player, int x, int y, int z)
	{
		super(176, 128);
		wasClosed = true;
		
		this.x = x;
		this.y = y;
		this.z = z;
		// The chest identifier joins the block position with a value taken from the player's world
		// provider; it is the key for the permission checks in the slots and the permission key
		// handler.
		this.chestId = TransmutationChestTileEntity.getChestId(new BlockPos(x, y, z), player.field_70170_p.field_73011_w.field_76574_g);
		
		this.entity = entity;
		
		// Registers this container with UniqueItem as a base inventory provider.
		UniqueItem.registerBaseInventoryProvider(this);
	}
	
	public boolean initContainer(EntityPlayer player)
	{
		// Returns false when the block at the stored position is no longer a transmutation chest,
		// so the caller can abort before any slot is added.
		TileEntity tileEntity = player.field_70170_p.func_147438_o(this.x, this.y, this.z);
		if ( !(tileEntity instanceof TransmutationChestTileEntity) )
			return false;
		
		this.entity = (TransmutationChestTileEntity) tileEntity;
		
		// Only when the world's remote flag is false, and only once per opening, because wasClosed
		// is cleared here and set again only in onClosed.
		if ( wasClosed && !player.field_70170_p.field_72995_K )
		{//container opened again after being closed
			wasClosed = false;
			entity.func_70295_k_();
		}
		
		// Registration order gives container slot 0 the amulet, 1 the target (inventory index 2)
		// and 2 the output (inventory index 1); the storage slots that follow line up as container
		// slot n on inventory index n.
		this.addSlotToContainer(ContainerStack.ContainerSection.CHEST, new AmuletSlot(player, this.entity, 0, 8, 16));
		this.addSlotToContainer(ContainerStack.ContainerSection.CRAFTING_IN, new TargetSlot(player, this.entity, 2, 8, 104));
		this.addSlotToContainer(ContainerStack.ContainerSection.CRAFTING_OUT, new ContainerSlot(this, player, this.entity, 1, 152, 104));
		
		//Chest storage slots
        for (int y = 0; y < 3; ++y)
        	for (int x = 0; x < 9; ++x)
        		this.addSlotToContainer(ContainerStack.ContainerSection.CHEST, new ContainerSlot(this, player, this.entity, x + y * 9 + 3, 8 + x * 18, 38 + y * 18));
        // Storage slot index is x + y * 9 + 3; for example row 1, column 2 is index 14, drawn at
        // (44, 56).
        return true;
	}
	
	@SideOnly(Side.CLIENT)
	public boolean keyPressed(char key, int keyCode)
	{
		if ( keyCode == Common.permissionKey.func_151463_i() )
		{
			// Opens the chest's permission group unless shift is held; with shift held on stack 0
			// it returns false and the key is left to other handlers.
			if ( !Keyboard.isKeyDown(Keyboard.KEY_LSHIFT) && !Keyboard.isKeyDown(Keyboard.KEY_RSHIFT) || stackId != 0 )
			{
				Common.channel.sendToServer(new PacketHandler.OpenGroup(
					0, new ClientState.PermissionGroupState(chestId, "I_" + chestId, 0, true), true
				));
				return true;
			}
		}
		else if ( Keyboard.isKeyDown(Keyboard.KEY_LCONTROL) || Keyboard.isKeyDown(Keyboard.KEY_RCONTROL) )
		{
			if ( keyCode == Keyboard.KEY_E )
			{
				// Ctrl+E asks the server to open the editor window.
				Common.channel.sendToServer(new brad16840.common.PacketHandler.OpenEditorWindow("mpb", 1, false));
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Casts every entry to this class, so the list must hold only these containers; it returns
	 * false at the first position without a chest, leaving earlier entries already updated.
	 */
	public boolean static_refreshInventories(EntityPlayer player, ArrayList<StackableContainer> containers)
	{
		for ( int i = 0; i < containers.size(); i++ )
		{
			TransmutationChestContainer c = (TransmutationChestContainer) containers.get(i);
			
			TileEntity tileEntity = player.field_70170_p.func_147438_o(c.x, c.y, c.z);
			if ( !(tileEntity instanceof TransmutationChestTileEntity) )
				return false;
			
			c.entity = (TransmutationChestTileEntity) tileEntity;
		}
		return true;
	}
	
	@SideOnly(Side.CLIENT)
	public void static_addItemStackTooltip(List list, ItemStack itemStack)
	{
		// Adds nothing for a null stack or when any stacked container is an AmuletContainer.
		if ( itemStack == null )return;
		
		for ( int i = 0; i < container.stacks.length; i++ )
		{
			if ( container.getContainer(i) instanceof AmuletContainer )return;
		}

		EntityPlayer player = Minecraft.func_71410_x().field_71439_g;
		// Both lines default to the "in-" and "un-" keys and are replaced only when the item can
		// be consumed or created.
		Translatable consumed = new Translatable("tooltip.mpb.inconsumable");
		Translatable created = new Translatable("tooltip.mpb.uncreatable");
		if ( (AmuletStack.canConsumeItemStack(player, itemStack)) )
			consumed = new Translatable("tooltip.mpb.consumable", new Object[]{AmuletStack.getMPBConsumed(player, player.field_70170_p, itemStack)});
		if ( AmuletOfTransmutation.canDispense(itemStack) || AmuletStack.canLearnItemStack(itemStack) )
			created = new Translatable("tooltip.mpb.creatable", new Object[]{AmuletOfTransmutation.getMPBEntry(itemStack).created});
		
		new Translatable("tooltip.mpb", new Object[]{consumed, created}).addTo(list);
	}
	
	public void onClosed(EntityPlayer player)
	{
		// Set before the null check so the entity is notified again on the next opening even if no
		// entity was resolved.
		wasClosed = true;
		if ( entity == null )return;
		
		if ( !player.field_70170_p.field_72995_K )
			entity.func_70305_f();//player closed this chest

		// Each updatable item still in the chest is updated with a null player.
		for ( int i = 0; i < entity.func_70302_i_(); i++ )
		{
			ItemStack stack = entity.func_70301_a(i);
			if ( stack == null || !(stack.func_77973_b() instanceof UniqueItem.UpdatableItem) )continue;
			//update without a player
			((UniqueItem.UpdatableItem) stack.func_77973_b()).updateItemStack(null, stack);
		}
	}
	
	/**
	 * Shift-click: amulets merge only into slot 0, everything else into the range 3 to 30 (the
	 * storage slots); null tells the caller nothing moved.
	 */
	public ItemStack transferStackInSlot(EntityPlayer player, Slot slot, ContainerSlotInterface containerSlot)
	{
        ItemStack result = null;
        if ( slot != null && slot.func_75216_d() )
        {
            ItemStack sourceStack = slot.func_75211_c();
            result = sourceStack.func_77946_l();

            if ( result != null && result.func_77973_b() instanceof AmuletOfTransmutation )
            {
                if ( !container.mergeItemStack(this, sourceStack, 0, 1, false) )
                    return null;
            }
            else if ( !container.mergeItemStack(this, sourceStack, 3, 30, false) )
                return null;

            slot.func_75220_a(sourceStack, result);

            if ( sourceStack.field_77994_a == 0 )
                slot.func_75215_d(null);
            else
                slot.func_75218_e();

            // An unchanged count means nothing was merged, so null stops the caller from repeating
            // the transfer.
            if ( sourceStack.field_77994_a == result.field_77994_a )
                return null;

            slot.func_82870_a(player, result);
        }
        return result;
	}
	
	/**
	 * Returns false only when slot 0 is empty; when the amulet cannot be created it still returns
	 * true with amulet null, which drawForeground then reports as a permission message.
	 */
	public boolean refreshAmulet(EntityPlayer player)
	{
		String id = getId();
		if ( id.equals("none") )
		{
			amulet = null;
			return false;
		}
		amulet = AmuletStack.create(null, player.field_70170_p, id);
		if ( amulet == null )
		{
			readOnly = true;
			return true;
		}
		
		readOnly = !UniqueItemData.get(player.field_70170_p).hasRequiredPermission(player, id, 2);
		return true;
	}
	
	@SideOnly(Side.CLIENT)
	public void drawForeground(int x, int y)
	{
		EntityPlayer player = Minecraft.func_71410_x().field_71439_g;
		
		// Drops the cache when slot 0 now holds an item with a different identifier.
		if ( amulet != null && !getId().equals(amulet.getIdentifier()) )
			amulet = null;//amulet in the chest was changed
		
		gui.text(this, new Translatable("gui.transmutationchest.amulet").translate()).truncateString(52).drawCenteredString(88, 6, -0xbfbfc0);
		gui.text(this, new Translatable("gui.transmutationchest.create").translate()).truncateString(100).drawCenteredString(88, 94, -0xbfbfc0);
		// Short-circuit: refreshAmulet runs only while the cache is null.
		if ( amulet == null && !refreshAmulet(player) )
		{
			gui.text(this, new Translatable("gui.transmutationchest.amuletempty").translate()).truncateString(146).drawString(24, 24, -0xbfbfc0, true);
		}
		else
		{
			try
			{
				// If refreshAmulet left amulet null, this throws and the catch shows the
				// permission message and clears the cache so the next frame tries again.
				int matter = amulet.getStoredMatter();
				gui.text(this, new Translatable("gui.amulet.matter", new Object[]{matter}).translate()).truncateString(146).drawString(24, 24, -0xbfbfc0, true);
			}
			catch ( NullPointerException e )
			{
				gui.text(this, new Translatable("gui.transmutationchest.amuletpermission").translate()).truncateString(146).drawString(24, 24, -0xbfbfc0, true);
				amulet = null;
			}
		}
		
		if ( entity.func_70301_a(2) != null )
		{
			ItemStack stack = entity.func_70301_a(2);
			// 1000000001 serves as the "cannot be created" marker throughout this method.
			int cost = 1000000001;
			
			if ( amulet != null )
			{
				// Quick creation must be allowed, and the item must be dispensable or already
				// learnt by the amulet.
				if ( AmuletOfTransmutation.canDispense(stack) && AmuletOfTransmutation.allowQuickCreate || AmuletOfTransmutation.allowQuickCreate && amulet.hasLearnt(stack) )
				{
					cost = amulet.getBlockCreationCost(stack, null);
				}
			}
			else
			{
				int baseCost = AmuletOfTransmutation.getMPBEntry(stack).created;
				// A base of 0 becomes the marker, and a negative base is raised by one, for
				// example -5 becomes -4.
				if ( baseCost == 0 )baseCost = 1000000001;
				else if ( baseCost < 0 )baseCost++;
				double efficiency = 1;
				if ( AmuletStack.creationEfficiencyPerReactivityCore.length > 0 )
					efficiency = AmuletStack.creationEfficiencyPerReactivityCore[0];
				// The first reactivity-core efficiency is used only for positive, real costs.
				if ( baseCost < 0 || baseCost == 1000000001 )
					efficiency = 1;
				// For a block of reactivity the efficiency is applied here and again below: base
				// 100 at 0.5 becomes 50, then cost 25.
				if ( stack.func_77973_b() == Item.func_150898_a(BalancedExchange.blockOfReactivity) )
					baseCost = (int) (baseCost * efficiency);
				if ( (AmuletOfTransmutation.canDispense(stack) || AmuletStack.canLearnItemStack(stack)) && AmuletOfTransmutation.allowQuickCreate )
					cost = (int) (baseCost * efficiency);
			}
			
			gui.text(this, stack.func_82833_r()).truncateString(108).drawString(27, 104, -0xbfbfc0);
			// The marker cost or disabled quick creation shows a red status line instead of a
			// number.
			if ( cost == 1000000001 || !AmuletOfTransmutation.allowQuickCreate )
			{
				if ( amulet != null && AmuletOfTransmutation.allowQuickCreate && !(amulet.hasLearnt(stack)) )
				{
					// With an amulet present, "not learnt" is shown only when the amulet reports a
					// real cost; otherwise the item is called uncreatable.
					if ( amulet.getBlockCreationCost(stack, null) != 1000000001 )
					{
						gui.text(this, new Translatable("gui.transmutationchest.notlearnt").translate()).truncateString(108).drawString(27, 114, -2744288);
					}
					else
					{
						gui.text(this, new Translatable("gui.transmutationchest.uncreatable").translate()).truncateString(108).drawString(27, 114, -2744288);
					}
				}
				else
				{
					gui.text(this, new Translatable("gui.transmutationchest.uncreatable").translate()).truncateString(108).drawString(27, 114, -2744288);
				}
			}
			else
			{
				gui.text(this, new Translatable("gui.amulet.mpbcreated", new Object[]{cost}).translate()).truncateString(108).drawString(27, 114, -0xbfbfc0);
			}
		}
	}
	
	@SideOnly(Side.CLIENT)
	public void drawBackground(int x, int y)
	{
		GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
		gui.bindTexture(texture);
		gui.drawTexture(this, 0, 0, this.guiWidth, this.guiHeight, 0, 0);//entire background
		
		// The bar is 10 * percent pixels wide, for example 0.55 gives 5, taken from the texture
		// just below the background, and is skipped at or below 0.1.
		if ( entity != null && entity.percent > 0.1F )
			gui.drawTexture(this, 139, 108, (int) (10 * entity.percent), 8, 0, this.guiHeight);//progress bar from entity percent
	}
	
	@SideOnly(Side.CLIENT)
	public boolean mouseDown(int x, int y, int button)
	{
		// Mouse clicks are never consumed here.
		return false;
	}
	
	@Override
	public String getId()
	{
		if ( entity != null && entity.func_70301_a(0) != null )
		{
			return UniqueItem.getIdentifier(entity.func_70301_a(0));
		}
		// "none" marks an empty amulet slot or a missing entity and is checked by refreshAmulet.
		return "none";
	}

	@Override
	public boolean customRightClick(EntityPlayer player, int slot, boolean holdingShift)
	{
		ItemStack stack = container.func_75139_a(slot).func_75211_c();
		int openStackId = stackId;
		//open in the next stack instead
		if ( holdingShift )
		{
			// Shift opens the new container in the next stack, wrapping to 0; for example stack 2
			// of 3 goes to 0.
			openStackId++;
			if ( openStackId >= container.stacks.length )
				openStackId = 0;
		}
		
		if ( stack != null )
		{
			// Saves first so changes to open chests are kept before another container is added.
			container.saveInventories(player);//save chests we possibly changed before opening a new container
			if ( stack.func_77973_b() instanceof UniqueItem.OpenableItem )
			{
				UniqueItem.OpenableItem item = (UniqueItem.OpenableItem) stack.func_77973_b();
				StackableContainer c = item.openContainer(player, player.field_71071_by, container.func_75139_a(slot).getSlotIndex(), stack, openStackId);
				if ( c != null )
				{
					container.addContainer(
						player,
						item.getPreferreredStack(container, openStackId),//this stack
						c//new container
					);
				}
				else if ( isClient() )
				{
					// On the client a null container marks the override as failed while still
					// returning true.
					gui.overrideFailed = true;
				}
				return true;
			}
			else if ( stack.func_77973_b() == Item.func_150898_a(Blocks.field_150462_ai) && !Common.disableCraftingGui )
			{
				container.addContainer(
					player,
					openStackId,//this stack
					new CraftingContainer(player)//new container
				);
				return true;
			}
		}
		return false;
	}

	@Override
	public int getSlotCount()
	{
		// 0 while no tile entity has been resolved.
		if ( entity == null )return 0;
		return entity.func_70302_i_();
	}

	@Override//nothing to save here
	public void static_saveInventories(EntityPlayer player, ArrayList<StackableContainer> containers){}

	@Override
	public IInventory getInventory(EntityPlayer player)
	{
		return this.entity;
	}

	@Override
	public int getRowSize()
	{
		// Matches the nine columns laid out in initContainer.
		return 9;
	}
	
	@Override
	public void updateScreen()
	{
		// Forwards the update only on the client, where gui is used.
		if ( isClient() )
			gui.func_73876_c();
	}

	/**
	 * Slot for the amulet; editing needs permission level 2 on the chest, checked once when the
	 * slot is built.
	 */
	private class AmuletSlot extends ContainerSlot
	{
		public AmuletSlot(EntityPlayer player, IInventory inventory, int slotIndex, int xPos, int yPos)
		{
			super(TransmutationChestContainer.this, player, inventory, slotIndex, xPos, yPos);
			this.canEditInventory = UniqueItemData.get(player.field_70170_p).hasRequiredPermission(player, chestId, 2);
		}
		
		@Override
		public boolean func_75214_a(ItemStack stack)
	    {
			// Only amulets the player holds permission level 2 on are accepted; a null stack goes
			// straight to the base check.
			if ( stack != null && !(stack.func_77973_b() instanceof AmuletOfTransmutation) )
				return false;
			if ( stack != null && !UniqueItemData.get(player.field_70170_p).hasRequiredPermission(player, UniqueItem.getIdentifier(stack), 2) )
				return false;
			return super.func_75214_a(stack);
	    }
	}

	/**
	 * Target slot with the same chest edit permission as the amulet slot and no restriction on the
	 * item type.
	 */
	private class TargetSlot extends ContainerSlot
	{
		public TargetSlot(EntityPlayer player, IInventory inventory, int slotIndex, int xPos, int yPos)
		{
			super(TransmutationChestContainer.this, player, inventory, slotIndex, xPos, yPos);
			this.canEditInventory = UniqueItemData.get(player.field_70170_p).hasRequiredPermission(player, chestId, 2);
		}
	}
}
