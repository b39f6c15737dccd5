// Replacement for the maker's library brad16840.common, written from its callers: one view of a ContainerStack (its slots, buttons and drawing).
package brad16840.common;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.relauncher.Side;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.inventory.IInventory;
import net.minecraft.inventory.Slot;
import net.minecraft.item.ItemStack;

public abstract class StackableContainer {
    public ContainerStack container;
    public ContainerStackGui gui;
    public int stackId;
    public ArrayList<String> idChain;
    public int guiWidth, guiHeight;

    private final boolean client;
    // The slots added by the last initContainer, in order; their x/y stay container-relative.
    final ArrayList<Slot> slotList = new ArrayList<Slot>();
    int layoutX, layoutY, firstSlot;

    protected StackableContainer(int width, int height) {
        guiWidth = width;
        guiHeight = height;
        client = FMLCommonHandler.instance().getEffectiveSide() == Side.CLIENT;
    }

    public boolean isClient() { return client; }

    public Slot addSlotToContainer(ContainerStack.ContainerSection section, Slot slot) {
        slotList.add(slot);
        return slot;
    }

    public abstract boolean initContainer(EntityPlayer player);
    public abstract String getId();
    public abstract int getSlotCount();
    public abstract int getRowSize();
    public abstract ItemStack transferStackInSlot(EntityPlayer player, Slot slot, ContainerSlotInterface containerSlot);

    /** Merges a stack shift-clicked in another container into this one's slots start..end, telling the source slot as the game's containers do. */
    protected ItemStack mergeFrom(EntityPlayer player, Slot slot, int start, int end, boolean reverse) {
        if (slot == null || !slot.func_75216_d()) return null;
        ItemStack stack = slot.func_75211_c();
        ItemStack copy = stack.func_77946_l();
        if (!container.mergeItemStack(this, stack, start, end, reverse)) return null;
        slot.func_75220_a(stack, copy); // an output slot charges what was taken
        if (stack.field_77994_a == 0) slot.func_75215_d(null);
        else slot.func_75218_e();
        if (stack.field_77994_a == copy.field_77994_a) return null;
        slot.func_82870_a(player, stack);
        return copy;
    }
    public abstract void onClosed(EntityPlayer player);
    public abstract boolean static_refreshInventories(EntityPlayer player, ArrayList<StackableContainer> containers);
    public abstract void static_saveInventories(EntityPlayer player, ArrayList<StackableContainer> containers);

    public void static_addItemStackTooltip(List list, ItemStack stack) {}
    public boolean customRightClick(EntityPlayer player, int slotNumber, boolean shifting) { return false; }
    public boolean customRightClickOnEmpty() { return false; }
    public void updateScreen() { if (isClient() && gui != null) gui.func_73876_c(); }
    public void initButtons() {}
    public void actionPerformed(ContainerButton button) {}
    public void drawForeground(int mouseX, int mouseY) {}
    public void drawBackground(int mouseX, int mouseY) {}
    public boolean mouseWheel(int mouseX, int mouseY, int wheel) { return false; }
    public boolean keyPressed(char c, int keyCode) { return false; }
    public boolean mouseDown(int mouseX, int mouseY, int button) { return false; }
    public boolean mouseDragged(int mouseX, int mouseY, int button) { return false; }
    public boolean mouseUp(int mouseX, int mouseY, int button) { return false; }

    public abstract static class SimpleContainer extends StackableContainer {
        public SimpleContainer(int width, int height) { super(width, height); }

        public boolean initContainer(EntityPlayer player) { return true; }
        public String getId() { return null; }
        public int getSlotCount() { return 0; }
        public int getRowSize() { return 0; }
        public ItemStack transferStackInSlot(EntityPlayer player, Slot slot, ContainerSlotInterface containerSlot) { return null; }
        public void onClosed(EntityPlayer player) {}
        public boolean static_refreshInventories(EntityPlayer player, ArrayList<StackableContainer> containers) { return true; }
        public void static_saveInventories(EntityPlayer player, ArrayList<StackableContainer> containers) {}
    }

    /** A button placed relative to its container; the GUI moves it into place. */
    public static class ContainerButton extends GuiButton {
        final StackableContainer owningContainer;
        final ContainerStack.Callback callback;
        final int relX, relY;

        public ContainerButton(StackableContainer owner, int id, int x, int y, int width, int height, String text) {
            this(owner, id, x, y, width, height, text, null, 0);
        }

        public ContainerButton(StackableContainer owner, int id, int x, int y, int width, int height, String text,
                ContainerStack.Callback callback, int flags) { // flags (style bits) are not used here
            super(id, x, y, width, height, text);
            owningContainer = owner;
            this.callback = callback;
            relX = x;
            relY = y;
        }
    }

    public interface ContainerSlotInterface {
    }

    public static class ContainerSlot extends Slot implements ContainerSlotInterface {
        public EntityPlayer player;
        public boolean canEditInventory = true;

        public ContainerSlot(StackableContainer owner, EntityPlayer player, IInventory inventory, int index, int x, int y) {
            super(inventory, index, x, y);
            this.player = player;
        }

        @Override
        public boolean func_75214_a(ItemStack stack) {
            return canEditInventory;
        }

        @Override
        public boolean func_82869_a(EntityPlayer player) { return canEditInventory; }
    }
}
