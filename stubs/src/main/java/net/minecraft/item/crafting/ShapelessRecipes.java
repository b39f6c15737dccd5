// Stand-in for the game (Minecraft 1.7.10, Forge, FML): a shapeless crafting recipe.
package net.minecraft.item.crafting;

import java.util.List;
import net.minecraft.item.ItemStack;

public class ShapelessRecipes {
    public ShapelessRecipes(ItemStack output, List inputs) {}
}
