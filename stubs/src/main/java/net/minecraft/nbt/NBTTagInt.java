// Stand-in for the game (Minecraft 1.7.10, Forge, FML): a int NBT tag.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class NBTTagInt extends NBTBase.NBTPrimitive {
    private int v;
    public NBTTagInt(int v) { this.v = v; }
    Number num() { return v; }
    public byte func_74732_a() { return 3; }
    public NBTBase func_74737_b() { return new NBTTagInt(v); }
    void write(DataOutput out) throws IOException { out.writeInt(v); }
    void read(DataInput in) throws IOException { v = in.readInt(); }
}
