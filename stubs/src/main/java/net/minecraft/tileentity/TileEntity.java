// Stand-in for the game (Minecraft 1.7.10, Forge, FML): tile entity base, with the id<->class mapping.
package net.minecraft.tileentity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.block.Block;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.world.World;

public class TileEntity {
    private static final Map<String, Class> byName = new HashMap<String, Class>();
    private static final Map<Class, String> byClass = new HashMap<Class, String>();

    public World field_145850_b;
    public int field_145851_c, field_145848_d, field_145849_e;
    protected boolean field_145846_f;

    public static void func_145826_a(Class cls, String id) {
        // A repeated id silently replaces the earlier class here; the game throws
        // IllegalArgumentException for a duplicate id.
        byName.put(id, cls);
        byClass.put(cls, id);
    }

    /** A new tile entity of the class registered for the tag's "id", loaded from the tag; null if unknown. */
    public static TileEntity func_145827_c(NBTTagCompound tag) {
        Class cls = byName.get(tag.func_74779_i("id"));
        if (cls == null) return null;
        try {
            TileEntity te = (TileEntity) cls.newInstance();
            te.func_145839_a(tag);
            return te;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    public void func_145839_a(NBTTagCompound tag) {
        field_145851_c = tag.func_74762_e("x");
        field_145848_d = tag.func_74762_e("y");
        field_145849_e = tag.func_74762_e("z");
    }

    public void func_145841_b(NBTTagCompound tag) {
        String id = byClass.get(getClass());
        if (id == null) throw new RuntimeException(getClass() + " is missing a mapping");
        tag.func_74778_a("id", id);
        tag.func_74768_a("x", field_145851_c);
        tag.func_74768_a("y", field_145848_d);
        tag.func_74768_a("z", field_145849_e);
    }

    public void func_145834_a(World world) {
        field_145850_b = world;
    }

    public Block func_145838_q() {
        return field_145850_b.func_147439_a(field_145851_c, field_145848_d, field_145849_e);
    }

    /**
     * Read from the world on every call, while the game caches block and metadata until
     * func_145836_u clears them; that method is empty here.
     */
    public int func_145832_p() {
        return field_145850_b.func_72805_g(field_145851_c, field_145848_d, field_145849_e);
    }

    public void func_145845_h() {
    }

    public boolean func_145842_c(int id, int param) {
        return false;
    }

    public void func_145836_u() {
    }

    public boolean func_145837_r() {
        return field_145846_f;
    }

    public void func_145843_s() {
        field_145846_f = true;
    }

    public void func_145829_t() {
        field_145846_f = false;
    }

    /**
     * Empty here; the game marks the containing chunk as modified.
     */
    public void func_70296_d() {
    }
}
