// Stand-in for the game (Minecraft 1.7.10, Forge, FML): the player's own container (main rows, then hotbar).
package net.minecraft.inventory;

import net.minecraft.entity.player.InventoryPlayer;

public class ContainerPlayer extends Container {
    public ContainerPlayer(InventoryPlayer inv) {
        for (int i = 9; i < 36; i++) func_75146_a(new Slot(inv, i, 8 + (i % 9) * 18, 84 + (i / 9 - 1) * 18));
        for (int i = 0; i < 9; i++) func_75146_a(new Slot(inv, i, 8 + i * 18, 142));
    }
}
