// Stand-in for the game (Minecraft 1.7.10, Forge, FML): entity base (position, look, sneaking).
package net.minecraft.entity;

import net.minecraft.world.World;

public class Entity {
    public World field_70170_p;
    public double field_70165_t, field_70163_u, field_70161_v;
    public double field_70142_S, field_70137_T, field_70136_U;
    public float field_70177_z, field_70125_A;
    public float field_70130_N = 0.6F, field_70131_O = 1.8F;
    private boolean sneaking;

    public Entity(World world) {
        field_70170_p = world;
    }

    /**
     * Empty here, while the game's onUpdate runs the base entity tick.
     */
    public void func_70071_h_() {
    }

    public boolean func_70093_af() {
        return sneaking;
    }

    public void func_70095_a(boolean sneak) {
        sneaking = sneak;
    }

    public double func_70092_e(double x, double y, double z) {
        double dx = field_70165_t - x, dy = field_70163_u - y, dz = field_70161_v - z;
        return dx * dx + dy * dy + dz * dz;
    }
}
