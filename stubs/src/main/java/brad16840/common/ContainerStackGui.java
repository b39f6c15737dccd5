// Replacement for the maker's library brad16840.common, written from its callers: the client screen over a ContainerStack.
package brad16840.common;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.inventory.GuiContainer;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.inventory.Slot;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ResourceLocation;
import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

/**
 * Lays the stacks out side by side and passes input to their top containers, with mouse
 * positions relative to each container. Drawing goes through the game's font and renderer.
 */
public class ContainerStackGui extends GuiContainer {
    public static String ellipsis = "...";

    public boolean overrideFailed, unoverrideFailed;
    public ItemStack customTooltipItem;

    ContainerStack stack;
    /** True while the containers' drawForeground runs (coordinates relative to guiLeft/guiTop). */
    private boolean foreground;
    private boolean layingOut, layoutAgain;

    private ContainerStackGui() {
        super(null);
    }

    public static ContainerStackGui create(EntityPlayer player, StackableContainer[] containers) {
        ContainerStackGui gui = new ContainerStackGui();
        gui.stack = new ContainerStack(player, containers, gui);
        gui.field_147002_h = gui.stack;
        return gui;
    }

    @Override
    public void func_73866_w_() {
        super.func_73866_w_();
        relayout();
    }

    /** Centres the stacks and lets every top container add its buttons again. */
    void relayout() {
        if (field_146297_k == null) return;
        if (layingOut) {
            layoutAgain = true;
            return;
        }
        layingOut = true;
        do {
            layoutAgain = false;
            field_146999_f = stack.width;
            field_147000_g = stack.height;
            field_147003_i = (field_146294_l - field_146999_f) / 2;
            field_147009_r = (field_146295_m - field_147000_g) / 2;
            field_146292_n.clear();
            for (StackableContainer c : stack.tops()) c.initButtons();
        } while (layoutAgain);
        layingOut = false;
    }

    void closeScreen() {
        if (field_146297_k != null && field_146297_k.field_71462_r == this) field_146297_k.field_71439_g.func_71053_j();
    }

    @Override
    public void func_73876_c() {
        if (field_146297_k == null) return;
        if (stack.isEmpty()) closeScreen();
        else if (stack.reupdateContainers) {
            stack.reupdateContainers = false;
            stack.rebuild();
            relayout();
        }
    }

    public void addButton(GuiButton button) {
        if (button instanceof StackableContainer.ContainerButton) {
            StackableContainer.ContainerButton b = (StackableContainer.ContainerButton) button;
            b.field_146128_h = getOffsetX(b.owningContainer) + b.relX;
            b.field_146129_i = getOffsetY(b.owningContainer) + b.relY;
        }
        field_146292_n.add(button);
    }

    public String getBackButtonText(StackableContainer c) {
        return stack.stacks[c.stackId].size() > 1 ? "Back" : "Close";
    }

    /** Closes the top container of a stack on both sides; -1 closes the whole GUI. */
    public void closeContainer(int stackId) {
        if (stackId < 0) {
            closeScreen();
            return;
        }
        Common.channel.sendToServer(new ContainerStack.CloseContainer(stackId));
        stack.closeContainer(field_146297_k.field_71439_g, stackId);
    }

    // ---- input ----

    @Override
    protected void func_73864_a(int x, int y, int button) {
        if (button == 0)
            for (Object o : new ArrayList<Object>(field_146292_n)) {
                GuiButton b = (GuiButton) o;
                if (b.func_146116_c(field_146297_k, x, y)) {
                    func_146284_a(b);
                    return;
                }
            }
        boolean inside = false;
        for (StackableContainer c : stack.tops()) {
            int rx = x - getOffsetX(c), ry = y - getOffsetY(c);
            if (rx < 0 || ry < 0 || rx >= c.guiWidth || ry >= c.guiHeight) continue;
            inside = true;
            if (c.mouseDown(rx, ry, button)) return;
        }
        if (button > 1) return;
        Slot slot = slotAt(x, y);
        boolean shift = Keyboard.isKeyDown(Keyboard.KEY_LSHIFT) || Keyboard.isKeyDown(Keyboard.KEY_RSHIFT);
        if (slot != null) clickSlot(slot.field_75222_d, button, shift ? 1 : 0);
        else if (!inside) clickSlot(-999, button, 0);
    }

    /**
     * A right click that a container overrides runs here on the client first: if the container
     * could not open what was clicked (overrideFailed, not cancelled by unoverrideFailed) the
     * server is not asked; otherwise the click goes to the server as the game sends it.
     */
    private void clickSlot(int slot, int button, int mode) {
        EntityPlayer player = field_146297_k.field_71439_g;
        StackableContainer c = stack.customClickTarget(slot, button, mode);
        if (c != null) {
            overrideFailed = unoverrideFailed = false;
            if (stack.customClick(c, slot, mode, player)) {
                if (overrideFailed && !unoverrideFailed) return;
                stack.skipClientClick = true;
            } else stack.skipClientCustomClick = true;
        }
        field_146297_k.field_71442_b.func_78753_a(stack.field_75152_c, slot, button, mode, player);
        stack.skipClientClick = stack.skipClientCustomClick = false;
    }

    @Override
    protected void func_146286_b(int x, int y, int state) {
        super.func_146286_b(x, y, state);
        if (state >= 0)
            for (StackableContainer c : stack.tops())
                if (c.mouseUp(x - getOffsetX(c), y - getOffsetY(c), state)) return;
    }

    @Override
    protected void func_146273_a(int x, int y, int button, long time) {
        for (StackableContainer c : stack.tops())
            if (c.mouseDragged(x - getOffsetX(c), y - getOffsetY(c), button)) return;
    }

    @Override
    public void func_146274_d() {
        super.func_146274_d();
        int wheel = Mouse.getEventDWheel();
        if (wheel == 0) return;
        int x = Mouse.getEventX() * field_146294_l / field_146297_k.field_71443_c;
        int y = field_146295_m - Mouse.getEventY() * field_146295_m / field_146297_k.field_71440_d - 1;
        for (StackableContainer c : stack.tops())
            if (c.mouseWheel(x - getOffsetX(c), y - getOffsetY(c), wheel)) return;
    }

    @Override
    protected void func_73869_a(char c, int key) {
        for (StackableContainer sc : stack.tops())
            if (sc.keyPressed(c, key)) return;
        super.func_73869_a(c, key);
    }

    @Override
    protected void func_146284_a(GuiButton button) {
        if (!(button instanceof StackableContainer.ContainerButton)) return;
        StackableContainer.ContainerButton b = (StackableContainer.ContainerButton) button;
        if (b.callback != null && b.field_146124_l) b.callback.call();
        b.owningContainer.actionPerformed(b);
    }

    private Slot slotAt(int x, int y) {
        for (StackableContainer c : stack.tops())
            for (Slot s : c.slotList) {
                int sx = getOffsetX(c) + s.field_75223_e, sy = getOffsetY(c) + s.field_75221_f;
                if (x >= sx - 1 && x < sx + 17 && y >= sy - 1 && y < sy + 17) return s;
            }
        return null;
    }

    // ---- drawing ----

    @Override
    public void func_73863_a(int mx, int my, float partialTicks) {
        customTooltipItem = null;
        super.func_73863_a(mx, my, partialTicks);
        ItemStack item = customTooltipItem;
        if (item == null && field_146297_k.field_71439_g.field_71071_by.func_70445_o() == null) {
            Slot s = slotAt(mx, my);
            if (s != null) item = s.func_75211_c();
        }
        if (item != null) drawTooltip(item, mx, my);
    }

    @Override
    protected void func_146976_a(float partialTicks, int mx, int my) {
        for (StackableContainer c : stack.tops()) c.drawBackground(mx - getOffsetX(c), my - getOffsetY(c));
        for (StackableContainer c : stack.tops())
            for (Slot s : c.slotList) drawSlotInventory(c, s);
    }

    @Override
    protected void func_146979_b(int mx, int my) {
        foreground = true;
        for (StackableContainer c : stack.tops()) c.drawForeground(mx - getOffsetX(c), my - getOffsetY(c));
        foreground = false;
    }

    /** The stack's name and information, then each container class's extra lines. */
    private void drawTooltip(ItemStack item, int mx, int my) {
        List<String> lines = new ArrayList<String>();
        lines.add(item.func_82833_r());
        item.func_77973_b().func_77624_a(item, field_146297_k.field_71439_g, lines, false);
        for (ArrayList<StackableContainer> group : stack.byClass().values())
            group.get(0).static_addItemStackTooltip(lines, item);
        func_146283_a(lines, mx, my);
    }

    /** Origin of a container for the pass being drawn (the foreground pass is relative to guiLeft/guiTop). */
    private int baseX(StackableContainer c) { return getOffsetX(c) - (foreground ? field_147003_i : 0); }

    private int baseY(StackableContainer c) { return getOffsetY(c) - (foreground ? field_147009_r : 0); }

    public int getOffsetX(StackableContainer c) { return field_147003_i + stack.getOffsetX(c) - getScrollX(); }

    public int getOffsetY(StackableContainer c) { return field_147009_r + stack.getOffsetY(c) - getScrollY(); }

    // The stacks always fit the screen here, so nothing scrolls.
    public int getScrollX() { return 0; }

    public int getScrollY() { return 0; }

    public void bindTexture(ResourceLocation texture) {
        field_146297_k.func_110434_K().func_110577_a(texture);
    }

    public void drawTexture(StackableContainer c, int x, int y, int w, int h, int u, int v) {
        func_73729_b(getOffsetX(c) + x, getOffsetY(c) + y, u, v, w, h);
    }

    public void drawTexture(StackableContainer c, int x, int y, int w, int h, int u, int v, float zLevel) {
        float z = field_73735_i;
        field_73735_i = zLevel;
        drawTexture(c, x, y, w, h, u, v);
        field_73735_i = z;
    }

    public void drawRectangle(StackableContainer c, int x1, int y1, int x2, int y2, int argb) {
        func_73734_a(baseX(c) + x1, baseY(c) + y1, baseX(c) + x2, baseY(c) + y2, argb);
    }

    public void drawSlotInventory(StackableContainer c, Slot slot) {
        drawItemStack(slot.func_75211_c(), baseX(c) + slot.field_75223_e, baseY(c) + slot.field_75221_f, 100f, null);
    }

    public void drawItemStack(ItemStack item, int x, int y, float zLevel, String overlayText) {
        if (item == null) return;
        field_146296_j.func_82406_b(field_146289_q, field_146297_k.func_110434_K(), item, x, y);
        field_146296_j.func_77021_b(field_146289_q, field_146297_k.func_110434_K(), item, x, y);
        if (overlayText != null && !overlayText.isEmpty())
            field_146289_q.func_78261_a(overlayText, x + 17 - field_146289_q.func_78256_a(overlayText), y + 9, 0xFFFFFF);
    }

    public Text text(StackableContainer c, String text) {
        return new Text(c, text);
    }

    /** A line of text placed relative to a container. */
    public class Text {
        private final StackableContainer c;
        private String text;
        private int width;

        Text(StackableContainer c, String text) {
            this.c = c;
            this.text = text;
        }

        /** Cuts the text, with the ellipsis, to the width; right alignment uses that width. */
        public Text truncateString(int width) {
            this.width = width;
            if (field_146289_q.func_78256_a(text) > width)
                text = field_146289_q.func_78269_a(text, width - field_146289_q.func_78256_a(ellipsis)) + ellipsis;
            return this;
        }

        public Text drawString(int x, int y, int color) {
            field_146289_q.func_78276_b(text, baseX(c) + x, baseY(c) + y, color);
            return this;
        }

        public Text drawString(int x, int y, int color, boolean rightAlign) {
            return drawString(rightAlign ? x + width - field_146289_q.func_78256_a(text) : x, y, color);
        }

        public Text drawCenteredString(int x, int y, int color) {
            return drawString(x - field_146289_q.func_78256_a(text) / 2, y, color);
        }
    }
}
