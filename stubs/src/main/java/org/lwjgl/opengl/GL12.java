// Stand-in for the game (Minecraft 1.7.10, Forge, FML): OpenGL 1.2 constants.
package org.lwjgl.opengl;

public class GL12 {
    public static final int GL_RESCALE_NORMAL = 0x803A;
}
