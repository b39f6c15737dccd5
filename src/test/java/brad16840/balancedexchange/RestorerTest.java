package brad16840.balancedexchange;

import static org.junit.Assert.*;

import brad16840.common.Common;
import brad16840.common.ContainerStack;
import brad16840.common.StackableContainer;
import brad16840.common.UniqueItem;
import cpw.mods.fml.common.registry.GameData;
import java.util.List;
import launcher.Launcher;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import org.junit.Test;

/** J22: the amulet restorer lists the amulets the player may view, shows one, and turns into the chosen one. */
public class RestorerTest
{
	/** A game whose player lost an amulet with 77 matter and now holds a restorer in slot 0; returns the lost id in id[0]. */
	private static Launcher lostAmulet(String[] id)
	{
		Launcher game = Play.withAmulet();
		Play.serverAmulet(game).setStoredMatter(77);
		id[0] = UniqueItem.getIdentifier(game.serverPlayer().func_71045_bC());
		game.serverPlayer().field_71071_by.func_70299_a(0, null);
		game.give(new ItemStack((Item) GameData.getItemRegistry().func_82594_a("balancedexchange:amuletRestorer")));
		game.tick();
		return game;
	}

	/** Clicks the restorer list's button at row (the last row is Restore). */
	private static void clickRow(Launcher game, int row)
	{
		StackableContainer c = ((ContainerStack) game.clientPlayer().field_71070_bA).getContainer(1);
		game.clickScreen(c.gui.getOffsetX(c) + 10, c.gui.getOffsetY(c) + (row < 0 ? c.guiHeight - 15 : 8 + row * 20), 0);
		game.tick(2);
	}

	@Test
	public void theRestorerShowsAndRestoresALostAmulet()
	{
		String[] id = new String[1];
		Launcher game = lostAmulet(id);
		game.useItem();
		game.tick(2);
		List<String> drawn = game.frame();
		assertTrue(drawn.contains(id[0].substring(0, 13).toUpperCase()));

		clickRow(game, 0); // view it
		assertTrue(game.frame().contains("Matter: 77"));
		clickRow(game, -1); // restore
		assertNull(game.minecraft().field_71462_r);
		assertEquals(id[0], UniqueItem.getIdentifier(game.serverPlayer().field_71071_by.func_70301_a(0)));
		assertSame(BalancedExchange.amulet, game.clientPlayer().field_71071_by.func_70301_a(0).func_77973_b());
		assertEquals(77, Play.serverAmulet(game).getStoredMatter());
	}

	@Test
	public void anotherPlayersAmuletIsNeitherListedNorRestored()
	{
		String[] id = new String[1];
		Launcher game = lostAmulet(id);
		ItemStack theirs = new ItemStack(BalancedExchange.amulet);
		Common.ensureInventoryIdentifiers(new EntityPlayerMP(game.serverWorld(), "Other"), null, theirs, -1, null);
		game.useItem();
		game.tick(2);
		List<String> drawn = game.frame();
		assertTrue(drawn.contains(id[0].substring(0, 13).toUpperCase()));
		assertFalse(drawn.contains(UniqueItem.getIdentifier(theirs).substring(0, 13).toUpperCase()));
		clickRow(game, -1); // Restore with nothing chosen
		assertNotSame(BalancedExchange.amulet, game.serverPlayer().field_71071_by.func_70301_a(0).func_77973_b());

		Common.disableItemRestorers = true;
		try
		{
			game.closeScreen();
			game.tick(2);
			game.useItem();
			game.tick(2);
		}
		finally
		{
			Common.disableItemRestorers = false;
		}
		assertNull(game.minecraft().field_71462_r);
	}
}
