// Stand-in for the game (Minecraft 1.7.10, Forge, FML): client translation (through StatCollector).
package net.minecraft.client.resources;

import net.minecraft.util.StatCollector;

public class I18n {
    /** format */
    public static String func_135052_a(String key, Object... args) { return StatCollector.func_74837_a(key, args); }
}
