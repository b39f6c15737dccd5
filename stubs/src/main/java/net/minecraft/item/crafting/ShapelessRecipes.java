// Stand-in for the game (Minecraft 1.7.10, Forge, FML): a shapeless crafting recipe.
package net.minecraft.item.crafting;

import java.util.List;
import net.minecraft.item.ItemStack;

public class ShapelessRecipes {
    public final ItemStack field_77580_a;
    public final List field_77579_b;

    public ShapelessRecipes(ItemStack output, List inputs) { field_77580_a = output; field_77579_b = inputs; }
}
