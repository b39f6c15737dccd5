/*
 * Defines a reactive block and an air-like companion block. Placing the reactive block, or a
 * neighbour change from any other block, fills its six air neighbours with
 * BalancedExchange.reactiveGlow. A neighbour change from another reactive block instead destroys
 * the whole face-connected group by breadth-first search, guarded by the static isDestroyingChain
 * flag. The static blocksDestroyed counter is shared by that search, the break sound's pitch and
 * the message sent after a player breaks a large group. Radiation is a non-colliding air block
 * that removes itself once a reactive neighbour changes and no reactive block is left beside it.
 */
package brad16840.balancedexchange.blocks;

import brad16840.balancedexchange.BalancedExchange;
import brad16840.balancedexchange.items.AmuletOfTransmutation;
import brad16840.common.BlockPos;
import brad16840.common.Translatable;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Random;

import net.minecraft.block.Block;
import net.minecraft.block.material.MapColor;
import net.minecraft.block.material.Material;
import net.minecraft.client.renderer.texture.IIconRegister;
import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.Blocks;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.AxisAlignedBB;
import net.minecraft.world.Explosion;
import net.minecraft.world.IBlockAccess;
import net.minecraft.world.World;

public class BlockOfReactivity extends Block {

	public String field_149770_b;

	/**
	 * These are static, so every instance and the sound type built in the constructor share them.
	 */
	public static boolean isDestroyingChain = false;
	public static int blocksDestroyed = 0;

	/**
	 * Read when icons are registered and by the opacity, render-pass and side overrides, so the
	 * texture suffix follows the value at registration time.
	 */
	public static boolean transparent = true;	
	public static boolean _canClimbReactivityBlocks = false;
	public static boolean canClimbReactivityBlocks;
	
	/**
	 * Chooses Radiation's render pass: 0 when true, -1 when false.
	 */
	public static boolean renderRadiationBlocks = false;
	public static boolean useAlternateSound = false;

	public static class ReactiveMaterial extends Material {
		private boolean isTranslucent = !transparent;

		public ReactiveMaterial(MapColor mapColor) {
			super(mapColor);
		}

		@Override
		public boolean func_76228_b() {
			return false;
		}
	}

	/**
	 * One material instance is shared by every block of this class.
	 */
	public static final Material reactiveMaterial = new ReactiveMaterial(MapColor.field_151669_i);

	/**
	 * Hardness 0.5 with harvest level 0 for pickaxe, shovel and axe. useAlternateSound is read
	 * only here, so it must be set before the block is built to take effect.
	 */
	public BlockOfReactivity(String unlocalizedName) {
		super(reactiveMaterial);
		
		this.field_149770_b = unlocalizedName;
		this.func_149647_a(CreativeTabs.field_78030_b);
		this.func_149711_c(0.5F);

		if(useAlternateSound)
			this.func_149672_a(Block.field_149775_l);
		else
			this.func_149672_a(
					new Block.SoundType("stone", -0.75F, 1.5F) {
						public String func_150495_a() {
							return "dig.glass";
						}

						public String func_150496_b() {
							return "step.stone";
						}

						public float func_150497_c() {
							// The divisor is at least 1: 0 or 1 blocks give 0.5 - 1 = -0.5, and
							// longer chains bring the pitch nearer -1.
							return 0.5F / (float)(Math.max(blocksDestroyed * blocksDestroyed, 1)) - 1.0F;
						}
					});

		this.func_149663_c(unlocalizedName);
		this.func_149713_g(1);
		this.setHarvestLevel("pickaxe", 0);
		this.setHarvestLevel("shovel", 0);
		this.setHarvestLevel("axe", 0);
	}

	public void func_149651_a(IIconRegister iconRegister) {
		// Adds a ".transparent" suffix when transparent is set, and also registers
		// BalancedExchange.reactiveGlow's icons, so that block's icons come along with this one.
		this.field_149761_L = iconRegister.func_94245_a("balancedexchange:" + this.field_149770_b + (transparent ? ".transparent": ""));
		BalancedExchange.reactiveGlow.func_149651_a(iconRegister);
	}

	/**
	 * Nothing drops: the count returned here is 0, and both harvest checks return false.
	 */
	public int func_149745_a(Random random)
	{
		return 0;
	}
	
	public Item func_149650_a (int metadata, Random random, int fortune)
	{
		return Item.func_150898_a(this);
	}

	@Override
	public boolean canSilkHarvest(World world, EntityPlayer player, int x, int y, int z, int metadata)
	{
		return false;
	}
	
	@Override
	public boolean canHarvestBlock(EntityPlayer player, int meta)
	{
		return false;
	}

	@Override
	public boolean func_149662_c() {
		if(transparent) return false;
		return super.func_149662_c();
	}

	@Override
	public boolean func_149686_d() {
		if(transparent) return false;
		return super.func_149686_d();
	}

	@Override
	public int func_149701_w() {
		if(transparent) return 1;
		return super.func_149701_w();
	}

	@Override
	public boolean func_149646_a(IBlockAccess world, int x, int y, int z, int side) {
		// When transparent, faces against another block of this type are skipped, so a connected
		// group renders without inner faces.
		if(transparent && world.func_147439_a(x, y, z) == this) return false;
		return super.func_149646_a(world, x, y, z, side);
	}

	
	@Override
	public void func_149695_a(World world, int x, int y, int z, Block otherBlock) {
		Block block = world.func_147439_a(x, y, z);

		// Stop us from destroying the block if it was replaced.
		if(block != this) return;

		// Do nothing on the client side
		if(world.field_72995_K) return;

		if(otherBlock == this) {			
			if(isDestroyingChain) return;

			// AmuletOfTransmutation.reactivityBlocksCanBeTransmuted is true, but only destroy if the block was not transmuted in the middle of a block of reactivity:
			if(AmuletOfTransmutation.reactivityBlocksCanBeTransmuted && (world.func_147439_a(x + 1, y, z) != Blocks.field_150350_a &&
					world.func_147439_a(x - 1, y, z) != Blocks.field_150350_a &&
					world.func_147439_a(x, y + 1, z) != Blocks.field_150350_a &&
					world.func_147439_a(x, y - 1, z) != Blocks.field_150350_a &&
					world.func_147439_a(x, y, z + 1) != Blocks.field_150350_a &&
					world.func_147439_a(x, y, z - 1) != Blocks.field_150350_a)) return;

			// Setting the flag before removing anything makes the neighbour changes caused by each
			// removal return early, so only this loop walks the group.
			isDestroyingChain = true;
			blocksDestroyed = 1;
			
			// Each popped position queues its matching neighbours not yet in known and is then
			// removed from the world.
			LinkedList<BlockPos> unvisited = new LinkedList<BlockPos>();
			unvisited.add(new BlockPos(x, y, z));

			BlockPos current;
			BlockPos neighbour = null;
			HashSet<BlockPos> known = new HashSet<BlockPos>();

			while(unvisited.size() > 0)
			{
				current = unvisited.pop();

				for(int side = 0; side < 6; side++)
				{
					neighbour = current.getNeighbour(side);

					if(neighbour.blockEquals(world, block, 0, true) && !known.contains(neighbour))
					{
						known.add(neighbour);
						unvisited.add(neighbour);
					}
				}

				world.func_147480_a(current.x, current.y, current.z, false);
				// The counter starts at 1 and rises once per removal, so after the loop removes n
				// blocks it holds n + 1; the pitch and the message threshold read this value.
				blocksDestroyed++;
			}

			isDestroyingChain = false;
		} else {
			// Fill adjacent air blocks with reactive glow
			createReactivity(world, x, y, z);
		}
	}

	@Override
	public boolean removedByPlayer(World world, EntityPlayer player, int x, int y, int z, boolean willHarvest) {
		blocksDestroyed = 1;

		if(super.removedByPlayer(world, player, x, y, z, willHarvest)) {
			if(blocksDestroyed > 50) 
				new Translatable("message.destroyedblocks", blocksDestroyed).send(player);
			
			return true;
		}

		return false;
	}


	/**
	 * Each face neighbour that is exactly Blocks.field_150350_a gets BalancedExchange.reactiveGlow
	 * with metadata 0; other blocks, existing glow included, are left as they are.
	 */
	private void createReactivity(World world, int x, int y, int z) {
		if(world.func_147439_a(x + 1, y, z) == Blocks.field_150350_a)
			world.func_147465_d(x + 1, y, z, BalancedExchange.reactiveGlow, 0, 2);
		if(world.func_147439_a(x - 1, y, z) == Blocks.field_150350_a)
			world.func_147465_d(x - 1, y, z, BalancedExchange.reactiveGlow, 0, 2);
		if(world.func_147439_a(x, y + 1, z) == Blocks.field_150350_a)
			world.func_147465_d(x, y + 1, z, BalancedExchange.reactiveGlow, 0, 2);
		if(world.func_147439_a(x, y - 1, z) == Blocks.field_150350_a)
			world.func_147465_d(x, y - 1, z, BalancedExchange.reactiveGlow, 0, 2);
		if(world.func_147439_a(x, y, z + 1) == Blocks.field_150350_a)
			world.func_147465_d(x, y, z + 1, BalancedExchange.reactiveGlow, 0, 2);
		if(world.func_147439_a(x, y, z - 1) == Blocks.field_150350_a)
			world.func_147465_d(x, y, z - 1, BalancedExchange.reactiveGlow, 0, 2);
	}

	@Override
	public int func_149660_a(World world, int x, int y, int z, int side, float hitX, float hitY, float hitZ, int metadata) {	
		createReactivity(world, x, y, z);

		return metadata;
	}

	@Override
	public boolean canPlaceTorchOnTop(World world, int x, int y, int z)
	{
		return true;
	}

	
	/**
	 * An air-material block that reports itself as air, has no bounding box and drops nothing. It
	 * counts as a ladder only while canClimbReactivityBlocks is set.
	 */
	public static class Radiation extends Block {
		public String field_149770_b;

		public Radiation(String unlocalizedName) {
			super(Material.field_151579_a);
			field_149770_b = unlocalizedName;
			func_149663_c(unlocalizedName);
		}

		@Override
		public boolean func_149686_d() {
			return false;
		}

		public void func_149651_a(IIconRegister iconRegister) {
			this.field_149761_L = iconRegister.func_94245_a("balancedexchange:" + field_149770_b);
		}

		@Override
		public int func_149701_w() {
			if(renderRadiationBlocks)
				return 0;
			else
				return -1;
		}

		@Override
		public boolean canHarvestBlock(EntityPlayer player, int meta) {
			return false;
		}

		@Override
		public int func_149745_a(Random random) {
			return 0;
		}

		@Override
		public Item func_149650_a(int metadata, Random random, int fortune)
		{
			return Item.func_150898_a(Blocks.field_150346_d);
		}

		@Override
		protected ItemStack func_149644_j(int metadata)
		{
			return null;
		}
		
		@Override
		public boolean func_149659_a(Explosion explosion) {
			return false;
		}

		@Override
		public boolean isLadder(IBlockAccess world, int x, int y, int z, EntityLivingBase entity) {
			return BlockOfReactivity.canClimbReactivityBlocks;
		}

		@Override
		public boolean isAir(IBlockAccess world, int x, int y, int z) {
			return true;
		}

		@Override
		public boolean func_149662_c() {
			return false;
		}

		@Override
		public AxisAlignedBB func_149668_a(World world, int x, int y, int z) {
			return null;
		}

		@Override
		public void func_149695_a(World world, int x, int y, int z, Block otherBlock) {
			Block block = world.func_147439_a(x, y, z);

			// Stop us from destroying the block if it was replaced.
			if(block != this) return;

			// Do nothing on the client side
			if(world.field_72995_K) return;

			if(otherBlock == BalancedExchange.blockOfReactivity)
			{			
				if(world.func_147439_a(x + 1, y, z) != BalancedExchange.blockOfReactivity &&
						world.func_147439_a(x - 1, y, z) != BalancedExchange.blockOfReactivity &&
						world.func_147439_a(x, y + 1, z) != BalancedExchange.blockOfReactivity &&
						world.func_147439_a(x, y - 1, z) != BalancedExchange.blockOfReactivity &&
						world.func_147439_a(x, y, z + 1) != BalancedExchange.blockOfReactivity &&
						world.func_147439_a(x, y, z - 1) != BalancedExchange.blockOfReactivity)
				{
					world.func_147468_f(x, y, z);
				}
			}
		}

		@Override
		public int func_149645_b() {
			return -1;
		}

		@Override
		public boolean func_149678_a(int metadata, boolean hitIfLiquid)
		{
			return false;
		}

		@Override
		public void func_149690_a(World world, int x, int y, int z, int meta, float chance, int fortune)
		{
			// Don't create any items when harvested
		}
	}
}
