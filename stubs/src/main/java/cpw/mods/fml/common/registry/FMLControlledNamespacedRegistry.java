// Stand-in for the game (Minecraft 1.7.10, Forge, FML): the typed item or block registry.
package cpw.mods.fml.common.registry;

import net.minecraft.util.RegistryNamespaced;

public class FMLControlledNamespacedRegistry<I> extends RegistryNamespaced {
    @SuppressWarnings("unchecked")
    @Override public I func_82594_a(String name) { return (I) super.func_82594_a(name); }
    @SuppressWarnings("unchecked")
    @Override public I func_148754_a(int id) { return (I) super.func_148754_a(id); }
}
