/*
 * Upgrade item whose six-sided area of effect is kept in an "AreaOfEffect" compound, looked up by
 * item identifier in UniqueItemData. Each accessor first calls ensureNBTTags so the compound
 * exists. getArea turns it into a signed six-slot array, and changeArea and toggleAbsoluteAxis
 * edit it after a level-2 permission check and then mark it dirty. orientateArea rotates that
 * array from the player's facing into world axes. Using the item opens gui 2, and openContainer
 * builds an AreaUpgradeContainer for the item's identifier.
 */
package brad16840.balancedexchange.items;

import brad16840.balancedexchange.BalancedExchange;
import brad16840.balancedexchange.PacketHandler;
import brad16840.balancedexchange.gui.AreaUpgradeContainer;
import brad16840.common.Common;
import brad16840.common.ContainerStack;
import brad16840.common.StackableContainer;
import brad16840.common.Translatable;
import brad16840.common.UniqueItem;
import brad16840.common.UniqueItemData;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.texture.IIconRegister;
import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.inventory.IInventory;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.MathHelper;
import net.minecraft.world.World;

public class AreaUpgrade extends UniqueItem implements UniqueItem.OpenableItem {
	public static int _maximumSideLength=9;
	/**
	 * Upper clamp that changeArea applies to each side's extent; it is a separate field from
	 * _maximumSideLength.
	 */
	public static int maximumSideLength;
	public String field_77774_bZ;
	/**
	 * Static, so all AreaUpgrade instances share one label and each constructor call replaces it;
	 * it is used in permission error messages.
	 */
	public static Translatable name;
	public AreaUpgrade(String unlocalizedName) {
		super();
		field_77774_bZ = unlocalizedName;
        func_77625_d(1);
        func_77637_a(CreativeTabs.field_78026_f);
        func_77655_b(unlocalizedName);
        name = new Translatable("item."+unlocalizedName+".name");
        name.toLowerCase = true;
	}
	
	@SideOnly(Side.CLIENT)
    public void func_94581_a(IIconRegister iconRegister) {
        this.field_77791_bV = iconRegister.func_94245_a("balancedexchange:"+this.field_77774_bZ);
    }
	
	/**
	 * Lookup order is the stored item data for this player and identifier, then the stack's own
	 * tag via func_77978_p, then a new empty compound, so the result is never null.
	 */
	private static NBTTagCompound getTagCompound(EntityPlayer player,ItemStack stack,String guid) {
		NBTTagCompound t = UniqueItemData.get(player.field_70170_p).getItemData(player,guid);
		if (t == null){
			if (stack!=null)
				t = stack.func_77978_p();	
			if (t == null)
				t = new NBTTagCompound();
		}
		return t;
	}
	
	private static void markDirty(World world,String guid) {
		UniqueItemData.get(world).markItemDirty(guid);
	}
	
	/**
	 * Only when the key is missing, this builds the default area (one block out on each of the six
	 * sides, AbsoluteAxes false) and marks the identifier dirty, so existing data is left
	 * untouched.
	 */
	public static void ensureNBTTags(EntityPlayer player,ItemStack stack) {
		String guid = getIdentifier(stack);
		NBTTagCompound tagCompound = getTagCompound(player,stack,guid);
		if (tagCompound == null)
			return;
		boolean markDirty = false;
		if (!tagCompound.func_74764_b("AreaOfEffect")) {
			NBTTagCompound areaOfEffect = new NBTTagCompound();
			areaOfEffect.func_74777_a("x+", (short)1);
			areaOfEffect.func_74777_a("x-", (short)1);
			areaOfEffect.func_74777_a("y+", (short)1);
			areaOfEffect.func_74777_a("y-", (short)1);
			areaOfEffect.func_74777_a("z+", (short)1);
			areaOfEffect.func_74777_a("z-", (short)1);
			areaOfEffect.func_74757_a("AbsoluteAxes", false);
			tagCompound.func_74782_a("AreaOfEffect", areaOfEffect);
			markDirty = true;
		}
		if (markDirty)
			markDirty(player.field_70170_p,guid);
	}
	public static int[] getArea(EntityPlayer player,ItemStack stack) {
		if (stack!=null && stack.func_77973_b() instanceof AreaUpgrade) {
			ensureNBTTags(player,stack);
			String guid = getIdentifier(stack);
			NBTTagCompound areaOfEffect = getTagCompound(player,stack,guid).func_74775_l("AreaOfEffect");
			// Order is y-, y+, z-, z+, x-, x+, with the minus sides negated so each pair reads as
			// min then max; the default compound gives {-1,1,-1,1,-1,1}.
			return new int[] {
				-areaOfEffect.func_74765_d("y-"),areaOfEffect.func_74765_d("y+"),
				-areaOfEffect.func_74765_d("z-"),areaOfEffect.func_74765_d("z+"),
				-areaOfEffect.func_74765_d("x-"),areaOfEffect.func_74765_d("x+")
			};
		} 
		return new int[] {0,0,0,0,0,0};
	}
	public static void changeArea(EntityPlayer player,ItemStack stack,int side,int change,boolean sendPacket) {
		if (stack!=null && stack.func_77973_b() instanceof AreaUpgrade) {
			ensureNBTTags(player,stack);
			String guid = getIdentifier(stack);
			UniqueItemData data = UniqueItemData.get(player.field_70170_p); 
			if (!data.hasRequiredPermission(player, guid, 2)) {
				UniqueItemData.permissionError("modify",name).send(player);
				return;
			}
			NBTTagCompound areaOfEffect = getTagCompound(player,stack,guid).func_74775_l("AreaOfEffect");
			String key = null;
			// Side indexes follow the getArea array order, 0 to 5 as y-, y+, z-, z+, x-, x+; any
			// other value returns without changing or marking anything.
			switch (side) {
				case 0: key="y-";break;
				case 1: key="y+";break;
				case 2: key="z-";break;
				case 3: key="z+";break;
				case 4: key="x-";break;
				case 5: key="x+";break;
			}
			if (key == null)
				return;
			// The result is clamped to 0..maximumSideLength: with a limit of 4, a side at 3
			// changed by +2 stores 4, and changed by -5 stores 0.
			int val = areaOfEffect.func_74765_d(key)+change;
			if (val>maximumSideLength) val=maximumSideLength;
			if (val < 0) val = 0;
			areaOfEffect.func_74777_a(key,(short)val);
			// The whole item compound, not only the changed side, goes to the server in the
			// AreaChange packet.
			if (sendPacket)
				BalancedExchange.channel.sendToServer(new PacketHandler.AreaChange(guid, getTagCompound(player,stack,guid)));
			markDirty(player.field_70170_p,guid);
		}
	}
	public static void toggleAbsoluteAxis(EntityPlayer player,ItemStack stack,boolean sendPacket) {
		if (stack!=null && stack.func_77973_b() instanceof AreaUpgrade) {
			ensureNBTTags(player,stack);
			String guid = getIdentifier(stack);
			UniqueItemData data = UniqueItemData.get(player.field_70170_p);
			if (!data.hasRequiredPermission(player, guid, 2)) {
				UniqueItemData.permissionError("modify",name).send(player);
				return;
			}
			NBTTagCompound areaOfEffect = getTagCompound(player,stack,guid).func_74775_l("AreaOfEffect");
			areaOfEffect.func_74757_a("AbsoluteAxes",!areaOfEffect.func_74767_n("AbsoluteAxes"));
			if (sendPacket)
				BalancedExchange.channel.sendToServer(new PacketHandler.AreaChange(guid, getTagCompound(player,stack,guid)));
			markDirty(player.field_70170_p,guid);
		}
	}
	public static boolean isAbsoluteAxes(EntityPlayer player,ItemStack stack) {
		if (stack!=null && stack.func_77973_b() instanceof AreaUpgrade) {
			ensureNBTTags(player,stack);
			String guid = getIdentifier(stack);
			NBTTagCompound areaOfEffect = getTagCompound(player,stack,guid).func_74775_l("AreaOfEffect");
			return areaOfEffect.func_74767_n("AbsoluteAxes");
		} 
		return false;
	}
	
	public static int getAreaDirection(EntityPlayer player,ItemStack stack) {
		// Rounds field_70177_z to the nearest quarter of 360 and keeps two bits: 100 gives
		// floor(1.11+0.5)=1, and -90 gives floor(-0.5)=-1, which &3 turns into 3.
		int yd = MathHelper.func_76128_c(player.field_70177_z*4f/360f + 0.5) & 3;
		// With absolute axes, field_70125_A is rounded the same way; quadrant 1 adds 5 and
		// quadrant 3 adds 10, so results fall in 0-3, 5-8 or 10-13.
		if (isAbsoluteAxes(player,stack)) {
			int pd = MathHelper.func_76128_c(player.field_70125_A*4f/360f + 0.5) & 3;
			if (pd==1)
				return yd + 5;//Down
			if (pd==3)
				return yd + 10;//Up
		}
		return yd;
	}
	
	public static int[] orientateArea(EntityPlayer player,ItemStack stack) {
		int[] area = getArea(player, stack);
		orientateArea(player,stack,area);
		return area;
	}
	
	private static void swap(int[] array,int index1, int index2) {
		int t = array[index1];
		array[index1]=array[index2];
		array[index2]=t;
	}
	
	/**
	 * Works in place on a getArea-ordered array. Reversing an axis maps its pair (min,max) to
	 * (-max,-min), so each pair stays ordered; with yd 0 and relative axes, {-1,2,-3,4,-5,6}
	 * becomes {-1,2,-3,4,-6,5}.
	 */
	public static void orientateArea(EntityPlayer player,ItemStack stack,int[] area) {
		if (isAbsoluteAxes(player,stack)) {
			int pd = MathHelper.func_76128_c(player.field_70125_A*4f/360f + 0.5) & 3;
			if (pd==1 || pd==3) {
				swap(area,0,2);//switch the y and z axis
				swap(area,1,3);
			}
			if (pd==1) {//Down
				//y axis backward i.e. y+ and y- swap
				area[0]=-area[0];
				area[1]=-area[1];
				swap(area,0,1);
			}
			if (pd==3) {//Up
				//z axis backward i.e. z+ and z- swap
				area[2]=-area[2];
				area[3]=-area[3];
				swap(area,2,3);
			}
		}
		int yd = MathHelper.func_76128_c(player.field_70177_z*4f/360f + 0.5) & 3;
		// Odd yd values are quarter turns, so the x and z pairs trade places before the per-axis
		// reversals below.
		if (yd==1 || yd==3) {
			swap(area,2,4);//switch the x and z axis
			swap(area,3,5);
		}
		if (yd==0 || yd==1) {
			//x axis backward i.e. x+ and x- swap
			area[4]=-area[4];
			area[5]=-area[5];
			swap(area,4,5);
		}
		if (yd==1 || yd==2) {
			//z axis backward i.e. z+ and z- swap
			swap(area,2,3);
			area[2]=-area[2];
			area[3]=-area[3];
		}
	}
	
	@SideOnly(Side.CLIENT)
	public void func_77624_a(ItemStack stack, EntityPlayer player, List list, boolean advanced) {
		int[] area = getArea(player,stack);
		if (area == null)
			return;
		new Translatable("tooltip.areaupgrade",getAreaString(player,stack)).addTo(list);
	}
	
	/**
	 * Each size is 1 plus max minus min for that axis, passed as x, y, z; the default area gives
	 * 3, 3, 3.
	 */
	public Translatable getAreaString(EntityPlayer player,ItemStack stack) {
		int[] area = getArea(player,stack);
		if (area == null) {
			return new Translatable("");
		}
		return new Translatable("areaformat",1+area[5]-area[4],1+area[1]-area[0],1+area[3]-area[2]);
	}
	
	@Override
	public ItemStack func_77659_a(ItemStack stack, World world, EntityPlayer player) {
		open(player, stack, world);
    	return super.func_77659_a(stack, world, player);
    }
	
	/**
	 * Returns true at once where field_72995_K is set; elsewhere it also returns true, after the
	 * gui attempt.
	 */
	public boolean open(EntityPlayer player,ItemStack stack,World world) {
		if (player.field_70170_p.field_72995_K)
			return true;
		if (!getIdentifier(player.func_71045_bC()).equals(getIdentifier(stack))) {//Make the proxy item into our helding one if not the current held
			BalancedExchange.proxy.guiItem = stack;
		}
		// The stack from func_70445_o is cleared while gui 2 opens. It is put back, with a packet
		// to the client, only if the open container is then a ContainerStack; otherwise a non-null
		// stack goes to func_71019_a.
		ItemStack held = player.field_71071_by.func_70445_o();
		player.field_71071_by.func_70437_b(null);
        player.openGui(BalancedExchange.instance, 2, world, (int)player.field_70165_t, (int)player.field_70163_u, (int)player.field_70161_v);
        if (player.field_71070_bA instanceof ContainerStack) {
			player.field_71071_by.func_70437_b(held);
			Common.channel.sendToPlayer(player, new brad16840.common.PacketHandler.TellTheClientTheHeldItemStackHasChanged(held));
		} else if (held != null)
			player.func_71019_a(held, false);
        return true;
	}
	
	@Override
	public Integer getPreferreredStack(ContainerStack container,int startIndex) {
		return null;
	}
	@Override
	public StackableContainer openContainer(EntityPlayer player,IInventory inventory,int slotIndex,ItemStack stack,int depth) {
		String guid = getIdentifier(stack);
		List<String> chain = new ArrayList();
		if (!Common.ensureInventoryIdentifiers(player, inventory, stack, depth, chain))
			return null;
		IInventory inv = UniqueItem.getInventoryContaining(player,guid,null);
		if (inv == null)
			return null;
		return new AreaUpgradeContainer(player,guid);
    }
	public boolean ensureInventoryIdentifiers(EntityPlayer player, ItemStack stack) {
		return Common.ensureInventoryIdentifiers(player, player.field_71071_by, stack, -1, new ArrayList());
	}
	
}
