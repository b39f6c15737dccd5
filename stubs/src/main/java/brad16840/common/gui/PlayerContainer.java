// Replacement for the maker's library brad16840.common, written from its callers: the player's 36 inventory slots as a stackable view.
package brad16840.common.gui;

import brad16840.common.ContainerStack;
import brad16840.common.StackableContainer;
import brad16840.common.UniqueItem;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.InventoryPlayer;
import net.minecraft.inventory.Slot;
import net.minecraft.item.ItemStack;

/** Main rows (inventory 9-35) then the hotbar (0-8); right-clicking an OpenableItem opens it into the stack. */
public class PlayerContainer extends StackableContainer.SimpleContainer {
    private final InventoryPlayer inventory;

    public PlayerContainer(InventoryPlayer inventory) {
        super(176, 90);
        this.inventory = inventory;
    }

    @Override
    public boolean initContainer(EntityPlayer player) {
        for (int i = 9; i < 36; i++)
            addSlotToContainer(ContainerStack.ContainerSection.INVENTORY_NOT_HOTBAR,
                    new ContainerSlot(this, player, inventory, i, 8 + i % 9 * 18, 8 + (i / 9 - 1) * 18));
        for (int i = 0; i < 9; i++)
            addSlotToContainer(ContainerStack.ContainerSection.INVENTORY_HOTBAR,
                    new ContainerSlot(this, player, inventory, i, 8 + i * 18, 66));
        return true;
    }

    @Override
    public boolean customRightClick(EntityPlayer player, int slotNumber, boolean shifting) {
        Slot slot = container.func_75139_a(slotNumber);
        ItemStack stack = slot.func_75211_c();
        if (stack == null || !(stack.func_77973_b() instanceof UniqueItem.OpenableItem)) return false;
        int openStackId = shifting ? (stackId + 1) % container.stacks.length : stackId;
        container.saveInventories(player);
        UniqueItem.OpenableItem item = (UniqueItem.OpenableItem) stack.func_77973_b();
        StackableContainer opened = item.openContainer(player, inventory, slot.getSlotIndex(), stack, openStackId);
        if (opened != null) container.addContainer(player, item.getPreferreredStack(container, openStackId), opened);
        else if (isClient() && gui != null) gui.overrideFailed = true;
        return true;
    }

    /** Takes a stack shift-clicked in another container, hotbar end first. */
    @Override
    public ItemStack transferStackInSlot(EntityPlayer player, Slot slot, ContainerSlotInterface containerSlot) {
        return mergeFrom(player, slot, 0, 36, true);
    }

    @Override
    public String getId() { return "player"; }

    @Override
    public int getSlotCount() { return 36; }

    @Override
    public int getRowSize() { return 9; }
}
