// Stand-in for the game (Minecraft 1.7.10, Forge, FML): the enchanted book, whose enchantments are in "StoredEnchantments".
package net.minecraft.item;

import net.minecraft.nbt.NBTTagList;

public class ItemEnchantedBook extends Item {
    public NBTTagList func_92110_g(ItemStack stack) {
        return stack.func_77978_p() == null ? new NBTTagList() : stack.func_77978_p().func_150295_c("StoredEnchantments", 10);
    }
}
