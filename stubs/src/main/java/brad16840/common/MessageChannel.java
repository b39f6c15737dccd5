// Replacement for the maker's library brad16840.common, written from its callers: a message channel over the game's packet channel.
package brad16840.common;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.network.FMLEventChannel;
import cpw.mods.fml.common.network.FMLNetworkEvent;
import cpw.mods.fml.common.network.NetworkRegistry;
import cpw.mods.fml.common.network.internal.FMLProxyPacket;
import cpw.mods.fml.relauncher.Side;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;

/** The discriminator of a message is its registration index, so both sides register in the same order. */
public class MessageChannel {
    private final String name;
    private final FMLEventChannel channel;
    private final List<Class<? extends Message>> messages = new ArrayList<Class<? extends Message>>();

    public MessageChannel(String name) {
        this.name = name;
        channel = NetworkRegistry.INSTANCE.newEventDrivenChannel(name);
        channel.register(this);
    }

    public void registerMessage(Class<? extends Message> cls) { messages.add(cls); }

    private FMLProxyPacket packet(Message message) {
        CustomPacket p = new CustomPacket();
        int id = messages.indexOf(message.getClass());
        if (id < 0) throw new IllegalArgumentException("unregistered message " + message.getClass().getName());
        p.write(id);
        message.send(p);
        return new FMLProxyPacket(p.buf, name);
    }

    /** Client to server; nothing when called on the server side. */
    public void sendToServer(Message message) {
        if (FMLCommonHandler.instance().getEffectiveSide() == Side.CLIENT) channel.sendToServer(packet(message));
    }

    /** Server to one client; nothing for a client-side player. */
    public void sendToPlayer(EntityPlayer player, Message message) {
        if (player instanceof EntityPlayerMP) channel.sendTo(packet(message), (EntityPlayerMP) player);
    }

    public void sendToAll(Message message) { channel.sendToAll(packet(message)); }

    @SubscribeEvent
    public void onServerPacket(FMLNetworkEvent.ServerCustomPacketEvent event) { receive(event.packet, event.handler.field_147369_b, true); }

    @SubscribeEvent
    public void onClientPacket(FMLNetworkEvent.ClientCustomPacketEvent event) { receive(event.packet, Minecraft.func_71410_x().field_71439_g, false); }

    private void receive(FMLProxyPacket packet, EntityPlayer player, boolean serverSide) {
        CustomPacket.CustomPacketReader reader = new CustomPacket.CustomPacketReader(packet.payload());
        Message message;
        try {
            message = messages.get(reader.readInt()).newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        message.receive(player, reader, serverSide);
    }

    public static abstract class Message {
        private Object[] values = new Object[0];
        private Class<?>[] classes = new Class<?>[0];

        public Message() {}

        protected Message(Object... values) { this.values = values; }

        protected void setClasses(Class<?>... classes) { this.classes = classes; }

        /** Each value as its declared class; a List value as its size, then each element. */
        public void send(CustomPacket packet) {
            for (int i = 0; i < classes.length; i++) {
                if (values[i] instanceof List) {
                    List<?> list = (List<?>) values[i];
                    packet.write(list.size());
                    for (Object o : list) packet.write(classes[i], o);
                } else packet.write(classes[i], values[i]);
            }
        }

        public abstract void receive(EntityPlayer player, CustomPacket.CustomPacketReader reader, boolean serverSide);
    }
}
