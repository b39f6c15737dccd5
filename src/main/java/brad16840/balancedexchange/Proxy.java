/*
 * Serves Forge GUI requests: getServerGuiElement builds a ContainerStack for gui ids 1 to 4, and
 * getClientGuiElement always returns null. Before choosing by id, the server side picks the source
 * stack. It uses a one-shot guiItem override when one is set and tells the client through a
 * SetGuiItem packet, while hadSentGui tracks which players must later receive a clearing packet.
 * Ids 1 and 2 open the container of the item in that stack, id 3 views an amulet by the x
 * argument, and id 4 opens a chest tile entity at x, y, z.
 */
package brad16840.balancedexchange;

import brad16840.balancedexchange.blocks.TransmutationChestTileEntity;
import brad16840.balancedexchange.gui.TransmutationChestContainer;
import brad16840.balancedexchange.items.AmuletOfTransmutation;
import brad16840.balancedexchange.items.AreaUpgrade;
import brad16840.common.ContainerStack;
import brad16840.common.StackableContainer;
import brad16840.common.UniqueItem;
import brad16840.common.UniqueItemData;
import brad16840.common.gui.PlayerContainer;
import brad16840.common.gui.RestorerContainer;

import cpw.mods.fml.common.network.IGuiHandler;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.world.World;

public class Proxy implements IGuiHandler
{
    /**
     * One-shot override consumed by the next getServerGuiElement call from whichever player makes
     * it, since a single field serves all players.
     */
    public ItemStack guiItem;
    private Set<String> hadSentGui = new HashSet<String>();
    
	public void init(BalancedExchange mod)
    {

    }

	@Override
	public Object getServerGuiElement(int id, EntityPlayer player, World world, int x, int y, int z)
	{
		ItemStack stack = player.func_71045_bC();
		// Sends the override to the client once. hadSentGui makes that player's following request
		// without an override send a single clearing packet.
		if (guiItem != null)
		{
			stack = guiItem;
			BalancedExchange.channel.sendToPlayer(player, new PacketHandler.SetGuiItem(guiItem));
			hadSentGui.add(player.func_70005_c_());
			// Cleared after use so only one request takes the override; the send and bookkeeping
			// above still happen even when the id below yields null.
			guiItem = null;
		} else if (hadSentGui.remove(player.func_70005_c_())) {
			// Clear the gui item previously sent to the client
			BalancedExchange.channel.sendToPlayer(player, new PacketHandler.SetGuiItem(guiItem));
    	}
		if(id == 1)
		{
			if(stack != null && stack.func_77973_b() instanceof AmuletOfTransmutation)
			{
				// A null item-data lookup for this player and the stack's identifier counts as
				// lacking permission: an error is sent and nothing opens.
				if(UniqueItemData.get(player.field_70170_p).getItemData(player, UniqueItem.getIdentifier(stack)) == null)
				{
					UniqueItemData.permissionError("open", AmuletOfTransmutation.name).send(player);
					return null;
				} else {
					StackableContainer c = ((AmuletOfTransmutation)stack.func_77973_b()).openContainer(player, player.field_71071_by, player.field_71071_by.field_70461_c, stack, 0);
					
					if(c != null)
					{
						// The item's container comes first, followed by a PlayerContainer over the
						// same inventory passed to openContainer.
						return new ContainerStack(player, new StackableContainer[] {c, new PlayerContainer(player.field_71071_by)});
					}
				}
			}
		}
		else if(id == 2)
		{
			if(stack != null && stack.func_77973_b() instanceof AreaUpgrade)
			{
				StackableContainer c = ((AreaUpgrade)stack.func_77973_b()).openContainer(player, player.field_71071_by, player.field_71071_by.field_70461_c, stack, 0);
				
				if(c != null)
				{
					// Unlike id 1, no player inventory container is added.
					return new ContainerStack(player, new StackableContainer[] {c});
				}
			}
		} else if (id == 3) {
			// Id 3 ignores the chosen stack and passes x to both viewItem and RestorerContainer,
			// so both refer to the same number.
			StackableContainer c = BalancedExchange.amulet.viewItem(player, null, x);
			
			if(c != null)
			{
				return new ContainerStack(player, new StackableContainer[] {c, new RestorerContainer("amulet", x)});
			}
		} else if (id == 4) {
			TileEntity entity = world.func_147438_o(x, y, z);
			// A missing tile entity, or one of another type, at these coordinates opens nothing.
			if (!(entity instanceof TransmutationChestTileEntity))
				return null;
			StackableContainer c = new TransmutationChestContainer((TransmutationChestTileEntity) entity, player, x, y, z);
			if (c != null)
				return new ContainerStack(player, new StackableContainer[] { c, new PlayerContainer(player.field_71071_by) });
		}
		
		// Unknown ids and every failed case above end here with null.
		return null;
	}
	
	@Override
	public Object getClientGuiElement(int id, EntityPlayer player, World world, int x, int y, int z)
	{
		return null;
	}
}
