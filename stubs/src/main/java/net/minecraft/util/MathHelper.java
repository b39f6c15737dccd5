// Stand-in for the game (Minecraft 1.7.10, Forge, FML): small maths helpers.
package net.minecraft.util;

public class MathHelper {
    public static int func_76128_c(double d) { return (int) Math.floor(d); }
}
