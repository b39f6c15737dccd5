// Stand-in for the game (Minecraft 1.7.10, Forge, FML): a screen over a container; slot clicks go through the player controller.
package net.minecraft.client.gui.inventory;

import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.inventory.Container;
import net.minecraft.inventory.Slot;
import org.lwjgl.input.Keyboard;

public abstract class GuiContainer extends GuiScreen {
    public Container field_147002_h;
    protected int field_146999_f = 176, field_147000_g = 166, field_147003_i, field_147009_r;

    public GuiContainer(Container container) { field_147002_h = container; }

    @Override
    public void func_73866_w_() {
        super.func_73866_w_();
        field_146297_k.field_71439_g.field_71070_bA = field_147002_h;
        field_147003_i = (field_146294_l - field_146999_f) / 2;
        field_147009_r = (field_146295_m - field_147000_g) / 2;
    }

    /** drawGuiContainerBackgroundLayer */
    protected abstract void func_146976_a(float partialTicks, int mx, int my);

    /** drawGuiContainerForegroundLayer */
    protected void func_146979_b(int mx, int my) {}

    @Override
    public void func_73863_a(int mx, int my, float partialTicks) {
        func_146976_a(partialTicks, mx, my);
        // Unlike the game, no slot contents, hover highlight or item tooltip are drawn between
        // these layers.
        super.func_73863_a(mx, my, partialTicks);
        func_146979_b(mx, my);
    }

    /** mouseClicked: a button, else the slot under the mouse (shift: mode 1), or -999 outside the GUI. */
    @Override
    protected void func_73864_a(int x, int y, int button) {
        boolean onButton = false;
        for (Object b : field_146292_n) onButton |= ((GuiButton) b).func_146116_c(field_146297_k, x, y);
        super.func_73864_a(x, y, button);
        if (onButton) return;
        Slot slot = slotAt(x, y);
        boolean outside = x < field_147003_i || y < field_147009_r || x >= field_147003_i + field_146999_f
                || y >= field_147009_r + field_147000_g;
        boolean shift = Keyboard.isKeyDown(Keyboard.KEY_LSHIFT) || Keyboard.isKeyDown(Keyboard.KEY_RSHIFT);
        // Unlike the game, only plain and shift clicks come from here: no pick-block click (mode
        // 3) and no drag across slots (mode 5).
        if (slot != null) func_146984_a(slot, slot.field_75222_d, button, shift ? 1 : 0);
        else if (outside) func_146984_a(null, -999, button, 0);
    }

    /** handleMouseClick */
    protected void func_146984_a(Slot slot, int slotId, int button, int mode) {
        if (slot != null) slotId = slot.field_75222_d;
        field_146297_k.field_71442_b.func_78753_a(field_147002_h.field_75152_c, slotId, button, mode,
                field_146297_k.field_71439_g);
    }

    /** keyTyped: Escape or the inventory key closes the container. */
    @Override
    protected void func_73869_a(char c, int key) {
        // The game also takes the hotbar number keys and the drop key here; this stub only closes.
        if (key == Keyboard.KEY_ESCAPE || key == field_146297_k.field_71474_y.field_151445_Q.func_151463_i())
            field_146297_k.field_71439_g.func_71053_j();
    }

    private Slot slotAt(int x, int y) {
        int rx = x - field_147003_i, ry = y - field_147009_r;
        for (Object o : field_147002_h.field_75151_b) {
            Slot s = (Slot) o;
            if (rx >= s.field_75223_e - 1 && rx < s.field_75223_e + 17 && ry >= s.field_75221_f - 1
                    && ry < s.field_75221_f + 17) return s;
        }
        return null;
    }
}
