package brad16840.balancedexchange;

import static org.junit.Assert.*;

import brad16840.balancedexchange.items.AmuletOfTransmutation;
import brad16840.common.Common;
import launcher.Launcher;
import net.minecraft.block.Block;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.init.Blocks;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.world.World;
import org.junit.Test;

/** J1 (right click, hold to charge, sneak to build, modes 0-5) and J2 (left click, side A in dual mode). */
public class TransmuteTest
{
	// The player stands at (0.5, 5, 0.5) on grass at y 4: DOWN aims at (0,4,0), AHEAD at the top of (2,4,0).
	private static final float[] DOWN = { 0, 90 }, AHEAD = { -90, 45 };

	@Test
	public void holdingRightClickChargesThenTransmutesTheBlockAimedAt()
	{
		Launcher game = Play.withAmulet();
		aim(game, DOWN);
		game.holdUse(2);
		game.tick(3);
		assertSame(Blocks.field_150349_c, game.serverWorld().func_147439_a(0, 4, 0));
		assertFalse(game.clientPlayer().func_71039_bw());
		assertNull(AmuletOfTransmutation.currentTransmutation);

		game.holdUse(40);
		game.tick(3);
		assertBlock(game, Blocks.field_150346_d, 0, 4, 0);
		// 32 + 1 (the grass drops dirt) - 2 (dirt costs 1, doubled without reactivity cores)
		assertEquals(31, Play.serverAmulet(game).getStoredMatter());
		assertEquals(0, Play.serverAmulet(game).getRechargeTime());

		// A fence swallows right clicks: the amulet acts through onItemUseFirst.
		set(game, Blocks.field_150422_aJ, 0, 4, 0);
		game.holdUse(40);
		game.tick(3);
		assertBlock(game, Blocks.field_150346_d, 0, 4, 0);
		assertEquals(31 + 24 - 2, Play.serverAmulet(game).getStoredMatter());
	}

	@Test
	public void sneakingBuildsIntoTheEmptySpaceAtOnceThenRecharges()
	{
		Launcher game = Play.withAmulet();
		game.sneak(true);
		aim(game, DOWN);
		game.useItem();
		game.tick(3);
		assertSame(Blocks.field_150350_a, game.serverWorld().func_147439_a(0, 5, 0));
		assertTrue(game.chat().contains("Something is in the way"));

		aim(game, AHEAD);
		game.useItem();
		game.tick(1);
		assertBlock(game, Blocks.field_150346_d, 2, 5, 0);
		assertSame(Blocks.field_150349_c, game.serverWorld().func_147439_a(2, 4, 0));
		assertEquals(30, Play.serverAmulet(game).getStoredMatter());
		assertTrue(Play.serverAmulet(game).getRechargeTime() > 0);
	}

	@Test
	public void aPrechargeUpgradeActsAtOnceAndTheRechargeFollows()
	{
		Launcher game = Play.withAmulet();
		Play.fit(game, 1, new ItemStack(Play.item("prechargeUpgrade")));
		AmuletStack amulet = Play.serverAmulet(game);
		amulet.setStoredMatter(100000);
		amulet.setActiveItem(new ItemStack(Blocks.field_150340_R), false);
		game.tick(2);
		aim(game, DOWN);
		game.useItem();
		aim(game, AHEAD);
		game.useItem();
		game.tick(1);
		assertBlock(game, Blocks.field_150340_R, 0, 4, 0);
		assertBlock(game, Blocks.field_150349_c, 2, 4, 0);
		// gold costs 2 * 18432, the grass gives 1: recharge sqrt(36865) = 192, two ticks already gone
		assertEquals(100000 + 1 - 36864, Play.serverAmulet(game).getStoredMatter());
		assertEquals(190, Play.serverAmulet(game).getRechargeTime());

		game.tick(200);
		game.useItem();
		game.tick(1);
		assertBlock(game, Blocks.field_150340_R, 2, 4, 0);
	}

	@Test
	public void eachUpgradedModeTransmutesItsOwnShape()
	{
		// mode 1 chain stops at maximumChainLength; 2 area skips air in the 3x3x3 box, 3 fills it but
		// the player's own space;
		// 4 (confined chain) and 5 (conversion) run on an origin cut off from the other grass in the box.
		int[] expected = { 0, 27, 18, 26, 1, 5 };
		for (int mode = 1; mode <= 5; mode++)
		{
			Launcher game = Play.withAmulet();
			Play.fit(game, 0, new ItemStack(Play.item("chainUpgrade")));
			Play.fit(game, 2, new ItemStack(BalancedExchange.areaUpgrade));
			Play.serverAmulet(game).setMode(false, mode);
			Play.serverAmulet(game).setStoredMatter(1000);
			if (mode >= 4)
				for (int[] p : new int[][] { { 1, 0 }, { -1, 0 }, { 0, 1 }, { 0, -1 } })
					set(game, Blocks.field_150348_b, p[0], 4, p[1]);
			aim(game, DOWN);
			game.holdUse(60);
			game.tick(3);
			assertEquals("mode " + mode, expected[mode], count(game.serverWorld(), Blocks.field_150346_d));
			assertEquals("mode " + mode, expected[mode], count(game.clientWorld(), Blocks.field_150346_d));
			if (mode == 2)
				assertTrue(game.chat().contains("Spent 51 matter, 18 transmuted, 9 skipped"));
		}

		// Without the chain upgrade a stored chain mode reads as mode 0.
		Launcher game = Play.withAmulet();
		Play.serverAmulet(game).setMode(false, 1);
		game.tick(2);
		aim(game, DOWN);
		game.holdUse(40);
		game.tick(3);
		assertEquals(1, count(game.serverWorld(), Blocks.field_150346_d));
	}

	@Test
	public void aWildcardChainGivesEachBlocksOwnVariant()
	{
		// Chain (1) and confined chain (4) from white wool over the red wool beside it.
		for (int mode : new int[] { 1, 4 })
		{
			Launcher game = Play.withAmulet();
			Play.fit(game, 0, new ItemStack(Play.item("chainUpgrade"), 1, 1));
			Play.fit(game, 2, new ItemStack(BalancedExchange.areaUpgrade));
			Play.serverAmulet(game).setMode(false, mode);
			game.serverWorld().func_147465_d(1, 4, 0, Blocks.field_150325_L, 14, 3);
			game.serverWorld().func_147465_d(-1, 4, 0, Blocks.field_150325_L, 14, 3);
			set(game, Blocks.field_150325_L, 0, 4, 0);
			aim(game, DOWN);
			game.holdUse(60);
			game.tick(3);
			assertEquals("mode " + mode, 3, count(game.serverWorld(), Blocks.field_150346_d));
			NBTTagCompound learned = Play.serverAmulet(game).getCompoundTag("LearnedItems");
			assertEquals("mode " + mode, 1, learned.func_74775_l("itemminecraft:wooldam0").func_74771_c("Count"));
			assertEquals("mode " + mode, 2, learned.func_74775_l("itemminecraft:wooldam14").func_74771_c("Count"));
		}
	}

	@Test
	public void matterMustCoverTheCostWithTheBlocksOwnDrops()
	{
		Launcher game = Play.withAmulet();
		Play.serverAmulet(game).setStoredMatter(0);
		game.tick(2);
		aim(game, DOWN);
		game.holdUse(40);
		game.tick(3);
		assertBlock(game, Blocks.field_150349_c, 0, 4, 0);
		assertTrue(game.chat().get(0).startsWith("Not enough matter for "));

		// One matter and the dirt the grass drops pay for the dirt.
		Play.serverAmulet(game).setStoredMatter(1);
		game.tick(2);
		game.holdUse(40);
		game.tick(3);
		assertBlock(game, Blocks.field_150346_d, 0, 4, 0);
		assertEquals(0, Play.serverAmulet(game).getStoredMatter());

		// Building gets nothing back: an empty amulet builds nothing.
		game.sneak(true);
		aim(game, AHEAD);
		game.useItem();
		game.tick(3);
		assertBlock(game, Blocks.field_150350_a, 2, 5, 0);
		assertEquals(2, game.chat().size());
	}

	@Test
	public void untransmutableBlocksAndOtherPlayersAmuletsAreRefused()
	{
		Launcher game = Play.withAmulet();
		set(game, Blocks.field_150357_h, 0, 4, 0);
		aim(game, DOWN);
		game.holdUse(40);
		game.tick(3);
		assertBlock(game, Blocks.field_150357_h, 0, 4, 0);
		assertEquals("This block cannot be transmuted", game.chat().get(0));

		// A block with a tile entity, even one worth matter (the chest would open on a right click; the
		// left click is side B, and side A in dual mode).
		MPBValues.setMPBValue(BalancedExchange.transmutationChest, 0, 8, 8);
		try
		{
			set(game, BalancedExchange.transmutationChest, 0, 4, 0);
			holdAttack(game, 40);
			Play.fit(game, 0, new ItemStack(Play.item("coreUpgrade"), 1, 1));
			holdAttack(game, 40);
			assertBlock(game, BalancedExchange.transmutationChest, 0, 4, 0);
			assertEquals(32, Play.serverAmulet(game).getStoredMatter());
		}
		finally
		{
			AmuletOfTransmutation.MPB.get("balancedexchange:transmutationChest").remove(0);
			AmuletOfTransmutation.MPB_ServerSide.get("balancedexchange:transmutationChest").remove(0);
		}

		ItemStack other = new ItemStack(BalancedExchange.amulet);
		Common.ensureInventoryIdentifiers(new EntityPlayerMP(game.serverWorld(), "Other"), null, other, -1, null);
		game.select(1);
		game.give(other);
		aim(game, AHEAD);
		game.holdUse(40);
		game.tick(3);
		assertBlock(game, Blocks.field_150349_c, 2, 4, 0);
		assertEquals("You do not have permission to use this amulet of transmutation.", game.chat().get(1));
	}

	@Test
	public void leftClickUsesSideAInDualModeAndSideBWithout()
	{
		Launcher game = Play.withAmulet();
		Play.serverAmulet(game).setActiveItem(new ItemStack(Blocks.field_150348_b), true);
		Play.fit(game, 0, new ItemStack(Play.item("coreUpgrade"), 1, 1));
		aim(game, DOWN);
		game.press(-100);
		game.frame();
		game.tick(2);
		game.release(-100);
		game.tick(40);
		assertBlock(game, Blocks.field_150349_c, 0, 4, 0);

		holdAttack(game, 40);
		assertBlock(game, Blocks.field_150348_b, 0, 4, 0);

		Play.fit(game, 0, null);
		aim(game, AHEAD);
		holdAttack(game, 40);
		assertBlock(game, Blocks.field_150346_d, 2, 4, 0);
	}

	private static void aim(Launcher game, float[] look)
	{
		game.look(look[0], look[1]);
		game.tick();
	}

	/** Holds the left button with a frame drawn each tick, as the game does, then lets go. */
	private static void holdAttack(Launcher game, int ticks)
	{
		game.press(-100);
		for (int i = 0; i < ticks; i++)
		{
			game.frame();
			game.tick();
		}
		game.release(-100);
		game.tick(3);
	}

	private static void set(Launcher game, Block block, int x, int y, int z)
	{
		game.serverWorld().func_147465_d(x, y, z, block, 0, 3);
		game.tick();
	}

	private static void assertBlock(Launcher game, Block block, int x, int y, int z)
	{
		assertSame(block, game.serverWorld().func_147439_a(x, y, z));
		assertSame(block, game.clientWorld().func_147439_a(x, y, z));
	}

	private static int count(World world, Block block)
	{
		int n = 0;
		for (int x = -12; x <= 12; x++)
			for (int y = 0; y <= 8; y++)
				for (int z = -12; z <= 12; z++)
					if (world.func_147439_a(x, y, z) == block)
						n++;
		return n;
	}
}
