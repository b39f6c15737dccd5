// Stand-in for the game (Minecraft 1.7.10, Forge, FML): a block type with the default behaviour the mod relies on.
package net.minecraft.block;

import cpw.mods.fml.common.registry.GameData;
import java.util.ArrayList;
import java.util.Random;
import net.minecraft.block.material.Material;
import net.minecraft.client.renderer.texture.IIconRegister;
import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.item.EntityItem;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemBlock;
import net.minecraft.item.ItemStack;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.AxisAlignedBB;
import net.minecraft.util.IIcon;
import net.minecraft.world.Explosion;
import net.minecraft.world.IBlockAccess;
import net.minecraft.world.World;

/**
 * Base block type that holds the material, sound, name and drop settings, and gives the default
 * placement, collision and drop behaviour that subclasses override.
 */
public class Block {
    public static class SoundType {
        private final String name;
        private final float volume, pitch;

        public SoundType(String name, float volume, float pitch) { this.name = name; this.volume = volume; this.pitch = pitch; }
        public String func_150495_a() { return "dig." + name; }
        /**
         * The step sound here is the dig sound, unlike the game, whose step sound uses a "step."
         * prefix.
         */
        public String func_150496_b() { return func_150495_a(); }
        public float func_150497_c() { return volume; }
        public float func_150494_d() { return pitch; }
    }

    public static final SoundType field_149769_e = new SoundType("stone", 1, 1);
    public static final SoundType field_149777_j = new SoundType("metal", 1, 1.5F);
    public static final SoundType field_149775_l = new SoundType("cloth", 1, 1);

    protected final Material field_149764_J;
    public SoundType field_149762_H = field_149769_e;
    protected IIcon field_149761_L;
    private String field_149770_b;
    /** Stand-in: what the vanilla instances drop (item registry name; null = the block's own item), how many, and which meta bits the drop keeps. */
    public String dropName;
    public int dropCount = 1, dropMask;

    public Block(Material material) { field_149764_J = material; }

    public Block drops(String name, int count, int mask) { dropName = name; dropCount = count; dropMask = mask; return this; }

    public static Block func_149634_a(Item item) { return item instanceof ItemBlock ? ((ItemBlock) item).field_150939_a : null; }

    public Block func_149647_a(CreativeTabs tab) { return this; }
    /**
     * Hardness is ignored here, as are resistance, creative tab and light opacity, unlike the
     * game, which stores each of them.
     */
    protected Block func_149711_c(float hardness) { return this; }
    protected Block func_149752_b(float resistance) { return this; }
    protected Block func_149672_a(SoundType s) { field_149762_H = s; return this; }
    public Block func_149663_c(String name) { field_149770_b = name; return this; }
    protected Block func_149713_g(int opacity) { return this; }
    /**
     * The body is empty here, unlike Forge, which records the tool and level.
     */
    public void setHarvestLevel(String tool, int level) {}
    public String func_149739_a() { return "tile." + field_149770_b; }
    public Material func_149688_o() { return field_149764_J; }

    public boolean isAir(IBlockAccess w, int x, int y, int z) { return field_149764_J == Material.field_151579_a; }
    public boolean isReplaceable(IBlockAccess w, int x, int y, int z) { return field_149764_J.func_76222_j(); }
    public boolean isLadder(IBlockAccess w, int x, int y, int z, EntityLivingBase e) { return false; }
    public boolean canPlaceTorchOnTop(World w, int x, int y, int z) { return func_149662_c(); }
    public boolean func_149662_c() { return true; }
    public boolean func_149686_d() { return true; }
    public int func_149701_w() { return 0; }
    public int func_149645_b() { return 0; }
    /**
     * Always true here, unlike the game, which hides a side covered by an opaque neighbour.
     */
    public boolean func_149646_a(IBlockAccess w, int x, int y, int z, int side) { return true; }
    public void func_149651_a(IIconRegister reg) {}

    /**
     * Non-solid materials get no box here, while the game's base block returns its bounds whatever
     * the material; bounds are not kept, so the box is a full cube.
     */
    public AxisAlignedBB func_149668_a(World w, int x, int y, int z) {
        return field_149764_J.func_76220_a() ? AxisAlignedBB.func_72330_a(x, y, z, x + 1, y + 1, z + 1) : null;
    }
    public AxisAlignedBB func_149633_g(World w, int x, int y, int z) { return AxisAlignedBB.func_72330_a(x, y, z, x + 1, y + 1, z + 1); }
    /** Whether a ray trace can hit this block: not air; a liquid only when asked for and a source (meta 0). */
    public boolean func_149678_a(int meta, boolean hitIfLiquid) {
        return field_149764_J.func_76224_d() ? hitIfLiquid && meta == 0 : field_149764_J != Material.field_151579_a;
    }

    public boolean hasTileEntity(int meta) { return this instanceof ITileEntityProvider; }
    public TileEntity createTileEntity(World w, int meta) { return hasTileEntity(meta) ? ((ITileEntityProvider) this).func_149915_a(w, meta) : null; }

    public int func_149660_a(World w, int x, int y, int z, int side, float hx, float hy, float hz, int meta) { return meta; }
    public void func_149689_a(World w, int x, int y, int z, EntityLivingBase placer, ItemStack stack) {}
    public boolean func_149727_a(World w, int x, int y, int z, EntityPlayer p, int side, float hx, float hy, float hz) { return false; }
    public void func_149695_a(World w, int x, int y, int z, Block neighbour) {}
    public void func_149749_a(World w, int x, int y, int z, Block block, int meta) {}
    /**
     * The base block forwards to the tile entity here, while the game does this only in
     * BlockContainer and its base block returns false.
     */
    public boolean func_149696_a(World w, int x, int y, int z, int id, int param) {
        TileEntity te = w.func_147438_o(x, y, z);
        return te != null && te.func_145842_c(id, param);
    }

    public int func_149745_a(Random r) { return dropCount; }
    public Item func_149650_a(int meta, Random r, int fortune) {
        return dropName == null ? Item.func_150898_a(this) : GameData.getItemRegistry().func_82594_a(dropName);
    }
    public int func_149692_a(int meta) { return meta & dropMask; }
    public int func_149643_k(World w, int x, int y, int z) { return func_149692_a(w.func_72805_g(x, y, z)); }

    public ArrayList<ItemStack> getDrops(World w, int x, int y, int z, int meta, int fortune) {
        ArrayList<ItemStack> drops = new ArrayList<ItemStack>();
        int n = func_149745_a(w.field_73012_v);
        for (int i = 0; i < n; i++) {
            Item item = func_149650_a(meta, w.field_73012_v, fortune);
            if (item != null) drops.add(new ItemStack(item, 1, func_149692_a(meta)));
        }
        return drops;
    }

    protected ItemStack func_149644_j(int meta) {
        Item item = Item.func_150898_a(this);
        return item == null ? null : new ItemStack(item, 1, item.func_77614_k() ? meta : 0);
    }
    public boolean canSilkHarvest(World w, EntityPlayer p, int x, int y, int z, int meta) { return func_149686_d() && !hasTileEntity(meta); }
    public boolean canHarvestBlock(EntityPlayer p, int meta) { return true; }
    public boolean func_149659_a(Explosion e) { return true; }

    public boolean removedByPlayer(World w, EntityPlayer p, int x, int y, int z, boolean willHarvest) { return w.func_147468_f(x, y, z); }
    public void func_149690_a(World w, int x, int y, int z, int meta, float chance, int fortune) {
        if (w.field_72995_K) return;
        for (ItemStack s : getDrops(w, x, y, z, meta, fortune)) if (w.field_73012_v.nextFloat() <= chance) func_149642_a(w, x, y, z, s);
    }
    /** Spawns the stack near the block's centre unless the doTileDrops rule is off. */
    protected void func_149642_a(World w, int x, int y, int z, ItemStack s) {
        if (w.field_72995_K || !w.func_82736_K().func_82766_b("doTileDrops")) return;
        Random r = w.field_73012_v;
        EntityItem e = new EntityItem(w, x + 0.25 + r.nextFloat() * 0.5, y + 0.25 + r.nextFloat() * 0.5, z + 0.25 + r.nextFloat() * 0.5, s);
        e.field_145804_b = 10;
        w.func_72838_d(e);
    }

    @Override public String toString() { String n = GameData.getBlockRegistry().func_148750_c(this); return n != null ? n : super.toString(); }
}
