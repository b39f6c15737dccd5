// Stand-in for the game (Minecraft 1.7.10, Forge, FML): the entity renderer (no-op).
package net.minecraft.client.renderer;

public class EntityRenderer {
    /** enableLightmap */
    public void func_78463_b(double partialTicks) {}
}
