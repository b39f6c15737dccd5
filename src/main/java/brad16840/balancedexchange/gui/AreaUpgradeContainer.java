/*
 * Edits the area stored on one item, found in the player's inventory by its guid. initContainer
 * looks up the item and checks its id chain. static_refreshInventories re-checks the chain of
 * every open instance. On the client, buttons step each side of the area or switch the axis mode,
 * and each change goes through UniqueItem.modifyItems. The stack field is shared: it is set on
 * init, replaced inside each modify callback, and read when drawing.
 */
package brad16840.balancedexchange.gui;

import brad16840.balancedexchange.items.AreaUpgrade;
import brad16840.common.ContainerStack.Callback;
import brad16840.common.StackableContainer;
import brad16840.common.StackableContainer.ContainerButton;
import brad16840.common.StackableContainer.SimpleContainer;
import brad16840.common.Translatable;
import brad16840.common.UniqueItem;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.util.ArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ResourceLocation;

import org.lwjgl.opengl.GL11;

public class AreaUpgradeContainer extends SimpleContainer
{
	private String guid = null;
	private ContainerButton axesButton = null;
	/**
	 * Holds the latest copy of the item; drawForeground and the axes label read it, so it must be
	 * replaced whenever modifyItems hands over a new stack.
	 */
	private ItemStack stack;
	
	private final static ResourceLocation texture = new ResourceLocation("balancedexchange", "textures/gui/area_upgrade.png");
	
	public AreaUpgradeContainer(EntityPlayer player, String guid)
	{
		super(176, 151);
		
		this.guid = guid;
		this.idChain = new ArrayList<String>();
		
		// The result is ignored here; initContainer repeats the refresh and rejects the container
		// if it fails.
		UniqueItem.refreshIdChain(player, guid, null, idChain);
	}
	
	@Override
	public boolean initContainer(EntityPlayer player)
	{
		stack = UniqueItem.findItem(player, guid);
		
		// On failure the player gets the "problem.areagui404" message and the container is not
		// opened.
		if(!UniqueItem.refreshIdChain(player, guid, null, idChain))
		{
			new Translatable("problem.areagui404").log(player);
			
			return false;
		}
		
		return true;
	}

	@Override
	public boolean static_refreshInventories(EntityPlayer player, ArrayList<StackableContainer> containers)
	{
		// Every element is cast to AreaUpgradeContainer, so the list must hold only this type; the
		// first failed refresh stops the loop and fails the whole refresh.
		for(int i=0; i<containers.size(); i++)
		{
			if(UniqueItem.refreshIdChain(player, ((AreaUpgradeContainer)containers.get(i)).guid, null, ((AreaUpgradeContainer)containers.get(i)).idChain)==false)
			{
				return false;
			}
		}
		
		return true;
	}
	
	@Override
	@SideOnly(Side.CLIENT)
	public void initButtons()
	{
		int col1 = 7;
		int col2 = 60;
		
		
		// Id n from 0 to 5 steps side n by -1, and id n+6 steps it by +1, so each row pairs n with
		// n+6. This row handles side 4, which drawForeground shows at row 24 of the left column.
		gui.addButton(new ContainerButton(this, 4, col2, 18, 20, 20, "-"));
		gui.addButton(new ContainerButton(this, 10, col1, 18, 20, 20, "+"));
		
		gui.addButton(new ContainerButton(this, 0, col2, 56, 20, 20,  "-"));
		gui.addButton(new ContainerButton(this, 6, col1, 56, 20, 20, "+"));
		
		gui.addButton(new ContainerButton(this, 2, col2, 94, 20, 20,  "-"));
		gui.addButton(new ContainerButton(this, 8, col1, 94, 20, 20, "+"));
		
		// The right column uses sides 5, 1 and 3, with the "-" and "+" positions swapped relative
		// to the left column.
		col1 = 96;
		col2 = 149;
		
		gui.addButton(new ContainerButton(this, 5, col1, 18, 20, 20,  "-"));
		gui.addButton(new ContainerButton(this, 11, col2, 18, 20, 20, "+"));
		
		gui.addButton(new ContainerButton(this, 1, col1, 56, 20, 20,  "-"));
		gui.addButton(new ContainerButton(this, 7, col2, 56, 20, 20, "+"));
		
		gui.addButton(new ContainerButton(this, 3, col1, 94, 20, 20,  "-"));
		gui.addButton(new ContainerButton(this, 9, col2, 94, 20, 20, "+"));
		
		// Copies the current stackId so the back button later closes the container it was built
		// for.
		final int cachedStackId = stackId;
		// Id 15 is skipped in actionPerformed, so only this callback acts on it.
		gui.addButton(new ContainerButton(this, 15, 0, -22, 175, 20, gui.getBackButtonText(this), new Callback()
		{
			@Override
			public void call()
			{
				gui.closeContainer(cachedStackId);
			}
		}, 68));
		
		// Id 12 switches the axis mode; its label is set here and again after each toggle.
		axesButton = new ContainerButton(this, 12, 7, 120, 162, 20, "");
		axesButton.field_146126_j = new Translatable("gui.areaupgrade."+(AreaUpgrade.isAbsoluteAxes(Minecraft.func_71410_x().field_71439_g, stack) ? "unrestricted" : "restricted")).translate();
		gui.addButton(axesButton);
	}
	
	@Override
	@SideOnly(Side.CLIENT)
	public void actionPerformed(final ContainerButton button)
	{
        final EntityPlayer player = Minecraft.func_71410_x().field_71439_g;
		
		// Negative ids and buttons whose field_146124_l is false are ignored.
		if(button.field_146124_l && button.field_146127_k >= 0)
		{
			if(button.field_146127_k == 15)
			{
				return;
			}
			
			// A return of 0 means the item was not found. For example, id 7 calls changeArea with
			// side 1 and +1.
			if(UniqueItem.modifyItems(player, guid, null, new UniqueItem.ItemStackCallback()
			{
				@Override
				public void callback(ItemStack s)
				{
					stack = s;
					
					// ids 0-5 step that side by -1, ids 6-11 step side (id - 6) by +1
					if(button.field_146127_k < 6)
					{
						AreaUpgrade.changeArea(player, stack, button.field_146127_k, -1, true);
					}
					else if(button.field_146127_k < 12)
					{
						AreaUpgrade.changeArea(player, stack, button.field_146127_k - 6, 1, true);
					}
					else if(button.field_146127_k == 12)
					{
						AreaUpgrade.toggleAbsoluteAxis(player, stack, true);
						axesButton.field_146126_j = new Translatable("gui.areaupgrade."+(AreaUpgrade.isAbsoluteAxes(player, stack) ? "unrestricted" : "restricted")).translate();
					}
				}
			}) == 0)
			{
		
				new Translatable("problem.areagui404").log(player);
				// Closes the container and returns early, skipping the call to gui.func_73876_c
				// below.
				gui.closeContainer(stackId);
				return;
			}
			
			gui.func_73876_c();
		}
	}
	
	@Override
	@SideOnly(Side.CLIENT)
	public void drawForeground(int x, int y)
	{
		int col1 = 44;
		int col2 = 133;
        EntityPlayer player = Minecraft.func_71410_x().field_71439_g;	
		
		// Sides 0, 2 and 4 are shown negated, so a stored -3 under "left" appears as 3.
		int[] area = AreaUpgrade.getArea(player, stack);
		
		// Picks the suffix of the translation key for each label, following the current axis mode.
		String axesMode = (AreaUpgrade.isAbsoluteAxes(player, stack) ? "unrestricted" : "restricted");
		
		gui.text(this, new Translatable("gui.areaupgrade.left."+axesMode).translate()).drawCenteredString(col1, 6, 0xff404040);
		gui.text(this, Integer.toString(-area[4])).drawCenteredString(col1, 24, 0xffffffff);
		
		gui.text(this, new Translatable("gui.areaupgrade.right."+axesMode).translate()).drawCenteredString(col2, 6, 0xff404040);
		gui.text(this, Integer.toString(area[5])).drawCenteredString(col2, 24, 0xffffffff);
		
		gui.text(this, new Translatable("gui.areaupgrade.down."+axesMode).translate()).drawCenteredString(col1, 44, 0xff404040);
		gui.text(this, Integer.toString(-area[0])).drawCenteredString(col1, 62, 0xffffffff);
		
		gui.text(this, new Translatable("gui.areaupgrade.up."+axesMode).translate()).drawCenteredString(col2, 44, 0xff404040);
		gui.text(this, Integer.toString(area[1])).drawCenteredString(col2, 62, 0xffffffff);
		
		gui.text(this, new Translatable("gui.areaupgrade.backward."+axesMode).translate()).drawCenteredString(col1, 82, 0xff404040);
		gui.text(this, Integer.toString(-area[2])).drawCenteredString(col1, 100, 0xffffffff);
		
		gui.text(this, new Translatable("gui.areaupgrade.forward."+axesMode).translate()).drawCenteredString(col2, 82, 0xff404040);
		gui.text(this, Integer.toString(area[3])).drawCenteredString(col2, 100, 0xffffffff);
	}
	
	@Override
	@SideOnly(Side.CLIENT)
	public void drawBackground(int x, int y)
	{
		// Resets the colour to white so the texture is drawn without a tint left over from earlier
		// drawing.
		GL11.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		
		gui.bindTexture(texture);
		gui.drawTexture(this, 0, 0, guiWidth, guiHeight, 0, 0);
	}

	@Override
	public String getId()
	{
		// The guid acts as the container's id.
		return guid;
	}
}
