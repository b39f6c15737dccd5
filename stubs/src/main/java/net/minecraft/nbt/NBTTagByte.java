// Stand-in for the game (Minecraft 1.7.10, Forge, FML): a byte NBT tag.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class NBTTagByte extends NBTBase.NBTPrimitive {
    private byte v;
    public NBTTagByte(byte v) { this.v = v; }
    Number num() { return v; }
    public byte func_74732_a() { return 1; }
    public NBTBase func_74737_b() { return new NBTTagByte(v); }
    void write(DataOutput out) throws IOException { out.writeByte(v); }
    void read(DataInput in) throws IOException { v = in.readByte(); }
}
