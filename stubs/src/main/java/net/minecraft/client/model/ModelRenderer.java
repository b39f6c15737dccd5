// Stand-in for the game (Minecraft 1.7.10, Forge, FML): a model part (rendering is a no-op).
package net.minecraft.client.model;

public class ModelRenderer {
    public float field_78795_f;
}
