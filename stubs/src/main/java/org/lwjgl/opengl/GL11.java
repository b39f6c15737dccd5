// Stand-in for the game (Minecraft 1.7.10, Forge, FML): OpenGL 1.1 calls, all no-ops.
package org.lwjgl.opengl;

public class GL11 {
    public static final int GL_SRC_COLOR = 0x0300, GL_SRC_ALPHA = 0x0302, GL_ONE_MINUS_SRC_ALPHA = 0x0303,
            GL_DST_COLOR = 0x0306, GL_LIGHTING = 0x0B50, GL_ALPHA_TEST = 0x0BC0,
            GL_BLEND = 0x0BE2, GL_TEXTURE_2D = 0x0DE1, GL_POLYGON_OFFSET_FILL = 0x8037;

    public static void glEnable(int cap) {}
    public static void glDisable(int cap) {}
    public static void glBlendFunc(int src, int dst) {}
    public static void glColor4f(float r, float g, float b, float a) {}
    /**
     * Unbalanced push and pop calls pass silently here, whereas OpenGL records a stack overflow or
     * underflow error.
     */
    public static void glPushMatrix() {}
    public static void glPopMatrix() {}
    public static void glTranslatef(float x, float y, float z) {}
    public static void glRotatef(float angle, float x, float y, float z) {}
    public static void glScalef(float x, float y, float z) {}
    public static void glPolygonOffset(float factor, float units) {}
    public static void glDepthMask(boolean flag) {}
    public static void glLineWidth(float width) {}
}
