// Stand-in for the game (Minecraft 1.7.10, Forge, FML): a texture icon (rendering is a no-op).
package net.minecraft.util;

public interface IIcon {
}
