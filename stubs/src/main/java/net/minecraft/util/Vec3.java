// Stand-in for the game (Minecraft 1.7.10, Forge, FML): a 3D vector.
package net.minecraft.util;

public class Vec3 {
    public double field_72450_a, field_72448_b, field_72449_c;

    private Vec3(double x, double y, double z) { field_72450_a = x; field_72448_b = y; field_72449_c = z; }

    public static Vec3 func_72443_a(double x, double y, double z) { return new Vec3(x, y, z); }


    public double func_72436_e(Vec3 v) {
        double dx = v.field_72450_a - field_72450_a, dy = v.field_72448_b - field_72448_b, dz = v.field_72449_c - field_72449_c;
        return dx * dx + dy * dy + dz * dz;
    }

    public double func_72438_d(Vec3 v) { return Math.sqrt(func_72436_e(v)); }

    /** The point on this->end where the coordinate (axis 0 x, 1 y, 2 z) equals c; null if the segment is (nearly) flat on that axis or does not reach c. */
    private Vec3 at(Vec3 end, double c, int axis) {
        double from = axis == 0 ? field_72450_a : axis == 1 ? field_72448_b : field_72449_c;
        double to = axis == 0 ? end.field_72450_a : axis == 1 ? end.field_72448_b : end.field_72449_c;
        double d = to - from;
        if (d * d < 1.0E-7) return null;
        double t = (c - from) / d;
        if (t < 0 || t > 1) return null;
        return new Vec3(field_72450_a + (end.field_72450_a - field_72450_a) * t, field_72448_b + (end.field_72448_b - field_72448_b) * t,
            field_72449_c + (end.field_72449_c - field_72449_c) * t);
    }

    public Vec3 func_72429_b(Vec3 end, double x) { return at(end, x, 0); }
    public Vec3 func_72435_c(Vec3 end, double y) { return at(end, y, 1); }
    public Vec3 func_72434_d(Vec3 end, double z) { return at(end, z, 2); }
}
