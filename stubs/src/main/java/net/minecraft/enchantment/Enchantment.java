// Stand-in for the game (Minecraft 1.7.10, Forge, FML): an enchantment type (only silk touch is needed).
package net.minecraft.enchantment;

public class Enchantment {
    public static final Enchantment field_77348_q = new Enchantment(33);

    public final int field_77352_x;

    protected Enchantment(int id) { field_77352_x = id; }
}
