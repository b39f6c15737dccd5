// Stand-in for the game (Minecraft 1.7.10, Forge, FML): the block highlight event.
package net.minecraftforge.client.event;

import cpw.mods.fml.common.eventhandler.Cancelable;
import cpw.mods.fml.common.eventhandler.Event;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.util.MovingObjectPosition;

@Cancelable
public class DrawBlockHighlightEvent extends Event {
    public final EntityPlayer player;
    public final MovingObjectPosition target;
    public final ItemStack currentItem;
    public final float partialTicks;

    /**
     * The game's constructor also takes a render context first and a sub-hit id before the item;
     * neither exists here.
     */
    public DrawBlockHighlightEvent(EntityPlayer player, MovingObjectPosition target, ItemStack currentItem,
            float partialTicks) {
        this.player = player;
        this.target = target;
        this.currentItem = currentItem;
        this.partialTicks = partialTicks;
    }
}
