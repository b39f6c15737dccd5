// Stand-in for the game (Minecraft 1.7.10, Forge, FML): a packet channel; packets wait in queues that the launcher drains on the other side's next tick.
package cpw.mods.fml.common.network;

import cpw.mods.fml.common.eventhandler.EventBus;
import cpw.mods.fml.common.network.internal.FMLProxyPacket;
import io.netty.buffer.Unpooled;
import java.util.ArrayDeque;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.network.NetHandlerPlayServer;

public class FMLEventChannel {
    /** What the server receives next tick, and what the client receives (packets and GUI opens), in order. */
    public static final ArrayDeque<Runnable> toServer = new ArrayDeque<Runnable>(), toClient = new ArrayDeque<Runnable>();
    /** The single player's connection on the server (set by the launcher). */
    public static NetHandlerPlayServer connection;
    /** Run before a packet joins toServer, so that client actions queued elsewhere keep their order (set by the launcher). */
    public static Runnable beforeSendToServer;

    private final EventBus bus = new EventBus();

    public void register(Object listener) { bus.register(listener); }

    private static FMLProxyPacket copy(FMLProxyPacket pkt) {
        return new FMLProxyPacket(Unpooled.copiedBuffer(pkt.payload()), pkt.channel());
    }

    public void sendToServer(FMLProxyPacket pkt) {
        final FMLProxyPacket p = copy(pkt);
        if (beforeSendToServer != null) beforeSendToServer.run();
        toServer.add(new Runnable() {
            public void run() { bus.post(new FMLNetworkEvent.ServerCustomPacketEvent(p, connection)); }
        });
    }

    public void sendTo(FMLProxyPacket pkt, EntityPlayerMP player) { sendToAll(pkt); }

    public void sendToAll(FMLProxyPacket pkt) {
        final FMLProxyPacket p = copy(pkt);
        toClient.add(new Runnable() {
            public void run() { bus.post(new FMLNetworkEvent.ClientCustomPacketEvent(p)); }
        });
    }

    /** Runs what was queued before the call (the launcher calls it at the start of a side's phase). */
    public static void drain(ArrayDeque<Runnable> queue) {
        for (int n = queue.size(); n > 0; n--) queue.poll().run();
    }
}
