// Replacement for the maker's library brad16840.common, written from its callers: a packet writer and reader over netty's ByteBuf.
package brad16840.common;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import io.netty.buffer.Unpooled;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.CompressedStreamTools;
import net.minecraft.nbt.NBTTagCompound;

/** Values are written in call order; there is deliberately no write(float): a float goes to write(double). */
public class CustomPacket {
    final ByteBuf buf = Unpooled.buffer();

    /** A null string is written as length -1 and read back as null. */
    public CustomPacket write(String s) {
        if (s == null) return write(-1);
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        buf.writeInt(b.length).writeBytes(b);
        return this;
    }

    public CustomPacket write(int i) { buf.writeInt(i); return this; }

    public CustomPacket write(boolean b) { buf.writeBoolean(b); return this; }

    public CustomPacket write(double d) { buf.writeDouble(d); return this; }

    /** As the compound UniqueItem.writeItemStackToNBT makes (registry name, count, damage, tag); null allowed. */
    public CustomPacket write(ItemStack stack) { return write(stack == null ? null : UniqueItem.writeItemStackToNBT(stack, null)); }

    public CustomPacket write(NBTTagCompound tag) {
        buf.writeBoolean(tag != null);
        if (tag != null) {
            try {
                CompressedStreamTools.func_74800_a(tag, new ByteBufOutputStream(buf));
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return this;
    }

    public CustomPacket write(BlockPos p) { return write(p.x).write(p.y).write(p.z); }

    /** Writes a value as the class a Message declared for it. */
    CustomPacket write(Class<?> c, Object v) {
        if (c == String.class) return write((String) v);
        if (c == Integer.class) return write(((Number) v).intValue());
        if (c == Boolean.class) return write(((Boolean) v).booleanValue());
        if (c == Double.class) return write(((Number) v).doubleValue());
        if (c == ItemStack.class) return write((ItemStack) v);
        if (c == NBTTagCompound.class) return write((NBTTagCompound) v);
        if (c == BlockPos.class) return write((BlockPos) v);
        throw new IllegalArgumentException("cannot write " + c);
    }

    public static class CustomPacketReader {
        private final ByteBuf buf;

        public CustomPacketReader(ByteBuf buf) { this.buf = buf; }

        public String readString() {
            int n = buf.readInt();
            if (n < 0) return null;
            byte[] b = new byte[n];
            buf.readBytes(b);
            return new String(b, StandardCharsets.UTF_8);
        }

        public int readInt() { return buf.readInt(); }

        public boolean readBoolean() { return buf.readBoolean(); }

        public double readDouble() { return buf.readDouble(); }

        public ItemStack readItemStack() {
            NBTTagCompound tag = readNBTTagCompound();
            return tag == null ? null : UniqueItem.loadItemStackFromNBT(tag);
        }

        public NBTTagCompound readNBTTagCompound() {
            if (!buf.readBoolean()) return null;
            try {
                return CompressedStreamTools.func_74794_a(new ByteBufInputStream(buf));
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        public BlockPos readBlockPos() { return new BlockPos(readInt(), readInt(), readInt()); }
    }
}
