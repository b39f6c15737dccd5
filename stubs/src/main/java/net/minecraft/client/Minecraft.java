// Stand-in for the game (Minecraft 1.7.10, Forge, FML): the client singleton; the launcher fills the world, player and screen.
package net.minecraft.client;

import net.minecraft.client.entity.EntityClientPlayerMP;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.client.multiplayer.PlayerControllerMP;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.client.renderer.EntityRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.settings.GameSettings;

public class Minecraft {
    private static Minecraft instance;
    /** When >= 0, func_71386_F returns it (the launcher sets and advances it for deterministic timing). */
    public static long fixedTime = -1;

    public EntityClientPlayerMP field_71439_g;
    public WorldClient field_71441_e;
    public PlayerControllerMP field_71442_b = new PlayerControllerMP();
    public TextureManager field_71446_o = new TextureManager();
    public EntityRenderer field_71460_t = new EntityRenderer();
    public GuiScreen field_71462_r;
    public FontRenderer field_71466_p = new FontRenderer();
    public GameSettings field_71474_y = new GameSettings();
    public int field_71443_c = 854, field_71440_d = 480;

    /** A new client replaces the current one. */
    public Minecraft() { instance = this; }

    public static Minecraft func_71410_x() {
        if (instance == null) new Minecraft();
        return instance;
    }

    public static long func_71386_F() { return fixedTime >= 0 ? fixedTime : System.currentTimeMillis(); }

    public boolean func_147113_T() { return false; }

    public TextureManager func_110434_K() { return field_71446_o; }

    /** displayGuiScreen: the old screen's onGuiClosed, then the new one is sized and initialised; null closes. */
    public void func_147108_a(GuiScreen gui) {
        if (field_71462_r != null) field_71462_r.func_146281_b();
        field_71462_r = gui;
        if (gui != null) {
            ScaledResolution res = new ScaledResolution(this, field_71443_c, field_71440_d);
            gui.func_146280_a(this, res.func_78326_a(), res.func_78328_b());
        }
    }
}
