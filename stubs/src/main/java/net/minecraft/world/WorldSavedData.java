// Stand-in for the game (Minecraft 1.7.10, Forge, FML): named data kept in a world's map storage.
package net.minecraft.world;

import net.minecraft.nbt.NBTTagCompound;

public abstract class WorldSavedData {
    public WorldSavedData(String name) {
    }

    public abstract void func_76184_a(NBTTagCompound tag);

    public void func_76185_a() {
    }
}
