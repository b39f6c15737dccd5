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
import net.minecraft.init.Items;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import org.junit.Test;

/** J21: upgrades fitted in the amulet's three slots, and what each changes for the player. */
public class UpgradeTest
{
	private static ItemStack upgrade(String name, int count)
	{
		return new ItemStack((Item) GameData.getItemRegistry().func_82594_a("balancedexchange:" + name), count, 0);
	}

	/** Puts the upgrades into the held amulet's slots on the server (the rest emptied); the client gets them. */
	private static void fit(Launcher game, ItemStack... upgrades)
	{
		String id = UniqueItem.getIdentifier(game.serverPlayer().func_71045_bC());
		UniqueItemInventory inventory = UniqueItemInventory.getInventory(game.serverPlayer(), id);
		for (int i = 0; i < 3; i++)
			inventory.func_70299_a(i, i < upgrades.length ? upgrades[i] : null);
		game.tick();
	}

	private static void put(Launcher game, int x, int y, int z, Block block)
	{
		game.serverWorld().func_147465_d(x, y, z, block, 0, 3);
		game.tick();
	}

	@Test
	public void rangeAndPrechargeUpgradesReachFurtherAndActAtOnce()
	{
		Launcher game = Play.withAmulet();
		// A stone block 6.5 away from the eyes: past the plain reach of 4.5.
		put(game, 0, 6, 7, Blocks.field_150348_b);
		game.look(0, 0);

		game.useItem();
		assertFalse("out of reach: no charge starts", game.clientPlayer().func_71039_bw());

		fit(game, upgrade("rangeUpgrade", 1));
		game.useItem();
		assertTrue("in reach, without precharge: the charge starts", game.clientPlayer().func_71039_bw());
		game.tick();
		assertSame(Blocks.field_150348_b, game.serverWorld().func_147439_a(0, 6, 7));
		// Held, the charge completes though no block highlight is drawn past 4.5.
		game.holdUse(10);
		assertSame(Blocks.field_150346_d, game.serverWorld().func_147439_a(0, 6, 7));
		// stone gives a cobblestone (1), dirt costs 1 x 2 (no reactivity core)
		assertEquals(31, Play.serverAmulet(game).getStoredMatter());
		game.tick(5);
		put(game, 0, 6, 7, Blocks.field_150348_b);

		fit(game, upgrade("rangeUpgrade", 1), upgrade("prechargeUpgrade", 1));
		game.useItem();
		game.tick();
		assertSame(Blocks.field_150346_d, game.serverWorld().func_147439_a(0, 6, 7));
		assertEquals(30, Play.serverAmulet(game).getStoredMatter());
		assertTrue("the recharge follows", Play.serverAmulet(game).getRechargeTime() > 0);

		// The server's forced recharge mode overrides the precharge upgrade.
		game.tick(5);
		put(game, 0, 6, 7, Blocks.field_150348_b);
		AmuletStack.forceRechargeMode = false;
		try
		{
			game.useItem();
			assertTrue(game.clientPlayer().func_71039_bw());
			game.tick();
			assertSame(Blocks.field_150348_b, game.serverWorld().func_147439_a(0, 6, 7));
		}
		finally
		{
			AmuletStack.forceRechargeMode = AmuletStack._forceRechargeMode;
		}
	}

	@Test
	public void coresReactivityBlocksAndBedrockSetTheEfficiencies()
	{
		Launcher game = Play.withAmulet();
		AmuletStack amulet = Play.serverAmulet(game);
		assertEquals(2.0, amulet.getCreationEfficiency(null), 1e-9);
		assertEquals(1.0, amulet.getRechargeEfficiency(null), 1e-9);

		fit(game, upgrade("coreUpgrade", 1), upgrade("coreUpgrade", 1));
		assertEquals(1.5, amulet.getCreationEfficiency(null), 1e-9);
		assertEquals(4, amulet.getBlockCreationCost(new ItemStack(Blocks.field_150359_w), null));

		// A second amulet with three cores, fitted in the first: its cores count too (5 is past the table).
		game.give(new ItemStack(BalancedExchange.amulet));
		game.select(1);
		game.look(0, -90);
		game.useItem();
		game.tick(3);
		game.select(0);
		ItemStack inner = game.serverPlayer().field_71071_by.func_70301_a(1);
		game.serverPlayer().field_71071_by.func_70299_a(1, null);
		UniqueItemInventory innerSlots = UniqueItemInventory.getInventory(game.serverPlayer(), UniqueItem.getIdentifier(inner));
		for (int i = 0; i < 3; i++)
			innerSlots.func_70299_a(i, upgrade("coreUpgrade", 1));
		fit(game, upgrade("coreUpgrade", 1), upgrade("coreUpgrade", 1), inner);
		assertEquals(1.0, amulet.getCreationEfficiency(null), 1e-9);

		// 96 blocks of reactivity: half way from 0.666 to 0.5; bedrock makes it 0.
		Item reactivity = Item.func_150898_a(BalancedExchange.blockOfReactivity);
		ItemStack bedrock = new ItemStack(Blocks.field_150357_h);
		fit(game, new ItemStack(reactivity, 64, 0), new ItemStack(reactivity, 32, 0), bedrock);
		assertEquals(0.0, amulet.getRechargeEfficiency(null), 1e-9);
		// An inert slot (handedness 3) is skipped.
		amulet.getCompoundTag("handedness").func_74777_a("i2", (short) 3);
		amulet.markDirty();
		assertEquals(0.583, amulet.getRechargeEfficiency(null), 1e-9);
		fit(game, new ItemStack(reactivity, 64, 0), new ItemStack(reactivity, 64, 0), new ItemStack(reactivity, 64, 0));
		amulet.getCompoundTag("handedness").func_82580_o("i2");
		assertEquals(0.444, amulet.getRechargeEfficiency(null), 1e-9);
	}

	@Test
	public void silkTouchAndStabilityChangeWhatTransmutedBlocksGive()
	{
		Launcher game = Play.withAmulet();
		ItemStack book = new ItemStack(Items.field_151134_bR);
		NBTTagCompound silk = new NBTTagCompound();
		silk.func_74777_a("id", (short) 33);
		silk.func_74777_a("lvl", (short) 1);
		NBTTagList stored = new NBTTagList();
		stored.func_74742_a(silk);
		book.func_77982_d(new NBTTagCompound());
		book.func_77978_p().func_74782_a("StoredEnchantments", stored);
		fit(game, upgrade("prechargeUpgrade", 1), book);
		// Glass drops nothing, but with silk touch it gives itself (3 matter).
		put(game, 0, 5, 2, Blocks.field_150359_w);
		game.look(0, 45);
		game.useItem();
		game.tick();
		assertSame(Blocks.field_150346_d, game.serverWorld().func_147439_a(0, 5, 2));
		assertEquals(32 + 3 - 2, Play.serverAmulet(game).getStoredMatter());

		// With stability the drops are spawned as items and give no matter.
		game.tick(5);
		fit(game, upgrade("prechargeUpgrade", 1), new ItemStack(BalancedExchange.blockOfStability));
		put(game, 0, 5, 2, Blocks.field_150348_b);
		game.useItem();
		game.tick();
		assertSame(Blocks.field_150346_d, game.serverWorld().func_147439_a(0, 5, 2));
		assertEquals(33 - 2, Play.serverAmulet(game).getStoredMatter());
		boolean dropped = false;
		for (Object o : game.serverWorld().field_72996_f)
			dropped |= o instanceof EntityItem && ((EntityItem) o).func_92059_d().func_77973_b() == Item.func_150898_a(Blocks.field_150347_e);
		assertTrue(dropped);
	}

	@Test
	public void surveyorUpgradeUnlocksTheSurveyMode()
	{
		Launcher game = Play.withAmulet();
		game.tap(46);
		assertEquals(0, Play.serverAmulet(game).getMode(false));

		fit(game, upgrade("surveyorUpgrade", 1));
		game.tap(46);
		game.tick();
		assertEquals(6, Play.serverAmulet(game).getMode(false));

		// Surveying can be switched off by the server.
		AmuletOfTransmutation.allowSurveying = false;
		try
		{
			assertEquals(0, Play.serverAmulet(game).getMode(false));
		}
		finally
		{
			AmuletOfTransmutation.allowSurveying = AmuletOfTransmutation._allowSurveying;
		}
	}
}
