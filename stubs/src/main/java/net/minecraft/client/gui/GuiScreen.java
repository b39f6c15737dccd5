// Stand-in for the game (Minecraft 1.7.10, Forge, FML): a screen with buttons and mouse/keyboard input.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.RenderItem;
import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

/**
 * A screen that rebuilds its buttons on each resize and turns raw mouse and key events into
 * clicks, releases, drags and Escape-to-close; a left click is passed to the action of the button
 * under the mouse.
 */
public class GuiScreen extends Gui {
    protected static RenderItem field_146296_j = new RenderItem();
    public Minecraft field_146297_k;
    public int field_146294_l, field_146295_m;
    protected List field_146292_n = new ArrayList();
    protected FontRenderer field_146289_q;
    private GuiButton selected;
    private int eventButton = -1;
    private long lastMouseEvent;

    /** setWorldAndResolution */
    public void func_146280_a(Minecraft mc, int w, int h) {
        field_146297_k = mc;
        field_146289_q = mc.field_71466_p;
        field_146294_l = w;
        field_146295_m = h;
        field_146292_n.clear();
        func_73866_w_();
    }

    /** initGui */
    public void func_73866_w_() {}

    /** drawScreen */
    public void func_73863_a(int mx, int my, float partialTicks) {
        for (Object b : field_146292_n) ((GuiButton) b).func_146112_a(field_146297_k, mx, my);
    }

    /** drawHoveringText: each line goes through the font. */
    protected void func_146283_a(List lines, int x, int y) {
        for (Object line : lines) field_146289_q.func_78261_a((String) line, x + 12, y - 12, -1);
    }

    /** keyTyped: Escape closes the screen. */
    protected void func_73869_a(char c, int key) {
        // Unlike the game, Escape here only closes the screen and does not give focus back to the
        // game.
        if (key == Keyboard.KEY_ESCAPE) field_146297_k.func_147108_a(null);
    }

    /** mouseClicked: a left click presses the button under the mouse. */
    protected void func_73864_a(int x, int y, int button) {
        if (button != 0) return;
        for (Object o : field_146292_n) {
            GuiButton b = (GuiButton) o;
            if (b.func_146116_c(field_146297_k, x, y)) {
                selected = b;
                func_146284_a(b);
                return;
            }
        }
    }

    /** mouseMovedOrUp: state is the released button, -1 for a move. */
    protected void func_146286_b(int x, int y, int state) {
        if (selected != null && state == 0) {
            selected.func_146118_a(x, y);
            selected = null;
        }
    }

    /** mouseClickMove */
    protected void func_146273_a(int x, int y, int button, long timeSinceClick) {}

    /** actionPerformed */
    protected void func_146284_a(GuiButton button) {}

    /** updateScreen */
    public void func_73876_c() {}

    /** onGuiClosed */
    public void func_146281_b() {}

    /** handleMouseInput: turns the Mouse event (display pixels, y up) into screen coordinates. */
    public void func_146274_d() {
        int x = Mouse.getEventX() * field_146294_l / field_146297_k.field_71443_c;
        int y = field_146295_m - Mouse.getEventY() * field_146295_m / field_146297_k.field_71440_d - 1;
        int button = Mouse.getEventButton();
        if (Mouse.getEventButtonState()) {
            eventButton = button;
            lastMouseEvent = Minecraft.func_71386_F();
            func_73864_a(x, y, button);
        } else if (button != -1) {
            eventButton = -1;
            func_146286_b(x, y, button);
        } else if (eventButton != -1 && lastMouseEvent > 0) {
            func_146273_a(x, y, eventButton, Minecraft.func_71386_F() - lastMouseEvent);
        }
    }

    /** handleKeyboardInput */
    public void func_146282_l() {
        if (Keyboard.getEventKeyState()) func_73869_a(Keyboard.getEventCharacter(), Keyboard.getEventKey());
    }
}
