// Stand-in for the game (Minecraft 1.7.10, Forge, FML): a ray-trace result.
package net.minecraft.util;

public class MovingObjectPosition {
    public enum MovingObjectType { BLOCK }

    public MovingObjectType field_72313_a;
    public int field_72311_b, field_72312_c, field_72309_d;
    /** 0 down, 1 up, 2 north (-z), 3 south (+z), 4 west (-x), 5 east (+x); -1 none. */
    public int field_72310_e;
    public Vec3 field_72307_f;

    /** A block hit. */
    public MovingObjectPosition(int x, int y, int z, int side, Vec3 hit) {
        field_72313_a = MovingObjectType.BLOCK;
        field_72311_b = x; field_72312_c = y; field_72309_d = z; field_72310_e = side;
        field_72307_f = Vec3.func_72443_a(hit.field_72450_a, hit.field_72448_b, hit.field_72449_c);
    }
}
