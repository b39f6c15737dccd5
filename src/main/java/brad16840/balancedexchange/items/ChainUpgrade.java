/*
 * Chain upgrade item whose only state is its metadata: 0 for strict, and any other value for
 * wildcard. Using it calls openContainer on the player's inventory at the field_70461_c slot.
 * openContainer flips that mode instead of opening anything and returns null on every path. open,
 * the other entry point, opens gui 1 of "backpacks16840" while parking the stack from
 * func_70445_o.
 */
package brad16840.balancedexchange.items;

import brad16840.common.Common;
import brad16840.common.ContainerStack;
import brad16840.common.ContainerStackGui;
import brad16840.common.PacketHandler;
import brad16840.common.StackableContainer;
import brad16840.common.Translatable;
import brad16840.common.UniqueItem;
import brad16840.common.UniqueItemData;
import brad16840.common.UniqueItemInventory;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.IIconRegister;
import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.inventory.IInventory;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;

public class ChainUpgrade extends Item  implements UniqueItem.OpenableItem {
	
public String field_77774_bZ;
	
	public ChainUpgrade(String unlocalizedName)
    {
        super();
        this.field_77774_bZ = unlocalizedName;
        func_77625_d(1);
        func_77637_a(CreativeTabs.field_78026_f);
        func_77655_b(unlocalizedName);
    }

	@SideOnly(Side.CLIENT)
    public void func_94581_a(IIconRegister iconRegister)
    {
        this.field_77791_bV = iconRegister.func_94245_a("balancedexchange:"+this.field_77774_bZ);
    }
	
	@Override
	public Integer getPreferreredStack(ContainerStack container,int startIndex) {
		return null;
	}
	public boolean open(EntityPlayer player,ItemStack stack,World world){
		if (world.field_72995_K)
			return true;
        // The parked stack is restored, and the client told by packet, only when the opened
        // container is a ContainerStack; otherwise a non-null stack goes to func_71019_a.
        ItemStack held = player.field_71071_by.func_70445_o();
        player.field_71071_by.func_70437_b(null);
        player.openGui("backpacks16840", 1, world, (int)player.field_70165_t, (int)player.field_70163_u, (int)player.field_70161_v);
        if (player.field_71070_bA instanceof ContainerStack) {
			player.field_71071_by.func_70437_b(held);
			Common.channel.sendToPlayer(player, new PacketHandler.TellTheClientTheHeldItemStackHasChanged(held));
		} else if (held != null)
			player.func_71019_a(held, false);
        return true;
	}
	
	@Override
	public ItemStack func_77659_a(ItemStack stack, World world, EntityPlayer player) {
		openContainer(player,player.field_71071_by,player.field_71071_by.field_70461_c,stack,0);
    	return super.func_77659_a(stack, world, player);
    }
	/**
	 * This item needs no identifiers, so it always reports success.
	 */
	public boolean ensureInventoryIdentifiers(EntityPlayer player, ItemStack stack) {
		return true;
	}
	@Override
	public StackableContainer openContainer(EntityPlayer player,IInventory inventory,int slotIndex,ItemStack stack,int depth) {
		// The mode is read from the stack actually in the slot, not from the argument, which only
		// has to be non-null; a slot index at or past the inventory size returns null.
		if (inventory == null || stack == null || slotIndex>=inventory.func_70302_i_()) return null;
		ItemStack actualItem = inventory.func_70301_a(slotIndex);
		if (actualItem == null || !(actualItem.func_77973_b() instanceof ChainUpgrade)) return null;
		// Permission level 2 is checked only when the inventory is a UniqueItemInventory; other
		// inventories pass without a check.
		if (inventory instanceof UniqueItemInventory && !UniqueItemData.get(player.field_70170_p).hasRequiredPermission(player, ((UniqueItemInventory)inventory).getIdentifier(), 2)) return null;
		// toggle between strict (0) and wildcard (1) mode
		int metadata = actualItem.func_77960_j();
		// Any nonzero value counts as wildcard and becomes 0, so 0 goes to 1 and 5 goes to 0.
		if (metadata==0){
			actualItem.func_77964_b(1);
			metadata=1;
		} else {
			actualItem.func_77964_b(0);
			metadata = 0;
		}
		// Saving lets a UniqueItemInventory keep the changed metadata.
		if (inventory instanceof UniqueItemInventory) ((UniqueItemInventory)inventory).saveInventory();
		// With field_72995_K set, the open ContainerStackGui gets unoverrideFailed; otherwise the
		// player is sent the strict or wildcard message.
		if (player.field_70170_p.field_72995_K) {
			if (Minecraft.func_71410_x().field_71462_r instanceof ContainerStackGui) {
				((ContainerStackGui)Minecraft.func_71410_x().field_71462_r).unoverrideFailed=true;
			}
		} else new Translatable("message.chainmode."+(metadata==0?"strict":"wildcard")).send(player);
		return null;
	}
	
	@SideOnly(Side.CLIENT)
	public void func_77624_a(ItemStack stack, EntityPlayer player, @SuppressWarnings("rawtypes") List list, boolean advanced) {
		if (stack==null || !(stack.func_77973_b() instanceof ChainUpgrade))
			return;
		// The tooltip key mirrors the toggle: 0 shows strict, and any other value shows wildcard.
		int metadata = stack.func_77960_j();
		new Translatable("tooltip.chainupgrade."+(metadata==0?"strict":"wildcard")).addTo(list);
	}
}
