// Stand-in for the game (Minecraft 1.7.10, Forge, FML): explosion (a parameter type only).
package net.minecraft.world;

public class Explosion {
}
