// Stand-in for the game (Minecraft 1.7.10, Forge, FML): a chat message.
package net.minecraft.util;

public interface IChatComponent {
    String func_150261_e();
}
