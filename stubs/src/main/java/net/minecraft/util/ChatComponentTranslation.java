// Stand-in for the game (Minecraft 1.7.10, Forge, FML): a chat message translated from a key and arguments.
package net.minecraft.util;

public class ChatComponentTranslation implements IChatComponent {
    private final String key;
    private final Object[] args;

    public ChatComponentTranslation(String key, Object... args) { this.key = key; this.args = args; }


    public String func_150261_e() {
        Object[] a = new Object[args.length];
        for (int i = 0; i < a.length; i++) a[i] = args[i] instanceof IChatComponent ? ((IChatComponent) args[i]).func_150261_e() : args[i];
        return StatCollector.func_74837_a(key, a);
    }

    @Override public String toString() { return func_150261_e(); }
}
