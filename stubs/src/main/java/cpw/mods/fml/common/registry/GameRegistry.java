// Stand-in for the game (Minecraft 1.7.10, Forge, FML): registration of a mod's items, blocks and tile entities under <modid>:<name>.
package cpw.mods.fml.common.registry;

import cpw.mods.fml.common.Loader;
import net.minecraft.block.Block;
import net.minecraft.item.Item;
import net.minecraft.tileentity.TileEntity;

public class GameRegistry {
    public static Item registerItem(Item item, String name) {
        return GameData.registerItem(Loader.activeModId + ":" + name, item);
    }

    /** Registers the block and a new ItemBlock for it under the same name. */
    public static Block registerBlock(Block block, String name) {
        return GameData.registerBlock(Loader.activeModId + ":" + name, block, true);
    }

    /** The name is the tile entity's NBT "id". */
    public static void registerTileEntity(Class<? extends TileEntity> cls, String id) {
        TileEntity.func_145826_a(cls, id);
    }
}
