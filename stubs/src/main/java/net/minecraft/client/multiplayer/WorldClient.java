// Stand-in for the game (Minecraft 1.7.10, Forge, FML): the client's world (isRemote true).
package net.minecraft.client.multiplayer;

import net.minecraft.world.World;

public class WorldClient extends World {
    public WorldClient() { super(true); }
}
