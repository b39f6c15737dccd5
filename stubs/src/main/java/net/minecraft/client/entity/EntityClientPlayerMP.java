// Stand-in for the game (Minecraft 1.7.10, Forge, FML): the client's player.
package net.minecraft.client.entity;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.world.World;

public class EntityClientPlayerMP extends EntityPlayer {
    /** Window ids of containers closed on the client, for the launcher to close on the server. */
    public static final List<Integer> pendingClose = new ArrayList<Integer>();

    public EntityClientPlayerMP(World world, String name) { super(world, name); }

    /** closeScreen: closes the screen and the open container, and queues the close for the server. */
    @Override
    public void func_71053_j() {
        Minecraft.func_71410_x().func_147108_a(null);
        pendingClose.add(field_71070_bA.field_75152_c);
        field_71070_bA.func_75134_a(this);
        field_71070_bA = field_71069_bz;
    }
}
