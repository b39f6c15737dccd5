package brad16840.balancedexchange;

import brad16840.common.Common;
import brad16840.common.UniqueItem;
import brad16840.common.UniqueItemInventory;
import cpw.mods.fml.common.registry.GameData;
import java.util.ArrayList;
import launcher.Launcher;
import net.minecraft.item.Item;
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

	/** The mod's item registered under this name. */
	public static Item item(String name)
	{
		return (Item) GameData.getItemRegistry().func_82594_a("balancedexchange:" + name);
	}

	/** Puts an upgrade (or null) into the held amulet's slot on the server, as its GUI would, and lets the client see it. */
	public static void fit(Launcher game, int slot, ItemStack upgrade)
	{
		String uuid = UniqueItem.getIdentifier(game.serverPlayer().func_71045_bC());
		UniqueItemInventory inventory = UniqueItemInventory.createInventory(BalancedExchange.amulet, game.serverPlayer(), uuid);
		inventory.func_70299_a(slot, upgrade);
		Common.ensureInventoryIdentifiers(game.serverPlayer(), inventory, null, -1, new ArrayList<Integer>());
		game.tick(2);
	}
}
