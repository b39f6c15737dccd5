/*
 * Backs the amulet screen, which has four parts: a consumption slot that turns a stack into the
 * amulet's stored matter, a paged list of learned blocks that can be bought back with matter, a
 * single item-creation slot, and three upgrade slots taken from the amulet's own inventory. Each
 * read or change of the amulet goes through UniqueItem.modifyItem, whose callback rebuilds the
 * shared amulet field from the current amulet stack before using it. initContainer must succeed
 * before the slots exist, and initButtons builds LearntInventory, whose refresh callback assigns
 * amulet before the buttons read it. Scrolling state lives in LearntInventory.scrollPos, and the
 * client methods call updateScrollButtons after every change to it.
 */
package brad16840.balancedexchange;

import brad16840.balancedexchange.BalancedExchange.MPBFilter;
import brad16840.common.Common;
import brad16840.common.ContainerStack;
import brad16840.common.InventoryKeyHandler;
import brad16840.common.ItemStackInventory;
import brad16840.common.Logger;
import brad16840.common.StackableContainer;
import brad16840.common.UniqueItem;
import brad16840.common.UniqueItem.ItemStackCallback;
import brad16840.common.UniqueItem.OpenableItem;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.GL11;

import unnamed.EnumChatFormatting;
import unnamed.Block;
import unnamed.ResourceLocation;
import unnamed.Minecraft;
import unnamed.NBTTagCompound;
import unnamed.EntityPlayer;
import unnamed.IInventory;
import unnamed.Item;
import unnamed.ItemBlock;
import unnamed.ItemStack;

/**
 * Container for one open amulet. The fields marked client-only are widgets that exist only when
 * isClient() is true, so code that touches them checks isClient() first or runs under the client
 * annotation.
 */
public class AmuletContainer extends StackableContainer
{
	
	@SideOnly(Side.CLIENT)
	private ContainerButton consumeButton;
	@SideOnly(Side.CLIENT)
	private LearntInventory learntInventory;
	@SideOnly(Side.CLIENT)
	private ScrollButton[] scrollButtons;
	/**
	 * Chooses between two scroll layouts. When true, the scrollbar track is 90 pixels tall and
	 * starts at y 29. When false, it is 53 pixels tall, starts at y 48, and scroll buttons 0, 3
	 * and 4 are hidden.
	 */
	public static boolean alternateScrolling = false;
	/**
	 * Set by mouseDown when the press lands on the scrollbar thumb. While it is true, mouseDragged
	 * moves the list and drawBackground draws the bar even in alternate mode.
	 */
	private boolean dragScrolling = false;
	/**
	 * The press position. mouseUp moves the cursor back here after an alternate-mode drag.
	 */
	private int dragFromX = 0;
	private int dragFromY = 0;
	/**
	 * Distance from the thumb's top edge to the cursor at press time. It is subtracted while
	 * dragging so the thumb does not jump under the cursor.
	 */
	private int scrollOffset = 0;
	/**
	 * Selects the comparator refreshLearntData uses: alphabetical order when true, value order
	 * when false.
	 */
	public static boolean alphabeticallySorted = false;
	
	/**
	 * Gates the item-creation slot. It controls its drawing, its click handling and
	 * ItemCreationInventory.canCreateBlock.
	 */
	public static boolean canCreateItems = true;
	
	/**
	 * The amulet's backing inventory. It is found again by id whenever refreshInventory fails, and
	 * it is copied back to a freshly found inventory on close and on upgrade-slot changes.
	 */
	private ItemStackInventory inventory;
	
	private String id;
	private ConsumptionInventory consumptionInventory;
	private CreationInventory creationInventory;
	private ItemCreationInventory itemCreationInventory;
	
	/**
	 * Set each frame by drawBackground to the learned row under the cursor, and only for learned
	 * rows. toggleQuickList reads it.
	 */
	public ItemStack hoveredItemStack=null;
	
	
	/**
	 * The first slot added in initContainer.
	 */
	private ConsumptionSlot consumptionSlot;
	
	/**
	 * The second slot added. It sits far outside the drawn panel, so the player never sees it;
	 * shift-click creation fills it through setCreationInventory.
	 */
	private ContainerSlot creationSlot;
	/**
	 * This slot is never added to the container. drawForeground draws it and mouseDown hit-tests
	 * it by hand.
	 */
	private CreationSlot itemCreationSlot;
	
	/**
	 * Index into the affordable items, advanced by right-clicks on the item-creation slot.
	 */
	private int itemShift=0;
	/**
	 * The item id of the first affordable item seen. When it changes, drawForeground resets
	 * itemShift to 0.
	 */
	private int oldItemId = 0;
	
	/**
	 * Rebuilt from the current amulet stack inside each modifyItem callback. Treat it as valid
	 * only right after such a callback.
	 */
	private AmuletStack amulet;
		
	private static final ResourceLocation texture = new ResourceLocation( "balancedexchange", "textures/gui/amulet.png" );
	
	/**
	 * Copies the identifier and id chain from the inventory. The three slot inventories are
	 * created here so they exist before initContainer wraps them in slots.
	 */
	public AmuletContainer( ItemStackInventory inventory )
	{
		super( 176, 149 );
		this.inventory = inventory;
		this.id = inventory.getIdentifier();
		
		this.idChain = inventory.getIdChain();

		if( isClient() )
		{
			this.consumeButton = null;
			this.scrollButtons = new ScrollButton[5];
		}
		
		// The creation inventories start with id -1, so they report empty until set() is called.
		this.consumptionInventory = new ConsumptionInventory();
		this.creationInventory = new CreationInventory();
		this.itemCreationInventory = new ItemCreationInventory();

	}
	
	/**
	 * Returns false when no inventory with this id can be found, after telling the player; the GUI
	 * is then closed. Key repeat is switched on here and switched off again in onClosed.
	 */
	public boolean initContainer( EntityPlayer player )
	{
		if( isClient() )
			Keyboard.enableRepeatEvents( true );
		
		//Find the inventory
		if( inventory == null || !inventory.refreshInventory() )
			inventory = ItemStackInventory.findAndCreateInventory( player, id );
		
		//If the inventory isn't found, close the gui
		if( inventory == null )
		{
			Logger.log( player, "An open amulet couldn't be found, so it has been closed" );
			return false;
		}
		
		// The id chain is read again because the inventory may have been replaced by the lookup
		// above.
		this.idChain = inventory.getIdChain();
		
		// Slot order matters. The consumption slot comes first, then the creation slot, then three
		// upgrade slots at x 8, 26 and 44. getSlotCount reports these five, and
		// transferStackInSlot merges into the slot range starting at 0.
		this.addSlotToContainer( ContainerStack.ContainerSection.CRAFTING_OUT, consumptionSlot = new ConsumptionSlot( consumptionInventory, 0, 8, 125 ) );
		this.itemCreationSlot = new CreationSlot( itemCreationInventory, 0, 153, 9 );
		this.creationSlot = new CreationSlot( creationInventory, 0, 10000, 10000 );
		this.addSlotToContainer( ContainerStack.ContainerSection.CRAFTING_OUT, creationSlot );
		// Upgrade slot i is backed by index i of the amulet inventory, so only indices 0 to 2 are
		// exposed.
		for( int i = 0; i < 3; i++ )
		{
			this.addSlotToContainer( ContainerStack.ContainerSection.CHEST, new UpgradeSlot( player, inventory, i, 8 + i * 18, 8 ) );
		}
		
		return true;
	}
	
	/**
	 * Rebuilds the learned list and the buttons. When the screen is rebuilt it keeps the old
	 * scroll position; on the first build it centres the active item. Example: with 20 learned
	 * blocks and the active item at index 12, i becomes 12 - 5/2 = 10, which passes the clamp, so
	 * rows 10 to 14 show with the active item in the middle row.
	 */
	@SideOnly(Side.CLIENT)
	public void initButtons()
	{
		// The value -1 marks a first build, since there is no earlier LearntInventory to copy
		// scrollPos from.
		int i = 0;

		if(learntInventory!=null) {
			i=learntInventory.scrollPos;
		}else {
			i=-1;
		}
		learntInventory = new LearntInventory( Minecraft.getMinecraft().thePlayer );
		if(i<0) {
			// Scroll so that the active item is roughly in the middle of the page
			i = learntInventory.learntBlocks.size()-1;
			// The search walks down from the last index and stops above 0. If no entry matches, i
			// ends at 0. If there is no active item, i is set to 0.
			ItemStack s =   this.amulet.getActiveItem();
			if(s!=null)
				for (; i >0; i--) {
					ItemStack b = learntInventory.learntBlocks.get(i);
					if(b!=null)
						if (b.itemID == s.itemID && b.getItemDamage() == s.getItemDamage()) {
							i -= learntInventory.pageSize/2;
							break;
						}
				}else
					i=0;
		}
		// Clamps i to the range 0 to size - pageSize. Example: with 3 blocks, i becomes 3 - 5 =
		// -2, and the next check raises it to 0.
		if(i+learntInventory.pageSize>learntInventory.learntBlocks.size())
			i=learntInventory.learntBlocks.size()-learntInventory.pageSize;
		if(i<0)
			i=0;
		learntInventory.scrollPos=i;
		
		// Button ids map to actions in actionPerformed. Id 0 consumes. Ids 1 and 2 scroll up, and
		// 3 and 4 scroll down; ids 1 and 4 move a page while 2 and 3 move one row. Id 5 does
		// nothing there.
		this.consumeButton = new ContainerButton( this, 0, 115, 122, 54, 20, "Consume" );
		this.gui.addButton( consumeButton );
		this.gui.addButton( scrollButtons[0] = new ScrollButton( 1, 151, 29, 19, 18, 176, 89 )
		);
		this.gui.addButton( scrollButtons[1] = new ScrollButton( 2, 151, alternateScrolling ? 48 : 29, 19, 18, 176, 89 + (alternateScrolling ? 18 : -36) )
		);
		this.gui.addButton( scrollButtons[2] = new ScrollButton( 3, 151, alternateScrolling ? 83 : 102, 19, 18, 176, 89 + (alternateScrolling ? 36 : -18) )
		);
		this.gui.addButton( scrollButtons[3] = new ScrollButton( 4, 151, 102, 19, 18, 176, 143 )
		);
		this.gui.addButton( scrollButtons[4] = new ScrollButton( 5, 151, 69, 19, 11, 176, 161 )
		);
		this.updateScrollButtons();
		
		// actionPerformed and the Enter key only act when the consume button's h is true, so this
		// ties consuming to whether the stack now in the slot can be consumed.
		this.consumeButton.h = this.amulet.canConsumeItemStack( consumptionInventory.getStackInSlot( 0 ) );
		if( !alternateScrolling )
		{
			// ScrollButton.a draws only while i is true, so in the standard layout these three
			// buttons are not drawn.
			this.scrollButtons[0].i = false;
			this.scrollButtons[3].i = false;
			this.scrollButtons[4].i = false;
		}
	}
	


	
	/**
	 * Consumes either the consumption-slot stack or, when fromHand is set, the stack on the
	 * cursor. The amulet does the consuming inside the callback. Afterwards the source is cleared
	 * here: the cursor only if the stack is consumable, and the slot unless the stack is itself an
	 * amulet. Nothing happens when the source is empty.
	 */
	public void consumeItemStack( final EntityPlayer player, final boolean fromHand, final boolean triggerUpdate )
	{
		ItemStack toConsume=consumptionSlot.d();
		if(fromHand)
			toConsume=player.inventory.getItemStack();
		ItemStack stack = toConsume;
		if( stack == null ) return;
		// The stack is passed through unchanged. triggerUpdate lets callers such as
		// transferStackInSlot consume without sending an update.
		UniqueItem.modifyItem( player, getId(), new ItemStackCallback()
		{
			@Override
			public void callback( ItemStack amuletStack )
			{
				amulet = new AmuletStack( amuletStack );
				amulet.consumeItemStack( stack, player, fromHand, triggerUpdate );
			}
		});
		
		if( fromHand ) { if( AmuletStack.canConsumeItemStack( stack ) ) player.inventory.setItemStack( null ); }
		else
		{
			// An amulet left in the slot stays there; every other stack is removed from the slot
			// after consuming.
			if( !(stack.getItem() instanceof AmuletOfTransmutation) )
				consumptionSlot.c( null );
		}
	}
	
	/**
	 * Only acts on a button whose h is true. After the action, the scroll buttons and screen are
	 * refreshed; button ids outside 0 to 4 return before that refresh.
	 */
	@SideOnly(Side.CLIENT)
	@Override
	public void actionPerformed( ContainerButton button )
	{


		if( (button.h) )
		{
			if( button.g == 0 )
			{
				EntityPlayer player = Minecraft.getMinecraft().thePlayer;
				consumeItemStack( player, false, true );
				learntInventory.refreshLearntData( player );
			}
			else if( button.g == 1 || button.g == 2 )
			{
				// Id 1 scrolls up a page and id 2 scrolls up one row.
				learntInventory.scroll( false, button.g == 1 );
			}
			else if( button.g == 3 || button.g == 4 )
			{
				// Id 4 scrolls down a page and id 3 scrolls down one row.
				learntInventory.scroll( true, button.g == 4 );
			}
			else return;

			updateScrollButtons();
			gui.c();
		}
	}
	
	/**
	 * Draws the matter total, the item-creation preview, the consumption slot's name and value,
	 * and one row for each learned-list slot. The matter text is narrower and placed lower when
	 * the creation slot is shown beside it.
	 */
	@SideOnly(Side.CLIENT)
	@Override
	public void drawForeground( int mx, int my )
	{
		EntityPlayer player = Minecraft.getMinecraft().thePlayer;
		
		int matter = amulet.getStoredMatter();
		gui.text( this, matter + " Matter" ).truncateString( canCreateItems? 88 : 106 )
			.drawString( 64, canCreateItems? 16 : 8, 0xFF404040, true);
		
		if( canCreateItems )
		{
			// The first affordable item, at shift 0, is fetched only to detect when the top of the
			// affordable list changes. When it does, the player's cycling position restarts.
			ItemStack stack = AmuletOfTransmutation.getAffordableItem( amulet, matter, 0 );
			
			if( stack != null && stack.itemID != oldItemId ) { itemShift = 0; oldItemId = stack.itemID; }
			
			// If no item is affordable at the current shift, nothing is drawn and the creation
			// inventory keeps its previous id.
			stack = AmuletOfTransmutation.getAffordableItem( amulet, matter, itemShift );
			
			if( stack != null )
			{
				itemCreationInventory.set( player, stack.itemID, stack.getItemDamage() );
				gui.drawSlotInventory( this, itemCreationSlot );
	            GL11.glDisable( GL11.GL_LIGHTING );
			}
			
		}
		
		if( consumptionInventory.getStackInSlot( 0 ) != null )
		{
			// Name and value of the item in the consumption slot
			gui.text( this, consumptionInventory.getStackInSlot( 0 ).getDisplayName() ).truncateString( 85 ).drawString( 27, 124, 0xFF404040 );
			if( AmuletStack.canConsumeItemStack( consumptionInventory.getStackInSlot( 0 ) ) )
				gui.text( this, AmuletStack.getMPBConsumed( consumptionInventory.getStackInSlot( 0 ) ) + " MPB" ).truncateString( 85 ).drawString( 27, 134, 0xFF404040 );
			else
				gui.text( this, "Inconsumable" ).truncateString( 85 ).drawString( 27, 134, 0xFFD62020 );
		}
		
	    // Rows are 18 pixels apart starting at y 31. The name goes on the first line and the cost
	    // line goes 8 pixels below it.
	    for( int i = 0; i < learntInventory.getSizeInventory(); i++ ) {
	        gui.drawSlotInventory( this, learntInventory.slots[i] );
            GL11.glDisable( GL11.GL_LIGHTING );

		    ItemStack stack = learntInventory.getStackAtIndex( i );
		    if(stack!=null) {
			    gui.text( this, stack.getDisplayName()).truncateString( 120 ).drawString( 27, 31 + i * 18, 0xFF404040 );
				int cost = amulet.getBlockCreationCost( player, stack.itemID );
			    // The stack size of a list entry is the consumed progress toward learning, not an
			    // amount held.
			    if( stack.stackSize >= AmuletOfTransmutation.learnThreshold ) {
						gui.text( this, cost + " MPB" ).truncateString( 120 ).drawString( 27, 31 + i * 18+8, 0xFF404040 );
					}
				    else {
						// The percentage uses integer division and truncates. Example: with a
						// threshold of 64 and 16 consumed, 16 * 100 / 64 = 25, shown as "25%
						// consumed".
						gui.text( this, 
							   String.format("%d", (stack.stackSize * 100 / AmuletOfTransmutation.learnThreshold))+
							   "% consumed, "+cost+" MPB" ).truncateString( 120 ).drawString( 27, 31 + i * 18+8, 0xFF404040 );
				  }
		    }
	    }
	}
	
	/**
	 * A negative wheel value scrolls down one row and a positive value scrolls up one row. Returns
	 * true only if scrollPos actually changed, so at either end the event is reported as unused.
	 */
	@SideOnly(Side.CLIENT)
	@Override
	public boolean mouseWheel( int mx, int my, int wheel )
	{
		int oldScrollPos = learntInventory.scrollPos;
		
		if( wheel < 0 )
		{
			learntInventory.scroll( true, false );
			updateScrollButtons();
		}
		else if( wheel > 0 )
		{
			learntInventory.scroll( false, false );
			updateScrollButtons();
		}
		
		return oldScrollPos != learntInventory.scrollPos;
	}
	
	/**
	 * Paints the panel, the row highlights and the scrollbar. hoveredItemStack is also recomputed
	 * here every frame, so toggleQuickList depends on the most recent draw.
	 */
	@SideOnly(Side.CLIENT)
	@Override
	public void drawBackground( int mx, int my )
	{
		GL11.glColor4f( 1.0F, 1.0F, 1.0F, 1.0F );
		gui.bindTexture( texture );
		gui.drawTexture( this, 0, 0, this.guiWidth, this.guiHeight, 0, 0 );
		
		// The loop below reads the active item's itemID and damage, so this expects a non-null
		// active item.
		ItemStack activeItem = amulet.getActiveItem();
		
		// Cleared first so that a cursor outside every learned row leaves no hovered stack.
		hoveredItemStack=null;
		
		// Learned rows, those at or above the threshold, are coloured one way when active and
		// another when hovered. Unlearned and empty rows get a flat fill. Only learned rows can
		// become hoveredItemStack.
		for( int i = 0; i < learntInventory.pageSize; i++ ) {
			ItemStack stack = learntInventory.getStackAtIndex( i );
			if( stack != null && stack.stackSize >= AmuletOfTransmutation.learnThreshold ) {
				if( stack != null && (stack.itemID == activeItem.itemID && stack.getItemDamage() == activeItem.getItemDamage()) )
				{
					if((mx>=8) &&(mx<=149) && (my>=30+i*18) && (my<=47+i*18) )
							{
							hoveredItemStack=stack;
						
							}
					gui.drawRectangle( this, 8, 30 + i * 18, 149, 47 + i * 18, 0xFF1EE81E );
				}
				else
				{
					if((mx>=8) &&(mx<=149) && (my>=30+i*18) && (my<=47+i*18) )
					{
					hoveredItemStack=stack;
					gui.drawRectangle( this,
							8, 30 + i * 18, 149, 47 + i * 18, 0xFF78F472);
					}
				}
			} else
				gui.drawRectangle( this, 8, 30 + i * 18, 149, 47 + i * 18, 0xFFC6C6C6 );
			
			// quick list item
			if( stack != null && learntInventory.quickList.contains( "item" + stack.itemID + "dam" + stack.getItemDamage() ) )
				gui.drawRectangle( this, 8, 30 + i * 18, 25, 47 + i * 18, 0xFF00C0C0 );
		}
		
		// This scrollbar geometry is repeated in mouseDown and mouseDragged; change all three
		// together. Example, standard layout with 20 blocks at scrollPos 10: barSize = 5 * 53 / 20
		// = 13, percent = 10/15 ≈ 0.667, yPos = (int)(40 * 0.667) = 26, then 26 + 48 = 74.
		if(dragScrolling || !alternateScrolling)
		{
			int scrollbarSize = 53;
			if( alternateScrolling )
				scrollbarSize = 90;
			
			float percent = 0;
			// When the list length equals the page size, the denominator would be zero, so percent
			// stays 0.
			if(learntInventory.learntBlocks.size()!=learntInventory.pageSize) {
				percent = (float) learntInventory.scrollPos / (learntInventory.learntBlocks.size() - learntInventory.pageSize);
			}
			
			// Dividing by learntBlocks.size() relies on refreshLearntData never leaving the list
			// empty. With fewer blocks than a page, the result exceeds the track and is capped to
			// it.
			int barSize = learntInventory.pageSize * scrollbarSize/learntInventory.learntBlocks.size();
			if( barSize < 7 )
				barSize = 7;
			if( barSize > scrollbarSize )
				barSize = scrollbarSize;
			
			// The clamps keep the thumb inside the track even when percent falls outside 0 to 1.
			int yPos = (int)( (scrollbarSize - barSize) * percent );
			if(yPos+barSize>scrollbarSize)
				yPos=scrollbarSize-barSize;
			if(yPos<0)
				yPos=0;
			
			yPos += alternateScrolling ? 29 : 48;
			
			// scroll bar
			if( !alternateScrolling )
			{
				// state selects a 19-pixel-wide texture column right of the panel image. It is 0
				// when button 4's h is false, 2 while dragging or when the cursor is over the
				// thumb, and 1 otherwise.
				int state = 1;
				if( this.dragScrolling || (mx> 151) && (mx<169) && (my>yPos) && (my<yPos+barSize) )
					state = 2;
				if(!scrollButtons[4].h) {
					state = 0;
				}
				GL11.glColor4f( 1.0F, 1.0F, 1.0F, 1.0F );
				// The thumb is drawn in two pieces: a body of barSize - 3 taken from texture row
				// 0, and a 3-pixel end cap taken from texture row 50.
				gui.drawTexture( this, 151, yPos, 19, barSize - 3, this.guiWidth + 19 * state, 0 );
				gui.drawTexture( this, 151, yPos + barSize - 3, 19, 3, this.guiWidth + 19 * state, 50 );
			}
			else
			{
				gui.drawRectangle( this, 153, yPos + 2, 167, yPos + barSize - 2, 0xFF1EE81E );
				gui.drawRectangleBorder( this, 153, yPos + 2, 167, yPos + barSize - 2, 0xFF373737 );
			}
		}
	}
	
	/**
	 * Adds one tooltip line: red "Inconsumable", or green with the matter the stack would yield.
	 * Null stacks add nothing.
	 */
	public void static_addItemStackTooltip( List list, ItemStack itemStack )
	{
		if( itemStack == null ) return;
		if( !AmuletStack.canConsumeItemStack( itemStack ) )
			list.add( EnumChatFormatting.RED + "Inconsumable" );
		else list.add( EnumChatFormatting.GREEN + Integer.toString( AmuletStack.getMPBConsumed( itemStack ) ) + " MPB" );
	}
	
	/**
	 * Keep this in step with scrollPos. Buttons 0 and 1 follow canScrollUp, buttons 2 and 3 follow
	 * canScrollDown, and button 4 follows canScroll. It does nothing off the client, where
	 * scrollButtons is never created.
	 */
	public void updateScrollButtons()
	{
		if( this.isClient() )
		{
			this.scrollButtons[0].h =
			this.scrollButtons[1].h = this.learntInventory.canScrollUp();
			this.scrollButtons[2].h =
			this.scrollButtons[3].h = this.learntInventory.canScrollDown();
			this.scrollButtons[4].h = this.learntInventory.canScroll();
		}
	}

	/**
	 * Returns true when the key was consumed. Arrow keys are first remapped to the movement
	 * bindings, so the movement keys and the arrows scroll the list the same way.
	 */
	@SideOnly(Side.CLIENT)
	@Override
	public boolean keyPressed( char c, int keyCode )
	{
		Minecraft mc = Minecraft.getMinecraft();

		// Enter behaves like the Consume button and is ignored while that button's h is false.
		if( (keyCode == Keyboard.KEY_RETURN) && this.consumeButton.h )
		{
			EntityPlayer player = Minecraft.getMinecraft().thePlayer;
			consumeItemStack( player, false, true );
			learntInventory.refreshLearntData( player );
			updateScrollButtons();
			gui.c();
			return true;
		}
		else
		{
			// Home writes the MPB tables to two files. Their filters are exact complements:
			// "Unassigned" gets ids with both values 0, and "Assigned" gets ids with either value
			// non-zero, so every id lands in exactly one file.
			if( keyCode == Keyboard.KEY_HOME )
			{
				Logger.log( mc.thePlayer, "Saving MPB values to the config directory" );
				BalancedExchange.saveMPBValues( "Unassigned",
						new MPBFilter()
				{
					@Override
					public boolean includeItem( int id )
					{
						return AmuletOfTransmutation.MPBConsumed[id] == 0 && AmuletOfTransmutation.MPBCreated[id] == 0;
					}
				});
				BalancedExchange.saveMPBValues( "Assigned",
						new MPBFilter()
				{
					@Override
					public boolean includeItem( int id )
					{
						return AmuletOfTransmutation.MPBConsumed[id] != 0 || AmuletOfTransmutation.MPBCreated[id] != 0;
					}
				});
				Logger.log( mc.thePlayer, "The MPB values have been saved" );
				
				return true;
			}
			// Arrow keys act like the movement keys
			if( keyCode == Keyboard.KEY_LEFT ) keyCode = mc.gameSettings.keyBindLeft.keyCode;
			else if( keyCode == Keyboard.KEY_RIGHT ) keyCode = mc.gameSettings.keyBindRight.keyCode;
			else if( keyCode == Keyboard.KEY_UP ) keyCode = mc.gameSettings.keyBindForward.keyCode;
			else if( keyCode == Keyboard.KEY_DOWN ) keyCode = mc.gameSettings.keyBindBack.keyCode;
			
			// Left scrolls up a page and forward scrolls up one row; below, right scrolls down a
			// page and back scrolls down one row. The return value reports whether the position
			// moved.
			if( (keyCode == mc.gameSettings.keyBindLeft.keyCode) ||
					(keyCode == mc.gameSettings.keyBindForward.keyCode) )
			{
				int oldScrollPos = learntInventory.scrollPos;
				
				learntInventory.scroll( false, keyCode == mc.gameSettings.keyBindLeft.keyCode );
				if( gui != null )
				{
					updateScrollButtons();
					gui.c();
				}
				
				return oldScrollPos != learntInventory.scrollPos;
			}
			else if( (keyCode == mc.gameSettings.keyBindRight.keyCode) ||
					(keyCode == mc.gameSettings.keyBindBack.keyCode) )
			{
				int oldScrollPos = learntInventory.scrollPos;
				
				learntInventory.scroll( true, keyCode == mc.gameSettings.keyBindRight.keyCode );
				if( gui != null )
				{
					updateScrollButtons();
					gui.c();
				}
				
				return oldScrollPos != learntInventory.scrollPos;
			}
			else if( keyCode == Common.inventoryKeyBinding.keyCode )
			{
				// The shared alreadyTriggered flag makes the inventory key close the screen only
				// once per press.
				if( InventoryKeyHandler.alreadyTriggered )
					return true;
				InventoryKeyHandler.alreadyTriggered = true;
				gui.closeContainer( -1 );
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Creates up to count learned blocks onto the cursor, merging with a held stack of the same
	 * id, damage and stackability. Any other held stack cancels. The amount is trimmed by stack
	 * room, then by matter, and only the newly created blocks are charged. Example: cost 8, matter
	 * 50, 10 requested with room for 10 gives 80 > 50, so 50 / 8 = 6 are created and 2 matter
	 * remains.
	 */
	public void quickCreate( final EntityPlayer player, final int id, final int metadata, int count, final boolean triggerUpdate )
	{
		UniqueItem.modifyItem( player, getId(), new ItemStackCallback()
		{
			@Override
			public void callback( ItemStack amuletStack )
			{
				int amount = count;
				amulet = new AmuletStack( amuletStack );
				
				// Returns silently when the amulet does not allow quick creation or the request is
				// not positive.
				if( !amulet.canQuickCreateBlocks( player ) ) return;
				if( amount < 1 ) return;
				ItemStack s = new ItemStack( id, count, metadata );
				
				ItemStack heldItem = player.inventory.getItemStack();
				int heldSize = 0;
				if( heldItem != null )
				{
					if( heldItem.itemID != id || heldItem.getItemDamage() != metadata || !heldItem.isStackable() ) return;
					heldSize = heldItem.stackSize;
				}
				
				// Room left on the held stack. Example: with 60 held and a maximum of 64, at most
				// 4 are created.
				if( amount > s.getMaxStackSize() - heldSize )
					amount = s.getMaxStackSize() - heldSize;
				if( amount < 1 ) return;
				
				int cost = amulet.getBlockCreationCost( player, s.itemID );
				int matter = amulet.getStoredMatter();
				
				// The product is computed in long so that a large cost times amount cannot
				// overflow int before the comparison.
				if( (long) cost * amount > matter )
					amount = matter / cost;
				
				s.stackSize = amount;
				
				if( amount < 1 ) {
					Logger.log( player, "You can't afford to create that block!" );
					return;
				}
				
				// The held count is added only after pricing, so the held items are never charged.
				s.stackSize += heldSize;
				
				
				player.inventory.setItemStack( s );
				
				amulet.setStoredMatter( matter - (cost * amount) );
				
				// The packet carries the trimmed amount, not the requested count.
				if( triggerUpdate ) PacketHandler.sendQuickCreatePacket( BalancedExchange.channel, id, metadata, amount );
			}
		});
	}
	
	/**
	 * Puts one listed item onto the cursor, paid from matter through getMPBConsumed. The item is
	 * only made if some entry of creatableItemsServerSide returns true from a(stack). Unlike
	 * quickCreate it is all-or-nothing: an unequal held item, going past the inventory stack
	 * limit, or a cost above the stored matter each cancel the whole request.
	 */
	public void quickCreateItem( final EntityPlayer player, final ItemStack stack )
	{
		boolean found = false;
		for( int i = 0; i < AmuletOfTransmutation.creatableItemsServerSide.size(); i++ )
		{
			if( AmuletOfTransmutation.creatableItemsServerSide.get( i ).a( stack ) )
			{
				found = true;
				break;
			}
		}
		if( !found ) return;
		
		UniqueItem.modifyItem( player, getId(), new ItemStackCallback()
		{
			@Override
			public void callback( ItemStack amuletStack )
			{
				amulet = new AmuletStack( amuletStack );
				
				int matter = amulet.getStoredMatter();
				
				ItemStack heldItem = player.inventory.getItemStack();
				
				if( stack == null ||
						(heldItem != null && !heldItem.isItemEqual( stack )) )
					return;
				
				// The held count is folded into the stack handed back, so the cursor ends up
				// holding the combined stack.
				if( heldItem != null )
					stack.stackSize += heldItem.stackSize;
				
				if( stack.stackSize > player.inventory.getInventoryStackLimit() ) return;
				
				int cost = amulet.getMPBConsumed( stack );
				
				if( cost > matter ) return;
				
				amulet.setStoredMatter( matter - cost );
				
				player.inventory.setItemStack( stack );
			}
		});
	}
	
	/**
	 * Handles clicks in three regions in order: the item-creation slot, the five learned rows, and
	 * the scrollbar track. A return value of true marks the click as handled.
	 */
	@SideOnly(Side.CLIENT)
	@Override
	public boolean mouseDown( int mx, int my, int button )
	{
		boolean clicked = button == 0||button==1 || button == Minecraft.getMinecraft().gameSettings.keyBindUseItem.keyCode + 100;
		// The item-creation slot is checked only while canCreateItems is true. Its hit box is the
		// 18-pixel square offset by the slot's h and i.
		if( clicked && canCreateItems && mx > itemCreationSlot.h && mx < itemCreationSlot.h + 18 && my > itemCreationSlot.i && my < itemCreationSlot.i + 18 )
		{
			final EntityPlayer player = Minecraft.getMinecraft().thePlayer;
			final int matter = amulet.getStoredMatter();
			
			// Right click cycles through the affordable items
			if( button == 1 )
			{
				// A right-click only advances itemShift; nothing is created.
				itemShift = AmuletOfTransmutation.getNextAffordableItemShift( amulet, matter, itemShift );
				updateScreen();
				return true;
			}
			
			final ItemStack stack = AmuletOfTransmutation.getAffordableItem( amulet, matter, itemShift );
			
			ItemStack heldItem = player.inventory.getItemStack();
			// Proceeds only when the cursor is empty or holds an equal item. The packet goes out
			// before the local change, and the local callback then repeats quickCreateItem's
			// checks.
			if( stack != null && (heldItem == null || heldItem.isItemEqual( stack )) )
			{
				// Sends a "Quick Create" packet to the server every time an item is added
				PacketHandler.sendQuickCreatePacketItem( BalancedExchange.channel, stack.itemID, stack.getItemDamage(), 1 );
				
				UniqueItem.modifyItem( player, getId(), new ItemStackCallback()
				{
					@Override
					public void callback( ItemStack amuletStack )
					{
						amulet = new AmuletStack( amuletStack );
						
						if( heldItem != null ) stack.stackSize += heldItem.stackSize;
						
						if( stack.stackSize > player.inventory.getInventoryStackLimit() ) return;
						
						int cost = amulet.getMPBConsumed( stack );
						
						if( cost > matter ) return;
						
						amulet.setStoredMatter( matter - cost );
						
						player.inventory.setItemStack( stack );
						
						learntInventory.refreshLearntData( player );
						updateScreen();
					}
				});
				
				return true;
			}
		}
		
		// Rows span y 29 to 119 in 18-pixel bands. Example: my = 70 fails the first two tests and
		// passes my < 83, so it selects row 2.
		if( clicked && mx > 6 && mx < 150 && my > 28 && my < 120 )
		{
			ItemStack stack = null;
			if( my < 47 )
			{
				stack = learntInventory.getStackAtIndex( 0 );
			}
			else if( my < 65 )
			{
				stack = learntInventory.getStackAtIndex( 1 );
			}
			else if( my < 83 )
			{
				stack = learntInventory.getStackAtIndex( 2 );
			}
			else if( my < 101 )
			{
				stack = learntInventory.getStackAtIndex( 3 );
			}
			else
			{
				stack = learntInventory.getStackAtIndex( 4 );
			}
			
			final EntityPlayer player = Minecraft.getMinecraft().thePlayer;
			
			
			// Right click or shift creates blocks, a plain left click with an empty hand selects the active item
			if( (button==1 ||
					Keyboard.isKeyDown( Keyboard.KEY_LSHIFT ) ||
					Keyboard.isKeyDown( Keyboard.KEY_RSHIFT )) || player.inventory.getItemStack() == null )
			{
				if( stack == null )
				{
					updateScreen();
					return true;
				}
				
				// A right-click or Shift creates blocks, and only for learned rows other than the
				// reactive glow block. A plain left-click with an empty cursor instead makes the
				// row's block the active item, using the modifyItem block below.
				if( button==1  ||
						Keyboard.isKeyDown( Keyboard.KEY_LSHIFT ) ||
						Keyboard.isKeyDown( Keyboard.KEY_RSHIFT ) )
				{
					if( stack.stackSize < AmuletOfTransmutation.learnThreshold )
					{
						updateScreen();
						return true;
					}
					if( stack.itemID == BalancedExchange.reactiveGlow.blockID )
					{
						updateScreen();
						return true;
					}
					
					// With Shift held, the creation inventory is pointed at this block, the server
					// is told, and a slot click is fired on container slot 1, the creation slot.
					if( Keyboard.isKeyDown( Keyboard.KEY_LSHIFT ) || Keyboard.isKeyDown( Keyboard.KEY_RSHIFT ) )
					{
						this.setCreationInventory( player, stack.itemID, stack.getItemDamage() );
						
						PacketHandler.sendQuickCreateMultiPacket( BalancedExchange.channel, stack.itemID, stack.getItemDamage() );

						this.container.triggerSlotClick( this, 1, 0, 1, player );
					}
					else
					{
						// A right-click without Shift adds a single block to a matching held
						// stack. Example: with 63 held and a limit of 64, one is created. With 64
						// held, the total of 65 is cut to 64, toCreate becomes 0, and the click
						// ends.
						int toCreate = 1;
						
						ItemStack heldItem = player.inventory.getItemStack();
						
						if( heldItem == null ||
								(heldItem.itemID == stack.itemID &&
								heldItem.getItemDamage() == stack.getItemDamage() &&
								heldItem.isStackable()) )
						{
							int heldSize = 0;
							if( heldItem != null ) heldSize = heldItem.stackSize;
							
							stack.stackSize = toCreate + heldSize;
							if( stack.stackSize > stack.getItem().getItemStackLimit() )
							{
								stack.stackSize = stack.getItem().getItemStackLimit();
								toCreate = stack.stackSize - heldSize;
								if( toCreate < 1 ) return true;
							}
							quickCreate( player, stack.itemID, stack.getItemDamage(), toCreate, true );
							learntInventory.refreshLearntData( player );
							updateScrollButtons();
						}
					}
					
					updateScreen();
					return true;
				}
				// Copied into a final local so the anonymous callback can use it; the callback's
				// own parameter is also named stack.
				final ItemStack newActiveItemStack = stack;
				UniqueItem.modifyItem( player, getId(), new ItemStackCallback()
				{
					@Override
					public void callback( ItemStack stack )
					{
						amulet = new AmuletStack( stack );
						amulet.setActiveItemStack( newActiveItemStack, true );
					}
				});
			}
			else
			{
				// Left-clicking a row while holding something consumes the held stack, unless it
				// is an amulet.
				if( !(player.inventory.getItemStack().getItem() instanceof AmuletOfTransmutation) )
					consumeItemStack( player, true, true );
				learntInventory.refreshLearntData( player );
				updateScrollButtons();
				gui.c();
			}
			
			updateScreen();
			
			return true;
		}
		
		// The track test mirrors drawBackground's geometry. A press on the thumb starts a drag, a
		// press above it scrolls up a page, and a press below it scrolls down a page. Track clicks
		// that only scroll return false.
		if( mx > 151 && mx < 170 && my > (alternateScrolling ? 29 : 48) && my < (alternateScrolling ? 120 : 100) )
		{
			int scrollbarSize = 53;
			if( alternateScrolling )
				scrollbarSize = 90;
			
			float percent = 0;
			if(learntInventory.learntBlocks.size()!=learntInventory.pageSize) {
				percent = (float) learntInventory.scrollPos / (learntInventory.learntBlocks.size() - learntInventory.pageSize);
			}
			
			int barSize = learntInventory.pageSize * scrollbarSize/learntInventory.learntBlocks.size();
			if( barSize < 7 )
				barSize = 7;
			if( barSize > scrollbarSize )
				barSize = scrollbarSize;
			
			int yPos = (int)( (scrollbarSize - barSize) * percent );
			if(yPos+barSize>scrollbarSize)
				yPos=scrollbarSize-barSize;
			if(yPos<0)
				yPos=0;
			
			yPos += alternateScrolling ? 29 : 48;
			
			if((my > yPos) && (my < yPos + barSize))
			{
				// A drag is refused when the whole list fits on one page.
				if(learntInventory.learntBlocks.size()<=learntInventory.pageSize)
					return false;
				
				this.dragScrolling = true;
				this.dragFromX = mx;
				this.dragFromY = my;
				// Every scroll button is disabled during the drag. In the standard layout, buttons
				// 1 and 2 are then switched back on.
				this.scrollOffset = my - yPos;
				
				if(gui != null)
				{
					for( int i = 0; i < this.scrollButtons.length; i++ )
						this.scrollButtons[i].i = false;
					if( !alternateScrolling )
					{
						this.scrollButtons[1].i = true;
						this.scrollButtons[2].i = true;
					}
				}
				
				if(gui != null)
				{
					// In alternate mode the cursor is moved to the thumb's centre. mouseUp moves
					// it back to dragFromX and dragFromY.
					if( alternateScrolling )
						this.gui.setMousePosition( this, mx, (int)(29 + percent * (scrollbarSize - barSize) + (float)barSize / 2) );
					gui.c();
				}
				
				return true;
			}
			else if((my < yPos))
			{
				this.learntInventory.scroll( false, true );
				if(gui != null)
				{
					this.updateScrollButtons();
					gui.c();
				}
			}
			else
			{
				this.learntInventory.scroll( true, true );
				if(gui != null)
				{
					this.updateScrollButtons();
					gui.c();
				}
			}
			
			return false;
		}
		
		return false;
	}
	
	/**
	 * Turns the cursor's y position into a scroll fraction using the same bar size as drawing.
	 * Example in the standard layout: bar 13, scrollOffset 5, my 79 gives (79 - 5 - 48) / 40 =
	 * 0.65, and with 20 blocks setScrollPercent gives scrollPos (int)(0.65 * 15) = 9.
	 */
	@SideOnly(Side.CLIENT)
	@Override
	public boolean mouseDragged( int mx, int my, int button )
	{
		if( this.dragScrolling )
		{
			int scrollbarSize = 53;
			if( alternateScrolling )
				scrollbarSize = 90;
			
			int barSize = learntInventory.pageSize * scrollbarSize/learntInventory.learntBlocks.size();
			if( barSize < 7 )
				barSize = 7;
			if( barSize > scrollbarSize )
				barSize = scrollbarSize;
			
			// When the thumb fills the track there is nothing to move over, so percent is forced
			// to 0 instead of dividing by zero.
			if( barSize != scrollbarSize )
				learntInventory.setScrollPercent( (float)(my - this.scrollOffset - (alternateScrolling ? 29 : 48)) / (scrollbarSize - barSize) );
			else learntInventory.setScrollPercent( 0 );
			if(gui != null)
			{
				this.updateScrollButtons();
				gui.c();
			}
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * Ends a drag started in mouseDown and releases the mouse grab. In alternate mode it also puts
	 * the cursor back and turns every scroll button back on.
	 */
	@SideOnly(Side.CLIENT)
	@Override
	public boolean mouseUp( int mx, int my, int button )
	{
		if( this.dragScrolling )
		{
			this.dragScrolling = false;
			
			Mouse.setGrabbed( false );
			
			if(gui != null)
			{
				if( alternateScrolling )
				{
					this.gui.setMousePosition( this, this.dragFromX, this.dragFromY );
					
					for( int i = 0; i < this.scrollButtons.length; i++ )
						this.scrollButtons[i].i = true;
				}
				gui.c();
			}

			return true;
		}
		
		return false;
	}
	
	/**
	 * Opens a nested container for an openable item right-clicked in a slot. The consumption slot
	 * is excluded. Shift targets the next container stack, wrapping to 0 past the last one.
	 * Inventories are saved before opening. Returns true for any openable item, even when opening
	 * fails, in which case the client GUI's overrideFailed is set.
	 */
	@Override
	public boolean customRightClick( EntityPlayer player, int slot, boolean holdingShift )
	{
		if( container.a( slot ) instanceof ConsumptionSlot ) return false;
		
		// Get item
		ItemStack stack = container.a( slot ).d();
		
		int openStackId = stackId;
		
		if( holdingShift )
		{
			openStackId++;
			if( openStackId >= container.stacks.length ) openStackId = 0;
		}
		
		if( stack != null )
		{
			// Save container
			container.saveInventories( player );
			if( stack.getItem() instanceof OpenableItem )
			{
				OpenableItem item = (OpenableItem)stack.getItem();
				
				StackableContainer c = item.openContainer( player, this.inventory, stack, openStackId );
				
				if( c != null ) container.addContainer( player, item.getPreferreredStack( container, openStackId ), c );
				else if( isClient() ) this.gui.overrideFailed = true;
				
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Shift-click handling. If the consumption slot already holds a stack, it is consumed first,
	 * without an update, to make room; an inconsumable stack there blocks the move and returns
	 * null. Otherwise the slot's stack is merged toward the consumption slot. Returns null when
	 * nothing moved and the original copy when something did.
	 */
	@Override
	public ItemStack transferStackInSlot( EntityPlayer player, ContainerSlot slot )
	{
		ItemStack itemstack = null;
		
		if( (slot != null) && slot.e() )
		{
			ItemStack itemstack1 = slot.d();
			itemstack = itemstack1.copy();

			if( consumptionInventory.getStackInSlot( 0 ) != null )
			{
				if( !AmuletStack.canConsumeItemStack( consumptionInventory.getStackInSlot( 0 ) ) ) return null;
				consumeItemStack( player, false, false );
				if( isClient() )
				{
					learntInventory.refreshLearntData( player );
					updateScrollButtons();
					gui.c();
				}
			}
			
			if( !container.mergeItemStack( this, itemstack1, 0, 1, true ) )
			{
				return null;
			}
			
			slot.a(itemstack1, itemstack);

			if( itemstack1.stackSize == 0 )
			{
				slot.c( null );
			}
			else
			{
				slot.f();
			}

			// If the merge left the count unchanged, nothing was moved and null is returned.
			if( itemstack1.stackSize == itemstack.stackSize )
			{
				return null;
			}

			slot.a( player, itemstack );
		}

		return itemstack;
	}

	/**
	 * Runs when the screen closes. It undoes the key repeat from initContainer and drops the
	 * consumption stack at the player. It then copies this inventory into a freshly found one and
	 * saves that one.
	 */
	@Override
	public void onClosed( EntityPlayer player )
	{
		if( isClient() )
			Keyboard.enableRepeatEvents( false );
		
		//giving player the item from the consumption slot
		ItemStack itemstack = this.consumptionInventory.getStackInSlotOnClosing( 0 );
		// getStackInSlotOnClosing has already emptied the slot, so the stack is dropped only once.
		if( itemstack != null )
		{
				player.dropPlayerItem( itemstack );
		}
		
		ItemStackInventory inventory = ItemStackInventory.findAndCreateInventory( player, id );
		
		if( inventory != null && this.inventory != null )
		{
			this.inventory.copyInto( inventory );
			
			inventory.saveInventory();
		}
	}
	
	/**
	 * Only the client has a gui to redraw, so this does nothing on the server.
	 */
	public void updateScreen()
	{
		if( isClient() )
		{
			gui.c();
		}
	}
	
	/**
	 * Toggles the row most recently hovered in drawBackground in the amulet's quick list. It does
	 * nothing when no learned row was under the cursor. On the client the learned list and its
	 * markers are then rebuilt.
	 */
	public void toggleQuickList( EntityPlayer player, final boolean triggerUpdate )
	{
		UniqueItem.modifyItem( player, getId(), new ItemStackCallback()
		{
			@Override
			public void callback( ItemStack stack )
			{
				amulet = new AmuletStack( stack );
				
				if( hoveredItemStack==null) return;
				
				amulet.toggleQuickListStack( hoveredItemStack, triggerUpdate );
			}
		});
		
		if( isClient() )
		{
			learntInventory.refreshLearntData( player );
			updateScrollButtons();
			gui.c();
		}
	}
	
	/**
	 * Read-only view of the learned blocks, one page of pageSize rows starting at scrollPos. Every
	 * write method ignores its input and no item is valid for any slot.
	 */
	@SideOnly(Side.CLIENT)
	public class LearntInventory implements IInventory
	{
		/**
		 * Page size 5. Scrolling by a page moves 4 rows, so one row stays visible across a page
		 * step.
		 */
		public static final int pageSize = 5;
		
		/**
		 * Kept between 0 and learntBlocks.size() - pageSize, or 0 when the list is shorter than a
		 * page, by every method that changes it.
		 */
		private int scrollPos=0;
		/**
		 * Each entry's stack size is consumed progress, read from the tag's Count. Entries at or
		 * above learnThreshold count as learned.
		 */
		private ArrayList<ItemStack> learntBlocks;
		/**
		 * Holds keys of the form "item<id>dam<damage>", matching the keys drawBackground looks up.
		 */
		private Set quickList;
		private LearntSlot[] slots;
		
		public LearntInventory(EntityPlayer player)
		{
			learntBlocks = new ArrayList<ItemStack>();
			quickList = new HashSet();
			slots = new LearntSlot[pageSize];
			for( int i = 0; i < slots.length; i++ )
				slots[i] = new LearntSlot( this, i, 8, i * 18 + 30 );
			this.refreshLearntData( player );
		}
		
		/**
		 * Rebuilds the list from the amulet's LearnedItems tag and keeps the active item valid.
		 * The list is then sorted and scrollPos clamped.
		 */
		public void refreshLearntData( final EntityPlayer player )
		{
			learntBlocks.clear();
			
			UniqueItem.modifyItem( player, getId(), new ItemStackCallback() {
				@Override
				public void callback( ItemStack stack )
				{
					amulet = new AmuletStack( stack );
					
					NBTTagCompound tag = amulet.getCompoundTag( "LearnedItems" );
					
					Object[] elements = tag.getTags().toArray();
					
					ItemStack activeItem = amulet.getActiveItem();
					
					boolean activeItemExists = false;
					for( int i = 0; i < elements.length; i++ )
					{
						NBTTagCompound element = (NBTTagCompound)elements[i];
						// Entries that are not creatable blocks are removed from the tag itself,
						// so they are forgotten permanently, not just hidden. The removal key uses
						// the same "item<id>dam<damage>" form.
						int id = element.getShort( "id" );
						
						// Only creatable blocks are listed, anything else is forgotten
						if( (AmuletOfTransmutation.MPBCreated[id] == 0)
								|| !(Item.itemsList[id] instanceof ItemBlock) )
						{
							tag.removeTag( "item" + id + "dam" + element.getShort( "Damage" ) );
							continue;
						}
						
						if( id == activeItem.itemID ) activeItemExists = true;
						
						learntBlocks.add( new ItemStack( id, element.getByte( "Count" ), element.getShort( "Damage" ) ) );
					}
					// When this setting is on, the reactive glow block is appended already at the
					// threshold, so it always shows as learned.
					if (AmuletOfTransmutation.allowTransmutationOfRadiation)
					{
						if((activeItem.itemID == BalancedExchange.reactiveGlow.blockID))
							activeItemExists = true;
						learntBlocks.add( new ItemStack( BalancedExchange.reactiveGlow, AmuletOfTransmutation.learnThreshold, 0 ) );
					}
					// If the active item's id is not among the listed entries, the active item is
					// reset to dirt.
					if( !activeItemExists ) {
						amulet.setActiveItemStack( new ItemStack(Block.dirt), true );
					}
					
					quickList.clear();
					
					ArrayList<ItemStack> quickItems = amulet.getQuickList();
					for( int i = 0; i < quickItems.size(); i++ )
						quickList.add( "item" + quickItems.get( i ).itemID + "dam" + quickItems.get( i ).getItemDamage() );
				}
			});
			
			// The placeholder keeps the list non-empty. The scrollbar code divides by the list
			// size, so this also keeps that division away from zero.
			if( this.learntBlocks.isEmpty() )
			{
				ItemStack invalid = new ItemStack( Block.dirt );
				//Placeholder entry so the list is never empty
				invalid.setItemName("Error dirt...");
				this.learntBlocks.add( invalid );
			}
			
			if( alphabeticallySorted )
				Collections.sort(learntBlocks, AmuletOfTransmutation.alphabeticalOrder);
			else
				Collections.sort(learntBlocks, AmuletOfTransmutation.valueOrder);
			
			// Sorting and a possibly shorter list can leave scrollPos past the end, so it is
			// clamped again.
			if(scrollPos+pageSize>learntBlocks.size())
				scrollPos=learntBlocks.size()-pageSize;
			if(scrollPos<0)
				scrollPos=0;
		}
		
		@Override
		public int getSizeInventory()
		{
			return pageSize;
		}

		/**
		 * Returns a count-1 copy for slot rendering, while getStackAtIndex returns the list entry
		 * itself with its progress count. Past the end of the list both return null.
		 */
		@Override
		public ItemStack getStackInSlot( int i )
		{if(i+scrollPos<learntBlocks.size()) {
			ItemStack item=learntBlocks.get(i+scrollPos);
			return new ItemStack(item.itemID,1,item.getItemDamage());}
			return null;
		}
		
		public ItemStack getStackAtIndex( int i )
		{
			if(i+scrollPos<learntBlocks.size())
				return learntBlocks.get( i+scrollPos );
			return null;
		}

		/**
		 * Learned entries cannot be taken out, so this always returns null.
		 */
		@Override
		public ItemStack decrStackSize( int i, int j )
		{
			return null;
		}

		@Override
		public ItemStack getStackInSlotOnClosing( int slot )
		{
			return null;
		}

		@Override
		public void setInventorySlotContents( int i, ItemStack itemstack )
		{
		}

		@Override
		public String getInvName()
		{
			return "learnt-transmutations";
		}

		@Override
		public boolean isInvNameLocalized()
		{
			return false;
		}

		/**
		 * The limit reported is the learn threshold, matching the progress counts stored in the
		 * entries.
		 */
		@Override
		public int getInventoryStackLimit()
		{
			return AmuletOfTransmutation.learnThreshold;
		}

		@Override
		public void onInventoryChanged()
		{
		}

		@Override
		public boolean isUseableByPlayer( EntityPlayer entityplayer )
		{
			return false;
		}

		@Override
		public void openChest()
		{
		}

		@Override
		public void closeChest()
		{
		}

		@Override
		public boolean isItemValidForSlot( int i, ItemStack itemstack )
		{
			return false;
		}
		
		/**
		 * A page step is 4 rows and a single step is 1 row; up is negative.
		 */
		public void scroll( boolean scrollDown, boolean scrollPage )
		{
			if( scrollDown )
			{
				if( scrollPage )
					scrollBy( 4 );
				else scrollBy( 1 );
			}
			else
			{
				if( scrollPage )
					scrollBy( -4 );
				else scrollBy( -1 );
			}
		}
		
		/**
		 * Example: with 7 blocks at scrollPos 2, +4 gives 6, and 6 + 5 > 7 clamps it back to 2, so
		 * the view cannot move past the end.
		 */
		private void scrollBy( int i )
		{
			this.scrollPos += i;
			
			if(this.scrollPos+pageSize>this.learntBlocks.size())
				this.scrollPos=this.learntBlocks.size()-pageSize;
			if(this.scrollPos<0)
				this.scrollPos=0;
		}
		
		/**
		 * The fraction is clamped to 0 to 1 and then scaled over the scrollable range.
		 */
		private void setScrollPercent( float percent )
		{
			if(percent<0) percent = 0;
			if(percent>1) percent = 1;
			
			// The cast truncates. Example: 0.65 of 15 is 9.75, which becomes 9.
			this.scrollPos = (int)( percent * (this.learntBlocks.size() - pageSize) );
			
			if(this.scrollPos+pageSize>this.learntBlocks.size())
				this.scrollPos=this.learntBlocks.size()-pageSize;
			if(this.scrollPos<0)
				this.scrollPos=0;
		}
		
		/**
		 * These three feed updateScrollButtons. canScroll is false whenever the whole list fits on
		 * one page.
		 */
		public boolean canScrollUp()
		{
			return this.scrollPos > 0;
		}
		
		public boolean canScrollDown()
		{
			return this.scrollPos + pageSize < this.learntBlocks.size();
		}
		
		public boolean canScroll()
		{
			return pageSize < this.learntBlocks.size();
		}
		
	}
	
	/**
	 * Display slot over LearntInventory. Both a overrides return false for any argument.
	 */
	private class LearntSlot extends ContainerSlot
	{
		
		
		public LearntSlot( IInventory inventory, int index, int xPos, int yPos )
		{
			super( AmuletContainer.this, inventory, index, xPos, yPos );
		}

		@Override
		public boolean a( ItemStack stack )
		{
			return false;
		}

		@Override
		public boolean a( EntityPlayer player )
		{
			return false;
		}


		
	}
	
	/**
	 * Scroll button drawn from the shared amulet texture instead of with a text label.
	 */
	private class ScrollButton extends ContainerButton
	{
		
		/**
		 * Texture coordinates given by initButtons. The horizontal offset shifts by a multiple of
		 * b when drawing.
		 */
		private final int offsetX;
		private final int offsetY;
		
		private final ResourceLocation texture = new ResourceLocation( "balancedexchange", "textures/gui/amulet.png" );
		
		public ScrollButton( int id, int x, int y, int buttonWidth, int buttonHeight,
				int offsetX, int offsetY )
		{
			super( AmuletContainer.this, id, x, y, buttonWidth, buttonHeight, "" );
			this.offsetX = offsetX;
			this.offsetY = offsetY;
		}
		
		@Override
		public void a( Minecraft minecraft, int mouseX, int mouseY )
		{
			 // Nothing is drawn while i is false, which is how initButtons and mouseDown hide
			 // buttons.
			 if ( i )
			 {
				GL11.glColor4f( 1.0F, 1.0F, 1.0F, 1.0F );
				minecraft.renderEngine.bindTexture( texture );
				b( d, e, 
						offsetX + a(c( minecraft, mouseX, mouseY ))*b, offsetY,
						b, c );
			 }
		}
	}
	
	/**
	 * Slot over the consumption inventory. After each change it refreshes the consume button and
	 * shares matter when another amulet is placed.
	 */
	public class ConsumptionSlot extends ContainerSlot
	{
		/**
		 * Identifier of the last amulet whose matter was shared. It is reset to "none" whenever
		 * the slot empties or holds something else, so placing the same amulet again shares again.
		 */
		public String lastUuid = "none";
		public ConsumptionSlot(	IInventory inventory, int index, int xPos, int yPos )
		{
			super( AmuletContainer.this, inventory, index, xPos, yPos );
		}
		
		@Override
		public void f()
		{
			super.f();
			AmuletContainer.this.updateScreen();
			final ItemStack consumptionStack = d();
			
			// An empty slot disables consuming on the client.
			if( consumptionStack == null )
			{
				lastUuid = "none";
				if( AmuletContainer.this.isClient() ) AmuletContainer.this.consumeButton.h = false;
				
				return;
			}
				
			// Another amulet in the slot shares its matter once per amulet
			if( consumptionStack.itemID == BalancedExchange.amulet.itemID )
			{
				AmuletStack otherAmulet = new AmuletStack( consumptionStack );
				// The same amulet left in the slot returns here, so its matter is shared only once
				// while it stays.
				if( otherAmulet.getIdentifier().equals( lastUuid ) ) return;
				lastUuid = otherAmulet.getIdentifier();
				if( AmuletContainer.this.isClient() ) AmuletContainer.this.shareMatter();
				AmuletContainer.this.updateScreen();
			}
			else lastUuid = "none";
			
			if( AmuletContainer.this.isClient() ) AmuletContainer.this.consumeButton.h = AmuletContainer.this.amulet.canConsumeItemStack( consumptionStack );
			
			AmuletContainer.this.updateScreen();
			
			// The slot is read again after updateScreen. When an amulet was just recorded, this
			// pass returns at the identifier check.
			final ItemStack consumptionStack1 = d();
			
			if( consumptionStack1 == null )
			{
				lastUuid = "none";
				if( AmuletContainer.this.isClient() ) AmuletContainer.this.consumeButton.h = false;
				
				return;
			}
				
			if( consumptionStack1.itemID == BalancedExchange.amulet.itemID )
			{
				AmuletStack otherAmulet = new AmuletStack( consumptionStack1 );
				if( otherAmulet.getIdentifier().equals( lastUuid ) ) return;
				lastUuid = otherAmulet.getIdentifier();
				if( AmuletContainer.this.isClient() ) AmuletContainer.this.shareMatter();
				AmuletContainer.this.updateScreen();
			}
			else lastUuid = "none";
			
			if( AmuletContainer.this.isClient() ) AmuletContainer.this.consumeButton.h = AmuletContainer.this.amulet.canConsumeItemStack( consumptionStack1 );
		}
	}
	
	/**
	 * Single-stack inventory with a limit of 64, backing the consumption slot. CreationInventory
	 * reuses it.
	 */
	private class ConsumptionInventory implements IInventory
	{
		private ItemStack stack;
		
		@Override
		public int getSizeInventory()
		{
			return 1;
		}
		
		@Override
		public ItemStack getStackInSlot( int i )
		{	
			return stack;
		}
		
		
		/**
		 * Taking at least the whole stack empties the slot and returns the stack. Otherwise a
		 * split of the requested size is returned. Example: 10 held, take 4, returns 4 and leaves
		 * 6.
		 */
		@Override
		public ItemStack decrStackSize( int slot, int amount )
		{
			ItemStack stack = getStackInSlot( slot );
			if( stack != null )
			{
				if( stack.stackSize <= amount )
				{
					setInventorySlotContents( slot, null );
				}
				else
				{
					stack = stack.splitStack( amount );
					if( stack.stackSize == 0 )
					{
						setInventorySlotContents( slot, null );
					}
				}
			}
			else stack = null;
			
			return stack;
		}
		
		/**
		 * Empties the slot and hands back what was there, so onClosed drops the stack only once.
		 */
		@Override
		public ItemStack getStackInSlotOnClosing( int i )
		{
			ItemStack s=stack;
			stack = null;
			return s;
		}
		

		/**
		 * Oversized stacks are cut down in place, so the caller's stack object shrinks too.
		 */
		@Override
		public void setInventorySlotContents( int slot, ItemStack stack )
		{
			this.stack = stack;
			
			//If the itemstack is larger than the max stack size, change it down to the max.
			if( stack != null && stack.stackSize > getInventoryStackLimit() )
			{
				stack.stackSize = getInventoryStackLimit();
			}
		}
		
		@Override
		public String getInvName()
		{
			return "ConsumptionSlot-Inventory";
		}

		@Override
		public boolean isInvNameLocalized()
		{
			return false;
		}
		
		@Override
		public int getInventoryStackLimit()
		{
			return 64;
		}
		
		@Override
		public void onInventoryChanged()
		{
		}
		
		@Override
		public boolean isUseableByPlayer( EntityPlayer entityplayer )
		{
			return true;
		}
		
		@Override
		public void openChest()
		{
		}

		@Override
		public void closeChest()
		{
		}
		
		@Override
		public boolean isItemValidForSlot( int slot, ItemStack stack )
		{
			return true;
		}
	}
	
	/**
	 * Slot over a CreationInventory. Its a(before, after) callback is forwarded so that growth of
	 * the stack is charged.
	 */
	private class CreationSlot extends ContainerSlot
	{
		public CreationSlot( CreationInventory inventory, int index, int xPos, int yPos )
		{
			super( AmuletContainer.this, inventory, index, xPos, yPos );
		}

		@Override
		public void a( ItemStack before, ItemStack after )
		{
			((CreationInventory)inventory).onSlotChange( before, after );
		}
	}

	// Slot inventory that creates blocks from the amulet's stored matter
	private class CreationInventory extends ConsumptionInventory
	{
		/**
		 * id -1 means nothing has been chosen yet, and the slot reports empty.
		 */
		protected int id = -1;
		protected int metadata;
		/**
		 * Counts blocks made since the last set(). Together with the maximum stack size it caps
		 * the total one selection can produce.
		 */
		protected int created = 0;
		protected EntityPlayer player;
		
		protected ItemStack createdStack;
		
		/**
		 * Choosing a block resets the created count.
		 */
		public void set( EntityPlayer player, int id, int metadata )
		{
			this.player = player;
			this.id = id;
			this.metadata = metadata;
			created = 0;
		}
		
		/**
		 * Shows a one-block preview only while the amulet can afford it, so an unaffordable block
		 * leaves the slot looking empty.
		 */
		@Override
		public ItemStack getStackInSlot( final int i )
		{	
			if(this.id < 0) return null;
			return canCreateBlock( 1 );
		}
		
		
		/**
		 * Charges only for growth of the same item id. Example: a stack going from 3 to 5 charges
		 * for 2; shrinking or a change of item charges nothing.
		 */
		public void onSlotChange( ItemStack before, ItemStack after )
		{
			if( before == null || after == null||before.itemID != after.itemID) return;
			int i = (after.stackSize - before.stackSize);
			if( i > 0 )
			{
				createdBlocks( i );
			}
		}
		
		/**
		 * Taking from the slot both computes the affordable amount and charges for it.
		 */
		@Override
		public ItemStack decrStackSize( final int slot, int amount )
		{
			createdStack = canCreateBlock( amount );
			if(createdStack != null)
				createdBlocks( createdStack.stackSize );
			return createdStack;
		}
		
		/**
		 * Trims the request first by matter, then by the room left under the maximum stack.
		 * Example: cost 4, matter 30, 64 requested: 256 > 30 gives 7; with 60 already created and
		 * a maximum of 64, 67 > 64 gives 4. Returns null when the result is below 1, when the
		 * amulet cannot quick-create, or when no id is set.
		 */
		public ItemStack canCreateBlock( final int requestedAmount )
		{
			createdStack = null;
			if(this.id >= 0)
			UniqueItem.modifyItem( player, getId(), new ItemStackCallback()
			{
				@Override
				public void callback( ItemStack amuletStack )
				{
					int amount = requestedAmount;
					amulet = new AmuletStack( amuletStack );
					if( !amulet.canQuickCreateBlocks( player ) ) return;
					createdStack = new ItemStack( id, amount, metadata );
					int cost = amulet.getBlockCreationCost( player, createdStack.itemID );
					int matter = amulet.getStoredMatter();
					if( cost * amount > matter )
						amount = matter / cost;
					if( created + amount > createdStack.getMaxStackSize() )
						amount = createdStack.getMaxStackSize() - created;
					createdStack.stackSize = amount;
					if( amount < 1 ) { createdStack = null; return; }
				}
			});
			return createdStack;
		}
		
		/**
		 * Deducts cost times amount from the stored matter and adds amount to created. It performs
		 * no affordability check of its own, so callers size the amount with canCreateBlock first.
		 */
		public void createdBlocks( final int amount )
		{	if(this.id >= 0)
			UniqueItem.modifyItem( player, getId(), new ItemStackCallback()
			{
				@Override
				public void callback( ItemStack amuletStack )
				{
					amulet = new AmuletStack( amuletStack );
					ItemStack createdStack = new ItemStack( id, amount, metadata );
					int cost = amulet.getBlockCreationCost( player, createdStack.itemID );
					int matter = amulet.getStoredMatter();
					amulet.setStoredMatter( matter - (cost * amount) );
					created += amount;
				}
			});
		}
		
		@Override
		public ItemStack getStackInSlotOnClosing( int i )
		{
			return null;
		}
		
		@Override
		public String getInvName()
		{
			return "CreationSlot-Inventory";
		}
		
		@Override
		public boolean isItemValidForSlot( int slot, ItemStack stack )
		{
			return false;
		}
	}
	/**
	 * The amulet screen reports rows of 3.
	 */
	public int getRowSize() {
		return 3;
	}
	/**
	 * Same flow as CreationInventory for the item-creation slot. The differences: cost comes from
	 * getMPBConsumed on the stack, there is no quick-create check, and everything is switched off
	 * while canCreateItems is false.
	 */
	private class ItemCreationInventory extends CreationInventory
	{
		@Override
		public ItemStack canCreateBlock( final int requestedAmount )
		{
			createdStack = null;
			// With creation disabled the slot shows empty and cannot be taken from.
			if( !canCreateItems ) return null;
			if(this.id >= 0)
			UniqueItem.modifyItem( player, getId(), new ItemStackCallback()
			{
				@Override
				public void callback( ItemStack amuletStack )
				{
					int amount = requestedAmount;
					amulet = new AmuletStack( amuletStack );
					createdStack = new ItemStack( id, amount, metadata );
					int cost = amulet.getMPBConsumed( createdStack );
					int matter = amulet.getStoredMatter();
					if( cost * amount > matter )
						amount = matter / cost;
					if( created + amount > createdStack.getMaxStackSize() )
						amount = createdStack.getMaxStackSize() - created;
					createdStack.stackSize = amount;
					if( amount < 1 ) { createdStack = null; return; }
				}
			});
			return createdStack;
		}
		
		@Override
		public void createdBlocks( final int amount )
		{	if(this.id >= 0)
			UniqueItem.modifyItem( player, getId(), new ItemStackCallback()
			{
				@Override
				public void callback( ItemStack amuletStack )
				{
					amulet = new AmuletStack( amuletStack );
					ItemStack createdStack = new ItemStack( id, amount, metadata );
					int cost = amulet.getMPBConsumed( createdStack );
					int matter = amulet.getStoredMatter();
					amulet.setStoredMatter( matter - (cost * amount) );
					created += amount;
				}
			});
		}
	}
	
	/**
	 * Points the hidden creation slot at a block before mouseDown fires a slot click on it. This
	 * also resets its created count.
	 */
	public void setCreationInventory( EntityPlayer player, int id, int metadata )
	{
		creationInventory.set( player, id, metadata );
	}
	
	/**
	 * Slot over one of the amulet's upgrade positions. Each change is written back to the stored
	 * amulet immediately.
	 */
	private class UpgradeSlot extends ContainerSlot
	{
		private EntityPlayer player;
		
		public UpgradeSlot( EntityPlayer player, IInventory inventory, int index, int xPos, int yPos )
		{
			super( AmuletContainer.this, inventory, index, xPos, yPos );
			this.player = player;
		}
		
		/**
		 * Copies the working inventory into a freshly found one and saves it. On the client the
		 * learned list is then rebuilt, since upgrades can change what is listed.
		 */
		@Override
		public void f()
		{
			ItemStackInventory inventory = ItemStackInventory.findAndCreateInventory( player, AmuletContainer.this.getId() );
			
			if( inventory != null && AmuletContainer.this.inventory != null )
			{
				AmuletContainer.this.inventory.copyInto( inventory );
				
				inventory.saveInventory();
				
				if( AmuletContainer.this.isClient() ) AmuletContainer.this.learntInventory.refreshLearntData( player );
			}
		}
	}

	/**
	 * Matches the five slots added in initContainer.
	 */
	@Override
	public int getSlotCount() {
		return 5;
	}
	
	@Override
	public String getId()
	{
		return this.id;
	}
	
	/**
	 * Same lookup as initContainer, applied to each container. The list must hold only
	 * AmuletContainers because of the casts. Returns false as soon as one amulet cannot be found,
	 * and in that case later containers are left untouched.
	 */
	public boolean static_refreshInventories( EntityPlayer player, ArrayList<StackableContainer> containers )
	{
		for( int i = 0; i < containers.size(); i++ )
		{
			if( ((AmuletContainer)containers.get( i )).inventory == null ||
					!((AmuletContainer)containers.get( i )).inventory.refreshInventory() )
				((AmuletContainer)containers.get( i )).inventory = ItemStackInventory.findAndCreateInventory( player, ((AmuletContainer)containers.get( i )).id );
			
			if( ((AmuletContainer)containers.get( i )).inventory == null ) return false;
			
			((AmuletContainer)containers.get( i )).idChain = ((AmuletContainer)containers.get( i )).inventory.getIdChain();
		}
		
		return true;
	}
	
	/**
	 * Saves each container's inventory into a freshly found copy. Containers whose amulet cannot
	 * be found are skipped without stopping the loop.
	 */
	public void static_saveInventories( EntityPlayer player, ArrayList<StackableContainer> containers )
	{
		for( int i = 0; i < containers.size(); i++ )
		{
			ItemStackInventory inventory = ItemStackInventory.findAndCreateInventory( player, ((AmuletContainer)containers.get( i )).getId() );
			
			if( inventory != null && ((AmuletContainer)containers.get( i )).inventory != null )
				((AmuletContainer)containers.get( i )).inventory.copyInto( inventory );
			else continue;
			
			inventory.saveInventory();
		}
	}
	
	/**
	 * Shares matter between this amulet and an amulet sitting in the consumption slot. It does
	 * nothing for an empty slot or any other item.
	 */
	@SideOnly(Side.CLIENT)
	public void shareMatter()
	{
		final ItemStack stack = consumptionInventory.getStackInSlot( 0 );
		if( stack==null || !(stack.getItem() instanceof AmuletOfTransmutation) )return;
		UniqueItem.modifyItem( Minecraft.getMinecraft().thePlayer, getId(), new ItemStackCallback()
		{
			@Override
			public void callback( ItemStack amuletStack )
			{
				amulet = new AmuletStack( amuletStack );
				amulet.shareMatter( new AmuletStack( stack ), true );
			}
		});
	}


}
