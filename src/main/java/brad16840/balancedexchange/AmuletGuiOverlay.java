/*
 * Draws a heads-up display while the player holds the amulet. On each non-cancelable hotbar render
 * event it counts down the shared modeChangeTimer. It then writes the amulet's current mode and
 * stored matter at the bottom-left, and draws the active item with any recharge countdown just
 * right of and below the screen centre. Mode text and area strings come from AmuletStack and from
 * the inventory found through the stack's unique identifier.
 */
package brad16840.balancedexchange;

import brad16840.common.ItemStackInventory;
import brad16840.common.UniqueItem;

import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.minecraftforge.event.EventPriority;
import net.minecraftforge.event.ForgeSubscribe;

import org.lwjgl.opengl.GL11;

import unnamed.Gui;
import unnamed.ItemStack;
import unnamed.Minecraft;
import unnamed.RenderItem;

public class AmuletGuiOverlay extends Gui
{
	private Minecraft mc;
	protected static final RenderItem itemRenderer = new RenderItem();
	/**
	 * Ticks down by one per hotbar render while above zero; while it is 1 or more, the sneaking
	 * "Air mode" label is suppressed.
	 */
	public static int modeChangeTimer = 0;

	public AmuletGuiOverlay(Minecraft mc)
	{
		this.mc = mc;
	}

	@ForgeSubscribe(priority = EventPriority.NORMAL)
	public void onRenderHotBar(RenderGameOverlayEvent event)
	{
		// Cancelable events and every element other than HOTBAR are skipped, so the body runs only
		// for the non-cancelable hotbar event.
		if (event.isCancelable() ||
			event.type != RenderGameOverlayEvent.ElementType.HOTBAR)
		{
			return;
		}

		if (AmuletGuiOverlay.modeChangeTimer > 0)
			AmuletGuiOverlay.modeChangeTimer--;

		ItemStack currentItem = mc.thePlayer.getCurrentEquippedItem();

		if (currentItem != null &&
			currentItem.itemID == BalancedExchange.amulet.itemID)
		{
			int width = event.resolution.getScaledWidth();
			int height = event.resolution.getScaledHeight();
			int x = width / 2 - 90 + mc.thePlayer.inventory.currentItem * 20 + 2;
			int y = height - 16 - 3 - 32;

			// Always nice and centered
			x = width / 2 + 5; 
			y = height / 2 + 5; 

		    AmuletStack stack = new AmuletStack(currentItem);
		    ItemStack active = stack.getActiveItem();
		    // Forcing the size to 1 keeps the item overlay from drawing a stack count.
		    active.stackSize = 1;
		    int mode = stack.getMode(mc.thePlayer);
		    String modeString = "Block mode";
		    // Sneaking replaces the label with "Air mode" for modes 0, 1, 2, 4 and 5, but not
		    // during a mode-change countdown and never for modes 3 and 6.
		    if (mc.thePlayer.isSneaking() && AmuletGuiOverlay.modeChangeTimer < 1 &&
		    		(mode == 0 || mode == 1 || mode == 2 || mode == 4 || mode == 5))
		    {
		    	modeString = "Air mode";
		    }
		    else if (mode == 1)
		    {
		    	modeString = "Chain mode";
		    }
		    else if (mode == 2)
		    {
		    	modeString = "Area mode " + stack.getAreaOfEffectString(mc.thePlayer, ItemStackInventory.findAndCreateInventory(mc.thePlayer, UniqueItem.getIdentifier(stack.stack)));
		    }
		    else if (mode == 3)
		    {
		    	modeString = "Fill mode " + stack.getAreaOfEffectString(mc.thePlayer, ItemStackInventory.findAndCreateInventory(mc.thePlayer, UniqueItem.getIdentifier(stack.stack)));
		    }
		    else if (mode == 4)
		    {
		    	modeString = "Chain mode, confined to " + stack.getAreaOfEffectString(mc.thePlayer, ItemStackInventory.findAndCreateInventory(mc.thePlayer, UniqueItem.getIdentifier(stack.stack)));
		    }
		    else if (mode == 5)
		    {
		    	modeString = "Conversion mode " + stack.getAreaOfEffectString(mc.thePlayer, ItemStackInventory.findAndCreateInventory(mc.thePlayer, UniqueItem.getIdentifier(stack.stack)));
		    }
		    else if (mode == 6)
		    {
		    	modeString = "Survey mode " + stack.getSurveyAreaString(mc.thePlayer);
		    }
		    drawString(mc.fontRenderer, modeString, 3, height - 20, 0xFFFFFF);
		    drawString(mc.fontRenderer, stack.getStoredMatter() + " Matter", 3, height - 10, 0xFFFFFF);

		    // Recharge is counted in ticks; dividing by 20 shows seconds, so 30 prints
		    // "Recharging: 1.5".
		    int recharge = stack.getRechargeTime();
		    if (mode != 6)
		    {
		    	itemRenderer.renderItemAndEffectIntoGUI(mc.fontRenderer, mc.renderEngine, active, x, y);
		    	itemRenderer.renderItemOverlayIntoGUI(mc.fontRenderer, mc.renderEngine, active, x, y);
		    }
		    // Lighting is switched off before the recharge text so the text is drawn unlit.
		    GL11.glDisable(GL11.GL_LIGHTING);
		    if (recharge > 0)
			    drawString(mc.fontRenderer, String.format("Recharging: %.1f", recharge / 20.0f), x, y + 18, 0xFFFFFF);
		}
	}
}
