// Stand-in for the game (Minecraft 1.7.10, Forge, FML): a world's dimension.
package net.minecraft.world;

public class WorldProvider {
    public int field_76574_g;
}
