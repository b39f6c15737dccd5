// Stand-in for the game (Minecraft 1.7.10, Forge, FML): the ore dictionary's wildcard metadata.
package net.minecraftforge.oredict;

public class OreDictionary {
    public static final int WILDCARD_VALUE = 32767;
}
