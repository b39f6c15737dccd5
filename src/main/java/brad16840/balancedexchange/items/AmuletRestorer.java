/*
 * Restorer item that, when used, subscribes the player through PacketHandler.CreateRestorerView
 * and opens gui 3 of BalancedExchange for the slot the item sits in. This happens only where
 * world.field_72995_K is false and Common.disableItemRestorers is off. Its tooltip is a single
 * translated line.
 */
package brad16840.balancedexchange.items;

import brad16840.balancedexchange.BalancedExchange;
import brad16840.common.Common;
import brad16840.common.PacketHandler;
import brad16840.common.Translatable;
import brad16840.common.UniqueItem;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.util.List;

import net.minecraft.client.renderer.texture.IIconRegister;
import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;

public class AmuletRestorer extends Item implements UniqueItem.ItemRestorer {
	
	/**
	 * Holds the unlocalized name so func_94581_a can build the icon path by putting
	 * "balancedexchange:" in front of it.
	 */
	public String field_77774_bZ;
	
	public AmuletRestorer(String unlocalizedName)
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
	
	@SideOnly(Side.CLIENT)
    /**
     * allows items to add custom lines of information to the mouseover description
     */
    public void func_77624_a(ItemStack item, EntityPlayer player, @SuppressWarnings("rawtypes") List list, boolean adv)
    {
		new Translatable("tooltip.amuletrestorer").addTo(list);
    }
    
	/**
	 * The slot comes from field_70461_c of the player's inventory rather than from the item
	 * argument. The slot is checked again to still hold an AmuletRestorer before the gui opens,
	 * and the slot is passed as the first coordinate of openGui.
	 */
	public void restore(EntityPlayer player,ItemStack item,World world){
		int itemSlot = player.field_71071_by.field_70461_c;
    	if (!world.field_72995_K && !Common.disableItemRestorers) {
	    	if (player.field_71071_by.func_70301_a(itemSlot)==null)
	    		return;
	    	if (!(player.field_71071_by.func_70301_a(itemSlot).func_77973_b() instanceof AmuletRestorer)) {
	    		return;
	    	}
    		PacketHandler.CreateRestorerView.subscribePlayerForRestore(player);
	        player.openGui(BalancedExchange.instance, 3, world, itemSlot, 0, 0);
    	}
    }
	
	public String getType() {
		return "amulet";
	}
	
	@Override
	public ItemStack func_77659_a(ItemStack item, World world, EntityPlayer player) {
    	restore(player,item,world);
    	return super.func_77659_a(item, world, player);
    }
}
