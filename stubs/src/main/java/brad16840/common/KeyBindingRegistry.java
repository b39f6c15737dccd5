// Replacement for the maker's library brad16840.common, written from its callers: key handlers polled every client tick.
package brad16840.common;

import cpw.mods.fml.client.registry.ClientRegistry;
import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.settings.KeyBinding;

public class KeyBindingRegistry {
    private static final List<KeyHandler> handlers = new ArrayList<KeyHandler>();

    /** Registers the handler's binding with the game; its key (or mouse button) is polled each client tick. */
    public static void registerKeyHandler(KeyHandler handler) {
        if (handlers.isEmpty()) FMLCommonHandler.instance().bus().register(new Poller());
        ClientRegistry.registerKeyBinding(handler.keyBinding);
        handlers.add(handler);
    }

    public static class Poller {
        @SubscribeEvent
        public void onClientTick(TickEvent.ClientTickEvent event) {
            for (KeyHandler h : new ArrayList<KeyHandler>(handlers)) {
                boolean down = h.keyBinding.func_151470_d();
                if (down == h.down) continue;
                h.down = down;
                if (down) h.keyPressed();
                else h.keyReleased();
            }
        }
    }

    public abstract static class KeyHandler {
        public KeyBinding keyBinding;
        protected boolean alreadyTriggered;
        boolean down;

        public KeyHandler(KeyBinding keyBinding) {
            this.keyBinding = keyBinding;
        }

        /** Called when the key goes down. */
        public abstract void keyPressed();

        /** Called when the key comes up. */
        public void keyReleased() {
            alreadyTriggered = false;
        }
    }
}
