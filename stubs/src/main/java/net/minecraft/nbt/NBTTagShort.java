// Stand-in for the game (Minecraft 1.7.10, Forge, FML): a short NBT tag.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class NBTTagShort extends NBTBase.NBTPrimitive {
    private short v;
    public NBTTagShort(short v) { this.v = v; }
    Number num() { return v; }
    public byte func_74732_a() { return 2; }
    public NBTBase func_74737_b() { return new NBTTagShort(v); }
    void write(DataOutput out) throws IOException { out.writeShort(v); }
    void read(DataInput in) throws IOException { v = in.readShort(); }
}
