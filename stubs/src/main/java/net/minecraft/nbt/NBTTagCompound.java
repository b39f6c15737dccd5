// Stand-in for the game (Minecraft 1.7.10, Forge, FML): a compound NBT tag (named tags).
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class NBTTagCompound extends NBTBase {
    private Map<String, NBTBase> map = new HashMap<String, NBTBase>();

    public Set func_150296_c() { return map.keySet(); }
    public boolean func_74764_b(String k) { return map.containsKey(k); }
    public byte func_150299_b(String k) { NBTBase t = map.get(k); return t == null ? 0 : t.func_74732_a(); }
    public void func_74782_a(String k, NBTBase v) { map.put(k, v); }
    public void func_82580_o(String k) { map.remove(k); }

    public void func_74774_a(String k, byte v) { map.put(k, new NBTTagByte(v)); }
    public void func_74777_a(String k, short v) { map.put(k, new NBTTagShort(v)); }
    public void func_74768_a(String k, int v) { map.put(k, new NBTTagInt(v)); }
    public void func_74772_a(String k, long v) { map.put(k, new NBTTagLong(v)); }
    public void func_74757_a(String k, boolean v) { func_74774_a(k, (byte) (v ? 1 : 0)); }
    public void func_74778_a(String k, String v) { map.put(k, new NBTTagString(v)); }

    private NBTPrimitive num(String k) {
        NBTBase t = map.get(k);
        return t instanceof NBTPrimitive ? (NBTPrimitive) t : new NBTTagByte((byte) 0);
    }
    public byte func_74771_c(String k) { return num(k).func_150290_f(); }
    public short func_74765_d(String k) { return num(k).func_150289_e(); }
    public int func_74762_e(String k) { return num(k).func_150287_d(); }
    public long func_74763_f(String k) { return num(k).func_150291_c(); }
    public boolean func_74767_n(String k) { return func_74771_c(k) != 0; }
    public String func_74779_i(String k) { NBTBase t = map.get(k); return t instanceof NBTTagString ? ((NBTTagString) t).func_150285_a_() : ""; }
    /** The stored compound, or a new detached one if missing. */
    public NBTTagCompound func_74775_l(String k) { NBTBase t = map.get(k); return t instanceof NBTTagCompound ? (NBTTagCompound) t : new NBTTagCompound(); }
    /** The stored list if its elements have the given type (or it is empty), else a new empty list. */
    public NBTTagList func_150295_c(String k, int type) {
        NBTBase t = map.get(k);
        if (!(t instanceof NBTTagList)) return new NBTTagList();
        NBTTagList l = (NBTTagList) t;
        return l.func_74745_c() == 0 || l.func_150303_d() == type ? l : new NBTTagList();
    }

    public byte func_74732_a() { return 10; }
    public NBTBase func_74737_b() {
        NBTTagCompound c = new NBTTagCompound();
        for (Map.Entry<String, NBTBase> e : map.entrySet()) c.map.put(e.getKey(), e.getValue().func_74737_b());
        return c;
    }
    void write(DataOutput out) throws IOException {
        for (Map.Entry<String, NBTBase> e : map.entrySet()) {
            out.writeByte(e.getValue().func_74732_a());
            out.writeUTF(e.getKey());
            e.getValue().write(out);
        }
        out.writeByte(0);
    }
    void read(DataInput in) throws IOException {
        map.clear();
        byte type;
        while ((type = in.readByte()) != 0) {
            String k = in.readUTF();
            NBTBase t = create(type);
            t.read(in);
            map.put(k, t);
        }
    }
    @Override public boolean equals(Object o) { return o instanceof NBTTagCompound && map.equals(((NBTTagCompound) o).map); }
    @Override public int hashCode() { return map.hashCode(); }
    /**
     * The game writes each entry as key:value followed by a comma inside braces; this uses the
     * HashMap form key=value.
     */
    @Override public String toString() { return map.toString(); }
}
