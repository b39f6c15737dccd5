// Stand-in for the game (Minecraft 1.7.10, Forge, FML): map storage, in memory.
package net.minecraft.world.storage;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.WorldSavedData;

public class MapStorage {
    private final Map<String, WorldSavedData> data = new HashMap<String, WorldSavedData>();

    public WorldSavedData func_75742_a(Class cls, String name) {
        WorldSavedData d = data.get(name);
        return cls.isInstance(d) ? d : null;
    }

    public void func_75745_a(String name, WorldSavedData d) {
        data.put(name, d);
    }
}
