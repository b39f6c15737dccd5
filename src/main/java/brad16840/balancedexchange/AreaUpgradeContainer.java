/*
 * Provides the slotless GUI container for one area upgrade, located by its unique identifier.
 * initContainer and the refresh hook resolve the item stack from the player's inventories and fail
 * when it is gone. On the client, twelve buttons grow or shrink each side of the box, one toggles
 * absolute axes and one closes or goes back. Each edit runs through UniqueItem.modifyItem so it
 * applies to the current stack. The foreground draws the six extents with labels that depend on
 * the axis mode.
 */
package brad16840.balancedexchange;

import brad16840.common.ContainerStack;
import brad16840.common.ItemStackInventory;
import brad16840.common.Logger;
import brad16840.common.StackableContainer;
import brad16840.common.UniqueItem;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.util.ArrayList;

import org.lwjgl.opengl.GL11;

import unnamed.EntityPlayer;
import unnamed.IInventory;
import unnamed.ItemStack;
import unnamed.Minecraft;
import unnamed.ResourceLocation;

public class AreaUpgradeContainer extends StackableContainer
{
	private String guid = null;
	private ContainerButton axesButton = null;
	private ItemStack stack;
	private static final ResourceLocation texture = new ResourceLocation("balancedexchange","textures/gui/area_gui.png");

	public AreaUpgradeContainer(String guid, IInventory inventory)
	{
		super(176, 151);
		this.guid = guid;
		// The id chain is the containing inventory's chain, or the single entry "none" otherwise,
		// with this upgrade's guid appended last.
		if (inventory instanceof ItemStackInventory)
		{
			idChain = ((ItemStackInventory)inventory).getIdChain();
		}
		else
		{
			idChain = new ArrayList<String>();
			idChain.add("none");
		}
		idChain.add(guid);
	}

	@Override
	public int getSlotCount()
	{
		return 0;
	}

	@Override
	public boolean initContainer(EntityPlayer player)
	{
		IInventory inventory = UniqueItem.findInventoryContaining(player, guid);
		if (inventory == null)
		{
			Logger.log(null, "The Area Upgrade couldn't be found so its GUI is being closed");
			return false;
		}
		stack = UniqueItem.getItem(inventory, guid);
		if (stack == null)
		{
			Logger.log(null, "The Area Upgrade couldn't be found so its GUI is being closed");
			return false;
		}
		return true;
	}

	@Override
	public boolean static_refreshInventories(EntityPlayer player, ArrayList<StackableContainer> containers)
	{
		// Every container in the list is cast to AreaUpgradeContainer and has its stack
		// re-resolved; the first one whose inventory or item is missing makes the whole refresh
		// fail.
		for (int i = 0; i < containers.size(); i++)
		{
			IInventory inventory = UniqueItem.findInventoryContaining(player, ((AreaUpgradeContainer)containers.get(i)).guid);
			if (inventory == null)
				return false;
			((AreaUpgradeContainer)containers.get(i)).stack = UniqueItem.getItem(inventory, ((AreaUpgradeContainer)containers.get(i)).guid);
			if (((AreaUpgradeContainer)containers.get(i)).stack == null)
				return false;
		}
		return true;
	}

	@SideOnly(Side.CLIENT)
	@Override
	public void initButtons()
	{
		int col1 = 7;
		int col2 = 60;
		// Ids 0-5 shrink the side of the same number and ids 6-11 grow side id-6. The left panel
		// holds the negative sides and the right panel the positive ones, with rows 18, 56 and 94
		// for x, y and z.
		gui.addButton(new ContainerButton(this, 4, col2, 18, 20, 20, "-"));
		gui.addButton(new ContainerButton(this, 10, col1, 18, 20, 20, "+"));
		gui.addButton(new ContainerButton(this, 0, col2, 56, 20, 20, "-"));
		gui.addButton(new ContainerButton(this, 6, col1, 56, 20, 20, "+"));
		gui.addButton(new ContainerButton(this, 2, col2, 94, 20, 20, "-"));
		gui.addButton(new ContainerButton(this, 8, col1, 94, 20, 20, "+"));
		col1 += 89;
		col2 += 89;
		gui.addButton(new ContainerButton(this, 5, col1, 18, 20, 20, "-"));
		gui.addButton(new ContainerButton(this, 11, col2, 18, 20, 20, "+"));
		gui.addButton(new ContainerButton(this, 1, col1, 56, 20, 20, "-"));
		gui.addButton(new ContainerButton(this, 7, col2, 56, 20, 20, "+"));
		gui.addButton(new ContainerButton(this, 3, col1, 94, 20, 20, "-"));
		gui.addButton(new ContainerButton(this, 9, col2, 94, 20, 20, "+"));

		// The stack id is copied into a final local so the callback closes the container this
		// button was built for.
		final int cachedStackId = stackId; 
		// Reads "Back" when the container stack's chainOrder is non-empty, and "Close" otherwise.
		gui.addButton(new ContainerButton(this, 15, 0, -22, 175, 20, container.chainOrder.size() > 0 ? "Back" : "Close",
				new ContainerStack.Callback()
		{
			public void call()
			{
				gui.closeContainer(cachedStackId);
			}
		}, 0x44));

		axesButton = new ContainerButton(this, 12, 7, 120, 162, 20, "");
		axesButton.displayString = (AreaUpgrade.isAbsoluteAxes(stack) ? "Absolute Directions" : "Relative Directions");
		gui.addButton(axesButton);
	}

	@Override
	@SideOnly(Side.CLIENT)
	public void actionPerformed(final ContainerButton button)
	{
		EntityPlayer player = Minecraft.getMinecraft().thePlayer;
		if (!button.enabled || button.id < 0)
			return;

		if (button.id == 15) // Handled by the button's own callback
			return;

		
		// modifyItem hands the current stack for this guid to the callback, which stores it and
		// then applies the change. A false result means the item is gone, and the container is
		// closed.
		if (!UniqueItem.modifyItem(player, guid, new UniqueItem.ItemStackCallback()
		{
			@Override
			public void callback(ItemStack s)
			{
				AreaUpgradeContainer.this.stack = s;
				// For example, id 7 grows side 1 (y+) by one and id 4 shrinks side 4 (x-); each
				// change sends an update packet.
				if (button.id < 6)
					AreaUpgrade.changeArea(stack, button.id, -1, true);
				else if (button.id < 12)
					AreaUpgrade.changeArea(stack, button.id - 6, 1, true);
				else if (button.id == 12)
				{
					AreaUpgrade.toggleAbsoluteAxis(stack, true);
					axesButton.displayString = (AreaUpgrade.isAbsoluteAxes(stack) ? "Absolute Directions" : "Relative Directions");
				}
			}
		}))
		{
			Logger.log(null, "The Area Upgrade couldn't be found so its GUI is being closed");
			container.closeContainer(player, stackId);
			return;
		}

		// Redraws so the new extents and axis label show.
		gui.updateScreen();
	}

	@Override
	public void onClosed(EntityPlayer player)
	{
	}

	@Override
	public ItemStack transferStackInSlot(EntityPlayer player, ContainerSlot slot)
	{
		return null;
	}

	@SideOnly(Side.CLIENT)
	@Override
	public void drawForeground(int x, int y)
	{
		int col1 = 44;
		int col2 = 133;
		int[] area = AreaUpgrade.getArea(stack);
		boolean absolute = AreaUpgrade.isAbsoluteAxes(stack);
		gui.text(this, absolute ? "-X" : "Left").drawCenteredString(col1, 6, 0xFF404040);
		// Negative extents are negated back to positive counts, so each label shows how many
		// blocks the box reaches on that side.
		gui.text(this, Integer.toString(-area[4])).drawCenteredString(col1, 24, 0xFFFFFFFF);
		gui.text(this, absolute ? "+X" : "Right").drawCenteredString(col2, 6, 0xFF404040);
		gui.text(this, Integer.toString(area[5])).drawCenteredString(col2, 24, 0xFFFFFFFF);
		gui.text(this, absolute ? "-Y" : "Down").drawCenteredString(col1, 44, 0xFF404040);
		gui.text(this, Integer.toString(-area[0])).drawCenteredString(col1, 62, 0xFFFFFFFF);
		gui.text(this, absolute ? "+Y" : "Up").drawCenteredString(col2, 44, 0xFF404040);
		gui.text(this, Integer.toString(area[1])).drawCenteredString(col2, 62, 0xFFFFFFFF);
		gui.text(this, absolute ? "-Z" : "Backward").drawCenteredString(col1, 82, 0xFF404040);
		gui.text(this, Integer.toString(-area[2])).drawCenteredString(col1, 100, 0xFFFFFFFF);
		gui.text(this, absolute ? "+Z" : "Forward").drawCenteredString(col2, 82, 0xFF404040);
		gui.text(this, Integer.toString(area[3])).drawCenteredString(col2, 100, 0xFFFFFFFF);
	}

	@SideOnly(Side.CLIENT)
	@Override
	public void drawBackground(int x, int y)
	{
	    // Colour is reset to white so the texture is drawn untinted.
	    GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
	    gui.bindTexture(texture);
	    gui.drawTexture(this, 0, 0, guiWidth, guiHeight, 0, 0);
	}

	@Override
	public String getId()
	{
		return guid;
	}

	@Override
	public int getRowSize()
	{
		return 0;
	}

	@Override
	public void static_saveInventories(EntityPlayer player, ArrayList<StackableContainer> containers)
	{
	}
}
