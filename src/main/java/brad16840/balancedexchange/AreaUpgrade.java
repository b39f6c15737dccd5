/*
 * Defines the area upgrade item, which stores in its NBT a box reaching up to maximumSideLength
 * blocks on each of six sides, plus a flag for absolute or player-relative axes. Static helpers
 * first create default tags, then read, resize, toggle and rotate that box. Resizing or toggling
 * can send an update packet. Right-clicking opens GUI 2 on the server, and its container is an
 * AreaUpgradeContainer bound to the item's unique identifier.
 */
package brad16840.balancedexchange;

import brad16840.common.Common;
import brad16840.common.ContainerStack;
import brad16840.common.StackableContainer;
import brad16840.common.UniqueItem;

import java.util.List;

import unnamed.CreativeTabs;
import unnamed.EntityPlayer;
import unnamed.EnumChatFormatting;
import unnamed.IconRegister;
import unnamed.IInventory;
import unnamed.ItemStack;
import unnamed.MathHelper;
import unnamed.NBTTagCompound;
import unnamed.World;

public class AreaUpgrade extends UniqueItem implements UniqueItem.OpenableItem
{
	/**
	 * Upper clamp for each side's extent in changeArea, so one axis spans at most 2*9+1 = 19
	 * blocks.
	 */
	public static int maximumSideLength = 9;

	public AreaUpgrade(int id)
	{
		super(id);
        this.setMaxStackSize(1);
        this.setCreativeTab(CreativeTabs.tabMisc);
        this.setUnlocalizedName("areaUpgrade");
	}

    @Override
    public void registerIcons(IconRegister iconRegister)
    {
        this.itemIcon = iconRegister.registerIcon("balancedexchange:areaupgrade");
    }

    /**
     * Every reader calls this first: it adds an empty compound when absent, and a default
     * AreaOfEffect of one block on every side with relative axes, giving a 3x3x3 box.
     */
    public static void ensureNBTTags(ItemStack stack)
	{
		NBTTagCompound tagCompound = stack.getTagCompound();
		if (tagCompound == null)
		{
			tagCompound = new NBTTagCompound();
			stack.setTagCompound(tagCompound);
		}

		if (!tagCompound.hasKey("AreaOfEffect"))
		{
			NBTTagCompound area = new NBTTagCompound();
			area.setShort("x+", (short)1);
			area.setShort("x-", (short)1);
			area.setShort("y+", (short)1);
			area.setShort("y-", (short)1);
			area.setShort("z+", (short)1);
			area.setShort("z-", (short)1);
			area.setBoolean("AbsoluteAxes", false);
			tagCompound.setTag("AreaOfEffect", area);
		}
	}

	public static int[] getArea(ItemStack stack)
	{
		if (stack == null ||
			!(stack.getItem() instanceof AreaUpgrade))
		{
			return null;
		}

		ensureNBTTags(stack);
		NBTTagCompound area = stack.getTagCompound().getCompoundTag("AreaOfEffect");
		// Offsets come back as min/max pairs in y, z, x order with the mins negated: stored x-=2
		// and x+=1 give area[4]=-2 and area[5]=1. Each index matches changeArea's side number.
		return new int[] {
			-area.getShort("y-"),
			area.getShort("y+"),
			-area.getShort("z-"),
			area.getShort("z+"),
			-area.getShort("x-"),
			area.getShort("x+")};
	}

	public static void changeArea(ItemStack stack, int side, int delta, boolean triggerUpdate)
	{
		if (stack == null ||
			!(stack.getItem() instanceof AreaUpgrade))
		{
			return;
		}

		ensureNBTTags(stack);
		NBTTagCompound area = stack.getTagCompound().getCompoundTag("AreaOfEffect");
		String key = null;
		// Side numbers follow getArea's index order: 0/1 are y down/up, 2/3 are z and 4/5 are x.
		// Any other side leaves the stack unchanged.
		switch(side)
		{
		case 0:
			key = "y-";
			break;
		case 1:
			key = "y+";
			break;
		case 2:
			key = "z-";
			break;
		case 3:
			key = "z+";
			break;
		case 4:
			key = "x-";
			break;
		case 5:
			key = "x+";
			break;
		}

		if (key == null)
			return;

		// The stored extent is clamped to 0..maximumSideLength, so 9 + 1 stays 9 and 0 - 1 stays
		// 0.
		int val = area.getShort(key) + delta;
		if (val > maximumSideLength)
			val = maximumSideLength;
		if (val < 0)
			val = 0;
		area.setShort(key, (short)val);
		if (triggerUpdate)
			PacketHandler.sendAreaChangePacket(BalancedExchange.channel, stack);
	}

	public static void toggleAbsoluteAxis(ItemStack stack, boolean triggerUpdate)
	{
		if (stack == null ||
			!(stack.getItem() instanceof AreaUpgrade))
		{
			return;
		}

		ensureNBTTags(stack);
		NBTTagCompound area = stack.getTagCompound().getCompoundTag("AreaOfEffect");
		area.setBoolean("AbsoluteAxes", !area.getBoolean("AbsoluteAxes"));
		if (triggerUpdate)
			PacketHandler.sendAreaChangePacket(BalancedExchange.channel, stack);
	}

	public static boolean isAbsoluteAxes(ItemStack stack)
	{
		if (stack == null ||
			!(stack.getItem() instanceof AreaUpgrade))
		{
			return false;
		}

		ensureNBTTags(stack);
		NBTTagCompound area = stack.getTagCompound().getCompoundTag("AreaOfEffect");
		return area.getBoolean("AbsoluteAxes");
	}

	public static int[] orientateArea(ItemStack stack, EntityPlayer player)
	{
		int[] area = getArea(stack);
		orientateArea(stack, player, area);
		return area;
	}

	private static void swap(int[] area, int a, int b)
	{
		int temp = area[a];
		area[a] = area[b];
		area[b] = temp;
	}

	/**
	 * Rotates the array in place; with absolute axes it is left as stored.
	 */
	public static void orientateArea(ItemStack stack, EntityPlayer player, int[] area)
	{
		if (isAbsoluteAxes(stack))
			return;

		// Maps yaw to quarter turns 0-3: yaw 90 gives floor(1.5)=1, and yaw -90 gives
		// floor(-0.5)=-1, which the mask turns into 3.
		int facing = MathHelper.floor((double)(player.rotationYaw * 4.0F / 360.0F) + 0.5D) & 3;
		// Facings 1 and 3 make the z and x ranges trade places. Facings 0 and 1 then mirror the x
		// range, and facings 1 and 2 mirror the z range; for example, x range [-1,2] becomes
		// [-2,1] at facing 0.
		if (facing == 1 || facing == 3)
		{
			swap(area, 2, 4);
			swap(area, 3, 5);
		}
		if (facing == 0 || facing == 1)
		{
			area[4] = -area[4];
			area[5] = -area[5];
			swap(area, 4, 5);
		}
		if (facing == 1 || facing == 2)
		{
			swap(area, 2, 3);
			area[2] = -area[2];
			area[3] = -area[3];
		}
	}

	@Override
	public void addInformation(ItemStack stack, EntityPlayer player, List list, boolean advanced)
	{
		int[] area = getArea(stack);

		if (area == null)
			return;

		// Each size is 1 plus both extents of an axis, listed x by y by z; the defaults give
		// 3x3x3.
		list.add(EnumChatFormatting.GRAY + "Set to a " + (1 + area[5] - area[4]) + "x" + (1 + area[1] - area[0]) + "x" + (1 + area[3] - area[2]) + " area");
	}

	public String getAreaString(ItemStack stack)
	{
		int[] area = getArea(stack);

		if (area == null)
			return "";

    	return (1 + area[5] - area[4]) + "x" + (1 + area[1] - area[0]) + "x" + (1 + area[3] - area[2]);
	}

	@Override
    public ItemStack onItemRightClick(ItemStack itemstack, World world, EntityPlayer player)
    {
    	open(player, itemstack, world);
        return super.onItemRightClick(itemstack, world, player);
    }

	public void open(EntityPlayer player, ItemStack stack, World world)
	{
		if (player.worldObj.isRemote)
			return;
		player.openGui(BalancedExchange.instance, 2, world, (int)player.posX, (int)player.posY, (int)player.posZ);
	}

	@Override
	public Integer getPreferreredStack(ContainerStack container, int stackId)
	{
		return null;
	}

	@Override
	public StackableContainer openContainer(EntityPlayer player, IInventory inventory, ItemStack stack, int stackId)
	{
		// The identifiers are ensured before the inventory is looked up again by guid; null is
		// returned when either step fails.
		String guid = getIdentifier(stack);
		if (!Common.ensureInventoryIdentifiers(player, inventory, stack, stackId))
			return null;
		inventory = findInventoryContaining(player, guid);
		if (inventory == null)
			return null;
		return new AreaUpgradeContainer(guid, inventory);
	}
}
