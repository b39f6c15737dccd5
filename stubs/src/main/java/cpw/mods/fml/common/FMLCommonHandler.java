// Stand-in for the game (Minecraft 1.7.10, Forge, FML): sides and the FML event bus.
package cpw.mods.fml.common;

import cpw.mods.fml.common.eventhandler.EventBus;
import cpw.mods.fml.relauncher.Side;

public class FMLCommonHandler {
    private static final FMLCommonHandler INSTANCE = new FMLCommonHandler();
    private final EventBus bus = new EventBus();
    private Side effectiveSide = Side.CLIENT;

    public static FMLCommonHandler instance() { return INSTANCE; }
    public EventBus bus() { return bus; }
    public Side getSide() { return Side.CLIENT; }
    public Side getEffectiveSide() { return effectiveSide; }
    public void setEffectiveSide(Side side) { effectiveSide = side; }
}
