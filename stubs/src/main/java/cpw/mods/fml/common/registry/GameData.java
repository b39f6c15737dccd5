// Stand-in for the game (Minecraft 1.7.10, Forge, FML): the item and block registries (the vanilla content is registered when first used).
package cpw.mods.fml.common.registry;

import net.minecraft.block.Block;
import net.minecraft.item.Item;
import net.minecraft.item.ItemBlock;

public class GameData {
    private static final FMLControlledNamespacedRegistry<Item> items = new FMLControlledNamespacedRegistry<Item>();
    private static final FMLControlledNamespacedRegistry<Block> blocks = new FMLControlledNamespacedRegistry<Block>();

    static {
        try {
            Class.forName("net.minecraft.init.Blocks", true, GameData.class.getClassLoader());
            Class.forName("net.minecraft.init.Items", true, GameData.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static FMLControlledNamespacedRegistry<Item> getItemRegistry() { return items; }
    public static FMLControlledNamespacedRegistry<Block> getBlockRegistry() { return blocks; }

    /** Registers the block under the full name and, if withItem, an ItemBlock under the same name. */
    public static Block registerBlock(String name, Block block, boolean withItem) {
        blocks.register(name, block);
        if (withItem) items.register(name, new ItemBlock(block));
        return block;
    }

    public static Item registerItem(String name, Item item) {
        items.register(name, item);
        return item;
    }
}
