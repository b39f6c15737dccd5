// Stand-in for the game (Minecraft 1.7.10, Forge, FML): the pre-init lifecycle event.
package cpw.mods.fml.common.event;

import java.io.File;

public class FMLPreInitializationEvent {
    private final File configDir;
    private final String modId;

    public FMLPreInitializationEvent(File configDir, String modId) {
        this.configDir = configDir;
        this.modId = modId;
    }

    public File getModConfigurationDirectory() { return configDir; }
    public File getSuggestedConfigurationFile() { return new File(configDir, modId + ".cfg"); }
}
