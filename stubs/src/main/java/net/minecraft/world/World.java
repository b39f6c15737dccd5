// Stand-in for the game (Minecraft 1.7.10, Forge, FML): a world of blocks, tile entities and entities.
package net.minecraft.world;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import net.minecraft.block.Block;
import net.minecraft.block.material.Material;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.Blocks;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.AxisAlignedBB;
import net.minecraft.util.MovingObjectPosition;
import net.minecraft.util.Vec3;
import net.minecraft.world.storage.MapStorage;

public class World implements IBlockAccess {
    /** A block position, used as map key and in the launcher's sync lists. */
    public static final class Pos {
        public final int x, y, z;

        public Pos(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Pos && ((Pos) o).x == x && ((Pos) o).y == y && ((Pos) o).z == z;
        }

        @Override
        public int hashCode() {
            return (x * 31 + y) * 31 + z;
        }
    }

    /** A block event run on the server, for the launcher to replay on the client world. */
    public static final class BlockEvent {
        public final int x, y, z, id, param;
        public final Block block;

        BlockEvent(int x, int y, int z, Block block, int id, int param) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.block = block;
            this.id = id;
            this.param = param;
        }
    }

    public final boolean field_72995_K;
    public WorldProvider field_73011_w = new WorldProvider();
    public Random field_73012_v = new Random();
    public MapStorage field_72988_C = new MapStorage();
    public List field_147482_g = new ArrayList();
    public List field_72996_f = new ArrayList();
    /** When true, unset cells in |x|,|z| <= 32 read as a floor: bedrock y 0, stone 1-3, grass 4. */
    public boolean flatFloor = true;
    /** Server: positions whose block changed or were marked for update since the launcher last looked. */
    public final Set<Pos> changed = new LinkedHashSet<Pos>();
    public final List<BlockEvent> blockEvents = new ArrayList<BlockEvent>();

    private final GameRules rules = new GameRules();
    private final Map<Pos, Block> blocks = new HashMap<Pos, Block>();
    private final Map<Pos, Integer> metas = new HashMap<Pos, Integer>();
    private final Map<Pos, TileEntity> tiles = new HashMap<Pos, TileEntity>();

    public World(boolean isRemote) {
        field_72995_K = isRemote;
    }

    @Override
    public Block func_147439_a(int x, int y, int z) {
        Block b = blocks.get(new Pos(x, y, z));
        if (b != null) return b;
        if (flatFloor && Math.abs(x) <= 32 && Math.abs(z) <= 32) {
            if (y == 0) return Blocks.field_150357_h;
            if (y >= 1 && y <= 3) return Blocks.field_150348_b;
            if (y == 4) return Blocks.field_150349_c;
        }
        return Blocks.field_150350_a;
    }

    public int func_72805_g(int x, int y, int z) {
        Integer m = metas.get(new Pos(x, y, z));
        return m == null ? 0 : m;
    }

    public boolean func_147465_d(int x, int y, int z, Block block, int meta, int flags) {
        if (y < 0 || y >= 256) return false;
        meta &= 15;
        Block old = func_147439_a(x, y, z);
        int oldMeta = func_72805_g(x, y, z);
        if (old == block && oldMeta == meta) return false;
        Pos p = new Pos(x, y, z);
        blocks.put(p, block);
        metas.put(p, meta);
        if (old != block) {
            if (!field_72995_K) old.func_149749_a(this, x, y, z, old, oldMeta);
            func_147475_p(x, y, z);
            // Unlike the game, the new block's func_149726_b is never called after it is placed.
            TileEntity te = block.hasTileEntity(meta) ? block.createTileEntity(this, meta) : null;
            if (te != null) func_147455_a(x, y, z, te);
        }
        changed(p, old, flags);
        return true;
    }

    /** setBlockMetadataWithNotify: the block and its tile entity stay. */
    public boolean func_72921_c(int x, int y, int z, int meta, int flags) {
        meta &= 15;
        if (y < 0 || y >= 256 || func_72805_g(x, y, z) == meta) return false;
        Pos p = new Pos(x, y, z);
        Block b = func_147439_a(x, y, z);
        blocks.put(p, b);
        metas.put(p, meta);
        changed(p, b, flags);
        return true;
    }

    private void changed(Pos p, Block notify, int flags) {
        if (field_72995_K) return;
        // Recorded whatever the flags; the game sends a change to clients only when bit 2 of the
        // flags is set.
        changed.add(p);
        if ((flags & 1) != 0) func_147459_d(p.x, p.y, p.z, notify);
    }

    public boolean func_147468_f(int x, int y, int z) {
        return func_147465_d(x, y, z, Blocks.field_150350_a, 0, 3);
    }

    public boolean func_147480_a(int x, int y, int z, boolean drop) {
        Block b = func_147439_a(x, y, z);
        if (b.func_149688_o() == Material.field_151579_a) return false;
        int meta = func_72805_g(x, y, z);
        if (drop && !field_72995_K && rules.func_82766_b("doTileDrops")) b.func_149690_a(this, x, y, z, meta, 1.0F, 0);
        return func_147465_d(x, y, z, Blocks.field_150350_a, 0, 3);
    }

    public void func_147459_d(int x, int y, int z, Block changedBlock) {
        if (field_72995_K) return;
        int[][] n = {{-1, 0, 0}, {1, 0, 0}, {0, -1, 0}, {0, 1, 0}, {0, 0, -1}, {0, 0, 1}};
        for (int[] d : n)
            func_147439_a(x + d[0], y + d[1], z + d[2]).func_149695_a(this, x + d[0], y + d[1], z + d[2], changedBlock);
    }

    public void func_147471_g(int x, int y, int z) {
        if (!field_72995_K) changed.add(new Pos(x, y, z));
    }

    public void func_147452_c(int x, int y, int z, Block block, int id, int param) {
        if (func_147439_a(x, y, z) != block) return;
        // The event runs at once and is recorded whatever the block returns; the game's server
        // queues it to the end of the tick and sends it to clients only when the block returns
        // true.
        block.func_149696_a(this, x, y, z, id, param);
        if (!field_72995_K) blockEvents.add(new BlockEvent(x, y, z, block, id, param));
    }

    /**
     * Does nothing here; the game passes the sound on to the world's listeners.
     */
    public void func_72908_a(double x, double y, double z, String sound, float volume, float pitch) {
    }

    public TileEntity func_147438_o(int x, int y, int z) {
        return tiles.get(new Pos(x, y, z));
    }

    public void func_147455_a(int x, int y, int z, TileEntity te) {
        func_147475_p(x, y, z);
        te.func_145834_a(this);
        te.field_145851_c = x;
        te.field_145848_d = y;
        te.field_145849_e = z;
        tiles.put(new Pos(x, y, z), te);
        field_147482_g.add(te);
        te.func_145829_t();
    }

    public void func_147475_p(int x, int y, int z) {
        TileEntity te = tiles.remove(new Pos(x, y, z));
        if (te != null) {
            te.func_145843_s();
            field_147482_g.remove(te);
        }
    }

    /** One world tick, called by the launcher: tile entities update, then entities. */
    public void tick() {
        for (Object o : new ArrayList(field_147482_g)) {
            TileEntity te = (TileEntity) o;
            if (!te.func_145837_r()) te.func_145845_h();
        }
        for (Object o : new ArrayList(field_72996_f)) {
            Entity e = (Entity) o;
            e.field_70142_S = e.field_70165_t;
            e.field_70137_T = e.field_70163_u;
            e.field_70136_U = e.field_70161_v;
            e.func_70071_h_();
        }
    }

    public boolean func_72838_d(Entity e) {
        // Always accepted here; the game can refuse an entity, for example when its chunk is not
        // loaded or a join event is cancelled.
        e.field_70170_p = this;
        field_72996_f.add(e);
        return true;
    }

    public List func_72872_a(Class cls, AxisAlignedBB box) {
        List out = new ArrayList();
        for (Object o : field_72996_f)
            if (cls.isInstance(o) && intersects(box, (Entity) o)) out.add(o);
        return out;
    }

    /** False when a living entity other than {@code except} stands in the box. */
    public boolean func_72917_a(AxisAlignedBB box, Entity except) {
        // Only living entities block here; the game tests each entity that is not dead and that
        // sets its spawn-blocking flag, whatever its class.
        for (Object o : field_72996_f) {
            Entity e = (Entity) o;
            if (e != except && e instanceof EntityLivingBase && intersects(box, e)) return false;
        }
        return true;
    }

    private static boolean intersects(AxisAlignedBB b, Entity e) {
        double h = e.field_70130_N / 2;
        return b.field_72336_d > e.field_70165_t - h && b.field_72340_a < e.field_70165_t + h
                && b.field_72337_e > e.field_70163_u && b.field_72338_b < e.field_70163_u + e.field_70131_O
                && b.field_72334_f > e.field_70161_v - h && b.field_72339_c < e.field_70161_v + h;
    }

    public boolean func_72962_a(EntityPlayer player, int x, int y, int z) {
        return true;
    }

    public GameRules func_82736_K() {
        return rules;
    }

    /**
     * Walks the unit cells the segment crosses (the start cell excluded) and returns the first
     * block that can be hit, every block counting as a full cube.
     */
    public MovingObjectPosition func_147447_a(Vec3 from, Vec3 to, boolean liquids, boolean ignoreNoBox, boolean lastUncollidable) {
        // The last flag is ignored here; in the game it makes a miss return the last uncollidable
        // block passed. The game also tests the start cell and each block's own bounds.
        double ox = from.field_72450_a, oy = from.field_72448_b, oz = from.field_72449_c;
        double[] d = {to.field_72450_a - ox, to.field_72448_b - oy, to.field_72449_c - oz};
        double[] o = {ox, oy, oz};
        int[] c = {(int) Math.floor(ox), (int) Math.floor(oy), (int) Math.floor(oz)};
        int[] step = new int[3];
        double[] next = new double[3], delta = new double[3];
        for (int i = 0; i < 3; i++) {
            step[i] = d[i] > 0 ? 1 : d[i] < 0 ? -1 : 0;
            delta[i] = step[i] == 0 ? Double.POSITIVE_INFINITY : 1 / Math.abs(d[i]);
            next[i] = step[i] == 0 ? Double.POSITIVE_INFINITY
                    : (step[i] > 0 ? c[i] + 1 - o[i] : o[i] - c[i]) * delta[i];
        }
        while (true) {
            int a = next[0] <= next[1] && next[0] <= next[2] ? 0 : next[1] <= next[2] ? 1 : 2;
            double t = next[a];
            if (t > 1) return null;
            c[a] += step[a];
            next[a] += delta[a];
            // Entered through the face opposite the direction of travel.
            int side = a == 0 ? (step[a] > 0 ? 4 : 5) : a == 1 ? (step[a] > 0 ? 0 : 1) : (step[a] > 0 ? 2 : 3);
            Block b = func_147439_a(c[0], c[1], c[2]);
            Material m = b.func_149688_o();
            int meta = func_72805_g(c[0], c[1], c[2]);
            if (m == Material.field_151579_a || (m.func_76224_d() && !liquids) || !b.func_149678_a(meta, liquids)) continue;
            if (ignoreNoBox && b.func_149668_a(this, c[0], c[1], c[2]) == null) continue;
            return new MovingObjectPosition(c[0], c[1], c[2], side, Vec3.func_72443_a(ox + d[0] * t, oy + d[1] * t, oz + d[2] * t));
        }
    }
}
