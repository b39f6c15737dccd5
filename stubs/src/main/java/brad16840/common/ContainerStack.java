// Replacement for the maker's library brad16840.common, written from its callers: a Container made of columns (stacks) of StackableContainers.
package brad16840.common;

import brad16840.common.gui.RestorerContainer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.inventory.Container;
import net.minecraft.inventory.Slot;
import net.minecraft.item.ItemStack;

/**
 * Each stack is a column whose last container is the visible top. The Container's slots are the
 * slots of each top container, stack by stack, in the order the container added them.
 */
public class ContainerStack extends Container {
    private static final int GAP = 4;

    public ArrayList<StackableContainer>[] stacks;
    /** Stack index of each push, in order; a replacement in progress adds null. */
    public List<Integer> chainOrder = new ArrayList<Integer>();
    public boolean reupdateContainers;

    final ContainerStackGui gui;
    /** Set by the GUI around a windowClick whose client half it already ran. */
    boolean skipClientClick, skipClientCustomClick;
    int width, height;
    private int defaultStack;
    private boolean closed;

    public enum ContainerSection { INVENTORY_NOT_HOTBAR, INVENTORY_HOTBAR, CHEST, CRAFTING_IN, CRAFTING_OUT }

    public interface Callback {
        void call();
    }

    public ContainerStack(EntityPlayer player, StackableContainer[] containers) {
        this(player, containers, null);
    }

    @SuppressWarnings("unchecked")
    ContainerStack(EntityPlayer player, StackableContainer[] containers, ContainerStackGui gui) {
        this.gui = gui;
        stacks = new ArrayList[containers.length];
        for (int i = 0; i < containers.length; i++) {
            stacks[i] = new ArrayList<StackableContainer>();
            stacks[i].add(containers[i]);
            attach(containers[i], i);
        }
        // All containers are in place before any initContainer runs, so each can look at the others.
        for (int i = 0; i < containers.length; i++)
            if (!init(containers[i], player)) stacks[i].remove(containers[i]);
        rebuild();
    }

    public StackableContainer getContainer(int stackIndex) {
        List<StackableContainer> s = stacks[stackIndex];
        return s.isEmpty() ? null : s.get(s.size() - 1);
    }

    public void addContainer(EntityPlayer player, Integer stackIndex, StackableContainer c) {
        int i = stackIndex != null ? stackIndex : defaultStack;
        if (i < 0 || i >= stacks.length) i = 0;
        attach(c, i);
        stacks[i].add(c);
        chainOrder.add(i);
        if (!init(c, player)) {
            stacks[i].remove(c);
            forget(i);
        }
        changed();
    }

    public void closeContainer(EntityPlayer player, int stackIndex) {
        StackableContainer c = getContainer(stackIndex);
        if (c == null) return;
        stacks[stackIndex].remove(stacks[stackIndex].size() - 1);
        forget(stackIndex);
        c.onClosed(player);
        boolean valid = refreshInventories(player);
        // The container now on top is initialised again; one that refuses is closed as well.
        while (valid && (c = getContainer(stackIndex)) != null && !init(c, player)) {
            stacks[stackIndex].remove(stacks[stackIndex].size() - 1);
            c.onClosed(player);
        }
        changed();
        if (!valid && gui != null) gui.closeScreen();
    }

    public void replaceContainer(EntityPlayer player, int stackIndex, StackableContainer c) {
        StackableContainer old = getContainer(stackIndex);
        attach(c, stackIndex);
        chainOrder.add(null);
        boolean ok = init(c, player);
        forget(null);
        // A container may replace itself while it initialises; that replacement then stands.
        if (ok && getContainer(stackIndex) == old) {
            List<StackableContainer> s = stacks[stackIndex];
            if (old == null) s.add(c);
            else {
                s.set(s.size() - 1, c);
                old.onClosed(player);
            }
        }
        changed();
    }

    public void saveInventories(EntityPlayer player) {
        for (ArrayList<StackableContainer> group : byClass().values())
            group.get(0).static_saveInventories(player, group);
    }

    boolean refreshInventories(EntityPlayer player) {
        for (ArrayList<StackableContainer> group : byClass().values())
            if (!group.get(0).static_refreshInventories(player, group)) return false;
        return true;
    }

    /** All containers grouped by class, for the once-per-class hooks. */
    LinkedHashMap<Class<?>, ArrayList<StackableContainer>> byClass() {
        LinkedHashMap<Class<?>, ArrayList<StackableContainer>> map = new LinkedHashMap<Class<?>, ArrayList<StackableContainer>>();
        for (List<StackableContainer> s : stacks)
            for (StackableContainer c : s) {
                ArrayList<StackableContainer> group = map.get(c.getClass());
                if (group == null) map.put(c.getClass(), group = new ArrayList<StackableContainer>());
                group.add(c);
            }
        return map;
    }

    public boolean mergeItemStack(StackableContainer c, ItemStack stack, int start, int end, boolean reverse) {
        return func_75135_a(stack, c.firstSlot + start, c.firstSlot + end, reverse);
    }

    public void triggerSlotClick(StackableContainer c, int relSlot, int mouseButton, int mode, EntityPlayer player) {
        int slot = c.firstSlot + relSlot;
        if (player.field_70170_p.field_72995_K)
            Minecraft.func_71410_x().field_71442_b.func_78753_a(field_75152_c, slot, mouseButton, mode, player);
        else func_75144_a(slot, mouseButton, mode, player);
    }

    public int getOffsetX(StackableContainer c) { return c.layoutX; }

    public int getOffsetY(StackableContainer c) { return c.layoutY; }

    @Override
    public ItemStack func_75144_a(int slot, int button, int mode, EntityPlayer player) {
        if (skipClientClick) {
            skipClientClick = false;
            return null;
        }
        StackableContainer c = skipClientCustomClick ? null : customClickTarget(slot, button, mode);
        skipClientCustomClick = false;
        if (c != null && customClick(c, slot, mode, player)) return null;
        return super.func_75144_a(slot, button, mode, player);
    }

    /** The container whose customRightClick a click goes to, or null for a normal click. */
    StackableContainer customClickTarget(int slot, int button, int mode) {
        if (button != 1 || mode > 1) return null;
        StackableContainer c = owner(slot);
        return c != null && (func_75139_a(slot).func_75216_d() || c.customRightClickOnEmpty()) ? c : null;
    }

    boolean customClick(StackableContainer c, int slot, int mode, EntityPlayer player) {
        // A container opened without a preferred stack goes to the clicked one (shift: the next).
        defaultStack = mode == 1 ? (c.stackId + 1) % stacks.length : c.stackId;
        return c.customRightClick(player, slot, mode == 1);
    }

    /** Shift-click: the other top containers, from the next stack on, are asked to take the stack. */
    @Override
    public ItemStack func_82846_b(EntityPlayer player, int index) {
        StackableContainer from = owner(index);
        if (from == null) return null;
        Slot slot = func_75139_a(index);
        StackableContainer.ContainerSlotInterface cs = slot instanceof StackableContainer.ContainerSlotInterface
                ? (StackableContainer.ContainerSlotInterface) slot : null;
        for (int k = 1; k <= stacks.length; k++) {
            StackableContainer to = getContainer((from.stackId + k) % stacks.length);
            if (to == null || to == from) continue;
            ItemStack moved = to.transferStackInSlot(player, slot, cs);
            if (moved != null) return moved;
        }
        return null;
    }

    @Override
    public void func_75134_a(EntityPlayer player) {
        if (closed) return;
        closed = true;
        super.func_75134_a(player);
        for (List<StackableContainer> s : stacks)
            for (int i = s.size() - 1; i >= 0; i--) s.get(i).onClosed(player);
    }

    List<StackableContainer> tops() {
        List<StackableContainer> tops = new ArrayList<StackableContainer>();
        for (int i = 0; i < stacks.length; i++)
            if (getContainer(i) != null) tops.add(getContainer(i));
        return tops;
    }

    boolean isEmpty() { return tops().isEmpty(); }

    StackableContainer owner(int slot) {
        for (StackableContainer c : tops())
            if (slot >= c.firstSlot && slot < c.firstSlot + c.slotList.size()) return c;
        return null;
    }

    /** Puts the top containers' slots into the Container and lays the stacks out left to right. */
    void rebuild() {
        field_75151_b.clear();
        field_75153_a.clear();
        int x = 0;
        height = 0;
        for (StackableContainer c : tops()) {
            c.firstSlot = field_75151_b.size();
            for (Slot s : c.slotList) func_75146_a(s);
            c.layoutX = x;
            c.layoutY = 0;
            x += c.guiWidth + GAP;
            height = Math.max(height, c.guiHeight);
        }
        width = Math.max(0, x - GAP);
    }

    private void changed() {
        rebuild();
        if (gui == null) return;
        gui.relayout();
        if (isEmpty()) gui.closeScreen();
    }

    /** Removes the last chainOrder entry equal to the given one. */
    private void forget(Integer entry) {
        int k = chainOrder.lastIndexOf(entry);
        if (k >= 0) chainOrder.remove(k);
    }

    private void attach(StackableContainer c, int stackIndex) {
        c.container = this;
        c.stackId = stackIndex;
        c.gui = gui;
    }

    private static boolean init(StackableContainer c, EntityPlayer player) {
        c.slotList.clear();
        return c.initContainer(player);
    }

    /** Registers the library's container messages; both sides must call it at the same point. */
    public static void registerMessages(MessageChannel channel) {
        channel.registerMessage(CloseContainer.class);
        channel.registerMessage(RestorerContainer.RestorerAction.class);
    }

    /** Client to server: the client closed the top container of a stack. */
    public static class CloseContainer extends MessageChannel.Message {
        public CloseContainer() {}

        public CloseContainer(int stackIndex) {
            super(stackIndex);
            setClasses(Integer.class);
        }

        @Override
        public void receive(EntityPlayer player, CustomPacket.CustomPacketReader reader, boolean serverSide) {
            int stackIndex = reader.readInt();
            if (serverSide && player.field_71070_bA instanceof ContainerStack) {
                ContainerStack stack = (ContainerStack) player.field_71070_bA;
                if (stackIndex >= 0 && stackIndex < stack.stacks.length) stack.closeContainer(player, stackIndex);
            }
        }
    }
}
