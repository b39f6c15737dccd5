// Stand-in for the game (Minecraft 1.7.10, Forge, FML): living entity (look vector, block ray trace).
package net.minecraft.entity;

import net.minecraft.util.MovingObjectPosition;
import net.minecraft.util.Vec3;
import net.minecraft.world.World;

public class EntityLivingBase extends Entity {
    public EntityLivingBase(World world) {
        super(world);
    }

    /** Unit vector of yaw/pitch: yaw 0 looks +z, yaw 90 looks -x, pitch 90 looks down. */
    public Vec3 func_70040_Z() {
        double yaw = Math.toRadians(field_70177_z), pitch = Math.toRadians(field_70125_A);
        double c = Math.cos(pitch);
        return Vec3.func_72443_a(-Math.sin(yaw) * c, -Math.sin(pitch), Math.cos(yaw) * c);
    }

    /** The first block hit within {@code dist} from the eyes (posY + 0.9 * height), or null. */
    public MovingObjectPosition func_70614_a(double dist, float partialTicks) {
        Vec3 look = func_70040_Z();
        double ey = field_70163_u + field_70131_O * 0.9;
        Vec3 eye = Vec3.func_72443_a(field_70165_t, ey, field_70161_v);
        Vec3 end = Vec3.func_72443_a(field_70165_t + look.field_72450_a * dist, ey + look.field_72448_b * dist, field_70161_v + look.field_72449_c * dist);
        return field_70170_p.func_147447_a(eye, end, false, false, true);
    }
}
