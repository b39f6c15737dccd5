/*
 * A block with a tile entity: right-clicking opens GUI 4 at its coordinates, placing sets its
 * facing from the placer's yaw, and breaking drops every stored stack. When
 * requirePermissionToDestroyTransmutationChest is in effect, a player who lacks level-2 permission
 * on the chest's id cannot remove it. Its icon is loaded from the mod's textures under the name
 * passed to the constructor.
 */
package brad16840.balancedexchange.blocks;

import brad16840.balancedexchange.BalancedExchange;
import brad16840.common.BlockPos;
import brad16840.common.Translatable;
import brad16840.common.UniqueItemData;

import net.minecraft.block.Block;
import net.minecraft.block.BlockContainer;
import net.minecraft.block.material.Material;
import net.minecraft.client.renderer.texture.IIconRegister;
import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.item.EntityItem;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.MathHelper;
import net.minecraft.world.World;

/**
 * The chest that feeds its contents to the amulet in its amulet slot and builds the target item.
 * Its metadata 2 to 5 is the side it faces, as for a vanilla chest.
 */
public class TransmutationChest extends BlockContainer
{
	/**
	 * The configured value; the plain field below is the one removedByPlayer checks, and
	 * copyServerSettings fills it at server start.
	 */
	public static boolean _requirePermissionToDestroyTransmutationChest = false;
	public static boolean requirePermissionToDestroyTransmutationChest;

	/**
	 * Keeps the constructor's name for building the icon path in the icon registration method.
	 */
	public String field_149770_b;

	public TransmutationChest(String unlocalizedName)
	{
		super(Material.field_151573_f);
		this.field_149770_b = unlocalizedName;
		this.func_149647_a(CreativeTabs.field_78030_b);
		this.func_149711_c(2.5F);
		this.func_149672_a(field_149777_j);
		this.func_149663_c(unlocalizedName);
	}

	/**
	 * The type stored as "block-type" in the chest's UniqueItemData record.
	 */
	public String getProtectedBlockType()
	{
		return "transmutationchest";
	}

	@Override
	public TileEntity func_149915_a(World world, int metadata)
	{
		return new TransmutationChestTileEntity();
	}

	@Override
	public boolean func_149727_a(World world, int x, int y, int z, EntityPlayer player, int side, float hitX, float hitY, float hitZ)
	{
		// True is returned on both sides, so the click counts as handled; the GUI opens only where
		// field_72995_K is false.
		if (!world.field_72995_K)
			player.openGui(BalancedExchange.instance, 4, world, x, y, z);
		return true;
	}

	@Override
	public void func_149689_a(World world, int x, int y, int z, EntityLivingBase entity, ItemStack stack)
	{
		// Yaw in degrees becomes a quarter turn, and & 3 wraps negative results. For example, yaw
		// 0 gives 0 and metadata 2; yaw 90 gives floor(1.5) = 1 and metadata 5; yaw -90 gives
		// floor(-0.5) = -1, which & 3 turns into 3, giving metadata 4.
		int quarter = MathHelper.func_76128_c((double) (entity.field_70177_z * 4.0F / 360.0F) + 0.5D) & 3;
		world.func_72921_c(x, y, z, new int[] { 2, 5, 3, 4 }[quarter], 3);
	}

	@Override
	public boolean removedByPlayer(World world, EntityPlayer player, int x, int y, int z, boolean willHarvest)
	{
		// The id is built from the block position and the world's dimension.
		String chestId = TransmutationChestTileEntity.getChestId(new BlockPos(x, y, z), world.field_73011_w.field_76574_g);
		if (requirePermissionToDestroyTransmutationChest && !UniqueItemData.get(world).hasRequiredPermission(player, chestId, 2))
		{
			if (!world.field_72995_K)
				UniqueItemData.permissionError("modify", new Translatable(this.func_149739_a() + ".name")).send(player);
			// Returning false leaves the block in place; the error goes to the player only from
			// the side where field_72995_K is false.
			return false;
		}
		return super.removedByPlayer(world, player, x, y, z, willHarvest);
	}

	@Override
	public void func_149749_a(World world, int x, int y, int z, Block block, int metadata)
	{
		TileEntity entity = world.func_147438_o(x, y, z);
		// Contents are dropped before super runs, while the tile entity can still be read; each
		// non-null slot spawns one item entity at the block's centre.
		if (entity instanceof TransmutationChestTileEntity && !world.field_72995_K)
		{
			TransmutationChestTileEntity chest = (TransmutationChestTileEntity) entity;
			for (int i = 0; i < chest.func_70302_i_(); i++)
			{
				ItemStack stack = chest.func_70301_a(i);
				if (stack != null)
					world.func_72838_d(new EntityItem(world, x + 0.5D, y + 0.5D, z + 0.5D, stack));
			}
		}
		super.func_149749_a(world, x, y, z, block, metadata);
	}

	@Override
	public boolean func_149662_c()
	{
		return false;
	}

	@Override
	public boolean func_149686_d()
	{
		return false;
	}

	@Override
	public int func_149645_b()
	{
		return 22;
	}

	@Override
	public void func_149651_a(IIconRegister iconRegister)
	{
		this.field_149761_L = iconRegister.func_94245_a("balancedexchange:" + this.field_149770_b);
	}
}
