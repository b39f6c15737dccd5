/*
 * Upgrade item with no behaviour beyond construction and icon registration; its unlocalized name
 * doubles as its icon name under the balancedexchange domain.
 */
package brad16840.balancedexchange.items;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraft.client.renderer.texture.IIconRegister;
import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.item.Item;

public class OtherUpgrade extends Item {
	/**
	 * Kept for func_94581_a, which puts "balancedexchange:" in front of it to find the icon.
	 */
	public String field_77774_bZ;
	
	public OtherUpgrade(String unlocalizedName)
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
}
