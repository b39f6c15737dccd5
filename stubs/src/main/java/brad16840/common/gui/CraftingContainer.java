// Replacement for the maker's library brad16840.common, written from its callers: a 3x3 crafting grid with an output slot.
package brad16840.common.gui;

import brad16840.common.ContainerStack;
import brad16840.common.StackableContainer;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.inventory.IInventory;
import net.minecraft.inventory.Slot;
import net.minecraft.item.ItemStack;

/**
 * The grid holds items; no recipes are known here, so the output stays empty. What is left in the
 * grid goes back to the player when the view closes.
 */
public class CraftingContainer extends StackableContainer.SimpleContainer {
    private final Grid grid = new Grid();

    public CraftingContainer(EntityPlayer player) {
        super(176, 72);
    }

    @Override
    public boolean initContainer(EntityPlayer player) {
        for (int i = 0; i < 9; i++)
            addSlotToContainer(ContainerStack.ContainerSection.CRAFTING_IN,
                    new ContainerSlot(this, player, grid, i, 30 + i % 3 * 18, 10 + i / 3 * 18));
        addSlotToContainer(ContainerStack.ContainerSection.CRAFTING_OUT, new ContainerSlot(this, player, grid, 9, 124, 28) {
            @Override
            public boolean func_75214_a(ItemStack stack) { return false; }
        });
        return true;
    }

    @Override
    public ItemStack transferStackInSlot(EntityPlayer player, Slot slot, ContainerSlotInterface containerSlot) {
        return mergeFrom(player, slot, 0, 9, false);
    }

    @Override
    public void onClosed(EntityPlayer player) {
        for (int i = 0; i < 9; i++) {
            ItemStack left = grid.func_70304_b(i);
            if (left != null && !player.field_70170_p.field_72995_K) player.func_71019_a(left, false);
        }
    }

    @Override
    public String getId() { return "crafting"; }

    @Override
    public int getSlotCount() { return 10; }

    @Override
    public int getRowSize() { return 3; }

    private static class Grid implements IInventory {
        private final ItemStack[] items = new ItemStack[10];

        public int func_70302_i_() { return items.length; }
        public ItemStack func_70301_a(int i) { return items[i]; }

        public ItemStack func_70298_a(int i, int count) {
            if (items[i] == null) return null;
            ItemStack taken = items[i].func_77979_a(Math.min(count, items[i].field_77994_a));
            if (items[i].field_77994_a <= 0) items[i] = null;
            return taken;
        }

        public ItemStack func_70304_b(int i) {
            ItemStack s = items[i];
            items[i] = null;
            return s;
        }

        public void func_70299_a(int i, ItemStack stack) { items[i] = stack; }
        public String func_145825_b() { return "container.crafting"; }
        public boolean func_145818_k_() { return false; }
        public int func_70297_j_() { return 64; }
        public void func_70296_d() {}
        public boolean func_70300_a(EntityPlayer player) { return true; }
        public void func_70295_k_() {}
        public void func_70305_f() {}
        public boolean func_94041_b(int i, ItemStack stack) { return i < 9; }
    }
}
