// Stand-in for the game (Minecraft 1.7.10, Forge, FML): a long NBT tag.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class NBTTagLong extends NBTBase.NBTPrimitive {
    private long v;
    public NBTTagLong(long v) { this.v = v; }
    Number num() { return v; }
    public byte func_74732_a() { return 4; }
    public NBTBase func_74737_b() { return new NBTTagLong(v); }
    void write(DataOutput out) throws IOException { out.writeLong(v); }
    void read(DataInput in) throws IOException { v = in.readLong(); }
}
