package brad16840.balancedexchange;

import static org.junit.Assert.*;

import brad16840.balancedexchange.blocks.TransmutationChestTileEntity;
import brad16840.common.ContainerStack;
import brad16840.common.ContainerStackGui;
import brad16840.common.StackableContainer;
import java.util.List;
import launcher.Launcher;
import net.minecraft.entity.item.EntityItem;
import net.minecraft.init.Blocks;
import net.minecraft.init.Items;
import net.minecraft.inventory.Slot;
import net.minecraft.item.ItemStack;
import org.junit.Test;

/** J24: the transmutation chest, placed, opened and filled by the player. */
public class TransmutationChestTest
{
	/** Clicks a slot of the open chest GUI: stack 0 is the chest, stack 1 the player's inventory. */
	private static void click(Launcher game, int stack, int index)
	{
		ContainerStackGui gui = (ContainerStackGui) game.minecraft().field_71462_r;
		ContainerStack container = (ContainerStack) game.clientPlayer().field_71070_bA;
		StackableContainer c = container.getContainer(stack);
		for (Object o : container.field_75151_b)
		{
			Slot s = (Slot) o;
			if (s.getSlotIndex() == index && (stack == 0) == (s.field_75224_c instanceof TransmutationChestTileEntity))
			{
				game.clickScreen(gui.getOffsetX(c) + s.field_75223_e + 8, gui.getOffsetY(c) + s.field_75221_f + 8, 0);
				game.tick();
				return;
			}
		}
		fail("no slot " + index);
	}

	/** Places the chest from hotbar slot 1 on the ground in front, looking along yaw, and opens it. */
	private static TransmutationChestTileEntity placeAndOpen(Launcher game, float yaw, int x, int z)
	{
		game.give(new ItemStack(BalancedExchange.transmutationChest));
		game.select(1);
		game.look(yaw, 60);
		game.useItem();
		game.tick();
		assertNull(game.serverPlayer().field_71071_by.func_70301_a(1));
		game.useItem();
		game.tick();
		assertTrue(game.minecraft().field_71462_r instanceof ContainerStackGui);
		return (TransmutationChestTileEntity) game.serverWorld().func_147438_o(x, 5, z);
	}

	private static String text(String key)
	{
		return new brad16840.common.Translatable(key).translate();
	}

	/** Whether a line drawn in the next frame starts like the translated text (lines are cut to fit). */
	private static boolean drawn(Launcher game, String key)
	{
		for (String line : game.frame())
			if (line.startsWith(text(key).substring(0, 12)))
				return true;
		return false;
	}

	@Test
	public void chestFeedsItsContentsToTheAmuletAndBuildsTheTarget()
	{
		Launcher game = Play.withAmulet();
		TransmutationChestTileEntity chest = placeAndOpen(game, 0, 0, 1);
		assertEquals(2, game.serverWorld().func_72805_g(0, 5, 1));
		assertTrue(game.frame().contains(text("gui.transmutationchest.amuletempty")));
		// The lid opens through the block event on the client's chest.
		TransmutationChestTileEntity clientChest = (TransmutationChestTileEntity) game.clientWorld().func_147438_o(0, 5, 1);
		game.tick(3);
		assertEquals(1, clientChest.numUsingPlayers);
		assertTrue(clientChest.lidAngle > 0);

		game.give(new ItemStack(Blocks.field_150347_e, 10, 0));
		game.give(new ItemStack(Blocks.field_150346_d, 1, 0));
		game.press(42);
		click(game, 1, 0); // shift-click: the amulet goes to the amulet slot
		game.release(42);
		assertSame(BalancedExchange.amulet, chest.func_70301_a(0).func_77973_b());
		click(game, 1, 1);
		click(game, 0, 3);
		click(game, 1, 2);
		click(game, 0, 2);
		assertEquals(10, chest.func_70301_a(3).field_77994_a);
		assertSame(Blocks.field_150346_d, net.minecraft.block.Block.func_149634_a(chest.func_70301_a(2).func_77973_b()));

		game.tick(40);
		assertNull("the cobblestone was consumed", chest.func_70301_a(3));
		ItemStack output = chest.func_70301_a(1);
		assertTrue(output.func_77969_a(new ItemStack(Blocks.field_150346_d)) && output.field_77994_a > 1);
		String amulet = brad16840.common.UniqueItem.getIdentifier(chest.func_70301_a(0));
		AmuletStack stored = AmuletStack.create(game.serverPlayer(), amulet);
		// 10 cobblestone at 1 each, 2 per dirt made
		assertEquals(32 + 10 - 2 * output.field_77994_a, stored.getStoredMatter());
		// The chest's record in the world's item data names its amulet.
		String record = TransmutationChestTileEntity.getChestId(new brad16840.common.BlockPos(0, 5, 1), 0);
		assertEquals(amulet, brad16840.common.UniqueItemData.get(game.serverWorld()).getBlockData(record, false).func_74779_i("amulet"));
		List<String> drawn = game.frame();
		assertTrue(drawn.contains(text("gui.amulet.mpbcreated").replace("%s", "2")));

		game.closeScreen();
		game.tick(12);
		assertEquals(0, clientChest.numUsingPlayers);
		assertEquals(0, clientChest.lidAngle, 0);

		// Broken by the player, the chest drops its amulet, output and target.
		game.minecraft().field_71442_b.setCreative(true);
		game.select(5);
		game.attack();
		game.tick();
		assertSame(Blocks.field_150350_a, game.serverWorld().func_147439_a(0, 5, 1));
		int drops = 0;
		for (Object o : game.serverWorld().field_72996_f)
			if (o instanceof EntityItem)
				drops++;
		assertEquals(3, drops);
	}

	@Test
	public void chestBuildsOnlyWhatTheAmuletMayMakeAndSortsItsSides()
	{
		Launcher game = Play.withAmulet();
		// Placed looking west (-x): the chest faces east (meta 5), towards the player.
		TransmutationChestTileEntity chest = placeAndOpen(game, 90, -1, 0);
		assertEquals(5, game.serverWorld().func_72805_g(-1, 5, 0));
		game.press(42);
		click(game, 1, 0);
		game.release(42);

		chest.func_70299_a(2, new ItemStack(Blocks.field_150348_b));
		game.tick(25);
		assertNull(chest.func_70301_a(1));
		assertTrue(drawn(game, "gui.transmutationchest.notlearnt"));
		chest.func_70299_a(2, new ItemStack(Blocks.field_150357_h));
		game.tick();
		assertTrue(drawn(game, "gui.transmutationchest.uncreatable"));

		// An iron ingot is dispensable, so it needs no learning, only matter (256 x 2).
		chest.func_70299_a(2, new ItemStack(Items.field_151042_j));
		game.tick(25);
		assertNull("32 matter is not enough", chest.func_70301_a(1));
		AmuletStack amulet = AmuletStack.create(game.serverPlayer(), brad16840.common.UniqueItem.getIdentifier(chest.func_70301_a(0)));
		amulet.setStoredMatter(600);
		game.tick(25);
		assertSame(Items.field_151042_j, chest.func_70301_a(1).func_77973_b());
		assertEquals(600 - 512, amulet.getStoredMatter());

		// Sides: bottom gives the output, the back (west, 4) takes out what cannot be consumed,
		// the two flanks (north 2, south 3) take in; the top and the front (east, 5) do nothing.
		ItemStack cobble = new ItemStack(Blocks.field_150347_e), bedrock = new ItemStack(Blocks.field_150357_h);
		assertArrayEquals(new int[] { 1 }, chest.func_94128_d(0));
		assertEquals(0, chest.func_94128_d(1).length);
		assertEquals(0, chest.func_94128_d(5).length);
		assertEquals(27, chest.func_94128_d(4).length);
		assertTrue(chest.func_102008_b(1, cobble, 0));
		assertFalse(chest.func_102008_b(1, cobble, 4));
		assertTrue(chest.func_102007_a(3, cobble, 2) && chest.func_102007_a(29, cobble, 3));
		assertFalse(chest.func_102007_a(3, cobble, 4) || chest.func_102007_a(1, cobble, 2));
		assertTrue(chest.func_102008_b(3, bedrock, 4));
		assertFalse(chest.func_102008_b(3, cobble, 4) || chest.func_102008_b(3, bedrock, 2));
	}
}
