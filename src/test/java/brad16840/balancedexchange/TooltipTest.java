/*
 * Opens the amulet or transmutation chest GUI in a started game, hovers the mouse over slots or
 * grid cells, and checks the tooltip lines drawn in the next frame. hover finds a slot by reading
 * each container's private slot list by reflection. It records the spot it clicked in lastX and
 * lastY, which the chest test reuses to right-click the same slot. Expected item names come from
 * the stack's display name rather than being written out.
 */
package brad16840.balancedexchange;

import static org.junit.Assert.*;

import brad16840.balancedexchange.gui.AmuletContainer;
import brad16840.common.ContainerStack;
import brad16840.common.ContainerStackGui;
import brad16840.common.StackableContainer;
import brad16840.common.UniqueItem;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import launcher.Launcher;
import net.minecraft.block.Block;
import net.minecraft.init.Blocks;
import net.minecraft.inventory.IInventory;
import net.minecraft.inventory.Slot;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import org.junit.Test;

/** J10 tooltips of the amulet, the upgrades and the restorer, and the MPB lines of the amulet and chest GUIs. */
@SuppressWarnings("unchecked")
public class TooltipTest
{
	/**
	 * These are set by the last hover call and stay valid only while that screen is unchanged.
	 */
	static int lastX, lastY;

	/**
	 * Moves the mouse over the first shown slot holding this item (with a click of a side button, which nothing
	 * handles) and draws a frame. The slot's position is kept in lastX, lastY.
	 */
	static List<String> hover(Launcher game, Item item) throws Exception
	{
		// The open screen must be a ContainerStackGui and the open container a ContainerStack, or
		// these casts throw.
		ContainerStackGui gui = (ContainerStackGui) game.minecraft().field_71462_r;
		ContainerStack stack = (ContainerStack) game.clientPlayer().field_71070_bA;
		Field slots = StackableContainer.class.getDeclaredField("slotList");
		slots.setAccessible(true);
		// Containers are searched in stack order, and the first matching slot wins.
		for (int i = 0; i < stack.stacks.length; i++)
		{
			StackableContainer c = stack.getContainer(i);
			for (Slot s : (List<Slot>) slots.get(c))
				if (s.func_75211_c() != null && s.func_75211_c().func_77973_b() == item)
				{
					// Adding 8 aims at the middle of the 16-pixel slot, and the assignments inside
					// the call keep that point for later clicks.
					game.clickScreen(lastX = gui.getOffsetX(c) + s.field_75223_e + 8, lastY = gui.getOffsetY(c) + s.field_75221_f + 8, 3);
					return game.frame();
				}
		}
		throw new AssertionError("no slot holds " + item);
	}

	static void openAmulet(Launcher game)
	{
		// The key is held down for two ticks and then released, which opens the amulet screen that
		// hover needs.
		game.press(KeysTest.INVENTORY);
		game.tick(2);
		game.release(KeysTest.INVENTORY);
	}

	static String name(Block block)
	{
		// This gives the block's display name as it is drawn in the GUI.
		return new ItemStack(block).func_82833_r();
	}

	@Test
	public void tooltipsOfTheAmuletTheUpgradesAndTheRestorerWithMpbLinesInTheAmuletGui() throws Exception
	{
		Launcher game = Play.withAmulet();
		Play.fit(game, 0, new ItemStack(Play.item("rangeUpgrade")));
		Play.fit(game, 1, new ItemStack(BalancedExchange.areaUpgrade));
		game.give(new ItemStack(Blocks.field_150359_w, 5, 0));
		// Each row holds an item name, a damage value and a line its tooltip must show.
		String[][] upgrades = { { "areaUpgrade", "0", "Area: 3x3x3" }, { "chainUpgrade", "1", "Wildcard" },
				{ "coreUpgrade", "0", "Single transmutation" }, { "productivityUpgrade", "1", "Build" },
				{ "amuletRestorer", "0", "Restores a lost amulet" } };
		for (String[] u : upgrades)
			game.give(new ItemStack(Play.item(u[0]), 1, Integer.parseInt(u[1])));
		openAmulet(game);

		List<String> tip = hover(game, BalancedExchange.amulet);
		// The ID line shows the first 13 characters of the identifier in upper case.
		String id = UniqueItem.getIdentifier(game.clientPlayer().func_71045_bC()).substring(0, 13).toUpperCase();
		for (String line : new String[] { "Transmuting: " + name(Blocks.field_150346_d), "Efficiency: 50%", "Recharge speed: 1.0",
				"Extended range", "Area: 3x3x3", "ID: " + id })
			assertTrue(tip + " has " + line, tip.contains(line));
		tip = hover(game, Item.func_150898_a(Blocks.field_150359_w));
		assertTrue(tip.toString(), tip.contains("Gives 3 matter, costs 3 matter"));
		for (String[] u : upgrades)
		{
			tip = hover(game, Play.item(u[0]));
			assertTrue(tip + " has " + u[2], tip.contains(u[2]));
			// Every upgrade, and the restorer too, is expected to show that it cannot be consumed
			// and cannot be created.
			assertTrue(tip.contains("Cannot be consumed, cannot be created"));
		}
	}

	@Test
	public void amuletTooltipFollowsItsUpgradesAndOnlyTheGridShowsLearning() throws Exception
	{
		Launcher game = Play.withAmulet();
		Play.fit(game, 0, new ItemStack(Play.item("coreUpgrade"), 1, 1));
		Play.fit(game, 1, new ItemStack(Blocks.field_150357_h));
		// Consuming 5 of this block puts it into learning: 5 of the learn threshold of 20 gives
		// 25%, with 15 more to go.
		KeysTest.amulet(game).consumeItemStack(new ItemStack(Blocks.field_150354_m, 5, 0), false, false);
		game.give(new ItemStack(Blocks.field_150354_m, 5, 0));
		openAmulet(game);

		List<String> tip = hover(game, BalancedExchange.amulet);
		String dirt = name(Blocks.field_150346_d);
		for (String line : new String[] { "Transmuting: " + dirt + " and " + dirt, "Efficiency: 57%", "Recharge speed: instant" })
			assertTrue(tip + " has " + line, tip.contains(line));

		ContainerStackGui gui = (ContainerStackGui) game.minecraft().field_71462_r;
		StackableContainer amulet = ((ContainerStack) game.clientPlayer().field_71070_bA).getContainer(0);
		List<String>[] cells = new List[2];
		for (int i = 0; i < 2; i++)
		{
			// Cells sit 19 pixels apart, starting 18 pixels in from the left and 40 pixels down,
			// and the side-button click only moves the mouse there.
			game.clickScreen(gui.getOffsetX(amulet) + 18 + i * 19, gui.getOffsetY(amulet) + 40, 3);
			cells[i] = game.frame();
		}
		// Dirt in cell 0 is already known, so it shows no Learning line, while cell 1 shows the
		// block that is still being learnt.
		assertTrue(cells[0].toString(), cells[0].contains(dirt) && !cells[0].toString().contains("Learning"));
		assertTrue(cells[1].toString(), cells[1].contains(name(Blocks.field_150354_m)) && cells[1].contains("Learning: 25% (15 more)"));
		tip = hover(game, Item.func_150898_a(Blocks.field_150354_m));
		// In the inventory tooltip the same block shows its matter line but no learning line.
		assertTrue(tip.toString(), tip.contains("Gives 1 matter, costs 1 matter") && !tip.toString().contains("Learning"));
	}

	@Test
	public void chestGuiShowsMpbLinesOnceAlsoWithTheAmuletOpenBeside() throws Exception
	{
		Launcher game = Play.withAmulet();
		game.serverWorld().func_147465_d(0, 4, 1, BalancedExchange.transmutationChest, 0, 3);
		((IInventory) game.serverWorld().func_147438_o(0, 4, 1)).func_70299_a(3, new ItemStack(Blocks.field_150359_w, 5, 0));
		game.tick();
		game.look(0, 60);
		game.useItem();
		game.tick(2);
		String line = "Gives 3 matter, costs 3 matter";
		List<String> tip = hover(game, Item.func_150898_a(Blocks.field_150359_w));
		// The line must appear exactly once, not once for each GUI that could add it.
		assertEquals(tip.toString(), 1, Collections.frequency(tip, line));
		hover(game, BalancedExchange.amulet);
		// Right-clicking the amulet's slot opens the amulet as the second container, next to the
		// chest.
		game.clickScreen(lastX, lastY, 1);
		game.tick(2);
		assertTrue(((ContainerStack) game.clientPlayer().field_71070_bA).getContainer(1) instanceof AmuletContainer);
		tip = hover(game, Item.func_150898_a(Blocks.field_150359_w));
		// With both GUIs open, the line must still appear only once.
		assertEquals("the chest leaves the line to the amulet: " + tip, 1, Collections.frequency(tip, line));
	}
}
