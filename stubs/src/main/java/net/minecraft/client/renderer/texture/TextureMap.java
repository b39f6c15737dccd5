// Stand-in for the game (Minecraft 1.7.10, Forge, FML): a texture atlas: registers icons, warning about any PNG missing from the classpath.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.util.IIcon;
import net.minecraft.util.ResourceLocation;

public class TextureMap implements IIconRegister {
    public static final ResourceLocation field_110575_b = new ResourceLocation("minecraft", "textures/atlas/blocks.png");
    public static final ResourceLocation field_110576_c = new ResourceLocation("minecraft", "textures/atlas/items.png");
    private final int type;
    private final Map<String, IIcon> icons = new HashMap<String, IIcon>();

    /** type 0: blocks, 1: items. */
    public TextureMap(int type) { this.type = type; }

    /** getTextureType */
    public int func_130086_a() { return type; }

    public IIcon func_94245_a(String name) {
        IIcon icon = icons.get(name);
        if (icon == null) {
            int colon = name.indexOf(':');
            String domain = colon < 0 ? "minecraft" : name.substring(0, colon);
            String file = "assets/" + domain + "/textures/" + (type == 0 ? "blocks/" : "items/")
                    + name.substring(colon + 1) + ".png";
            TextureManager.check(file);
            icon = new Icon(name);
            icons.put(name, icon);
        }
        return icon;
    }

    /**
     * Unlike the game's atlas sprites, these icons hold only the name, with no size or texture
     * coordinates.
     */
    private static class Icon implements IIcon {
        private final String name;
        Icon(String name) { this.name = name; }
        @Override public String toString() { return name; }
    }
}
