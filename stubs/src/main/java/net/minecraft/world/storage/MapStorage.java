// Stand-in for the game (Minecraft 1.7.10, Forge, FML): map storage, in memory and, if a folder is set, loaded from <name>.dat files.
package net.minecraft.world.storage;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompressedStreamTools;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.world.WorldSavedData;

public class MapStorage {
    /** Where the data is loaded from; null keeps it in memory only. */
    public File folder;
    private final Map<String, WorldSavedData> data = new HashMap<String, WorldSavedData>();

    public WorldSavedData func_75742_a(Class cls, String name) {
        WorldSavedData d = data.get(name);
        if (d == null && folder != null) {
            try {
                NBTTagCompound tag = CompressedStreamTools.func_74797_a(new File(folder, name + ".dat"));
                if (tag != null) {
                    d = (WorldSavedData) cls.getConstructor(String.class).newInstance(name);
                    d.func_76184_a(tag.func_74775_l("data"));
                    data.put(name, d);
                }
            } catch (IOException | ReflectiveOperationException e) {
                throw new RuntimeException("cannot load " + name, e);
            }
        }
        return cls.isInstance(d) ? d : null;
    }

    public void func_75745_a(String name, WorldSavedData d) {
        data.put(name, d);
    }
}
