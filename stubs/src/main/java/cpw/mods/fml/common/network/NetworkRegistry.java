// Stand-in for the game (Minecraft 1.7.10, Forge, FML): GUI handlers by mod, and the mods' packet channels.
package cpw.mods.fml.common.network;

import cpw.mods.fml.common.Mod;
import java.util.HashMap;
import java.util.Map;

public enum NetworkRegistry {
    INSTANCE;

    private final Map<String, IGuiHandler> guiHandlers = new HashMap<String, IGuiHandler>();

    private static String modId(Object mod) {
        return mod instanceof String ? (String) mod : mod.getClass().getAnnotation(Mod.class).modid();
    }

    public void registerGuiHandler(Object mod, IGuiHandler handler) { guiHandlers.put(modId(mod), handler); }

    /** The handler of a mod, given its instance or its mod id. */
    public IGuiHandler getGuiHandler(Object mod) { return guiHandlers.get(modId(mod)); }

    public FMLEventChannel newEventDrivenChannel(String name) { return new FMLEventChannel(); }
}
