// Stand-in for the game (Minecraft 1.7.10, Forge, FML): client registration of tile entity renderers and key bindings.
package cpw.mods.fml.client.registry;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.tileentity.TileEntitySpecialRenderer;
import net.minecraft.client.settings.GameSettings;
import net.minecraft.client.settings.KeyBinding;
import net.minecraft.tileentity.TileEntity;

public class ClientRegistry {
    public static final Map<Class<? extends TileEntity>, TileEntitySpecialRenderer> renderers =
            new HashMap<Class<? extends TileEntity>, TileEntitySpecialRenderer>();

    public static void bindTileEntitySpecialRenderer(Class<? extends TileEntity> type, TileEntitySpecialRenderer r) {
        renderers.put(type, r);
    }

    /** Adds the binding to the client's game settings. */
    public static void registerKeyBinding(KeyBinding key) {
        GameSettings s = Minecraft.func_71410_x().field_71474_y;
        s.field_74324_K = Arrays.copyOf(s.field_74324_K, s.field_74324_K.length + 1);
        s.field_74324_K[s.field_74324_K.length - 1] = key;
    }
}
