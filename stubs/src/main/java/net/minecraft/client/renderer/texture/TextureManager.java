// Stand-in for the game (Minecraft 1.7.10, Forge, FML): binds textures (no-op), warning about any PNG missing from the classpath.
package net.minecraft.client.renderer.texture;

import java.util.HashSet;
import java.util.Set;
import net.minecraft.util.ResourceLocation;

public class TextureManager {
    private static final Set<String> checked = new HashSet<String>();

    /** bindTexture: the atlases are built in memory; anything else is a PNG at assets/<domain>/<path>. */
    public void func_110577_a(ResourceLocation loc) {
        if (loc != TextureMap.field_110575_b && loc != TextureMap.field_110576_c)
            check("assets/" + loc.func_110624_b() + "/" + loc.func_110623_a());
    }

    /** Logs, once per file, a classpath resource that is missing. */
    static void check(String file) {
        if (checked.add(file) && TextureManager.class.getClassLoader().getResource(file) == null)
            System.err.println("[WARN] Missing texture: " + file);
    }
}
