// Replacement for the maker's library brad16840.common, written from its callers: a container button drawn from a texture.
package brad16840.common.gui;

import brad16840.common.StackableContainer;
import net.minecraft.client.Minecraft;
import net.minecraft.util.ResourceLocation;

/** Draws the texture at (u + hoverState * width, v): 0 disabled, 1 normal, 2 under the mouse. */
public class ImageButton extends StackableContainer.ContainerButton {
    private final ResourceLocation texture;
    private final int u, v;

    public ImageButton(StackableContainer owner, int id, int x, int y, int w, int h, ResourceLocation texture, int u, int v) {
        super(owner, id, x, y, w, h, "");
        this.texture = texture;
        this.u = u;
        this.v = v;
    }

    @Override
    public void func_146112_a(Minecraft mc, int mx, int my) {
        if (!field_146125_m) return;
        boolean hovered = mx >= field_146128_h && my >= field_146129_i && mx < field_146128_h + field_146120_f
                && my < field_146129_i + field_146121_g;
        mc.func_110434_K().func_110577_a(texture);
        func_73729_b(field_146128_h, field_146129_i, u + func_146114_a(hovered) * field_146120_f, v, field_146120_f, field_146121_g);
    }
}
