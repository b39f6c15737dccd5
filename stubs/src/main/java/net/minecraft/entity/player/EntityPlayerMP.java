// Stand-in for the game (Minecraft 1.7.10, Forge, FML): the server side's player.
package net.minecraft.entity.player;

import java.util.HashSet;
import java.util.Set;
import net.minecraft.world.World;

public class EntityPlayerMP extends EntityPlayer {
    /** The server's operators, by name, each with every permission level. */
    public static final Set<String> operators = new HashSet<String>();

    public EntityPlayerMP(World world, String name) {
        super(world, name);
    }

    @Override
    public boolean func_70003_b(int level, String command) {
        return operators.contains(func_70005_c_());
    }

    /** Closes the open container on the server: onContainerClosed, then back to the player's own. */
    @Override
    public void func_71053_j() {
        field_71070_bA.func_75134_a(this);
        field_71070_bA = field_71069_bz;
    }
}
