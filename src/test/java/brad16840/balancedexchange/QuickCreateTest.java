/*
 * Opens the amulet GUI with stone fully learned and a chosen amount of matter, then shift-clicks
 * the stone cell or clicks the dispenser slot, and checks what lands in the server inventory or on
 * the cursor and how much matter is left. Both click helpers find the GUI through the first
 * container of the client player's open ContainerStack and click relative to its offsets, then
 * tick so the server acts before any check. The static switches
 * AmuletOfTransmutation.allowQuickCreate and AmuletContainer.canCreateItems are turned off inside
 * try blocks and set back in finally, so a failed assertion does not leave them off.
 */
package brad16840.balancedexchange;

import static org.junit.Assert.*;

import brad16840.balancedexchange.gui.AmuletContainer;
import brad16840.balancedexchange.items.AmuletOfTransmutation;
import brad16840.common.ContainerStack;
import brad16840.common.UniqueItemInventory;
import launcher.Launcher;
import net.minecraft.init.Blocks;
import net.minecraft.init.Items;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import org.junit.Test;
import org.lwjgl.input.Keyboard;

/** J17: shift-clicks on a learned block in the amulet GUI create it from stored matter (stone costs 2). */
public class QuickCreateTest
{
	/** An open amulet GUI whose amulet has learned stone (grid cell 1, after dirt) and holds the matter. */
	private static Launcher openAmulet(int matter, boolean productivity)
	{
		Launcher game = Play.withAmulet();
		AmuletStack amulet = Play.serverAmulet(game);
		amulet.consumeItemStack(new ItemStack(Blocks.field_150348_b, 20, 0), false, false);
		// The matter is set after the stone is consumed, so the amount is exactly the one given
		// and does not include the stone's matter.
		amulet.setStoredMatter(matter);
		if (productivity)
			UniqueItemInventory.getInventory(game.serverPlayer(), amulet.getIdentifier()).func_70299_a(0, new ItemStack(AmuletStack.filter_productivityUpgrade.item));
		game.tick(2);
		game.tap(19); // the library's inventory key opens the held amulet
		game.tick(2);
		return game;
	}

	/** Shift + a click on the stone cell of the learned grid. */
	private static void shiftClickStone(Launcher game, int button)
	{
		AmuletContainer c = (AmuletContainer) ((ContainerStack) game.clientPlayer().field_71070_bA).getContainer(0);
		game.press(Keyboard.KEY_LSHIFT);
		// The offsets land inside grid cell 1, which holds stone.
		game.clickScreen(c.gui.getOffsetX(c) + 32, c.gui.getOffsetY(c) + 35, button);
		game.release(Keyboard.KEY_LSHIFT);
		game.tick(2);
	}

	/** A click on the dispenser slot at (147, 9), with or without shift. */
	private static void clickDispenser(Launcher game, int button, boolean shift)
	{
		AmuletContainer c = (AmuletContainer) ((ContainerStack) game.clientPlayer().field_71070_bA).getContainer(0);
		if (shift)
			game.press(Keyboard.KEY_LSHIFT);
		// The offsets land inside the dispenser slot at (147, 9).
		game.clickScreen(c.gui.getOffsetX(c) + 150, c.gui.getOffsetY(c) + 12, button);
		if (shift)
			game.release(Keyboard.KEY_LSHIFT);
		game.tick(2);
	}

	private static void holdOnCursor(Launcher game, ItemStack stack)
	{
		// Only the server cursor is set; the tick follows so the held stack is in place before the
		// next click.
		game.serverPlayer().field_71071_by.func_70437_b(stack);
		game.tick();
	}

	private static int count(Launcher game, Item item)
	{
		int n = 0;
		// Sums the stack sizes in field_70462_a; the tests read the cursor stack separately.
		for (ItemStack s : game.serverPlayer().field_71071_by.field_70462_a)
			if (s != null && s.func_77973_b() == item)
				n += s.field_77994_a;
		return n;
	}

	@Test
	public void shiftLeftMakesAStackAndShiftRightOneMore()
	{
		Launcher game = openAmulet(200, true);
		Item stone = Item.func_150898_a(Blocks.field_150348_b);

		shiftClickStone(game, 0);
		assertEquals(64, count(game, stone));
		// A shift-left click makes a full stack of 64 at 2 each: 200 - 128 = 72 left.
		assertEquals(200 - 64 * 2, Play.serverAmulet(game).getStoredMatter());

		// Each shift-right click adds one stone to the cursor, so two clicks leave 2 on the cursor
		// and 72 - 4 = 68 matter, with the client cursor matching the server.
		shiftClickStone(game, 1);
		shiftClickStone(game, 1);
		ItemStack cursor = game.serverPlayer().field_71071_by.func_70445_o();
		assertSame(stone, cursor.func_77973_b());
		assertEquals(2, cursor.field_77994_a);
		assertEquals(2, game.clientPlayer().field_71071_by.func_70445_o().field_77994_a);
		assertEquals(72 - 2 * 2, Play.serverAmulet(game).getStoredMatter());
		assertTrue(game.frame().contains("Matter: 68"));
	}

	@Test
	public void quickCreateIsRefusedWithoutMatterUpgradeOrTheOption()
	{
		Item stone = Item.func_150898_a(Blocks.field_150348_b);
		// With 1 matter, one stone at cost 2 cannot be paid, so nothing is made and the chat says
		// so.
		Launcher poor = openAmulet(1, true);
		shiftClickStone(poor, 0);
		shiftClickStone(poor, 1);
		assertEquals(0, count(poor, stone));
		assertNull(poor.serverPlayer().field_71071_by.func_70445_o());
		assertEquals(1, Play.serverAmulet(poor).getStoredMatter());
		assertTrue(poor.chat().contains("Not enough matter"));

		Launcher noUpgrade = openAmulet(200, false);
		shiftClickStone(noUpgrade, 0);
		shiftClickStone(noUpgrade, 1);
		assertEquals(0, count(noUpgrade, stone));
		assertEquals(200, Play.serverAmulet(noUpgrade).getStoredMatter());

		Launcher game = openAmulet(200, true);
		// A held stack of 64 cannot take one more, so the shift-right click adds nothing and
		// charges nothing.
		holdOnCursor(game, new ItemStack(Blocks.field_150348_b, 64, 0)); // a full held stack gets no more
		shiftClickStone(game, 1);
		assertEquals(64, game.serverPlayer().field_71071_by.func_70445_o().field_77994_a);
		assertEquals(200, Play.serverAmulet(game).getStoredMatter());
		holdOnCursor(game, null);
		AmuletOfTransmutation.allowQuickCreate = false;
		try
		{
			shiftClickStone(game, 0);
			shiftClickStone(game, 1);
		}
		finally
		{
			AmuletOfTransmutation.allowQuickCreate = true;
		}
		assertEquals(0, count(game, stone));
		assertNull(game.serverPlayer().field_71071_by.func_70445_o());
		assertEquals(200, Play.serverAmulet(game).getStoredMatter());
	}

	/** J18: iron (cost 512), gold (4096) and diamond (16384) are dispensable; with 10000 matter gold is offered first. */
	@Test
	public void theDispenserGivesOneOrAStackOfTheChosenItem()
	{
		Launcher game = openAmulet(10000, false);
		// With canCreateItems off, this click must leave the matter alone; the check at 10000
		// below covers it as well.
		AmuletContainer.canCreateItems = false;
		try
		{
			clickDispenser(game, 0, false);
		}
		finally
		{
			AmuletContainer.canCreateItems = true;
		}
		holdOnCursor(game, new ItemStack(Blocks.field_150348_b, 1, 0)); // nothing goes onto another held item
		clickDispenser(game, 0, false);
		assertEquals(1, game.serverPlayer().field_71071_by.func_70445_o().field_77994_a);
		assertEquals(10000, Play.serverAmulet(game).getStoredMatter());
		holdOnCursor(game, null);

		// A right click with an empty cursor moves from gold to the next item the matter pays for,
		// iron, and the left click then gives one for 512.
		clickDispenser(game, 1, false); // empty cursor: the next affordable item, iron
		clickDispenser(game, 0, false);
		ItemStack cursor = game.serverPlayer().field_71071_by.func_70445_o();
		assertSame(Items.field_151042_j, cursor.func_77973_b());
		assertEquals(1, cursor.field_77994_a);
		assertEquals(10000 - 512, Play.serverAmulet(game).getStoredMatter());

		// 9488 / 512 gives 18 irons, costing 9216 and leaving 9488 % 512 = 272.
		clickDispenser(game, 0, true); // a stack: as many as the matter pays for
		assertEquals(9488 / 512, count(game, Items.field_151042_j));
		assertEquals(9488 % 512, Play.serverAmulet(game).getStoredMatter());
	}
}
