/*
 * Builds server-side containers from the item returned by player.bx(). Id 1 needs an
 * AmuletOfTransmutation and stacks its container above a PlayerContainer over player.bn. Id 2
 * needs an AreaUpgrade and uses its container alone. Any other case, a null container, and every
 * client request return null.
 */
package brad16840.balancedexchange;

import brad16840.common.ContainerStack;
import brad16840.common.PlayerContainer;
import brad16840.common.StackableContainer;

import cpw.mods.fml.common.network.IGuiHandler;

import unnamed.abv;
import unnamed.ue;
import unnamed.yd;

public class CommonProxy
implements IGuiHandler
{
	public void init(BalancedExchange main)
	{
		
	}

	@Override
	public Object getServerGuiElement(int id, ue player, abv world, int x, int y, int z)
	{
		yd current = player.bx();
		if(current == null) return null;
		
		if(id==1)
		{
			if(current.b() instanceof AmuletOfTransmutation)
			{
				StackableContainer c = ((AmuletOfTransmutation)current.b()).openContainer(player, player.bn, current, 0);
				if(c != null)
					return new ContainerStack(player, new StackableContainer[]{c, new PlayerContainer(player.bn)});
			}
		}
		else if(id==2)
		{
			if(current.b() instanceof AreaUpgrade)
			{
				StackableContainer c = ((AreaUpgrade)current.b()).openContainer(player, player.bn, current, 0);
				if(c != null)
					return new ContainerStack(player, new StackableContainer[]{c});
			}
		}
		return null;
	}

	@Override
	public Object getClientGuiElement(int id, ue player, abv world, int x, int y, int z)
	{
		return null;
	}
}
