// Stand-in for the game (Minecraft 1.7.10, Forge, FML): icon registration.
package net.minecraft.client.renderer.texture;

import net.minecraft.util.IIcon;

public interface IIconRegister {
    /** registerIcon */
    IIcon func_94245_a(String name);
}
