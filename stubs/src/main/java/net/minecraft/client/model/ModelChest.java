// Stand-in for the game (Minecraft 1.7.10, Forge, FML): the chest model (rendering is a no-op).
package net.minecraft.client.model;

public class ModelChest {
    public ModelRenderer field_78234_a = new ModelRenderer();

    /** renderAll */
    public void func_78231_a() {}
}
