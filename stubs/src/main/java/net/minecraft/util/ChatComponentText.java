// Stand-in for the game (Minecraft 1.7.10, Forge, FML): a plain-text chat message.
package net.minecraft.util;

public class ChatComponentText implements IChatComponent {
    private final String text;
    public ChatComponentText(String text) { this.text = text; }
    public String func_150261_e() { return text; }
    public String func_150260_c() { return text; }
    @Override public String toString() { return text; }
}
