/*
 * Runs the amulet's screen inside a stackable container. A consumption slot turns stacks into the
 * amulet's stored matter, a paged seven-column grid shows learnt stacks followed by dispensable
 * items, and hidden creation slots plus a dispenser slot turn matter back into items. Most actions
 * first call refreshAmulet, which rebuilds the amulet view from its identifier and recomputes
 * readOnly, so the cached amulet and permission flag stay current. Client actions apply locally
 * and, when updateServer is true, send a packet carrying the same request. Drawing passes set
 * hoveredItemStack and tooltipAmulet, which input handlers and the tooltip code then read, and the
 * slot order fixed in initContainer is relied on by slot indexes throughout.
 */
package brad16840.balancedexchange.gui;

import brad16840.balancedexchange.AmuletStack;
import brad16840.balancedexchange.BalancedExchange;
import brad16840.balancedexchange.PacketHandler;
import brad16840.balancedexchange.items.AmuletOfTransmutation;
import brad16840.common.Common;
import brad16840.common.ContainerStack;
import brad16840.common.StackableContainer;
import brad16840.common.Translatable;
import brad16840.common.UniqueItem;
import brad16840.common.UniqueItemData;
import brad16840.common.UniqueItemInventory;
import brad16840.common.gui.ImageButton;
import brad16840.common.permissions.gui.ClientState;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.registry.GameData;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.settings.GameSettings;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.Blocks;
import net.minecraft.inventory.IInventory;
import net.minecraft.inventory.Slot;
import net.minecraft.item.Item;
import net.minecraft.item.ItemBlock;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.oredict.OreDictionary;

import org.lwjgl.input.Keyboard;
import org.lwjgl.opengl.GL11;

public class AmuletContainer extends StackableContainer
{
	/**
	 * Client-only. Enabled only while the consumption slot holds something consumable, or the
	 * Blocks.field_150357_h item, which also switches its label to the master text. keyPressed
	 * treats Enter as a click only while it is enabled.
	 */
	@SideOnly(Side.CLIENT)
	private ContainerButton consumeButton;
	@SideOnly(Side.CLIENT)
	private LearntInventory learntInventory;
	/**
	 * Client-only scroll buttons with ids 2 and 3. updateScrollButtons enables them from the
	 * grid's current scroll limits.
	 */
	@SideOnly(Side.CLIENT)
	private ImageButton scrollUp;
	@SideOnly(Side.CLIENT)
	private ImageButton scrollDown;

	/**
	 * Set when mouseDown grabs the scrollbar thumb, read by mouseDragged and drawBackground, and
	 * cleared by mouseUp.
	 */
	private boolean dragScrolling = false;
	/**
	 * Distance in pixels between the grab point and the thumb top. It is subtracted while dragging
	 * so the thumb does not jump to the pointer.
	 */
	private int scrollOffset = 0;
	/**
	 * Mirrors LearntInventory.canScroll; when false the thumb is drawn with texture state 0.
	 */
	private boolean scrollable = false;

	/**
	 * Selects alphabeticalOrder instead of valueOrder as the tie-break when refreshLearntData
	 * sorts the grid.
	 */
	public static boolean alphabeticallySorted = false;
	public static boolean _canCreateItems = true;
	/**
	 * When false, drawForeground hides the dispenser and draws the matter text higher and wider.
	 * mouseDown then ignores the dispenser and dispensable cells, and ItemCreationInventory
	 * refuses to create anything.
	 */
	public static boolean canCreateItems;

	/**
	 * Holds the three upgrade slots. It may be null after construction, in which case
	 * initContainer creates it.
	 */
	private UniqueItemInventory inventory;
	/**
	 * Identifier of the amulet, used for permission checks, for rebuilding the amulet view and in
	 * every packet this screen sends.
	 */
	private String id;
	private ConsumptionInventory consumptionInventory;
	private CreationInventory creationInventory;
	private ItemCreationInventory itemCreationInventory;
	/**
	 * Cell under the mouse, recomputed by drawBackground. It stays null while readOnly, which also
	 * disables quick-list toggling.
	 */
	public ItemStack hoveredItemStack = null;
	private ConsumptionSlot consumptionSlot;
	/**
	 * Drawn and hit-tested by this class but never added to the container. Full-stack dispensing
	 * goes through the hidden slot at index 2 instead.
	 */
	private CreationSlot itemCreationSlot;
	/**
	 * Offset passed to getAffordableItem to pick which affordable dispensable item the dispenser
	 * shows. lastItem, oldItem and oldMeta let drawForeground keep the same item selected when the
	 * item at shift 0 changes.
	 */
	private int itemShift = 0;
	private ItemStack lastItem = null;
	private Item oldItem = null;
	private int oldMeta = 0;
	/**
	 * True when the player lacks permission level 2 on this amulet; refreshAmulet and
	 * initContainer recompute it.
	 */
	private boolean readOnly = false;

	/**
	 * Static hand-off from the draw code to addMPBTooltip, which clears it after one read so a
	 * later unrelated tooltip shows no learning progress.
	 */
	public static AmuletStack tooltipAmulet = null;
	private AmuletStack amulet;

	public static final ResourceLocation texture = new ResourceLocation("balancedexchange", "textures/gui/amulet.png");

	/**
	 * Builds the id chain for this amulet. Slots are added later by initContainer, and the
	 * inventory may still be null here.
	 */
	public AmuletContainer(EntityPlayer player, UniqueItemInventory inventory)
	{
		super(169, 134);

		this.inventory = inventory;
		id = inventory.getIdentifier();
		idChain = new ArrayList<String>();
		UniqueItem.refreshIdChain(player, id, null, idChain);

		// The button is created by initButtons and stays null until then.
		if (isClient())
			consumeButton = null;

		consumptionInventory = new ConsumptionInventory();
		creationInventory = new CreationInventory();
		itemCreationInventory = new ItemCreationInventory();
	}

	/**
	 * Returns false, after logging a message to the player, when the amulet cannot be resolved or
	 * no upgrade inventory can be created. Otherwise it refreshes the upgrade inventory and adds
	 * the slots.
	 */
	public boolean initContainer(EntityPlayer player)
	{
		// Key repeat lets held arrow keys keep scrolling the grid; onClosed turns it off again.
		if (isClient())
			Keyboard.enableRepeatEvents(true);
		amulet = AmuletStack.create(player, getId());
		if (amulet == null)
		{
			UniqueItemData.permissionError("use", AmuletOfTransmutation.name).log(player);
			return false;
		}
		// Permission level 2 is needed to change anything; below it the screen is read-only.
		readOnly = !UniqueItemData.get(player.field_70170_p).hasRequiredPermission(player, id, 2);

		if (inventory == null)
			inventory = UniqueItemInventory.createInventory(BalancedExchange.amulet, player, id);

		if (inventory == null)
		{
			new Translatable("problem.amuletgui404").log(player);
			return false;
		}

		inventory.refreshInventory();

		// Slots must be added in this order: index 0 consumption, 1 hidden block creation, 2
		// hidden item creation, 3 to 5 upgrades. transferStackInSlot merges into ranges 0..1 and
		// 3..6, mouseDown and handleDispenserClick click slots 1 and 2, and customRightClick
		// subtracts 3.
		CreationSlot creationSlot;
		addSlotToContainer(ContainerStack.ContainerSection.CRAFTING_OUT, consumptionSlot = new ConsumptionSlot(player, consumptionInventory, 0, 8, 111));
		itemCreationSlot = new CreationSlot(player, itemCreationInventory, 0, 147, 9);
		// Placed far outside the panel, so it is only reached through triggerSlotClick, which
		// takes the created stack through the normal slot-click path.
		creationSlot = new CreationSlot(player, creationInventory, 0, 10000, 10000);// fake, not visible
		addSlotToContainer(ContainerStack.ContainerSection.CRAFTING_OUT, creationSlot);
		creationSlot = new CreationSlot(player, itemCreationInventory, 0, 10000, 10000);// fake, not visible
		addSlotToContainer(ContainerStack.ContainerSection.CRAFTING_OUT, creationSlot);

		// Upgrade slots sit at x 8, 26 and 44, under the handedness bars that drawBackground draws
		// and mouseDown toggles.
		for (int i = 0; i < 3; i++)
			addSlotToContainer(ContainerStack.ContainerSection.CHEST, new UpgradeSlot(player, inventory, i, 8 + i * 18, 10));
		return true;
	}

	/**
	 * Rebuilds the grid and the buttons. A rebuild keeps the previous scroll position, while the
	 * first build scrolls so that a row holding an active item is visible.
	 */
	@SideOnly(Side.CLIENT)
	@Override
	public void initButtons()
	{
		EntityPlayer player = Minecraft.func_71410_x().field_71439_g;
		if (amulet == null && !refreshAmulet(player))
			return;

		int i = learntInventory != null ? learntInventory.scrollPos : -1;
		learntInventory = new LearntInventory(player, amulet);

		if (i < 0)
		{
			// (size + 6) / 7 is the number of seven-wide rows, rounded up. With 15 learnt stacks
			// that is 3, so i starts at the last row, 2.
			i = (learntInventory.learntBlocks.size() + 6) / 7 - 1;
			ItemStack activeA = amulet.getActiveItem(true);
			ItemStack activeB = amulet.getActiveItem(false);
			// If only one hand has an active item, it stands in for both, so the row search below
			// needs no null checks on activeB.
			if (activeB == null)
				activeB = activeA;
			else if (activeA == null)
				activeA = activeB;

			// Walks rows upward from the last one. On the first row holding an active item it
			// steps back two rows, so that row appears third of the four visible. Example: an
			// active item in row 6 gives i = 4, which shows rows 4 to 7. Row 0 is not searched,
			// but the loop ends at 0 anyway.
			if (activeA != null)
				for (; i > 0; i--)
				{
					boolean foundActive = false;
					for (int j = 0; j < 7; j++)
					{
						ItemStack activeStack = learntInventory.getStackAtIndex(i * 7 + j);
						if (activeStack != null && (activeStack.func_77969_a(activeA) || activeStack.func_77969_a(activeB)))
						{
							i -= 2;
							foundActive = true;
							break;
						}
					}
					if (foundActive)
						break;
				}
			else
				i = 0;
		}

		// Clamps using learnt rows only. With 15 learnt stacks, 3 rows and a page of 4 give -1,
		// which the next check raises to 0. LearntInventory's own clamps also count dispensable
		// items.
		if (i + LearntInventory.pageSize > (learntInventory.learntBlocks.size() + 6) / 7)
			i = (learntInventory.learntBlocks.size() + 6) / 7 - LearntInventory.pageSize;
		if (i < 0)
			i = 0;
		learntInventory.scrollPos = i;

		// Button ids are 0 for consume, 2 for scrolling up one row and 3 for scrolling down one
		// row. actionPerformed also maps ids 1 and 4 to three-row scrolls.
		gui.addButton(consumeButton = new ContainerButton(this, 0, 109, 109, 54, 20, new Translatable("button.consume").translate()));

		gui.addButton(scrollUp = new ImageButton(this, 2, 144, 29, 19, 18, texture, 176, 53));
		gui.addButton(scrollDown = new ImageButton(this, 3, 144, 90, 19, 18, texture, 176, 71));
		updateScrollButtons();

		// ConsumptionSlot.func_75218_e updates this flag whenever the slot contents change.
		consumeButton.field_146124_l = !readOnly && AmuletStack.canConsumeItemStack(player, consumptionInventory.func_70301_a(0));
	}

	/**
	 * Marks every block with a nonzero created value in the MPB table as fully learnt. For each
	 * metadata entry it adds a LearnedItems tag with Count 0 if one is missing, then raises the
	 * count to learnThreshold. Afterward it removes the stack that triggered it: the stack from
	 * player.field_71071_by.func_70445_o when isPlayerInventory, otherwise the consumption slot's
	 * stack.
	 */
	public void masterAmulet(EntityPlayer player, boolean isPlayerInventory, boolean updateServer)
	{
		if (!refreshAmulet(player) || readOnly)
			return;
		NBTTagCompound learnedItems = amulet.getCompoundTag("LearnedItems");
		for (String itemId : AmuletOfTransmutation.MPB.keySet())
		{
			// A null key is replaced by the string "null" before the registry lookup and the MPB
			// get.
			if (itemId == null)
				itemId = "null";

			HashMap<Integer, AmuletOfTransmutation.MPBEntry> items = AmuletOfTransmutation.MPB.get(itemId);
			Item item = GameData.getItemRegistry().func_82594_a(itemId);

			// reactiveGlow is skipped here, just as mouseDown refuses to create it from a learnt
			// cell.
			if (item == null || items == null || item == Item.func_150898_a(BalancedExchange.reactiveGlow))
				continue;

			String itemDescriptor = AmuletStack.getDescriptor(item);

			for (Integer metadata : items.keySet())
			{
				// && binds tighter than ||, so the last two tests form one range check that skips
				// created values -124 to -122.
				if (metadata == null || items.get(metadata) == null || items.get(metadata).created == 0 || items.get(metadata).created < -121 && items.get(metadata).created > -125)
					continue;

				// Wildcard metadata is learnt as metadata 0.
				if (metadata == OreDictionary.WILDCARD_VALUE)
					metadata = 0;
				ItemStack stack = new ItemStack(item, AmuletOfTransmutation.learnThreshold, metadata);
				// Only block items are learnt; other items are skipped.
				if (!(stack.func_77973_b() instanceof ItemBlock))
					continue;

				// Same key format that refreshLearntData, drawForeground and addMPBTooltip use:
				// "item", the descriptor, "dam" and the damage value.
				String itemKey = "item" + itemDescriptor + "dam" + stack.func_77960_j();
				if (!learnedItems.func_74764_b(itemKey))
				{
					NBTTagCompound newTag = new NBTTagCompound();
					learnedItems.func_74782_a(itemKey, newTag);
					UniqueItem.setNBTId(newTag, itemDescriptor);
					newTag.func_74774_a("Count", (byte) 0);
					newTag.func_74777_a("Damage", (short) stack.func_77960_j());
				}
				NBTTagCompound itemTag = learnedItems.func_74775_l(itemKey);
				ItemStack learnedItem = UniqueItem.loadItemStackFromNBT(itemTag);
				// Counts are only raised; an entry already at or above learnThreshold is left as
				// it is.
				if (learnedItem != null && learnedItem.field_77994_a < AmuletOfTransmutation.learnThreshold)
				{
					learnedItem.field_77994_a = AmuletOfTransmutation.learnThreshold;
					UniqueItem.writeItemStackToNBT(learnedItem, itemTag);
				}
			}
		}
		// The amulet is marked changed once, after all entries are written.
		amulet.markDirty();
		new Translatable("message.amuletmastered").send(player);
		if (updateServer)
			BalancedExchange.channel.sendToServer(new PacketHandler.MasterAmulet(this.id, isPlayerInventory));
		if (isPlayerInventory)
			player.field_71071_by.func_70437_b(null);
		else
			consumptionSlot.func_75215_d(null);
	}

	/**
	 * Feeds a stack into the amulet: the consumption slot's stack or, with isPlayerInventory, the
	 * stack from player.field_71071_by.func_70445_o. The level 2 permission is checked directly
	 * rather than through readOnly.
	 */
	public void consumeItemStack(EntityPlayer player, boolean isPlayerInventory, boolean updateServer)
	{
		if (!UniqueItemData.get(player.field_70170_p).hasRequiredPermission(player, id, 2))
			return;
		ItemStack stack = consumptionInventory.func_70301_a(0);
		if (isPlayerInventory)
			stack = player.field_71071_by.func_70445_o();
		if (stack == null)
			return;
		// The Blocks.field_150357_h item is never consumed. With updateServer it masters the
		// amulet; otherwise nothing happens.
		if (stack.func_77973_b() == Item.func_150898_a(Blocks.field_150357_h))
		{
			if (updateServer)
				masterAmulet(player, isPlayerInventory, true);
			return;
		}
		else if (stack.func_77973_b() instanceof AmuletOfTransmutation)
		{
			// Amulets are consumed only from the slot, never from the player's held stack.
			if (isPlayerInventory)
				return;
			else if (!UniqueItem.hasIdentifier(stack))
			{
				// An amulet without an identifier cannot be consumed yet. The client asks the
				// server to identify it with type 1, and setConsumptionSlotAmuletIdentifier
				// repeats this call with updateServer true once the identifier comes back.
				if (updateServer)
				{// notify server and have it identify the amulet across the wire
					BalancedExchange.channel.sendToServer(new PacketHandler.IdentifyConsumptionSlotAmulet(id, null, updateServer ? 1 : 2));
					return;
				}
				else // refresh locally
				{
					// Without updateServer the identifier is requested locally, then the stack is
					// re-read from the slot.
					Common.requestInventoryIdentifier(player, consumptionInventory, 0);
					stack = consumptionInventory.func_70301_a(0);
				}
			}
		}

		if (stack != null && refreshAmulet(player))
		{
			// A failed consume from the held stack keeps that stack; a failed consume from the
			// slot still falls through to the clearing below.
			if (!amulet.consumeItemStack(stack, isPlayerInventory, updateServer) && isPlayerInventory)
				return;
			// Amulets stay in the consumption slot after consumption; every other stack is removed
			// from its source.
			if (isPlayerInventory)
				player.field_71071_by.func_70437_b(null);
			else if (!(stack.func_77973_b() instanceof AmuletOfTransmutation))
				consumptionSlot.func_75215_d(null);
		}
	}

	/**
	 * Button 0 consumes the slot's stack, then refreshes the amulet and the grid so they show the
	 * new amulet data. Ids 1 and 2 scroll up and ids 3 and 4 scroll down, with ids 1 and 4 moving
	 * three rows. Unknown ids return without a redraw.
	 */
	@SideOnly(Side.CLIENT)
	@Override
	public void actionPerformed(ContainerButton button)
	{
		if (button.field_146124_l)
		{
			if (button.field_146127_k == 0)
			{
				EntityPlayer player = Minecraft.func_71410_x().field_71439_g;
				consumeItemStack(player, false, true);
				refreshAmulet(player);
				learntInventory.refreshLearntData(player, amulet);
			}
			else if (button.field_146127_k == 1 || button.field_146127_k == 2)
				learntInventory.scroll(false, button.field_146127_k == 1);
			else if (button.field_146127_k == 3 || button.field_146127_k == 4)
				learntInventory.scroll(true, button.field_146127_k == 4);
			else
				return;
			updateScrollButtons();
			gui.func_73876_c();
		}
	}

	/**
	 * Draws text, the dispenser and the grid overlays on top of the items. When the dispenser is
	 * hidden, the matter line moves up and gets more width: 98 pixels at y 8 instead of 86 at y
	 * 16.
	 */
	@Override
	@SideOnly(Side.CLIENT)
	public void drawForeground(int x, int y)
	{
		EntityPlayer player = Minecraft.func_71410_x().field_71439_g;
		if (amulet == null && !refreshAmulet(player))
			return;

		int matter = amulet.getStoredMatter();
		gui.text(this, new Translatable("gui.amulet.matter", matter).translate()).truncateString(readOnly || !canCreateItems ? 98 : 86).drawString(60, readOnly || !canCreateItems ? 8 : 16, 0xFF404040, true);

		if (!readOnly && canCreateItems)
		{
			ItemStack stack = AmuletOfTransmutation.getAffordableItem(player, amulet, matter, 0);
			// Reacts only when the item at shift 0 changes and nothing is held, so itemShift is
			// not recomputed while an item is being carried.
			if (stack != null && (stack.func_77973_b() != oldItem || stack.func_77960_j() != oldMeta) && player.field_71071_by.func_70445_o() == null)
			{
				itemShift = 0;
				oldItem = stack.func_77973_b();
				oldMeta = stack.func_77960_j();

				// Keeps lastItem selected: i becomes the first affordable index, then itemShift
				// counts forward to lastItem. Example: with the first affordable item at 2 and
				// lastItem at 5, the loop matches at itemShift 3, the increment and decrement
				// cancel, and itemShift stays 3. If lastItem is absent, the check below resets
				// itemShift to 0.
				if (lastItem != null)
					for (int i = 0; i < AmuletOfTransmutation.dispensableItemList.size(); i++)
						if (amulet.getBlockCreationCost(AmuletOfTransmutation.dispensableItemList.get(i), null) <= matter)
						{
							if (i >= AmuletOfTransmutation.dispensableItemList.size())
								break;
							for (; i + itemShift < AmuletOfTransmutation.dispensableItemList.size(); itemShift++)
								if (AmuletOfTransmutation.dispensableItemList.get(i + itemShift).func_77969_a(lastItem))
								{
									itemShift++;
									break;
								}
							itemShift--;

							if (!AmuletOfTransmutation.dispensableItemList.get(i + itemShift).func_77969_a(lastItem))
								itemShift = 0;
							break;
						}
			}

			stack = AmuletOfTransmutation.getAffordableItem(player, amulet, matter, itemShift);
			if (stack != null)
			{
				// lastItem only follows the dispenser while nothing is held.
				if (player.field_71071_by.func_70445_o() == null && (lastItem == null || !stack.func_77969_a(lastItem)))
					lastItem = stack;
				// set also resets the created counter, so the dispenser's stack-size cap restarts
				// on every frame. The slot then shows canCreateBlock(1).
				itemCreationInventory.set(player, stack.func_77973_b(), stack.func_77960_j());
				GL11.glEnable(GL11.GL_LIGHTING);
				gui.drawSlotInventory(this, itemCreationSlot);
				GL11.glDisable(GL11.GL_LIGHTING);
				// The hover box spans from one pixel before the slot to 16 pixels past its corner.
				if (x >= itemCreationSlot.field_75223_e - 1 && y >= itemCreationSlot.field_75221_f - 1 && x < itemCreationSlot.field_75223_e + 17 && y < itemCreationSlot.field_75221_f + 17)
				{
					AmuletContainer.tooltipAmulet = amulet;
					gui.customTooltipItem = itemCreationSlot.func_75211_c();
				}
			}
		}
		// The name goes on the first line. The second line shows the matter gained when the stack
		// is consumable, a separate note in its own color for the Blocks.field_150357_h item, or
		// an inconsumable note otherwise.
		if (consumptionInventory.func_70301_a(0) != null)
		{
			gui.text(this, consumptionInventory.func_70301_a(0).func_82833_r()).truncateString(79).drawString(27, 110, 0xFF404040);

			if (AmuletStack.canConsumeItemStack(player, consumptionInventory.func_70301_a(0)))
				gui
						.text(this,	new Translatable("gui.amulet.mpbconsumed", AmuletStack.getMPBConsumed(player, player.field_70170_p, consumptionInventory.func_70301_a(0))).translate()).truncateString(79).drawString(27, 120, 0xFF404040);
			else if (consumptionInventory.func_70301_a(0).func_77973_b() == Item.func_150898_a(Blocks.field_150357_h))
				gui.text(this, new Translatable("gui.amulet.mpbbedrock").translate()).truncateString(79).drawString(27, 120, 0xFFD620D6);
			else
				gui.text(this,	new Translatable("gui.amulet.mpbinconsumable").translate()).truncateString(79).drawString(27, 120, 0xFFD62020);
		}

		boolean dualTransmutations = AmuletStack.isDualMode(player, getId());
		ItemStack activeItemA = amulet.getActiveItem(true);
		ItemStack activeItemB = amulet.getActiveItem(false);
		// Overlay textures are positioned through this shift so they line up with the item icons,
		// which are drawn with the container offset minus the gui scroll.
		int xShift = container.getOffsetX(this) - gui.getOffsetX(this) - gui.getScrollX();
		int yShift = container.getOffsetY(this) - gui.getOffsetY(this) - gui.getScrollY();
		for (int yi = 0; yi < LearntInventory.pageSize; yi++)
		{
			boolean sided = false;
			for (int xi = 0; xi < 7; xi++)
			{
				GL11.glEnable(GL11.GL_LIGHTING);
				// Cells past the learnt stacks fall through to dispensable items, which are drawn
				// with no overlay.
				ItemStack stack = learntInventory.getStackAtIndex(yi * 7 + xi);
				gui.drawItemStack(stack, 10 + xi * 19 + container.getOffsetX(this) - gui.getScrollX(), 32 + yi * 19 + container.getOffsetY(this) - gui.getScrollY(), 100f, "");
				GL11.glDisable(GL11.GL_LIGHTING);
				if (stack == null)
				{
					stack = learntInventory.getItemAtIndex(yi * 7 + xi);
					if (stack != null)
					{
						GL11.glEnable(GL11.GL_LIGHTING);
						gui.drawItemStack(stack, 10 + xi * 19 + container.getOffsetX(this) - gui.getScrollX(), 32 + yi * 19 + container.getOffsetY(this) - gui.getScrollY(), 100f, "");
						GL11.glDisable(GL11.GL_LIGHTING);
					}
				}
				else
				{
					GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
					GL11.glEnable(GL11.GL_BLEND);
					gui.bindTexture(texture);
					// Partly learnt stacks draw one overlay per five missing items, rounded up: 12
					// missing gives (12 + 4) / 5 = 3 layers.
					if (stack.field_77994_a < AmuletOfTransmutation.learnThreshold)
						for (int i = 0; i < (AmuletOfTransmutation.learnThreshold - stack.field_77994_a + 4) / 5; i++)
							gui.drawTexture(this, 8 + xi * 19 + xShift, 30 + yi * 19 + yShift, 20, 20, 1, 156, 250);
					else
					{
						if (hoveredItemStack == stack)
							gui.drawTexture(this, 8 + xi * 19 + xShift, 30 + yi * 19 + yShift, 20, 20, 43, 156, 280);
						else
							gui.drawTexture(this, 8 + xi * 19 + xShift, 30 + yi * 19 + yShift, 20, 20, 22, 156, 240);
					}

					// sided is reset for each cell. It tells the quick-list marker to use the
					// texture row that matches the side marker.
					sided = false;
					// Hand A counts only in dual mode; hand B always counts.
					boolean isActiveA = activeItemA != null && stack.func_77973_b() == activeItemA.func_77973_b() && stack.func_77960_j() == activeItemA.func_77960_j() && dualTransmutations;
					boolean isActiveB = activeItemB != null && stack.func_77973_b() == activeItemB.func_77973_b() && stack.func_77960_j() == activeItemB.func_77960_j();

					if (isActiveA || isActiveB)
					{
						// A cell active on just one side in dual mode gets a side marker. A cell
						// active on both sides, or any active cell in single mode, gets the shared
						// marker.
						if (dualTransmutations && isActiveA != isActiveB)
						{
							gui.drawTexture(this, 8 + xi * 19 + xShift, 30 + yi * 19 + yShift, 20, 20, isActiveA ? 85 : 106, 156, 380);
							sided = true;
						}
						else
							gui.drawTexture(this, 8 + xi * 19 + xShift, 30 + yi * 19 + yShift, 20, 20, 64, 156, 380);
					}
					if (learntInventory.quickList.contains("item" + AmuletStack.getDescriptor(stack.func_77973_b()) + "dam" + stack.func_77960_j()))
						gui.drawTexture(this, 8 + xi * 19 + xShift, 30 + yi * 19 + yShift, 20, 20, 127, 156 + (sided ? isActiveA ? 21 : 42 : 0), 390);

					GL11.glDisable(GL11.GL_BLEND);
				}
			}
		}
	}

	/**
	 * Returns false outside the panel or with no wheel movement. While the key bound to
	 * field_74311_E is down, it toggles the hovered cell in the quick list (mode 2 for wheel up, 1
	 * for down) and consumes the event even when nothing changes. Otherwise it scrolls one row and
	 * reports whether the position moved.
	 */
	@SideOnly(Side.CLIENT)
	@Override
	public boolean mouseWheel(int mouseX, int mouseY, int wheel)
	{
		if (mouseX < 0 || mouseX > guiWidth || mouseY < 0 || mouseY > guiHeight || wheel == 0)
			return false;
		if (GameSettings.func_100015_a(Minecraft.func_71410_x().field_71474_y.field_74311_E))
		{
			EntityPlayer player = Minecraft.func_71410_x().field_71439_g;
			if (!refreshAmulet(player) || readOnly || hoveredItemStack == null)
				return true;
			amulet.toggleQuickListStack(hoveredItemStack, wheel > 0 ? 2 : 1, true);
			if (isClient())
			{
				learntInventory.refreshLearntData(player, amulet);
				updateScrollButtons();
				gui.func_73876_c();
			}
			return true;
		}
		int oldScrollPos = learntInventory.scrollPos;
		if (wheel < 0)
		{
			learntInventory.scroll(true, false);
			updateScrollButtons();
		}
		else if (wheel > 0)
		{
			learntInventory.scroll(false, false);
			updateScrollButtons();
		}
		return oldScrollPos != learntInventory.scrollPos;
	}

	/**
	 * Draws the panel, the handedness bars and the grid backings, and works out the hovered cell
	 * and tooltip from the mouse position. hoveredItemStack is cleared first, so it is null
	 * whenever the mouse is off the grid.
	 */
	@Override
	@SideOnly(Side.CLIENT)
	public void drawBackground(int x, int y)
	{
		EntityPlayer player = Minecraft.func_71410_x().field_71439_g;
		if (amulet == null && !refreshAmulet(player))
			return;

		GL11.glColor4f(1f, 1f, 1f, 1f);
		gui.bindTexture(texture);
		gui.drawTexture(this, 0, 0, guiWidth, guiHeight, 0, 0);

		ItemStack activeItemA = amulet.getActiveItem(true);
		ItemStack activeItemB = amulet.getActiveItem(false);
		hoveredItemStack = null;

		for (int i = 0; i < 3; i++)
		{
			// Handedness is a two-bit value per upgrade slot: 2 lights the left bar, 1 the right,
			// 3 both and 0 neither.
			NBTTagCompound tag = amulet.getCompoundTag("handedness");
			short handedness = tag.func_74765_d("i" + i);
			if (handedness == 2 || handedness == 3)
				gui.drawRectangle(this, 8 + i * 18, 8, 8 + i * 18 + 7, 9, 0xFFB2B2B2);
			if (handedness == 1 || handedness == 3)
				gui.drawRectangle(this, 16 + i * 18, 8, 16 + i * 18 + 7, 9, 0xFFB2B2B2);
		}

		boolean dualTransmutations = AmuletStack.isDualMode(player, getId());

		GL11.glColor4f(1f, 1f, 1f, 1f);
		int xShift = 0;
		int yShift = 0;
		for (int yi = 0; yi < LearntInventory.pageSize; yi++)
		{
			for (int xi = 0; xi < 7; xi++)
			{
				ItemStack stack = learntInventory.getStackAtIndex(yi * 7 + xi);
				if (stack == null)
				{
					stack = learntInventory.getItemAtIndex(yi * 7 + xi);
					// The hit test is exclusive on all sides. Within the 19-pixel pitch only x
					// from 9 to 26 of the first column counts, leaving one border pixel between
					// cells that hovers nothing.
					if (stack != null && x > 8 + xi * 19 && x < 27 + xi * 19 && y > 30 + yi * 19 && y < 49 + yi * 19)
					{
						AmuletContainer.tooltipAmulet = amulet;
						gui.customTooltipItem = stack;
						// Dispensable cells also become the hovered cell, so quick-list toggling
						// reaches them too.
						if (!readOnly)
							hoveredItemStack = stack;
					}
				}
				else
				{
					if (x > 8 + xi * 19 && x < 27 + xi * 19 && y > 30 + yi * 19 && y < 49 + yi * 19)
					{
						AmuletContainer.tooltipAmulet = amulet;
						gui.customTooltipItem = stack;
						if (!readOnly)
							hoveredItemStack = stack;
					}
					if (stack.field_77994_a < AmuletOfTransmutation.learnThreshold)
						gui.drawTexture(this, 8 + xi * 19 + xShift, 30 + yi * 19 + yShift, 20, 20, 1, 135, 60);
					else
					{
						if (hoveredItemStack == stack)
							gui.drawTexture(this, 8 + xi * 19 + xShift, 30 + yi * 19 + yShift, 20, 20, 43, 135, 50);
						else
							gui.drawTexture(this, 8 + xi * 19 + xShift, 30 + yi * 19 + yShift, 20, 20, 22, 135, 40);
					}

					boolean isActiveA = activeItemA != null && stack.func_77973_b() == activeItemA.func_77973_b() && stack.func_77960_j() == activeItemA.func_77960_j() && dualTransmutations;
					boolean isActiveB = activeItemB != null && stack.func_77973_b() == activeItemB.func_77973_b() && stack.func_77960_j() == activeItemB.func_77960_j();

					if (isActiveA || isActiveB)
					{
						if (dualTransmutations && isActiveA != isActiveB)
							gui.drawTexture(this, 8 + xi * 19 + xShift, 30 + yi * 19 + yShift, 20, 20, isActiveA ? 85 : 106, 135, 80);
						else
							gui.drawTexture(this, 8 + xi * 19 + xShift, 30 + yi * 19 + yShift, 20, 20, 64, 135, 80);
					}
					if (learntInventory.quickList.contains("item" + AmuletStack.getDescriptor(stack.func_77973_b()) + "dam" + stack.func_77960_j()))
						gui.drawTexture(this, 8 + xi * 19 + xShift, 30 + yi * 19 + yShift, 20, 20, 127, 135, 90);
				}

			}
		}

		// Scrollbar geometry, repeated in mouseDown and mouseDragged. Rows count learnt and
		// dispensable entries together: 50 learnt and 20 dispensable give (50 + 6 + 20) / 7 = 10
		// rows. The thumb is then 4 * 41 / 10 = 16 pixels. At scrollPos 3 percent is 3 / 6 = 0.5,
		// so the top is (41 - 16) * 0.5 = 12, plus 48, giving 60.
		int scrollbarSize = 41;
		float percent = 0f;
		// With exactly one page of rows, percent stays 0. With fewer rows the divisor is negative,
		// but scrollPos is 0 and the thumb fills the track, so the thumb still sits at the top.
		if ((learntInventory.learntBlocks.size() + 6 + AmuletOfTransmutation.dispensableItemList.size()) / 7 != LearntInventory.pageSize)
			percent = (float) learntInventory.scrollPos / (float) ((learntInventory.learntBlocks.size() + 6 + AmuletOfTransmutation.dispensableItemList.size()) / 7 - LearntInventory.pageSize);
		int barSize = LearntInventory.pageSize * scrollbarSize / ((learntInventory.learntBlocks.size() + 6 + AmuletOfTransmutation.dispensableItemList.size()) / 7);
		// Thumb height is kept between 7 and the 41-pixel track.
		if (barSize < 7)
			barSize = 7;
		if (barSize > scrollbarSize)
			barSize = scrollbarSize;

		int yPos = (int) ((float) (scrollbarSize - barSize) * percent);
		if (yPos + barSize > scrollbarSize)
			yPos = scrollbarSize - barSize;
		if (yPos < 0)
			yPos = 0;
		yPos += 48;

		// Texture state 0 is disabled, 1 idle and 2 hovered or dragged, each in its own 19-pixel
		// column. The thumb is drawn as a body plus a 3-pixel end cap.
		int state = 1;
		if (dragScrolling || x > 143 && x < 163 && y >= yPos && y < yPos + barSize)
			state = 2;
		if (!scrollable)
			state = 0;

		GL11.glColor4f(1f, 1f, 1f, 1f);
		gui.drawTexture(this, 144, yPos, 19, barSize - 3, 176 + 19 * state, 0);
		gui.drawTexture(this, 144, yPos + barSize - 3, 19, 3, 176 + 19 * state, 50);
	}

	/**
	 * Instance entry point that forwards to the static tooltip builder.
	 */
	@SideOnly(Side.CLIENT)
	public void static_addItemStackTooltip(List list, ItemStack itemStack)
	{
		addMPBTooltip(list, itemStack);
	}

	/**
	 * Adds the consumed-and-created MPB line for any stack. When a draw pass has set
	 * tooltipAmulet, it also adds a learning-progress line for stacks the amulet has begun but not
	 * finished learning. Example: with a count of 10 and a threshold of 40, the line gets 25
	 * percent and 30 remaining.
	 */
	@SideOnly(Side.CLIENT)
	public static void addMPBTooltip(List list, ItemStack itemStack)
	{
		if (itemStack == null)
			return;

		EntityPlayer player = Minecraft.func_71410_x().field_71439_g;
		Translatable consumed = new Translatable("tooltip.mpb.inconsumable");
		Translatable created = new Translatable("tooltip.mpb.uncreatable");

		if (AmuletStack.canConsumeItemStack(player, itemStack))
			consumed = new Translatable("tooltip.mpb.consumable", AmuletStack.getMPBConsumed(player, player.field_70170_p, itemStack));

		if (AmuletOfTransmutation.canDispense(itemStack) || AmuletStack.canLearnItemStack(itemStack))
			created = new Translatable("tooltip.mpb.creatable", AmuletOfTransmutation.getMPBEntry(itemStack).created);

		new Translatable("tooltip.mpb", consumed, created).addTo(list);
		if (tooltipAmulet == null)
			return;
		String itemKey = "item" + AmuletStack.getDescriptor(itemStack.func_77973_b()) + "dam" + itemStack.func_77960_j();
		NBTTagCompound learnedItems = tooltipAmulet.getCompoundTag("LearnedItems");
		// Cleared before the early returns, so the amulet applies to this one tooltip only.
		tooltipAmulet = null;
		if (!learnedItems.func_74764_b(itemKey))
			return;
		NBTTagCompound itemTag = learnedItems.func_74775_l(itemKey);
		ItemStack learnedItem = UniqueItem.loadItemStackFromNBT(itemTag);
		if (learnedItem.field_77994_a >= AmuletOfTransmutation.learnThreshold)
			return;

		new Translatable("gui.amulet.learning", learnedItem.field_77994_a * 100 / AmuletOfTransmutation.learnThreshold, AmuletOfTransmutation.learnThreshold - learnedItem.field_77994_a).addTo(list);
	}

	/**
	 * Acts only on the client, where the buttons exist. Call it after anything that changes
	 * scrollPos or the grid contents.
	 */
	public void updateScrollButtons()
	{
		if (isClient())
		{
			scrollUp.field_146124_l = learntInventory.canScrollUp();
			scrollDown.field_146124_l = learntInventory.canScrollDown();
			scrollable = learntInventory.canScroll();
		}
	}

	/**
	 * Handles, in order: the permission key (passed on when shift is held in the first stacked
	 * container), Ctrl+E for the MPB editor, Enter as the consume button, Home to save the MPB
	 * tables, and finally scrolling. Arrow keys are first mapped onto the bindings field_74370_x,
	 * field_74366_z, field_74351_w and field_74368_y. The first two move three rows and the others
	 * one, and the scroll keys return true only when the position changed.
	 */
	@SideOnly(Side.CLIENT)
	@Override
	public boolean keyPressed(char c, int keyCode)
	{
		Minecraft mc = Minecraft.func_71410_x();
		if (keyCode == Common.permissionKey.func_151463_i())
		{
			if ((Keyboard.isKeyDown(Keyboard.KEY_LSHIFT) || Keyboard.isKeyDown(Keyboard.KEY_RSHIFT)) && stackId == 0)
				return false;
			String id = getId();
			// The group state names the amulet's permission group "I_" plus its identifier.
			Common.channel.sendToServer(new brad16840.common.permissions.PacketHandler.OpenGroup(0, new ClientState.PermissionGroupState(id, "I_" + id, 0, true), true));
			return true;
		}
		else if ((Keyboard.isKeyDown(Keyboard.KEY_LCONTROL) || Keyboard.isKeyDown(Keyboard.KEY_RCONTROL)) && keyCode == Keyboard.KEY_E)
		{
			Common.channel.sendToServer(new brad16840.common.PacketHandler.OpenEditorWindow("mpb", 1, false));
			return true;
		}
		else if (keyCode == Keyboard.KEY_RETURN && consumeButton.field_146124_l)
		{
			EntityPlayer player = Minecraft.func_71410_x().field_71439_g;
			consumeItemStack(player, false, true);
			refreshAmulet(player);
			learntInventory.refreshLearntData(player, amulet);
			updateScrollButtons();
			gui.func_73876_c();
			return true;
		}
		else if (keyCode == Keyboard.KEY_HOME)
		{
			if (FMLCommonHandler.instance().getEffectiveSide() != Side.CLIENT)
				return true;// no server code here
			new Translatable("message.savingmpb").log(mc.field_71439_g);
			// Writes two tables. "Assigned" holds every subitem with a nonzero consumed or created
			// value, and "Unassigned" every subitem with both values zero. Each filter reuses its
			// own list, clearing it for each item.
			BalancedExchange.saveMPBValues("Assigned", new BalancedExchange.MPBFilter()
			{
				ArrayList<ItemStack> items = new ArrayList<ItemStack>();

				@Override
				public void filterItems(Item item, String id, ArrayList<AmuletOfTransmutation.MPBEntry> values)
				{
					items.clear();
					item.func_150895_a(item, null, items);
					for (ItemStack stack : items)
					{
						AmuletOfTransmutation.MPBEntry entry = AmuletOfTransmutation.getMPBEntry(stack);
						if (entry.consumed != 0 || entry.created != 0)
							values.add(new AmuletOfTransmutation.MPBEntry(stack.func_77960_j(), entry.consumed, entry.created));
					}
				}

			});
			BalancedExchange.saveMPBValues("Unassigned", new BalancedExchange.MPBFilter()
			{
				ArrayList<ItemStack> items = new ArrayList<ItemStack>();

				@Override
				public void filterItems(Item item, String id, ArrayList<AmuletOfTransmutation.MPBEntry> values)
				{
					items.clear();
					item.func_150895_a(item, null, items);
					for (ItemStack stack : items)
					{
						AmuletOfTransmutation.MPBEntry entry = AmuletOfTransmutation.getMPBEntry(stack);
						if (entry.consumed == 0 && entry.created == 0)
							values.add(new AmuletOfTransmutation.MPBEntry(stack.func_77960_j(), entry.consumed, entry.created));
					}

				}
			});
			new Translatable("message.savedmpb").log(mc.field_71439_g);
			return true;
		}

		// Arrows are rewritten to the matching binding so that arrows and rebound keys share the
		// branches below.
		if (keyCode == Keyboard.KEY_LEFT)
			keyCode = mc.field_71474_y.field_74370_x.func_151463_i();
		else if (keyCode == Keyboard.KEY_RIGHT)
			keyCode = mc.field_71474_y.field_74366_z.func_151463_i();
		else if (keyCode == Keyboard.KEY_UP)
			keyCode = mc.field_71474_y.field_74351_w.func_151463_i();
		else if (keyCode == Keyboard.KEY_DOWN)
			keyCode = mc.field_71474_y.field_74368_y.func_151463_i();

		if (keyCode == mc.field_71474_y.field_74370_x.func_151463_i() || keyCode == mc.field_71474_y.field_74351_w.func_151463_i())
		{
			int oldScrollPos = learntInventory.scrollPos;
			learntInventory.scroll(false, keyCode == mc.field_71474_y.field_74370_x.func_151463_i());
			if (gui != null)
			{
				updateScrollButtons();
				gui.func_73876_c();
			}
			return oldScrollPos != learntInventory.scrollPos;
		}
		else if (keyCode == mc.field_71474_y.field_74366_z.func_151463_i() || keyCode == mc.field_71474_y.field_74368_y.func_151463_i())
		{
			int oldScrollPos = learntInventory.scrollPos;
			learntInventory.scroll(true, keyCode == mc.field_71474_y.field_74366_z.func_151463_i());
			if (gui != null)
			{
				updateScrollButtons();
				gui.func_73876_c();
			}
			return oldScrollPos != learntInventory.scrollPos;
		}
		return false;
	}

	/**
	 * Client-side model of the grid: learnt stacks sorted for display, quick-list keys, and a
	 * scroll position in rows of seven. Cell indexes past the learnt stacks continue into
	 * dispensableItemList without starting a new row, and every scroll limit counts both lists.
	 */
	@SideOnly(Side.CLIENT)
	public static class LearntInventory
	{
		/**
		 * Visible rows; the grid shows 4 * 7 = 28 cells at once.
		 */
		public static final int pageSize = 4;

		public int scrollPos = 0;
		public ArrayList<ItemStack> learntBlocks = new ArrayList<ItemStack>();

		/**
		 * Quick-list entries in the same key format used for LearnedItems: "item", the descriptor,
		 * "dam" and the damage.
		 */
		private Set<String> quickList = new HashSet<String>();

		public LearntInventory(EntityPlayer player, AmuletStack amulet)
		{
			refreshLearntData(player, amulet);
		}

		/**
		 * Reloads learnt stacks and the quick list from the amulet, sorts them and re-clamps
		 * scrollPos. With a null amulet it empties learntBlocks and returns. When an amulet is
		 * present and nothing is learnt, defaultItem is shown, so learntBlocks is not left empty.
		 */
		public void refreshLearntData(EntityPlayer player, AmuletStack amulet)
		{
			learntBlocks.clear();
			if (amulet == null)
				return;
			amulet.getLearnedItems(learntBlocks);

			quickList.clear();
			ArrayList<ItemStack> quick = amulet.getQuickList();
			for (ItemStack stack : quick)
				quickList.add("item" + AmuletStack.getDescriptor(stack.func_77973_b()) + "dam" + stack.func_77960_j());

			if (learntBlocks.isEmpty())
				learntBlocks.add(AmuletOfTransmutation.defaultItem);

			Comparator<ItemStack> order = AmuletOfTransmutation.valueOrder;
			if (alphabeticallySorted)
				order = AmuletOfTransmutation.alphabeticalOrder;

			final Comparator<ItemStack> ORDER = order; // compile error unless we do this and reference inside inner class
			// Larger stack sizes sort first, so any fully learnt entry comes before any partly
			// learnt one; equal sizes fall back to the chosen order.
			Collections.sort(learntBlocks, new Comparator<ItemStack>()
			{
				@Override
				public int compare(ItemStack o1, ItemStack o2)
				{
					// sort by stack size first, then our normal order
					if (o1.field_77994_a < o2.field_77994_a)
						return 1;
					else if (o1.field_77994_a > o2.field_77994_a)
						return -1;
					return ORDER.compare(o1, o2);
				}
			});

			// Keeps the page inside the combined rows when the list has shrunk.
			if (scrollPos + pageSize > (learntBlocks.size() + 6 + AmuletOfTransmutation.dispensableItemList.size()) / 7)
				scrollPos = (learntBlocks.size() + 6 + AmuletOfTransmutation.dispensableItemList.size()) / 7 - pageSize;
			if (scrollPos < 0)
				scrollPos = 0;
		}

		/**
		 * Maps a page cell to a learnt stack at absolute index i + scrollPos * 7, so cell 3 at
		 * scrollPos 2 is entry 17. Negative cells, such as the -8 that mouseDown uses for gaps,
		 * return null.
		 */
		public ItemStack getStackAtIndex(int i)
		{
			if (i < 0 || i + scrollPos * 7 >= learntBlocks.size())
				return null;
			return learntBlocks.get(i + scrollPos * 7);
		}

		/**
		 * For absolute indexes past the learnt stacks, returns the dispensable entry at the
		 * remainder. With 10 learnt stacks, scrollPos 1 and cell 5, the absolute index is 12,
		 * giving dispensable entry 2.
		 */
		public ItemStack getItemAtIndex(int i)
		{
			if (i + scrollPos * 7 < learntBlocks.size() || i + scrollPos * 7 - learntBlocks.size() >= AmuletOfTransmutation.dispensableItemList.size())
				return null;
			return AmuletOfTransmutation.dispensableItemList.get(i + scrollPos * 7 - learntBlocks.size());
		}

		/**
		 * down true scrolls down, and threeRows moves 3 rows instead of 1.
		 */
		public void scroll(boolean down, boolean threeRows)
		{
			if (down)
			{
				if (threeRows)
					scrollBy(3);
				else
					scrollBy(1);
			}
			else
			{
				if (threeRows)
					scrollBy(-3);
				else
					scrollBy(-1);
			}
		}

		/**
		 * Moves by i rows and clamps to the range 0 to rows - pageSize. Example: 20 learnt and 15
		 * dispensable give 41 / 7 = 5 rows, so the largest position is 1.
		 */
		private void scrollBy(int i)
		{
			scrollPos += i;
			if (scrollPos + pageSize > (learntBlocks.size() + 6 + AmuletOfTransmutation.dispensableItemList.size()) / 7)
				scrollPos = (learntBlocks.size() + 6 + AmuletOfTransmutation.dispensableItemList.size()) / 7 - pageSize;
			if (scrollPos < 0)
				scrollPos = 0;
		}

		/**
		 * Maps a fraction from 0 to 1 onto positions 0 to rows - pageSize, rounding. With 10 rows,
		 * 0.5 gives 3.
		 */
		public void setScrollPercent(float percent)
		{
			if (percent < 0f)
				percent = 0f;
			if (percent > 1f)
				percent = 1f;
			scrollPos = Math.round((float) ((learntBlocks.size() + 6 + AmuletOfTransmutation.dispensableItemList.size()) / 7 - pageSize) * percent);
			if (scrollPos + pageSize > (learntBlocks.size() + 6 + AmuletOfTransmutation.dispensableItemList.size()) / 7)
				scrollPos = (learntBlocks.size() + 6 + AmuletOfTransmutation.dispensableItemList.size()) / 7 - pageSize;
			if (scrollPos < 0)
				scrollPos = 0;
		}

		public boolean canScrollUp()
		{
			return scrollPos > 0;
		}

		public boolean canScrollDown()
		{
			return scrollPos + pageSize < (learntBlocks.size() + 6 + AmuletOfTransmutation.dispensableItemList.size()) / 7;
		}

		public boolean canScroll()
		{
			// True exactly when the combined rows exceed one page.
			return pageSize < (learntBlocks.size() + 6 + AmuletOfTransmutation.dispensableItemList.size()) / 7;
		}

	}

	/**
	 * Three upgrade slots per row. Together with getSlotCount's six, this matches the slots
	 * initContainer adds.
	 */
	@Override
	public int getRowSize()
	{
		return 3;
	}

	@Override
	public int getSlotCount()
	{
		return 6;
	}

	/**
	 * Upgrade slot. Any change saves the upgrade inventory and, on the client, reloads the amulet
	 * and the grid so they reflect the new contents.
	 */
	private class UpgradeSlot extends ContainerSlot
	{

		public UpgradeSlot(EntityPlayer player, IInventory inventory, int slotIndex, int x, int y)
		{
			super(AmuletContainer.this, player, inventory, slotIndex, x, y);
		}

		@Override
		public void func_75218_e()
		{
			if (AmuletContainer.this.inventory != null)
			{
				AmuletContainer.this.inventory.saveInventory();
				if (AmuletContainer.this.isClient())
				{
					AmuletContainer.this.refreshAmulet(player);
					AmuletContainer.this.learntInventory.refreshLearntData(player, AmuletContainer.this.amulet);
				}
			}
		}
	}

	@Override
	public String getId()
	{
		return id;
	}

	// **********************************************************************************************************************************************************
	// Access.
	// **********************************************************************************************************************************************************

	public boolean static_refreshInventories(EntityPlayer player, ArrayList<StackableContainer> containers)
	{
		// Every container in the list must be an AmuletContainer for the casts. The first id chain
		// that fails to refresh stops the loop with false, leaving later inventories unrefreshed.
		for (StackableContainer containerEntry : containers)
		{
			if (!UniqueItem.refreshIdChain(player, containerEntry.getId(), null, containerEntry.idChain))
				return false;
			if ((((AmuletContainer) containerEntry).inventory) != null)
				(((AmuletContainer) containerEntry).inventory).refreshInventory();
		}
		return true;
	}

	public void static_saveInventories(EntityPlayer player, ArrayList<StackableContainer> containers)
	{
		// Saves each container's upgrade inventory where one exists; entries must also be
		// AmuletContainers.
		for (StackableContainer containerEntry : containers)
			if ((((AmuletContainer) containerEntry).inventory) != null)
				(((AmuletContainer) containerEntry).inventory).saveInventory();

	}

	/**
	 * Answers an identify request: gives the slot's amulet an identifier via
	 * requestInventoryIdentifier and sends it back with the same type. Does nothing unless the
	 * slot holds an amulet.
	 */
	public void identifyConsumptionSlotAmulet(EntityPlayer player, int type)
	{
		ItemStack stack = consumptionInventory.func_70301_a(0);
		if (stack == null || !(stack.func_77973_b() instanceof AmuletOfTransmutation))
			return;
		String identifier = Common.requestInventoryIdentifier(player, consumptionInventory, 0);
		BalancedExchange.channel.sendToPlayer(player, new PacketHandler.IdentifyConsumptionSlotAmulet(getId(), identifier, type));
	}

	/**
	 * Applies an identifier sent back for the slot's amulet, then resumes the action that asked
	 * for it. Type 0 shares matter, 1 consumes and informs the server, and 2 consumes locally
	 * only.
	 */
	@SideOnly(Side.CLIENT)
	public void setConsumptionSlotAmuletIdentifier(EntityPlayer player, String identifier, int type)
	{
		ItemStack stack = consumptionInventory.func_70301_a(0);
		if (stack == null || !(stack.func_77973_b() instanceof AmuletOfTransmutation))
			return;
		Common.setInventoryIdentifier(player, consumptionInventory, 0, identifier);
		if (type == 0)
			shareMatter();
		else if (type == 1)
			consumeItemStack(player, false, true);
		else if (type == 2)
			consumeItemStack(player, false, false);
	}

	// **********************************************************************************************************************************************************
	// Inventories.
	// **********************************************************************************************************************************************************

	public class ConsumptionSlot extends ContainerSlot
	{
		/**
		 * Identifier of the last amulet seen in the slot, or "none". Matter is shared only when a
		 * different amulet arrives.
		 */
		public String lastUuid = "none";
		/**
		 * Set when a shift-click fills the slot and cleared on any later change. onClosed consumes
		 * the leftover only while it is set.
		 */
		public boolean shiftTransferred = false;

		public ConsumptionSlot(EntityPlayer player, IInventory inventory, int slotIndex, int x, int y)
		{
			super(AmuletContainer.this, player, inventory, slotIndex, x, y);
		}

		@Override
		public boolean func_75214_a(ItemStack stack)
		{
			// Nothing can be placed while the screen is read-only.
			return !readOnly && super.func_75214_a(stack);
		}

		/**
		 * The label is reset to consume on every change. The early return for a repeated amulet
		 * leaves the enabled flag as it was, and the Blocks.field_150357_h item overrides the
		 * consumable check to enable the button with the master label.
		 */
		@Override
		public void func_75218_e()
		{
			super.func_75218_e();
			AmuletContainer.this.updateScreen();
			shiftTransferred = false;
			if (isClient())
				consumeButton.field_146126_j = new Translatable("button.consume").translate();
			if (amulet == null)
				return;

			ItemStack consumptionStack = func_75211_c();
			if (consumptionStack == null)
			{
				lastUuid = "none";
				if (isClient())
					consumeButton.field_146124_l = false;
				return;
			}

			// Only the BalancedExchange.amulet item is matched here. A new identifier triggers
			// shareMatter on the client, while the same amulet again returns early.
			if (consumptionStack.func_77973_b() == BalancedExchange.amulet)
			{
				String uuid = UniqueItem.getIdentifier(consumptionStack);
				if (uuid.equals(lastUuid))
					return;
				lastUuid = uuid;
				if (isClient())
					shareMatter();
				AmuletContainer.this.updateScreen();
			}
			else
				lastUuid = "none";

			if (isClient())
			{
				consumeButton.field_146124_l = AmuletStack.canConsumeItemStack(player, consumptionStack);
				if (consumptionStack.func_77973_b() == Item.func_150898_a(Blocks.field_150357_h))
				{
					consumeButton.field_146124_l = true;
					consumeButton.field_146126_j = new Translatable("button.master").translate();
				}
			}
			AmuletContainer.this.updateScreen();
		}
	}

	/**
	 * Single-stack inventory behind the consumption slot. Slot indexes are ignored and the stack
	 * limit is 64.
	 */
	private class ConsumptionInventory implements IInventory
	{
		private ItemStack stack;

		@Override
		public int func_70302_i_()
		{
			return 1;
		}

		@Override
		public ItemStack func_70301_a(int slot)
		{
			return stack;
		}

		/**
		 * Hands out the whole stack and empties the slot when quantity covers it; otherwise it
		 * takes a part of that size with func_77979_a.
		 */
		@Override
		public ItemStack func_70298_a(int slot, int quantity)
		{
			ItemStack stack = func_70301_a(slot);
			if (stack != null)
				if (stack.field_77994_a <= quantity)
					func_70299_a(slot, null);
				else
				{
					stack = stack.func_77979_a(quantity);
					if (stack.field_77994_a == 0)
						func_70299_a(slot, null);
				}
			return stack;
		}

		@Override
		public ItemStack func_70304_b(int slot)
		{
			ItemStack s = stack;
			stack = null;
			return s;
		}

		@Override
		public void func_70299_a(int slot, ItemStack stack)
		{
			this.stack = stack;
			// Oversized stacks are cut down to the 64-item limit on insertion.
			if (stack != null && stack.field_77994_a > func_70297_j_())
				stack.field_77994_a = func_70297_j_();
		}

		@Override
		public String func_145825_b()
		{
			return "ConsumptionSlot-Inventory";
		}

		@Override
		public boolean func_145818_k_()
		{
			return false;
		}

		@Override
		public int func_70297_j_()
		{
			return 64;
		}

		@Override
		public void func_70296_d()
		{
		}

		@Override
		public boolean func_70300_a(EntityPlayer player)
		{
			return true;
		}

		@Override
		public void func_70295_k_()
		{}

		@Override
		public void func_70305_f()
		{}

		@Override
		public boolean func_94041_b(int slot, ItemStack stack)
		{
			return true;
		}
	}

	/**
	 * Virtual inventory behind the hidden block creation slot. It holds only a target item and
	 * metadata, reports the affordable amount as its contents, and charges stored matter when
	 * items are taken. created counts items produced since the last set and caps output at the
	 * item's func_77976_d size.
	 */
	private class CreationInventory extends ConsumptionInventory
	{
		protected Item item = null;
		protected int metadata, created = 0;
		protected EntityPlayer player;
		protected ItemStack createdStack;

		public void set(EntityPlayer player, Item item, int metadata)
		{
			this.player = player;
			this.item = item;
			this.metadata = metadata;
			created = 0;
		}

		@Override
		public ItemStack func_70301_a(int slot)
		{
			if (item == null)
				return null;
			return canCreateBlock(1);
		}

		/**
		 * Reached through CreationSlot.func_75220_a. It charges for any growth between two stacks
		 * of the same item, so going from 4 to 10 charges for 6.
		 */
		public void onSlotChange(ItemStack oldStack, ItemStack newStack)
		{
			if (oldStack == null || newStack == null)
				return;
			if (oldStack.func_77973_b() != newStack.func_77973_b())
				return;
			int i = newStack.field_77994_a - oldStack.field_77994_a;
			if (i > 0)
				createdBlocks(i);
		}

		@Override
		public ItemStack func_70298_a(int slot, int quantity)
		{
			// Charges immediately for whatever canCreateBlock allows, so the returned stack is
			// already paid for.
			createdStack = canCreateBlock(quantity);
			if (createdStack != null)
				createdBlocks(createdStack.field_77994_a);
			return createdStack;
		}

		/**
		 * Limits quantity first by matter, then by the room left under the cap. Example: cost 8,
		 * matter 50 and quantity 64 give 6; if 60 were already created under a cap of 64, the
		 * result would be 4. Returns null when fewer than one item fits or quick creation is not
		 * allowed.
		 */
		public ItemStack canCreateBlock(int quantity)
		{
			createdStack = null;
			if (item != null)
			{
				int i = quantity;// in case we don't have enough to create it all
				if (!refreshAmulet(player) || !AmuletContainer.this.amulet.canQuickCreateBlocks(null))
					return createdStack;
				createdStack = new ItemStack(item, i, metadata);

				int cost = amulet.getBlockCreationCost(createdStack, null);
				int matter = amulet.getStoredMatter();
				if (cost * i > matter)
					i = matter / cost;

				if (created + i > createdStack.func_77976_d())
					i = createdStack.func_77976_d() - created;

				createdStack.field_77994_a = i;
				if (i < 1)
				{
					createdStack = null;
					return createdStack;
				}
			}
			return createdStack;
		}

		/**
		 * Deducts cost times quantity from stored matter without its own affordability check, and
		 * adds quantity to created.
		 */
		public void createdBlocks(int quantity)
		{
			if (item != null)
			{
				if (!refreshAmulet(player))
					return;
				ItemStack createdStack = new ItemStack(item, quantity, metadata);
				int cost = AmuletContainer.this.amulet.getBlockCreationCost(createdStack, null);
				int matter = AmuletContainer.this.amulet.getStoredMatter();
				amulet.setStoredMatter(matter - cost * quantity);
				created += quantity;

			}
		}

		/**
		 * func_70304_b yields nothing and func_94041_b rejects every stack, so the slot cannot be
		 * emptied or filled directly.
		 */
		@Override
		public ItemStack func_70304_b(int slot)
		{
			return null;
		}

		@Override
		public String func_145825_b()
		{
			return "CreationSlot-Inventory";
		}

		@Override
		public boolean func_94041_b(int slot, ItemStack stack)
		{
			return false;
		}

	}

	/**
	 * Variant for the dispenser. Instead of canQuickCreateBlocks it requires canCreateItems and
	 * permission level 2, logging a permission error when the permission is missing. Limits and
	 * charging follow the parent.
	 */
	private class ItemCreationInventory extends CreationInventory
	{
		@Override
		public ItemStack canCreateBlock(int quantity)
		{
			createdStack = null;
			if (!canCreateItems)
				return null;
			else if (item != null)
			{
				if (!refreshAmulet(player))
					return null;

				UniqueItemData data = UniqueItemData.get(player.field_70170_p);
				if (!data.hasRequiredPermission(player, getId(), 2))
				{
					UniqueItemData.permissionError("modify", AmuletOfTransmutation.name).log(player);
					return null;
				}
				int i = quantity;// in case we don't have enough to create it all
				createdStack = new ItemStack(item, i, metadata);

				int cost = amulet.getBlockCreationCost(createdStack, null);
				int matter = amulet.getStoredMatter();
				if (cost * i > matter)
					i = matter / cost;

				if (created + i > createdStack.func_77976_d())
					i = createdStack.func_77976_d() - created;

				createdStack.field_77994_a = i;
				if (i < 1)
					createdStack = null;
			}
			return createdStack;
		}

		@Override
		public void createdBlocks(int quantity)
		{
			if (item != null)
			{
				if (!refreshAmulet(player))
					return;

				UniqueItemData data = UniqueItemData.get(player.field_70170_p);
				if (!data.hasRequiredPermission(player, getId(), 2))
				{
					UniqueItemData.permissionError("modify", AmuletOfTransmutation.name).log(player);
					return;
				}
				ItemStack createdStack = new ItemStack(item, quantity, metadata);
				int cost = amulet.getBlockCreationCost(createdStack, null);
				int matter = amulet.getStoredMatter();
				amulet.setStoredMatter(matter - cost * quantity);
				created += quantity;

			}
		}
	}

	/**
	 * allowItems selects the dispenser's inventory (hidden slot 2); otherwise the learnt-block
	 * inventory (hidden slot 1) is set.
	 */
	public void setCreationInventory(EntityPlayer player, Item item, int metadata, boolean allowItems)
	{
		if (allowItems)
			itemCreationInventory.set(player, item, metadata);
		else
			creationInventory.set(player, item, metadata);
	}

	/**
	 * Forwards slot-change notifications to the inventory's onSlotChange so that growth in the
	 * taken stack is charged.
	 */
	private class CreationSlot extends ContainerSlot
	{
		public CreationSlot(EntityPlayer player, CreationInventory inventory, int slotIndex, int x, int y)
		{
			super(AmuletContainer.this, player, inventory, slotIndex, x, y);
		}

		@Override
		public void func_75220_a(ItemStack oldStack, ItemStack newStack)
		{
			((CreationInventory) field_75224_c).onSlotChange(oldStack, newStack);
		}
	}

	// **********************************************************************************************************************************************************
	// Interactivity.
	// **********************************************************************************************************************************************************

	public boolean customRightClickOnEmpty()
	{
		return false;
	}

	/**
	 * Handles right-clicks on upgrade slots only. A filled slot saves all inventories and opens an
	 * openable item as a new stacked container, with shift targeting the next stack index and
	 * wrapping to 0. An empty slot cycles its handedness 0, 1, 2, 3, 0.
	 */
	public boolean customRightClick(EntityPlayer player, int slotNumber, boolean shifting)
	{
		if (!(container.func_75139_a(slotNumber) instanceof UpgradeSlot))
			return false;
		ItemStack stack = container.func_75139_a(slotNumber).func_75211_c();
		int openStackId = stackId;
		if (shifting)
		{
			openStackId++;
			if (openStackId >= container.stacks.length)
				openStackId = 0;
		}
		if (stack != null)
		{
			container.saveInventories(player);
			if (stack.func_77973_b() instanceof UniqueItem.OpenableItem)
			{
				UniqueItem.OpenableItem item = (UniqueItem.OpenableItem) stack.func_77973_b();
				StackableContainer opened = item.openContainer(player, inventory, container.func_75139_a(slotNumber).getSlotIndex(), stack, openStackId);
				if (opened != null)
					container.addContainer(player, item.getPreferreredStack(container, openStackId), opened);
				else if (isClient())
					gui.overrideFailed = true;
				return true;
			}
			return false;
		}
		else
		// trying to toggle an empty slot
		{
			// Upgrade slots are container slots 3 to 5, so subtracting 3 gives the handedness key
			// index 0 to 2.
			slotNumber -= 3;
			if (!refreshAmulet(player) || readOnly)
				return false;
			NBTTagCompound tag = amulet.getCompoundTag("handedness");
			short handedness = tag.func_74765_d("i" + slotNumber);
			handedness++;
			if (handedness > 3)
				handedness = 0;
			tag.func_74777_a("i" + slotNumber, handedness);
			amulet.markDirty();
			return true;
		}
	}

	/**
	 * Shift-click routing: consumable non-amulet stacks go to the consumption slot, and everything
	 * else goes to upgrade slots 3 to 5. Returns null when nothing moved or the screen is
	 * read-only.
	 */
	public ItemStack transferStackInSlot(EntityPlayer player, Slot slot, ContainerSlotInterface containerSlot)
	{
		ItemStack result = null;
		if (readOnly)
			return result;
		if (slot != null && slot.func_75216_d())
		{

			ItemStack sourceStack = slot.func_75211_c();
			result = sourceStack.func_77946_l();

			// consumable stacks go to the consumption slot, everything else to the upgrade slots
			if (sourceStack == null || !(sourceStack.func_77973_b() instanceof AmuletOfTransmutation) && AmuletStack.canConsumeItemStack(player, sourceStack))
			{

				// If the slot already holds a consumable stack, that stack is consumed locally
				// first so the new stack can take its place. An amulet or a non-consumable stack
				// there blocks the transfer.
				if (consumptionInventory.func_70301_a(0) != null)
				{
					ItemStack toConsume = consumptionInventory.func_70301_a(0);
					if (toConsume != null && toConsume.func_77973_b() instanceof AmuletOfTransmutation || !AmuletStack.canConsumeItemStack(player, toConsume))
						return null;
					boolean match = container.mergeItemStack(this, sourceStack, 0, 1, true);
					// After a merge, the item counts of the source and slot stacks are exchanged,
					// and a slot stack left with no items is cleared.
					if (match)
					{ // swap
						int i = sourceStack.field_77994_a;
						sourceStack.field_77994_a = toConsume.field_77994_a;
						toConsume.field_77994_a = i;
						if (toConsume.field_77994_a < 1)
							consumptionInventory.func_70299_a(0, toConsume = null);
					}
					if (toConsume != null)
					{
						consumeItemStack(player, false, false);
						if (isClient())
						{
							refreshAmulet(player);
							learntInventory.refreshLearntData(player, amulet);
							updateScrollButtons();
							gui.func_73876_c();
						}
					}
				}

				if (!container.mergeItemStack(this, sourceStack, 0, 1, true))
					return null;
				slot.func_75220_a(sourceStack, result);
				// Marks the stack for consumption on close if it is still in the slot.
				consumptionSlot.shiftTransferred = true;

				if (sourceStack.field_77994_a == 0)
					slot.func_75215_d(null);
				else
					slot.func_75218_e();
				// An unchanged source size means nothing moved.
				if (sourceStack.field_77994_a == result.field_77994_a)
					return null;
				slot.func_82870_a(player, result);
				return result;
			}
			else if (!container.mergeItemStack(this, sourceStack, 3, 6, false))
				return null;

			slot.func_75220_a(sourceStack, result);

			if (sourceStack.field_77994_a == 0)
				slot.func_75215_d(null);
			else
				slot.func_75218_e();
			if (sourceStack.field_77994_a == result.field_77994_a)
				return null;
			slot.func_82870_a(player, result);
		}
		return result;
	}

	/**
	 * Handles the leftover in the consumption slot. It is consumed when it arrived by shift-click,
	 * is not an amulet and the screen is writable; otherwise it is passed to player.func_71019_a.
	 * The upgrade inventory is saved on both paths.
	 */
	@Override
	public void onClosed(EntityPlayer player)
	{
		if (isClient())
			Keyboard.enableRepeatEvents(false);
		ItemStack leftover = consumptionInventory.func_70304_b(0);
		if (leftover != null)
		{
			if (consumptionSlot.shiftTransferred && !(leftover.func_77973_b() instanceof AmuletOfTransmutation) && refreshAmulet(player) && !readOnly && amulet.consumeItemStack(leftover, false, false))
			{
				inventory.saveInventory();
				return;
			}
			player.func_71019_a(leftover, false);
		}
		inventory.saveInventory();
	}

	public void updateScreen()
	{
		// Redraw request; it does nothing on the server.
		if (isClient())
			gui.func_73876_c();
	}

	// **********************************************************************************************************************************************************
	// Interface.
	// **********************************************************************************************************************************************************

	public void toggleQuickList(EntityPlayer player, boolean updateServer)
	{
		// Uses mode 0, unlike mouseWheel's modes 1 and 2. It needs a hovered cell, so it does
		// nothing while read-only.
		if (!refreshAmulet(player) || readOnly || hoveredItemStack == null)
			return;
		amulet.toggleQuickListStack(hoveredItemStack, 0, updateServer);
		if (isClient())
		{
			learntInventory.refreshLearntData(player, amulet);
			updateScrollButtons();
			gui.func_73876_c();
		}
	}

	/**
	 * Rebuilds the amulet view from the identifier on every call, so callers see current data, and
	 * recomputes readOnly. On failure it logs an error and closes this container's stack entry, so
	 * callers stop when it returns false.
	 */
	public boolean refreshAmulet(EntityPlayer player)
	{
		amulet = AmuletStack.create(player, getId());
		if (amulet == null)
		{
			UniqueItemData.permissionError("use", AmuletOfTransmutation.name).log(player);
			container.closeContainer(player, stackId);
			return false;
		}
		readOnly = !UniqueItemData.get(player.field_70170_p).hasRequiredPermission(player, id, 2);
		return true;
	}

	/**
	 * Creates up to quantity learnt blocks onto the player's held stack through
	 * player.field_71071_by.func_70437_b. Example: cost 8, matter 50 and quantity 10 give 6 items
	 * and cost 48. The held count is added without checking the item; mouseDown calls this only
	 * with an empty or matching held stack. The server is told the reduced count i.
	 */
	public void quickCreate(EntityPlayer player, Item item, int metadata, int quantity, boolean updateServer)
	{
		if (!refreshAmulet(player) || readOnly)
			return;

		if (!amulet.canQuickCreateBlocks(null))
			return;
		int i = quantity;// in case we don't have enough to create it all
		ItemStack stack = new ItemStack(item, quantity, metadata);

		int cost = amulet.getBlockCreationCost(stack, null);
		int matter = amulet.getStoredMatter();
		if (cost * i > matter)
			i = matter / cost;

		stack.field_77994_a = i;
		if (i < 1)
		{
			new Translatable("problem.unaffordable").log(player);
			return;
		}
		ItemStack heldItem = player.field_71071_by.func_70445_o();
		if (heldItem != null)
			stack.field_77994_a += heldItem.field_77994_a;
		player.field_71071_by.func_70437_b(stack);
		amulet.setStoredMatter(matter - cost * i);
		if (updateServer)
			BalancedExchange.channel.sendToServer(new PacketHandler.QuickCreate(getId(), Item.func_150891_b(item), metadata, i));
	}

	/**
	 * Creates one dispensable stack. The held count is added to stack, which is changed in place,
	 * and the result must fit both the inventory limit and func_77976_d. The cost comes from
	 * getBlockCreationCost on that combined stack and is charged once.
	 */
	public void quickCreateItem(EntityPlayer player, ItemStack stack)
	{
		if (!AmuletOfTransmutation.canDispense(stack))
			return;
		if (!refreshAmulet(player) || readOnly)
			return;

		UniqueItemData data = UniqueItemData.get(player.field_70170_p);
		if (!data.hasRequiredPermission(player, getId(), 2))
		{
			UniqueItemData.permissionError("modify", AmuletOfTransmutation.name).send(player);
			return;
		}
		int matter = amulet.getStoredMatter();
		ItemStack heldItem = player.field_71071_by.func_70445_o();

		if (stack == null || heldItem != null && !stack.func_77969_a(heldItem))
			return;

		if (heldItem != null)
			stack.field_77994_a += heldItem.field_77994_a;

		if (stack.field_77994_a > player.field_71071_by.func_70297_j_() || stack.field_77994_a > stack.func_77976_d())
			return;

		int cost = amulet.getBlockCreationCost(stack, null);
		if (cost > matter)
			return;

		amulet.setStoredMatter(matter - cost);
		player.field_71071_by.func_70437_b(stack);
	}

	/**
	 * Writes one upgrade slot's handedness value (0 to 3) and marks the amulet changed.
	 */
	public void setHandedness(EntityPlayer player, int slot, int handedness, boolean updateServer)
	{
		if (!refreshAmulet(player) || readOnly)
			return;
		NBTTagCompound tag = amulet.getCompoundTag("handedness");
		tag.func_74777_a("i" + slot, (short) handedness);
		amulet.markDirty();
		if (updateServer)
			BalancedExchange.channel.sendToServer(new PacketHandler.SetHandedness(amulet.getIdentifier(), slot, handedness));
	}

	/**
	 * Dispenses the item at the current itemShift; the held stack must be empty or match it. A
	 * full stack goes through hidden slot 2 after the server is told. A single item is sent to the
	 * server first and then applied locally with the same limits as quickCreateItem.
	 */
	@SideOnly(Side.CLIENT)
	public void handleDispenserClick(boolean createFullStack)
	{
		EntityPlayer player = Minecraft.func_71410_x().field_71439_g;
		int matter = amulet.getStoredMatter();
		ItemStack stack = AmuletOfTransmutation.getAffordableItem(player, amulet, matter, itemShift);
		ItemStack heldItem = player.field_71071_by.func_70445_o();
		if (stack == null || heldItem != null && !stack.func_77969_a(heldItem))
			return;

		if (!refreshAmulet(player))
			return;

		UniqueItemData data = UniqueItemData.get(player.field_70170_p);
		if (!data.hasRequiredPermission(player, getId(), 2))
		{
			UniqueItemData.permissionError("modify", AmuletOfTransmutation.name).log(player);
			return;
		}
		if (createFullStack)
		{
			setCreationInventory(player, stack.func_77973_b(), stack.func_77960_j(), true);
			BalancedExchange.channel.sendToServer(new PacketHandler.QuickCreateMulti(getId(), Item.func_150891_b(stack.func_77973_b()), stack.func_77960_j(), true, false));
			// Slot 2 is the hidden slot over itemCreationInventory, which the previous line set to
			// this item.
			container.triggerSlotClick(this, 2, 0, 1, player);

		}
		else
		{
			stack = stack.func_77946_l();
			stack.field_77994_a = 1;
			BalancedExchange.channel.sendToServer(new PacketHandler.QuickCreateItem(getId(), stack, false));
			if (heldItem != null)
				stack.field_77994_a += heldItem.field_77994_a;

			if (stack.field_77994_a > player.field_71071_by.func_70297_j_() || stack.field_77994_a > stack.func_77976_d())
				return;

			int cost = amulet.getBlockCreationCost(stack, null);
			if (cost > matter)
				return;
			amulet.setStoredMatter(matter - cost);
			player.field_71071_by.func_70437_b(stack);

			refreshAmulet(player);
			learntInventory.refreshLearntData(player, amulet);

			updateScreen();
		}
	}

	/**
	 * Hit-tests four regions: the handedness strip, the dispenser, the grid and the scrollbar.
	 * clicked accepts buttons 0 and 1 and the field_74322_I binding's key code plus 100.
	 */
	@SideOnly(Side.CLIENT)
	public boolean mouseDown(int mouseX, int mouseY, int button)
	{
		boolean clicked = button == 0 || button == 1 || button == Minecraft.func_71410_x().field_71474_y.field_74322_I.func_151463_i() + 100;

		if (!readOnly && clicked && mouseX >= 7 && mouseX < 61 && mouseY >= 7 && mouseY < 9) // 54 total length of slots
		{
			if (refreshAmulet(Minecraft.func_71410_x().field_71439_g) && readOnly == false)
			{
				// Each upgrade slot is 18 pixels wide with halves of 9, so x 30 gives slot 1 at
				// offset 5, the left half. The toggle flips value 2 for the left half and value 1
				// for the right, so 1 clicked on the left becomes 3.
				int slot = (mouseX - 7) / 18;
				NBTTagCompound tag = amulet.getCompoundTag("handedness");
				int handedness = tag.func_74765_d("i" + slot);
				boolean left = mouseX - 7 - slot * 18 < 9;

				if (handedness == 0)
					handedness = left ? 2 : 1;
				else if (handedness == 1)
					handedness = left ? 3 : 0;
				else if (handedness == 2)
					handedness = left ? 0 : 3;
				else
					handedness = left ? 1 : 2;
				setHandedness(Minecraft.func_71410_x().field_71439_g, slot, handedness, true);
				return true;
			}
			return false;
		}
		else if (!readOnly && clicked && canCreateItems && mouseX > itemCreationSlot.field_75223_e - 2 && mouseX < itemCreationSlot.field_75223_e + 17 && mouseY > itemCreationSlot.field_75221_f - 2 && mouseY < itemCreationSlot.field_75221_f + 17)
		{
			EntityPlayer player = Minecraft.func_71410_x().field_71439_g;
			int matter = amulet.getStoredMatter();

			// Right-click with an empty hand cycles the dispenser. With shift, itemShift steps
			// back, wrapping through getNextAffordableItemShift with -1; otherwise it advances to
			// the next affordable shift.
			if (button == 1 && player.field_71071_by.func_70445_o() == null)
			{
				if (Keyboard.isKeyDown(Keyboard.KEY_LSHIFT) || Keyboard.isKeyDown(Keyboard.KEY_RSHIFT))
				{
					itemShift--;
					if (itemShift < 0)
						itemShift = AmuletOfTransmutation.getNextAffordableItemShift(player, amulet, matter, -1);
				}
				else
					itemShift = AmuletOfTransmutation.getNextAffordableItemShift(player, amulet, matter, itemShift);
				updateScreen();// for images
				return true;
			}
			handleDispenserClick(Keyboard.isKeyDown(Keyboard.KEY_LSHIFT) || Keyboard.isKeyDown(Keyboard.KEY_RSHIFT));
			return true;
		}
		else if (!readOnly && clicked && mouseX > 8 && mouseX < 141 && mouseY > 30 && mouseY < 106)
		{
			// Cell pitch is 19. A click on the first pixel of a pitch is a gap, and xi = yi = -1
			// makes the index -8, which getStackAtIndex rejects.
			int xi = (mouseX - 8) / 19, yi = (mouseY - 30) / 19;
			if (mouseX - xi * 19 == 8 || mouseY - yi * 19 == 30)// spacing, between slots
				xi = yi = -1;

			ItemStack stack = learntInventory.getStackAtIndex(yi * 7 + xi);
			EntityPlayer player = Minecraft.func_71410_x().field_71439_g;
			// Holding a stack without shift consumes it straight from the hand, unless it is an
			// amulet.
			if (!(Keyboard.isKeyDown(Keyboard.KEY_LSHIFT) || Keyboard.isKeyDown(Keyboard.KEY_RSHIFT)) && player.field_71071_by.func_70445_o() != null)
			{
				if (!(player.field_71071_by.func_70445_o().func_77973_b() instanceof AmuletOfTransmutation))
					consumeItemStack(player, true, true);
				refreshAmulet(player);
				learntInventory.refreshLearntData(player, amulet);

				updateScrollButtons();
				gui.func_73876_c();
			}
			else if (stack != null)
			{
				// A plain click sets the active item; right-click passes false as the last
				// argument even in dual mode. Delete forgets the entry. Shift on a fully learnt
				// entry creates items: the left button makes a full stack through hidden slot 1,
				// and the right button adds one more item to an empty or matching held stack.
				if (!(Keyboard.isKeyDown(Keyboard.KEY_LSHIFT) || Keyboard.isKeyDown(Keyboard.KEY_RSHIFT)) && !Keyboard.isKeyDown(Keyboard.KEY_DELETE))
				{
					if (refreshAmulet(player))
						amulet.setActiveItemStack(stack, true, AmuletStack.isDualMode(player, getId()) && button != 1);
				}
				else if (Keyboard.isKeyDown(Keyboard.KEY_DELETE))
				{

					if (refreshAmulet(player))
						amulet.forgetItemStack(stack, true);
					learntInventory.refreshLearntData(player, amulet);
				}
				else if (stack.field_77994_a >= AmuletOfTransmutation.learnThreshold && stack.func_77973_b() != Item.func_150898_a(BalancedExchange.reactiveGlow))
				{
					if (button == 0)
					{
						setCreationInventory(player, stack.func_77973_b(), stack.func_77960_j(), false);
						BalancedExchange.channel.sendToServer(new PacketHandler.QuickCreateMulti(getId(), Item.func_150891_b(stack.func_77973_b()), stack.func_77960_j(), false, false));
						container.triggerSlotClick(this, 1, 0, 1, player);
					}
					else
					{
						int toCreate = 1;
						ItemStack heldItem = player.field_71071_by.func_70445_o();
						if (heldItem == null || heldItem.func_77973_b() == stack.func_77973_b() && heldItem.func_77960_j() == stack.func_77960_j() && heldItem.func_77985_e())
						{
							int heldSize = 0;
							if (heldItem != null)
								heldSize = heldItem.field_77994_a;
							stack.field_77994_a = toCreate + heldSize;
							// Caps at the item's func_77976_d size. A held 63 of 64 allows 1 more;
							// a full held stack gives 0 and stops.
							if (stack.field_77994_a > stack.func_77976_d())
							{
								stack.field_77994_a = stack.func_77976_d();
								toCreate = stack.field_77994_a - heldSize;
								if (toCreate < 1)
									return true;
							}
							quickCreate(player, stack.func_77973_b(), stack.func_77960_j(), toCreate, true);
							refreshAmulet(player);
							learntInventory.refreshLearntData(player, amulet);

							updateScrollButtons();
						}
					}
				}
			}
			else if (!readOnly && canCreateItems)
			{
				// Clicking an affordable dispensable cell selects it in the dispenser by
				// recomputing itemShift as drawForeground does. With shift held and an empty or
				// matching held stack it also dispenses, a full stack on the left button.
				int matter = amulet.getStoredMatter();
				stack = learntInventory.getItemAtIndex(yi * 7 + xi);
				if (stack != null && amulet.getBlockCreationCost(stack, null) <= matter)
				{
					boolean found = false;
					for (int i = 0; i < AmuletOfTransmutation.dispensableItemList.size(); i++)
						if (AmuletOfTransmutation.dispensableItemList.get(i).func_77969_a(stack))
						{
							found = true;
							break;
						}
					if (found)
					{
						itemShift = 0;
						lastItem = stack;
						oldItem = stack.func_77973_b();
						oldMeta = stack.func_77960_j();
						for (int i = 0; i < AmuletOfTransmutation.dispensableItemList.size(); i++)
							if (amulet.getBlockCreationCost(AmuletOfTransmutation.dispensableItemList.get(i), null) <= matter)
							{
								if (i >= AmuletOfTransmutation.dispensableItemList.size())
									break;
								for (; i + itemShift < AmuletOfTransmutation.dispensableItemList.size(); itemShift++)
									if (AmuletOfTransmutation.dispensableItemList.get(i + itemShift).func_77969_a(lastItem))
									{
										itemShift++;
										break;
									}
								itemShift--;

								if (!AmuletOfTransmutation.dispensableItemList.get(i + itemShift).func_77969_a(lastItem))
									itemShift = 0;
								else if (Keyboard.isKeyDown(Keyboard.KEY_LSHIFT) || Keyboard.isKeyDown(Keyboard.KEY_RSHIFT))
									if (player.field_71071_by.func_70445_o() == null || player.field_71071_by.func_70445_o().func_77969_a(lastItem))
										handleDispenserClick(button == 0);
								break;
							}
					}
				}
			}
			updateScreen();
			return true;
		}
		else if (mouseX > 143 && mouseX < 163 && mouseY > 47 && mouseY < 89)
		{
			// A press on the thumb starts a drag and records where it was grabbed. A press above
			// or below the thumb pages three rows and falls through to return false. Dragging is
			// refused when all rows fit on one page.
			int scrollbarSize = 41;
			float percent = 0f;
			if ((learntInventory.learntBlocks.size() + 6 + AmuletOfTransmutation.dispensableItemList.size()) / 7 != LearntInventory.pageSize)
				percent = (float) learntInventory.scrollPos / (float) ((learntInventory.learntBlocks.size() + 6 + AmuletOfTransmutation.dispensableItemList.size()) / 7 - LearntInventory.pageSize);
			int barSize = LearntInventory.pageSize * scrollbarSize / ((learntInventory.learntBlocks.size() + 6 + AmuletOfTransmutation.dispensableItemList.size()) / 7);
			if (barSize < 7)
				barSize = 7;
			if (barSize > scrollbarSize)
				barSize = scrollbarSize;

			int yPos = (int) ((float) (scrollbarSize - barSize) * percent);
			if (yPos + barSize > scrollbarSize)
				yPos = scrollbarSize - barSize;
			if (yPos < 0)
				yPos = 0;
			yPos += 48;
			if (mouseY >= yPos && mouseY < yPos + barSize)
			{
				if ((learntInventory.learntBlocks.size() + 6 + AmuletOfTransmutation.dispensableItemList.size()) / 7 <= LearntInventory.pageSize)
					return false;
				dragScrolling = true;
				scrollOffset = mouseY - yPos;
				if (gui != null)
					gui.func_73876_c();
				return true;
			}
			else
			{
				if (mouseY < yPos)
				{
					learntInventory.scroll(false, true);
					if (gui != null)
					{
						updateScrollButtons();
						gui.func_73876_c();
					}
				}
				else
				{
					learntInventory.scroll(true, true);
					if (gui != null)
					{
						updateScrollButtons();
						gui.func_73876_c();
					}
				}
			}
		}

		return false;
	}

	/**
	 * Shares matter with the amulet in the consumption slot. An amulet without an identifier is
	 * first sent for identification with type 0, and setConsumptionSlotAmuletIdentifier calls this
	 * again once the identifier is set.
	 */
	@SideOnly(Side.CLIENT)
	public void shareMatter()
	{
		if (readOnly)
			return;
		ItemStack stack = consumptionInventory.func_70301_a(0);
		if (stack == null || !(stack.func_77973_b() instanceof AmuletOfTransmutation))
			return;
		if (!UniqueItem.hasIdentifier(stack))
		{
			BalancedExchange.channel.sendToServer(new PacketHandler.IdentifyConsumptionSlotAmulet(id, null, 0));
			return;
		}
		if (refreshAmulet(Minecraft.func_71410_x().field_71439_g))
			amulet.shareMatter(UniqueItem.getIdentifier(stack), true);
	}

	/**
	 * Converts the thumb top (mouseY - scrollOffset - 48) into a fraction of the free track.
	 * Example: a 16-pixel thumb, mouseY 70 and offset 5 give 17 / 25 = 0.68, which
	 * setScrollPercent turns into position 4 when there are 10 rows.
	 */
	@SideOnly(Side.CLIENT)
	public boolean mouseDragged(int mouseX, int mouseY, int button)
	{
		if (dragScrolling)
		{
			int scrollbarSize = 41;
			int barSize = LearntInventory.pageSize * scrollbarSize / ((learntInventory.learntBlocks.size() + 6 + AmuletOfTransmutation.dispensableItemList.size()) / 7);
			if (barSize < 7)
				barSize = 7;
			if (barSize > scrollbarSize)
				barSize = scrollbarSize;

			if (barSize != scrollbarSize)
				learntInventory.setScrollPercent((float) (mouseY - scrollOffset - 48) / (float) (scrollbarSize - barSize));
			else
				learntInventory.setScrollPercent(0f);
			if (gui != null)
			{
				updateScrollButtons();
				gui.func_73876_c();
			}

			return true;
		}
		return false;
	}

	/**
	 * Ends a drag started in mouseDown; otherwise the event is passed on.
	 */
	@SideOnly(Side.CLIENT)
	public boolean mouseUp(int mouseX, int mouseY, int button)
	{
		if (dragScrolling)
		{
			dragScrolling = false;
			if (gui != null)
				gui.func_73876_c();
			return true;
		}
		return false;
	}

}
