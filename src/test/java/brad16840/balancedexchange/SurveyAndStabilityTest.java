package brad16840.balancedexchange;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import launcher.Launcher;
import net.minecraft.entity.item.EntityItem;
import net.minecraft.init.Blocks;
import net.minecraft.item.ItemStack;
import org.junit.Test;

/** J3 (survey the ground, mode 6) and J4 (make items on a block of stability). */
public class SurveyAndStabilityTest
{
	@Test
	public void aSurveyReportsTheColumnBehindTheFaceAndCostsMatter()
	{
		Launcher game = Play.withAmulet();
		Play.fit(game, 0, new ItemStack(Play.item("surveyorUpgrade")));
		Play.serverAmulet(game).setMode(false, 6);
		// The 1x1x8 column below the top face of (0,4,0) runs from y 4 down to y -4.
		game.serverWorld().func_147465_d(0, 3, 0, Blocks.field_150355_j, 0, 3);
		game.look(0, 90);
		game.tick(2);
		game.useItem();
		game.tick(3);
		// 4 air below the world, water, and 4 solid: grass (dirt 1), two stone (cobblestone 1 each), bedrock (not consumable)
		assertEquals("Survey: 44% empty, 11% liquid, 44% solid, 0.75 matter per solid block, largest drop 1", game.chat().get(0));
		assertEquals(29, Play.serverAmulet(game).getStoredMatter());
		assertTrue(Play.serverAmulet(game).getRechargeTime() > 0);
		assertSame(Blocks.field_150349_c, game.serverWorld().func_147439_a(0, 4, 0));

		// The 3x3x32 survey costs 51.
		Play.serverAmulet(game).setSurveyMode(5, false);
		game.tick(30);
		game.useItem();
		game.tick(3);
		assertEquals("A survey costs 51 matter", game.chat().get(1));
		assertEquals(29, Play.serverAmulet(game).getStoredMatter());
	}

	@Test
	public void transmutingABlockOfStabilityDropsTheActiveBlockAsItems()
	{
		Launcher game = Play.withAmulet();
		for (int z = -1; z <= 1; z++)
			game.serverWorld().func_147465_d(0, 4, z, BalancedExchange.blockOfStability, 0, 3);
		game.look(0, 90);
		game.tick(2);
		game.holdUse(40);
		game.tick(3);
		assertSame(BalancedExchange.blockOfStability, game.serverWorld().func_147439_a(0, 4, 0));
		List<EntityItem> items = items(game);
		assertEquals(1, items.size());
		assertTrue(ItemStack.func_77989_b(new ItemStack(Blocks.field_150346_d), items.get(0).func_92059_d()));
		assertTrue(items.get(0).field_70163_u >= 5);
		assertEquals(30, Play.serverAmulet(game).getStoredMatter());

		// In chain mode one item per connected block of stability is made.
		Play.fit(game, 0, new ItemStack(Play.item("chainUpgrade")));
		Play.fit(game, 1, new ItemStack(BalancedExchange.areaUpgrade));
		Play.serverAmulet(game).setMode(false, 1);
		game.tick(2);
		game.holdUse(60);
		game.tick(3);
		assertEquals(3, items(game).get(1).func_92059_d().field_77994_a);
		assertEquals(24, Play.serverAmulet(game).getStoredMatter());

		// In area mode the box's volume (27) is made, as far as the matter (24, at 2 each) goes.
		Play.serverAmulet(game).setMode(false, 2);
		game.tick(2);
		game.holdUse(60);
		game.tick(3);
		items = items(game);
		assertEquals(3, items.size());
		assertEquals(12, items.get(2).func_92059_d().field_77994_a);
		assertEquals(0, Play.serverAmulet(game).getStoredMatter());

		// A block of stability inside an area box is never replaced.
		Play.serverAmulet(game).setStoredMatter(1000);
		game.serverWorld().func_147465_d(1, 4, 0, BalancedExchange.blockOfStability, 0, 3);
		game.look(-90, 45);
		game.tick(2);
		game.holdUse(60);
		game.tick(3);
		assertSame(BalancedExchange.blockOfStability, game.serverWorld().func_147439_a(1, 4, 0));
		assertSame(Blocks.field_150346_d, game.serverWorld().func_147439_a(2, 4, 0));
		assertTrue(game.chat().get(0).endsWith(", 1 failed"));
	}

	private static List<EntityItem> items(Launcher game)
	{
		List<EntityItem> items = new ArrayList<EntityItem>();
		for (Object e : game.serverWorld().field_72996_f)
			if (e instanceof EntityItem)
				items.add((EntityItem) e);
		return items;
	}
}
