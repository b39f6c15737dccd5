// Stand-in for the game (Minecraft 1.7.10, Forge, FML): creative inventory tabs (blocks, tools, misc).
package net.minecraft.creativetab;

public class CreativeTabs {
    public static final CreativeTabs field_78030_b = new CreativeTabs(), field_78040_i = new CreativeTabs(), field_78026_f = new CreativeTabs();
}
