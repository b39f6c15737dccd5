// Stand-in for the game (Minecraft 1.7.10, Forge, FML): the two sides.
package cpw.mods.fml.relauncher;

public enum Side {
    CLIENT, SERVER;

    public boolean isClient() { return this == CLIENT; }
}
