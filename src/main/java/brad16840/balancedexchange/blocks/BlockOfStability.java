/*
 * Registers a hard block of Material.field_151573_f with hardness 25 and resistance 1000,
 * harvestable with a level 3 pickaxe.
 */
package brad16840.balancedexchange.blocks;

import net.minecraft.block.Block;
import net.minecraft.block.material.Material;
import net.minecraft.client.renderer.texture.IIconRegister;
import net.minecraft.creativetab.CreativeTabs;

public class BlockOfStability extends Block {

	public String field_149770_b;

	public BlockOfStability(String unlocalizedName) {
		super(Material.field_151573_f);
		this.field_149770_b = unlocalizedName;
		this.func_149647_a(CreativeTabs.field_78030_b);
		this.func_149711_c(25F);
		this.func_149752_b(1000F);
		this.func_149672_a(field_149777_j);
		this.func_149663_c(unlocalizedName);
		this.setHarvestLevel("pickaxe", 3);
	}

	/**
	 * The icon path is the constructor's name prefixed with "balancedexchange:", so that name must
	 * match a texture.
	 */
	public void func_149651_a(IIconRegister iconRegister) {
		this.field_149761_L = iconRegister.func_94245_a("balancedexchange:" + this.field_149770_b);
	}
}
