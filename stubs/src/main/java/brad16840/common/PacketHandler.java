// Replacement for the maker's library brad16840.common, written from its callers: the library's own messages.
package brad16840.common;

import brad16840.common.CustomPacket.CustomPacketReader;
import brad16840.common.MessageChannel.Message;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;

public class PacketHandler {
    static void registerMessages(MessageChannel channel) {
        channel.registerMessage(TellTheClientTheHeldItemStackHasChanged.class);
        channel.registerMessage(OpenEditorWindow.class);
        channel.registerMessage(SubscribeToItem.class);
        channel.registerMessage(ItemData.class);
        channel.registerMessage(RequestIdentifiers.class);
        channel.registerMessage(Chat.class);
        channel.registerMessage(InventoryKey.class);
        channel.registerMessage(OpenScreen.class);
        channel.registerMessage(brad16840.common.permissions.PacketHandler.OpenGroup.class);
    }

    /** S→C: the cursor stack (may be null), restored by the server around opening a GUI. */
    public static class TellTheClientTheHeldItemStackHasChanged extends Message {
        public TellTheClientTheHeldItemStackHasChanged() {}

        public TellTheClientTheHeldItemStackHasChanged(ItemStack held) {
            super(held);
            setClasses(ItemStack.class);
        }

        @Override
        public void receive(EntityPlayer player, CustomPacketReader reader, boolean serverSide) {
            ItemStack stack = reader.readItemStack();
            if (!serverSide) player.field_71071_by.func_70437_b(stack);
        }
    }

    public static class CreateRestorerView {
        /** Server: sends the player the data of every container item it may view, for the restorer's list. */
        public static void subscribePlayerForRestore(EntityPlayer player) { UniqueItemData.get(player.field_70170_p).subscribeToAll(player); }
    }

    /**
     * C→S: asks for an editor screen. The "mpb" editor may be opened by any player: in this single-player stand-in the
     * player runs the integrated server. The answer is a stand-in screen.
     */
    public static class OpenEditorWindow extends Message {
        public OpenEditorWindow() {}

        public OpenEditorWindow(String editor, int page, boolean flag) {
            super(editor, page, flag);
            setClasses(String.class, Integer.class, Boolean.class);
        }

        @Override
        public void receive(EntityPlayer player, CustomPacketReader reader, boolean serverSide) {
            String editor = reader.readString();
            reader.readInt();
            reader.readBoolean();
            if (serverSide && "mpb".equals(editor)) Common.channel.sendToPlayer(player, new OpenScreen(editor, ""));
        }
    }

    /** C→S: asks for an item's data; the server always answers with ItemData. */
    public static class SubscribeToItem extends Message {
        public SubscribeToItem() {}

        public SubscribeToItem(String uuid) {
            super(uuid);
            setClasses(String.class);
        }

        @Override
        public void receive(EntityPlayer player, CustomPacketReader reader, boolean serverSide) {
            String id = reader.readString();
            if (serverSide) UniqueItemData.get(player.field_70170_p).subscribe(player, id, true);
        }
    }

    /** S→C: an item's data (status 0), a refusal (1) or a deleted marker (2), with the player's permission level. */
    public static class ItemData extends Message {
        public ItemData() {}

        ItemData(String id, int status, int level, NBTTagCompound data) {
            super(id, status, level, data);
            setClasses(String.class, Integer.class, Integer.class, NBTTagCompound.class);
        }

        @Override
        public void receive(EntityPlayer player, CustomPacketReader reader, boolean serverSide) {
            String id = reader.readString();
            int status = reader.readInt(), level = reader.readInt();
            NBTTagCompound data = reader.readNBTTagCompound();
            if (!serverSide) UniqueItemData.get(player.field_70170_p).receive(id, status, level, data);
        }
    }

    /** C→S: the client found unique items without identifiers; the server identifies what the player holds. */
    public static class RequestIdentifiers extends Message {
        @Override
        public void receive(EntityPlayer player, CustomPacketReader reader, boolean serverSide) {
            if (serverSide) Common.identifyAll(player);
        }
    }

    /** S→C: a Translatable for the player's chat, translated on the client. */
    public static class Chat extends Message {
        private Translatable message;

        public Chat() {}

        Chat(Translatable message) { this.message = message; }

        @Override
        public void send(CustomPacket packet) { write(packet, message); }

        private static void write(CustomPacket p, Translatable t) {
            p.write(t.unlocalized).write(t.toLowerCase).write(t.args.length);
            for (Object a : t.args) {
                if (a instanceof Translatable) write(p.write(3), (Translatable) a);
                else if (a instanceof Integer || a instanceof Short || a instanceof Byte) p.write(1).write(((Number) a).intValue());
                else if (a instanceof Number) p.write(2).write(((Number) a).doubleValue());
                else p.write(0).write(String.valueOf(a));
            }
        }

        private static Translatable read(CustomPacketReader r) {
            String key = r.readString();
            boolean lower = r.readBoolean();
            Object[] args = new Object[r.readInt()];
            for (int i = 0; i < args.length; i++) {
                int type = r.readInt();
                args[i] = type == 3 ? read(r) : type == 1 ? (Object) r.readInt() : type == 2 ? (Object) r.readDouble() : r.readString();
            }
            Translatable t = new Translatable(key, args);
            t.toLowerCase = lower;
            return t;
        }

        @Override
        public void receive(EntityPlayer player, CustomPacketReader reader, boolean serverSide) {
            Translatable t = read(reader);
            if (!serverSide) t.toChat(player);
        }
    }

    /** C→S: the library's inventory key: opens the held OpenableItem, else the player's inventory (GUI 1). */
    public static class InventoryKey extends Message {
        @Override
        public void receive(EntityPlayer player, CustomPacketReader reader, boolean serverSide) {
            if (!serverSide) return;
            ItemStack held = player.func_71045_bC();
            if (held != null && held.func_77973_b() instanceof UniqueItem.OpenableItem)
                ((UniqueItem.OpenableItem) held.func_77973_b()).open(player, held, player.field_70170_p);
            else player.openGui(Common.MODID, 1, player.field_70170_p, 0, 0, 0);
        }
    }

    /** S→C: shows the stand-in screen of an editor. */
    public static class OpenScreen extends Message {
        public OpenScreen() {}

        public OpenScreen(String editor, String subject) {
            super(editor, subject);
            setClasses(String.class, String.class);
        }

        @Override
        public void receive(EntityPlayer player, CustomPacketReader reader, boolean serverSide) {
            String editor = reader.readString(), subject = reader.readString();
            if (!serverSide) Minecraft.func_71410_x().func_147108_a(new EditorScreen(editor, subject));
        }
    }

    /** Stand-in for the library's editor screens (permission groups, MPB values): it only says so at its top. */
    public static class EditorScreen extends GuiScreen {
        private final String editor, subject;

        EditorScreen(String editor, String subject) {
            this.editor = editor;
            this.subject = subject;
        }

        @Override
        public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
            func_73732_a(field_146289_q, new Translatable("gui.backpacks16840.standin", editor).translate(), field_146294_l / 2, 10, 0xFFFFFF);
            func_73732_a(field_146289_q, subject, field_146294_l / 2, 24, 0xA0A0A0);
            super.func_73863_a(mouseX, mouseY, partialTicks);
        }
    }
}
