// Stand-in for the game (Minecraft 1.7.10, Forge, FML): a list NBT tag (all elements of one type).
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class NBTTagList extends NBTBase {
    private List<NBTBase> list = new ArrayList<NBTBase>();
    private byte type;

    public void func_74742_a(NBTBase tag) {
        // Any tag is added here, whatever its type; the game prints a warning and drops a tag
        // whose type differs from the list's.
        if (type == 0) type = tag.func_74732_a();
        list.add(tag);
    }
    public int func_74745_c() { return list.size(); }
    public int func_150303_d() { return type; }
    public NBTTagCompound func_150305_b(int i) {
        return i >= 0 && i < list.size() && list.get(i) instanceof NBTTagCompound ? (NBTTagCompound) list.get(i) : new NBTTagCompound();
    }

    public byte func_74732_a() { return 9; }
    public NBTBase func_74737_b() {
        NBTTagList c = new NBTTagList();
        c.type = type;
        for (NBTBase t : list) c.list.add(t.func_74737_b());
        return c;
    }
    void write(DataOutput out) throws IOException {
        out.writeByte(list.isEmpty() ? 0 : type);
        out.writeInt(list.size());
        for (NBTBase t : list) t.write(out);
    }
    void read(DataInput in) throws IOException {
        type = in.readByte();
        int n = in.readInt();
        list.clear();
        for (int i = 0; i < n; i++) {
            NBTBase t = create(type);
            t.read(in);
            list.add(t);
        }
    }
    @Override public boolean equals(Object o) { return o instanceof NBTTagList && list.equals(((NBTTagList) o).list); }
    @Override public int hashCode() { return list.hashCode(); }
    @Override public String toString() { return list.toString(); }
}
