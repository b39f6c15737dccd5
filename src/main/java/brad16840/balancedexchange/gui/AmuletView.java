/*
 * Shows an amulet's stored matter, three upgrade slots and a scrollable grid of learnt items seven
 * columns wide and pageSize rows tall. initContainer runs on both sides to resolve the amulet and
 * its upgrade inventory, add the slots and choose a height for standalone or nested use. On the
 * client, initButtons then builds the LearntInventory and the scroll buttons. Every input path
 * (wheel, keys, buttons, scrollbar track and drag) moves learntInventory.scrollPos and then calls
 * updateScrollButtons to keep button flags and the scrollable flag in step. The draw methods
 * re-resolve the amulet through refreshAmulet when it is null, and a null id gives an empty
 * placeholder view with no slots.
 */
package brad16840.balancedexchange.gui;

import brad16840.balancedexchange.AmuletStack;
import brad16840.balancedexchange.BalancedExchange;
import brad16840.balancedexchange.items.AmuletOfTransmutation;
import brad16840.common.Common;
import brad16840.common.ContainerStack;
import brad16840.common.StackableContainer;
import brad16840.common.Translatable;
import brad16840.common.UniqueItem;
import brad16840.common.UniqueItemData;
import brad16840.common.UniqueItemInventory;
import brad16840.common.gui.EmptyRestorerView;
import brad16840.common.gui.ImageButton;
import brad16840.common.gui.RestorerContainer;
import brad16840.common.permissions.PacketHandler;
import brad16840.common.permissions.gui.ClientState;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.inventory.IInventory;
import net.minecraft.item.ItemStack;

import org.lwjgl.input.Keyboard;
import org.lwjgl.opengl.GL11;

public class AmuletView extends StackableContainer.SimpleContainer
{
	@SideOnly(Side.CLIENT)
	private AmuletContainer.LearntInventory learntInventory;
	@SideOnly(Side.CLIENT)
	private ImageButton scrollUpButton, scrollDownButton;
	
	/**
	 * Set in mouseDown when the thumb is pressed and cleared in mouseUp; while set, mouseDragged
	 * moves the list and drawBackground draws the thumb in its pressed state.
	 */
	private boolean dragScrolling = false;
	/**
	 * Mirrors learntInventory.canScroll(); when false the thumb is drawn with texture column 176.
	 */
	private boolean scrollable = false;
	/**
	 * Distance from the thumb's top to the press point, subtracted in mouseDragged so the thumb
	 * does not jump to the cursor.
	 */
	private int scrollOffset = 0;
	
	/**
	 * Created lazily in initContainer and reused on later calls; static_refreshInventories
	 * refreshes it.
	 */
	private UniqueItemInventory inventory;
	
	private String id;
	/**
	 * True unless the container at stack index 1 is a RestorerContainer; standalone views are 22
	 * pixels taller to fit the back button.
	 */
	private boolean standalone;
	
	//Player inventory slot holding the amulet, passed on when opening views of upgrade items
	private int playerInventorySlot;
	
	private AmuletStack amulet;
	
	public AmuletView(EntityPlayer player, String id, int playerInventorySlot) {
		// Height 113 is provisional; initContainer resets it to 135 or 113.
		super(169, 113);
		
		this.id = id;
		this.playerInventorySlot = playerInventorySlot;
		
		idChain = new ArrayList<String>();
	}
	
	/**
	 * Acts only when nested in a RestorerContainer at index 1. If the last chainOrder entry is
	 * non-null, the stack is navigating and this returns false without changes. Otherwise it
	 * clears the restorer's selection, swaps this view for an EmptyRestorerView, flags a reupdate
	 * and returns true. The result becomes initContainer's result.
	 */
	private boolean closeContainer(EntityPlayer player) {
		if(this.container.stacks.length > 1 && this.container.getContainer(1) instanceof RestorerContainer) {
			boolean navigating = this.container.chainOrder.size() > 0 && this.container.chainOrder.get(this.container.chainOrder.size() - 1) != null;
			if(navigating) {
				return false;
			} else {
				((RestorerContainer)this.container.getContainer(1)).selectedStack = -1;
				this.container.replaceContainer(player, this.stackId, new EmptyRestorerView());
				this.container.reupdateContainers = true;
				return true;
			}				
		} else {
			return false;
		}
	}
	
	public boolean initContainer(EntityPlayer player) {
		// A null id counts as success with no slots, matching getSlotCount.
		if(this.id == null) {
			return true;
		}
		this.amulet = AmuletStack.create(player, this.getId());
		if(this.amulet == null) {
			UniqueItemData.permissionError("view", AmuletOfTransmutation.name).log(player);
			return this.closeContainer(player);
		}
		// Reusing the existing inventory keeps repeated initContainer calls from creating a new
		// one.
		if(inventory == null)
			inventory = UniqueItemInventory.createInventory(BalancedExchange.amulet, player, id);	
		if(inventory == null) {
			new Translatable("problem.amuletgui404").log(player);
			return this.closeContainer(player);
		}
		
		// Refreshed before the slots are added so they see current contents; slots sit at x 8, 26
		// and 44, y 10.
		inventory.refreshInventory();
		for(int i = 0; i < 3; i++)
			addSlotToContainer(ContainerStack.ContainerSection.CHEST, new UpgradeSlot(player, inventory, i, 8 + i*18, 10));
		
		standalone = !(container.stacks.length > 1 && container.getContainer(1) instanceof RestorerContainer);
		// Reupdate is flagged only when the height actually changes, so an unchanged layout does
		// not trigger another relayout.
		if(guiHeight != 135 - (standalone ? 0 : 22)) {
			guiHeight = 135 - (standalone ? 0 : 22);
			container.reupdateContainers = true;
		}
		return true;
	}
	
	//Initialize the scroll buttons and, when standalone, the back button
	@SideOnly(Side.CLIENT)
	public void initButtons() {
		// Key repeat lets held arrow or movement keys keep scrolling; onClosed turns it off.
		if(isClient()) Keyboard.enableRepeatEvents(true);
		
		EntityPlayer player = Minecraft.func_71410_x().field_71439_g;
		
		// If the amulet cannot be resolved, refreshAmulet has already closed the view, so no
		// buttons are added and learntInventory stays null.
		if(this.id != null && (this.amulet != null || this.refreshAmulet(player))) {
			learntInventory = new AmuletContainer.LearntInventory(player, amulet);
		} else {
			return;
		}
		
		// Ids 2 and 3 are what actionPerformed compares against.
		scrollUpButton = new ImageButton(this, 2, 144, 29, 19, 18, AmuletContainer.texture, 176, 53);
		gui.addButton(scrollUpButton);
		scrollDownButton = new ImageButton(this, 3, 144, 90, 19, 18, AmuletContainer.texture, 176, 71);
		gui.addButton(scrollDownButton);
		updateScrollButtons();
		
		// Copied into a final local so the back callback closes the stack position held when the
		// buttons were built.
		final int cachedStackId = this.stackId;
		
		// The back button covers the bottom 20 pixels, the extra height given to standalone views.
		if(standalone) gui.addButton(new StackableContainer.ContainerButton(this, 0, 0, guiHeight - 20, guiWidth, 20, gui.getBackButtonText(this), new ContainerStack.Callback() {
			@Override
			public void call() {
				gui.closeContainer(cachedStackId);
			}
		}, 68));
	}
	
	@SideOnly(Side.CLIENT)
	public void actionPerformed(final StackableContainer.ContainerButton button) {
		// Ignores buttons whose field_146124_l flag is clear; updateScrollButtons sets that flag
		// from canScrollUp and canScrollDown.
		if(!button.field_146124_l)
			return;
		
		// scroll(false, …) moves up and scroll(true, …) moves down, the same mapping mouseWheel,
		// keyPressed and the scrollbar use.
		if(button.field_146127_k == scrollUpButton.field_146127_k) learntInventory.scroll(false, false);
		else if(button.field_146127_k == scrollDownButton.field_146127_k) learntInventory.scroll(true, false);
		else return;
		updateScrollButtons();
		gui.func_73876_c();
	}
	
	@SideOnly(Side.CLIENT)
	public void drawForeground(final int x, final int y) {
		EntityPlayer player = Minecraft.func_71410_x().field_71439_g;
		
		if(this.id == null) {
			gui.text(this, new Translatable("gui.amuletview.noamulet").translate())
			.truncateString(98)
			.drawString(60, 8, 0xFF404040, true);
			return;
		} else if(this.amulet == null && !this.refreshAmulet(player)) {
			return;
		}
		
		final int matter = amulet.getStoredMatter();
		gui.text(this, new Translatable("gui.amulet.matter", matter).translate())
		.truncateString(98)
		.drawString(60, 8, 0xFF404040, true);
		
		// Item stacks are placed with the container's own offset, while the overlay textures need
		// the difference between container and gui offsets.
		int xShift = container.getOffsetX(this) - gui.getOffsetX(this) - gui.getScrollX();
		int yShift = container.getOffsetY(this) - gui.getOffsetY(this) - gui.getScrollY();
		
		for(int yi = 0; yi < AmuletContainer.LearntInventory.pageSize; yi++) {
			for(int xi = 0; xi < 7; xi++) {
				GL11.glEnable(GL11.GL_LIGHTING);
				// Cell index is row*7+column, so row 2, column 3 is index 17, drawn 10+57 = 67
				// across and 32+38 = 70 down before offsets.
				ItemStack stack = learntInventory.getStackAtIndex(yi*7 + xi);
				gui.drawItemStack(stack, 10 + xi*19 + container.getOffsetX(this) - gui.getScrollX(), 32 + yi*19 + container.getOffsetY(this) - gui.getScrollY(), 100, "");
				GL11.glDisable(GL11.GL_LIGHTING);
				if(stack != null) {
					GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
			        GL11.glEnable(GL11.GL_BLEND);
					gui.bindTexture(AmuletContainer.texture);
					// Stacks below learnThreshold get one overlay layer for each started five
					// items still missing: with a threshold of 20 and 8 items, (20-8+4)/5 = 3
					// layers. Learnt stacks get a single overlay from texture x 22 instead.
					if(stack.field_77994_a < AmuletOfTransmutation.learnThreshold) {
						for(int i = 0; i < (AmuletOfTransmutation.learnThreshold - stack.field_77994_a + 4)/5; i++)
							gui.drawTexture(this, 8 + xi*19 + xShift, 30 + yi*19 + yShift, 20, 20, 1, 156, 250.0F);
					} else {
						gui.drawTexture(this, 8 + xi*19 + xShift, 30 + yi*19 + yShift, 20, 20, 22, 156, 240.0F);
					}
					GL11.glDisable(GL11.GL_BLEND);
				}
			}
		}
	}
	
	@SideOnly(Side.CLIENT)
	public boolean mouseWheel(final int x, final int y, final int wheel) {
		// Wheel events outside this view's bounds, or over a view without an amulet, are left to other views.
		if(this.id == null || x < 0 || x > guiWidth || y < 0 || y > guiHeight) return false;
		// Reports whether scrollPos actually moved, so a wheel turn at either end of the list is
		// not consumed; a negative wheel value scrolls down.
		final int oldScrollPos = learntInventory.scrollPos;
		if(wheel < 0) {
			learntInventory.scroll(true, false);
			updateScrollButtons();
		} else if(wheel > 0) {
			learntInventory.scroll(false, false);
			updateScrollButtons();
		}
		return oldScrollPos != learntInventory.scrollPos;
	}
	
	@SideOnly(Side.CLIENT)
	public void drawBackground(final int x, final int y) {
		if(this.id == null) {
			GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
			gui.bindTexture(AmuletContainer.texture);
			gui.drawTexture(this, 0, 0, guiWidth, 252 - 143, 0, 0);
			gui.drawTexture(this, 0, 252 - 143, guiWidth, 3, 0, 131);
			return;
		} else if(this.amulet == null && !this.refreshAmulet(Minecraft.func_71410_x().field_71439_g)) {
			return;
		}
		GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
		gui.bindTexture(AmuletContainer.texture);
		gui.drawTexture(this, 0, 0, guiWidth, 252 - 143, 0, 0);
		gui.drawTexture(this, 0, 252 - 143, guiWidth, 4, 0, 130);
		
		int xShift = 0;
		int yShift = 0;
		
		GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
		for(int yi = 0; yi < AmuletContainer.LearntInventory.pageSize; yi++) {
			for(int xi = 0; xi < 7; xi++) {
				final ItemStack stack = learntInventory.getStackAtIndex(yi*7 + xi);
				if(stack != null) {
					// Hover detection for tooltips happens here: cell column 0, row 0 reacts to x
					// 9–26, y 31–48, and the hovered stack and amulet are handed to the tooltip
					// code.
					if(x > 8 + xi*19 && x < 27 + xi*19 && y > 30 + yi*19 && y < 49 + yi*19) {
						AmuletContainer.tooltipAmulet = this.amulet;
						gui.customTooltipItem = stack;
					}
					
					if(stack.field_77994_a < AmuletOfTransmutation.learnThreshold)
						gui.drawTexture(this, 8 + xi*19 + xShift, 30 + yi*19 + yShift, 20, 20, 1, 135, 50.0F);
					else
						gui.drawTexture(this, 8 + xi*19 + xShift, 30 + yi*19 + yShift, 20, 20, 22, 135, 40.0F);
				}
			}
		}
		
		//The scroll bar		
		final int scrollbarSize = 41;
		int yPos;
		float percent = 0;
		// (size+6)/7 is the row count rounded up, e.g. 30 learnt blocks give 5 rows. percent is
		// scrollPos over the rows beyond one page; the inequality check skips the division when
		// that difference is zero.
		if((learntInventory.learntBlocks.size() + 6)/7 != AmuletContainer.LearntInventory.pageSize) {
			percent = (float)learntInventory.scrollPos/((learntInventory.learntBlocks.size() + 6)/7 - AmuletContainer.LearntInventory.pageSize);
		}
		
		// Thumb height is the visible share of the 41-pixel track, e.g. a list four pages long
		// gives 41/4 = 10, clamped to 7..41.
		int barSize = AmuletContainer.LearntInventory.pageSize*scrollbarSize/((learntInventory.learntBlocks.size() + 6)/7);
		if(barSize < 7) barSize = 7;
		if(barSize > scrollbarSize) barSize = scrollbarSize;
		
		// Thumb top is the free track length times percent, kept inside the track, then moved to
		// the track top at 48: a 10-pixel thumb at 0.5 gives 15, then 63.
		yPos = (int)((scrollbarSize - barSize)*percent);
		if(yPos + barSize > scrollbarSize)
			yPos = scrollbarSize - barSize;
		if(yPos < 0)
			yPos = 0;
		yPos += 48;
		// state picks the texture column 176+19*state: 2 while dragging or hovered, 1 normally, 0
		// when nothing can scroll.
		int state = 1;
		if(dragScrolling || (x > 143 && x < 163 && y >= yPos && y < yPos + barSize))
			state = 2;
		if(!scrollable)
			state = 0;
		
		GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
		// The thumb is a stretched body plus a fixed 3-pixel bottom cap from texture row 50.
		gui.drawTexture(this, 144, yPos, 19, barSize - 3, 176 + 19*state, 0);
		gui.drawTexture(this, 144, yPos + barSize - 3, 19, 3, 176 + 19*state, 50);
	}
	
	@SideOnly(Side.CLIENT)
	public void static_addItemStackTooltip(final List list, final ItemStack itemStack) {
		AmuletContainer.addMPBTooltip(list, itemStack);
	}
	
	/**
	 * Only the client has the buttons and learntInventory, so this must run after initButtons has
	 * created them.
	 */
	public void updateScrollButtons() {
		if(this.isClient()) {
			scrollUpButton.field_146124_l = learntInventory.canScrollUp();
			scrollDownButton.field_146124_l = learntInventory.canScrollDown();
			scrollable = learntInventory.canScroll();
		}
	}
	
	@SideOnly(Side.CLIENT)
	public boolean keyPressed(char key, int keyCode){
		Minecraft mc = Minecraft.func_71410_x();
		
		//Permission editor
		if(keyCode == Common.permissionKey.func_151463_i()) {
			String id = this.getId();
			Common.channel.sendToServer(new PacketHandler.OpenGroup(0, new ClientState.PermissionGroupState(id, "I_" + id, 0, true), true));
			return true;
		}
		
		if(this.id == null) return false;
		
		//Convert key codes from arrow keys to WASD
		if(keyCode == Keyboard.KEY_LEFT) keyCode = mc.field_71474_y.field_74370_x.func_151463_i();
		else if(keyCode == Keyboard.KEY_RIGHT) keyCode = mc.field_71474_y.field_74366_z.func_151463_i();
		else if(keyCode == Keyboard.KEY_UP) keyCode = mc.field_71474_y.field_74351_w.func_151463_i();
		else if(keyCode == Keyboard.KEY_DOWN) keyCode = mc.field_71474_y.field_74368_y.func_151463_i();
		
		// The first pair scrolls up and the second down; the second scroll argument is true only
		// for the keys mapped from left and right.
		if(keyCode == mc.field_71474_y.field_74370_x.func_151463_i() || keyCode == mc.field_71474_y.field_74351_w.func_151463_i()) {
			final int oldScrollPos = learntInventory.scrollPos;
			learntInventory.scroll(false, keyCode == mc.field_71474_y.field_74370_x.func_151463_i());
			if(gui != null) {
				updateScrollButtons();
				gui.func_73876_c();
			}
			return oldScrollPos != learntInventory.scrollPos;
		} else if(keyCode == mc.field_71474_y.field_74366_z.func_151463_i() || keyCode == mc.field_71474_y.field_74368_y.func_151463_i()) {
			final int oldScrollPos = learntInventory.scrollPos;
			learntInventory.scroll(true, keyCode == mc.field_71474_y.field_74366_z.func_151463_i());
			if(gui != null) {
				updateScrollButtons();
				gui.func_73876_c();
			}
			return oldScrollPos != learntInventory.scrollPos;
		}
		return false;
	}
	
	@SideOnly(Side.CLIENT)
	public boolean refreshAmulet(EntityPlayer player) {
		// On failure the view is closed by stackId through the gui, and callers stop drawing when
		// this returns false.
		amulet = AmuletStack.create(player, this.getId());
		if(amulet == null) {
			UniqueItemData.permissionError("view", AmuletOfTransmutation.name).log(player);
			gui.closeContainer(this.stackId);
			return false;
		}
		return true;
	}
	
	@SideOnly(Side.CLIENT)
	public boolean mouseDown(int x, int y, int button) {
		Minecraft mc = Minecraft.func_71410_x();
		// A view without an amulet has no slots and no list.
		if(this.id == null) return false;
		
		//Left, right or the keybound mouse button open the clicked upgrade item
		final boolean clicked = button == 0 || button == 1 || (button == mc.field_71474_y.field_74322_I.func_151463_i() + 100);
		if(clicked && y >= 9 && y < 27 && x >= 7 && x < 61) {
			final ItemStack stack = inventory.func_70301_a((x - 7)/18);
			if (stack != null && stack.func_77973_b() instanceof UniqueItem.ViewableItem) {
				final String uuid = UniqueItem.getIdentifier(stack);
				final EntityPlayer player = Minecraft.func_71410_x().field_71439_g;
				final UniqueItemData data = UniqueItemData.get(player.field_70170_p);
				
				// The view opens only when the item is subscribed and its data loads. Otherwise a
				// permission error is logged, but the click is still consumed.
				if(data.isSubscribed(uuid)) {
					if(data.getItemData(player, uuid) != null) {
						RestorerContainer.createView(player, ((UniqueItem.ContainerItem)stack.func_77973_b()).getContainerItemType(), uuid, false, false, true, this.playerInventorySlot);
						return true;
					}
				}
				
				UniqueItemData.permissionError("view", UniqueItemData.genericItem).log(player);
				return true;
			}
		}
		// Same track geometry as drawBackground, x 144–162 and y 48–88; the two copies must stay
		// in step.
		if(x > 143 && x < 163 && y > 47 && y < 89) {
			//The scroll bar
			final int scrollbarSize = 41;
			int yPos;
			float percent = 0;
			if((learntInventory.learntBlocks.size() + 6)/7 != AmuletContainer.LearntInventory.pageSize) {
				percent = (float)learntInventory.scrollPos/((learntInventory.learntBlocks.size() + 6)/7 - AmuletContainer.LearntInventory.pageSize);
			}
			
			int barSize = AmuletContainer.LearntInventory.pageSize*scrollbarSize/((learntInventory.learntBlocks.size() + 6)/7);
			if(barSize < 7) barSize = 7;
			if(barSize > scrollbarSize) barSize = scrollbarSize;
			
			yPos = (int)((scrollbarSize - barSize)*percent);
			if(yPos + barSize > scrollbarSize)
				yPos = scrollbarSize - barSize;
			if(yPos < 0)
				yPos = 0;
			yPos += 48;
			
			// Pressing the thumb starts a drag unless the list fits on one page. Clicks above or
			// below the thumb call scroll with true and still return false.
			if(y >= yPos && y < yPos + barSize) {
				if((learntInventory.learntBlocks.size() + 6)/7 <= AmuletContainer.LearntInventory.pageSize)
					return false;
				
				dragScrolling = true;
				scrollOffset = y - yPos;
				
				if(gui != null) {
					gui.func_73876_c();
				}
				
				return true;
			} else if(y < yPos) {
				learntInventory.scroll(false, true);
				
				if(gui != null) {
					updateScrollButtons();
					gui.func_73876_c();
				}
			} else {
				learntInventory.scroll(true, true);
				
				if(gui != null) {
					updateScrollButtons();
					gui.func_73876_c();
				}
			}
		}
		
		return false;
	}
	
	@SideOnly(Side.CLIENT)
	public boolean mouseDragged(int x, int y, int button) {
		if(dragScrolling) {
			final int scrollbarSize = 41;
			// The thumb top is y-scrollOffset-48, and dividing it by the free track length gives
			// the new percent: 15.5 over a free length of 31 is 0.5. A thumb that fills the track
			// sets 0.
			int barSize = AmuletContainer.LearntInventory.pageSize*scrollbarSize/((learntInventory.learntBlocks.size() + 6)/7);
			if(barSize < 7) barSize = 7;
			if(barSize > scrollbarSize) barSize = scrollbarSize;
			if(barSize != scrollbarSize)
				learntInventory.setScrollPercent(((float)(y - scrollOffset - 48))/(scrollbarSize - barSize));
			else
				learntInventory.setScrollPercent(0);
			
			if(gui != null) {
				updateScrollButtons();
				gui.func_73876_c();
			}
			
			return true;
		}
		
		return false;
	}
	
	@SideOnly(Side.CLIENT)
	public boolean mouseUp(int x, int y, int button) {
		if(dragScrolling) {
			dragScrolling = false;
			
			if(gui != null) {
				gui.func_73876_c();
			}
			
			return true;
		}
		
		return false;
	}
	
	public boolean customRightClick(final EntityPlayer player, final int slot, boolean holdingShift) {
		return false;
	}

	public void onClosed(final EntityPlayer player){
		if(this.isClient()) Keyboard.enableRepeatEvents(false);
	}
	public void updateScreen() {
		if(this.isClient()) gui.func_73876_c();
	}
	
	public int getSlotCount() {
		return this.id == null ? 0 : 3;
	}
	public int getRowSize() {
		return this.id == null ? 0 : 3;
	}
	
	@Override
	public String getId() {
		return this.id;
	}
	
	/**
	 * Each entry is cast to AmuletView, so the list may hold only AmuletViews.
	 */
	public boolean static_refreshInventories(EntityPlayer player, ArrayList<StackableContainer> containers) {
		for(final StackableContainer c : containers) {
			if(((AmuletView)c).inventory != null)
				((AmuletView)c).inventory.refreshInventory();
		}
		return true;
	}
	
	/**
	 * Both overrides return false unconditionally; clicks on the upgrade area are handled in
	 * mouseDown instead.
	 */
	private class UpgradeSlot extends StackableContainer.ContainerSlot {
		public UpgradeSlot(final EntityPlayer player, final IInventory inventory, int index, int xPos, int yPos){
			super(AmuletView.this, player, inventory, index, xPos, yPos);
		}
		@Override
		public boolean func_75214_a(final ItemStack itemStack) {
			return false;
		}
		public boolean func_82869_a(final EntityPlayer player) {
			return false;
		}
	}
}
