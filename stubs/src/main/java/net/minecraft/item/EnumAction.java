// Stand-in for the game (Minecraft 1.7.10, Forge, FML): the animation of an item in use.
package net.minecraft.item;

public enum EnumAction { none, block }
