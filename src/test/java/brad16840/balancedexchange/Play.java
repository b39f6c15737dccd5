package brad16840.balancedexchange;

import brad16840.common.UniqueItem;
import launcher.Launcher;
import net.minecraft.item.ItemStack;

/**
 * Shared steps for the tests: a started game with an identified amulet in the first hotbar slot.
 */
public class Play
{
	public static Launcher withAmulet()
	{
		Launcher game = Launcher.start();
		game.select(0);
		game.give(new ItemStack(BalancedExchange.amulet));
		// The first right click with a new amulet asks the server for its identifier.
		game.look(0, -90);
		game.useItem();
		game.tick(3);
		return game;
	}

	/** The amulet held by the server player, as the server's code sees it. */
	public static AmuletStack serverAmulet(Launcher game)
	{
		return AmuletStack.create(game.serverPlayer(), UniqueItem.getIdentifier(game.serverPlayer().func_71045_bC()));
	}

	/** The amulet held by the client player, as the client's code sees it. */
	public static AmuletStack clientAmulet(Launcher game)
	{
		return AmuletStack.create(game.clientPlayer(), UniqueItem.getIdentifier(game.clientPlayer().func_71045_bC()));
	}
}
