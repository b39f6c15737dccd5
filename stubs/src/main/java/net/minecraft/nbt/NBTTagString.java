// Stand-in for the game (Minecraft 1.7.10, Forge, FML): a string NBT tag.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class NBTTagString extends NBTBase {
    private String v;
    /**
     * A null string is stored here, while the game throws IllegalArgumentException for null.
     */
    public NBTTagString(String v) { this.v = v; }
    public String func_150285_a_() { return v; }
    public byte func_74732_a() { return 8; }
    public NBTBase func_74737_b() { return new NBTTagString(v); }
    void write(DataOutput out) throws IOException { out.writeUTF(v); }
    void read(DataInput in) throws IOException { v = in.readUTF(); }
    @Override public boolean equals(Object o) { return o instanceof NBTTagString && v.equals(((NBTTagString) o).v); }
    @Override public int hashCode() { return v.hashCode(); }
    @Override public String toString() { return "\"" + v + "\""; }
}
