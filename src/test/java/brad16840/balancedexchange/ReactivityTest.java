package brad16840.balancedexchange;

import static org.junit.Assert.*;

import brad16840.balancedexchange.items.AmuletOfTransmutation;
import brad16840.common.UniqueItem;
import brad16840.common.UniqueItemInventory;
import cpw.mods.fml.common.registry.GameData;
import launcher.Launcher;
import net.minecraft.block.Block;
import net.minecraft.entity.item.EntityItem;
import net.minecraft.init.Blocks;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;
import org.junit.Test;

/** J23: blocks of reactivity, the reactive glow around them, and the amulet aimed at them. */
public class ReactivityTest
{
	/** From hotbar slot 1 (or 0 without an amulet): one block on the grass at (0,5,1), one on top of it. */
	private static void placeTwo(Launcher game, int slot)
	{
		game.give(new ItemStack(BalancedExchange.blockOfReactivity, 2, 0));
		game.select(slot);
		game.look(0, 60);
		game.useItem();
		game.tick();
		game.look(0, 45); // through the glow above it, onto its top
		game.useItem();
		game.tick();
		assertSame(BalancedExchange.blockOfReactivity, game.serverWorld().func_147439_a(0, 5, 1));
		assertSame(BalancedExchange.blockOfReactivity, game.serverWorld().func_147439_a(0, 6, 1));
	}

	private static int count(World world, Block block)
	{
		int n = 0;
		for (int x = -3; x <= 3; x++)
			for (int y = 5; y <= 9; y++)
				for (int z = -1; z <= 8; z++)
					if (world.func_147439_a(x, y, z) == block)
						n++;
		return n;
	}

	private static int drops(Launcher game)
	{
		int n = 0;
		for (Object o : game.serverWorld().field_72996_f)
			if (o instanceof EntityItem)
				n++;
		return n;
	}

	@Test
	public void placedBlocksGlowAroundAndBreakingOneBreaksTheGroup()
	{
		Launcher game = Launcher.start();
		placeTwo(game, 0);
		// The air next to each block glows (the grass below does not): 4 + 5 cells.
		assertEquals(9, count(game.serverWorld(), BalancedExchange.reactiveGlow));
		assertSame(BalancedExchange.reactiveGlow, game.clientWorld().func_147439_a(0, 7, 1));
		assertSame(BalancedExchange.reactiveGlow, game.clientWorld().func_147439_a(0, 5, 0));

		game.minecraft().field_71442_b.setCreative(true);
		game.attack();
		game.tick();
		assertEquals(0, count(game.serverWorld(), BalancedExchange.blockOfReactivity));
		assertEquals(0, count(game.serverWorld(), BalancedExchange.reactiveGlow));
		assertEquals(0, count(game.clientWorld(), BalancedExchange.reactiveGlow));
		assertEquals(0, drops(game));
		assertTrue(game.chat().isEmpty());

		// More than 50 broken at once are told to the player.
		for (int x = -2; x <= 1; x++)
			for (int y = 5; y <= 7; y++)
				for (int z = 2; z <= 6; z++)
					game.serverWorld().func_147465_d(x, y, z, BalancedExchange.blockOfReactivity, 0, 2);
		game.tick();
		game.attack();
		game.tick();
		assertEquals(0, count(game.serverWorld(), BalancedExchange.blockOfReactivity));
		assertTrue(game.chat().contains("Destroyed 60 blocks"));
	}

	@Test
	public void theAmuletTransmutesBlocksInsideTheGroupBreaksThemOrErasesWithGlow()
	{
		Launcher game = Play.withAmulet();
		String id = UniqueItem.getIdentifier(game.serverPlayer().func_71045_bC());
		UniqueItemInventory slots = UniqueItemInventory.getInventory(game.serverPlayer(), id);
		slots.func_70299_a(0, new ItemStack((Item) GameData.getItemRegistry().func_82594_a("balancedexchange:prechargeUpgrade")));
		placeTwo(game, 1);
		game.select(0);

		// The top block becomes dirt; the one below keeps glow (not air) around it, so it stays.
		game.useItem();
		game.tick();
		assertSame(Blocks.field_150346_d, game.serverWorld().func_147439_a(0, 6, 1));
		assertSame(BalancedExchange.blockOfReactivity, game.serverWorld().func_147439_a(0, 5, 1));
		assertEquals("only the glow of the lower block is left", 4, count(game.serverWorld(), BalancedExchange.reactiveGlow));
		assertEquals(32 - 2, Play.serverAmulet(game).getStoredMatter());

		// With a block of reactivity as the active item, the amulet breaks it, for nothing.
		game.tick(5);
		Play.serverAmulet(game).setActiveItem(new ItemStack(BalancedExchange.blockOfReactivity), false);
		game.tick();
		game.look(0, 60);
		game.useItem();
		game.tick();
		assertEquals(0, count(game.serverWorld(), BalancedExchange.blockOfReactivity));
		assertEquals(0, count(game.serverWorld(), BalancedExchange.reactiveGlow));
		assertEquals(30, Play.serverAmulet(game).getStoredMatter());
		assertEquals(0, drops(game));

		// Glow as the active item erases blocks, at no cost.
		AmuletOfTransmutation.allowTransmutationOfRadiation = true;
		try
		{
			game.tick(5);
			Play.serverAmulet(game).setActiveItem(new ItemStack(BalancedExchange.reactiveGlow), false);
			game.tick();
			game.look(0, 45);
			game.useItem();
			game.tick();
			assertSame(Blocks.field_150350_a, game.serverWorld().func_147439_a(0, 6, 1));
			assertSame(Blocks.field_150350_a, game.clientWorld().func_147439_a(0, 6, 1));
			assertEquals(30 + 1, Play.serverAmulet(game).getStoredMatter());
		}
		finally
		{
			AmuletOfTransmutation.allowTransmutationOfRadiation = AmuletOfTransmutation._allowTransmutationOfRadiation;
		}
	}
}
