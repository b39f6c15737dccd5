// Stand-in for the game (Minecraft 1.7.10, Forge, FML): the common type of NBT tags.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public abstract class NBTBase {
    public abstract byte func_74732_a();
    public abstract NBTBase func_74737_b();
    abstract void write(DataOutput out) throws IOException;
    abstract void read(DataInput in) throws IOException;

    static NBTBase create(byte type) {
        switch (type) {
            case 1: return new NBTTagByte((byte) 0);
            case 2: return new NBTTagShort((short) 0);
            case 3: return new NBTTagInt(0);
            case 4: return new NBTTagLong(0);
            case 8: return new NBTTagString("");
            case 9: return new NBTTagList();
            case 10: return new NBTTagCompound();
            // The game also builds end, float, double, byte-array and int-array tags and gives
            // null for an unknown type; here all of these throw.
            default: throw new IllegalArgumentException("NBT type " + type);
        }
    }

    /** Numeric tags: any of them can be read as any number type. */
    public abstract static class NBTPrimitive extends NBTBase {
        abstract Number num();
        public long func_150291_c() { return num().longValue(); }
        public int func_150287_d() { return num().intValue(); }
        public short func_150289_e() { return num().shortValue(); }
        public byte func_150290_f() { return num().byteValue(); }
        @Override public boolean equals(Object o) { return o != null && o.getClass() == getClass() && num().equals(((NBTPrimitive) o).num()); }
        @Override public int hashCode() { return num().hashCode() ^ func_74732_a(); }
        @Override public String toString() { return String.valueOf(num()); }
    }
}
