// Stand-in for the game (Minecraft 1.7.10, Forge, FML): a key binding with pressed state and press count.
package net.minecraft.client.settings;

import java.util.ArrayList;
import java.util.List;

public class KeyBinding {
    private static final List<KeyBinding> all = new ArrayList<KeyBinding>();
    private final String description;
    private int keyCode;
    private boolean pressed;
    private int pressTime;

    public KeyBinding(String description, int keyCode, String category) {
        this.description = description;
        this.keyCode = keyCode;
        all.add(this);
    }

    public int func_151463_i() { return keyCode; }
    public String func_151464_g() { return description; }
    public boolean func_151470_d() { return pressed; }

    /** isPressed: consumes one press counted by func_74507_a. */
    public boolean func_151468_f() {
        if (pressTime == 0) return false;
        pressTime--;
        return true;
    }

    /** setKeyBindState: every binding with this code (0 is unbound) goes up or down. */
    public static void func_74510_a(int code, boolean down) {
        for (KeyBinding k : all) if (code != 0 && k.keyCode == code) k.pressed = down;
    }

    /** onTick: counts one press on every binding with this code. */
    public static void func_74507_a(int code) {
        for (KeyBinding k : all) if (code != 0 && k.keyCode == code) k.pressTime++;
    }
}
