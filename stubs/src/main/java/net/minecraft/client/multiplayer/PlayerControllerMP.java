// Stand-in for the game (Minecraft 1.7.10, Forge, FML): the client's player controller (game mode, window clicks).
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;

public class PlayerControllerMP {
    /** Clicks for the server side, {windowId, slot, button, mode}, drained by the launcher. */
    public static final List<int[]> pendingClicks = new ArrayList<int[]>();
    private boolean creative;

    public boolean func_78758_h() { return creative; }
    public void setCreative(boolean c) { creative = c; }

    /** windowClick: runs the click on the client container and queues it for the server. */
    public ItemStack func_78753_a(int windowId, int slot, int button, int mode, EntityPlayer player) {
        ItemStack result = player.field_71070_bA.func_75144_a(slot, button, mode, player);
        pendingClicks.add(new int[] { windowId, slot, button, mode });
        return result;
    }
}
