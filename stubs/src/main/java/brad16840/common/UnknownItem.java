// Replacement for the maker's library brad16840.common, written from its callers: the placeholder for items whose registry name is unknown.
package brad16840.common;

import cpw.mods.fml.common.registry.GameData;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;

public class UnknownItem extends Item {
    public UnknownItem() { func_77655_b("unknownItem"); }

    /** The registered item's stack, or an UnknownItem stack that remembers the descriptor. */
    public static ItemStack wrap(String descriptor, int metadata) {
        Item item = UniqueItem.lookup(descriptor);
        if (item != null) return new ItemStack(item, 1, metadata);
        ItemStack stack = new ItemStack(Common.unknownItem, 1, metadata);
        stack.func_77982_d(new NBTTagCompound());
        stack.func_77978_p().func_74778_a("descriptor", descriptor);
        return stack;
    }

    public static String getItemDescriptor(ItemStack stack) {
        if (stack.func_77973_b() instanceof UnknownItem && stack.func_77978_p() != null) return stack.func_77978_p().func_74779_i("descriptor");
        return GameData.getItemRegistry().func_148750_c(stack.func_77973_b());
    }
}
