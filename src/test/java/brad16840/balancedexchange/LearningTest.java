package brad16840.balancedexchange;

import static org.junit.Assert.*;

import brad16840.common.UniqueItem;
import cpw.mods.fml.common.registry.GameData;
import java.util.ArrayList;
import java.util.List;
import launcher.Launcher;
import net.minecraft.block.Block;
import net.minecraft.init.Blocks;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import org.junit.Test;
import org.lwjgl.input.Keyboard;

/** J13 (feed items), J14 (master with bedrock), J15 (share matter), J16 (browse learned blocks) in GUI 1. */
public class LearningTest
{
	// Screen origins of the amulet GUI and the player's inventory beside it; the learn slot; the Consume button.
	private static final int AX = 39, AY = 53, PX = 212, PY = 53, SLOT_X = AX + 16, SLOT_Y = AY + 119, BUTTON_X = AX + 120, BUTTON_Y = AY + 115;

	/** An identified amulet in hotbar slot 0, its GUI opened with the library's inventory key (R). */
	private static Launcher open(ItemStack... items)
	{
		Launcher game = Play.withAmulet();
		for (ItemStack stack : items)
			game.give(stack);
		game.tap(19);
		return game;
	}

	private static void click(Launcher game, int x, int y, int button)
	{
		game.clickScreen(x, y, button);
		game.tick(2);
	}

	private static void hotbar(Launcher game, int slot)
	{
		click(game, PX + 16 + slot * 18, PY + 74, 0);
	}

	private static void shiftClickHotbar(Launcher game, int slot)
	{
		game.press(Keyboard.KEY_LSHIFT);
		hotbar(game, slot);
		game.release(Keyboard.KEY_LSHIFT);
	}

	/** Clicks cell i of the learned grid (7 per row); the mouse stays there, so the next frame shows its tooltip. */
	private static void cell(Launcher game, int i)
	{
		click(game, AX + 18 + i % 7 * 19, AY + 40 + i / 7 * 19, 0);
	}

	private static ItemStack block(Block block, int count)
	{
		return new ItemStack(block, count, 0);
	}

	private static int learned(Launcher game, Block block)
	{
		NBTTagCompound learned = Play.serverAmulet(game).getCompoundTag("LearnedItems");
		String key = "item" + AmuletStack.getDescriptor(block) + "dam0";
		return learned.func_74764_b(key) ? learned.func_74775_l(key).func_74771_c("Count") : -1;
	}

	/** The name in the tooltip of the grid cell under the mouse. */
	private static String hovered(Launcher game)
	{
		for (String s : game.frame())
			if (s.startsWith("tile."))
				return s;
		return null;
	}

	private static String active(Launcher game)
	{
		return Play.serverAmulet(game).getCompoundTag("ActiveItemB").func_74779_i("id");
	}

	private static int matter(Launcher game, String id)
	{
		return AmuletStack.create(game.serverPlayer(), id).getStoredMatter();
	}

	private static ItemStack learnSlot(Launcher game)
	{
		return game.serverPlayer().field_71070_bA.func_75139_a(0).func_75211_c();
	}

	/** Precondition: the server amulet has learned these blocks this many times. */
	private static void learn(Launcher game, int count, Block... blocks)
	{
		AmuletStack amulet = Play.serverAmulet(game);
		for (Block b : blocks)
			amulet.getCompoundTag("LearnedItems").func_74782_a("item" + AmuletStack.getDescriptor(b) + "dam0", UniqueItem.writeItemStackToNBT(block(b, count), null));
		amulet.markDirty();
		game.tick();
	}

	@Test
	public void learnSlotAndConsumeButtonGiveMatterAndLearnTheBlock()
	{
		Launcher game = open(block(Blocks.field_150343_Z, 24));
		hotbar(game, 1);
		click(game, SLOT_X, SLOT_Y, 0);
		assertTrue(game.frame().contains("Gives 16 m..."));
		click(game, BUTTON_X, BUTTON_Y, 0);
		assertEquals(32 + 24 * 16, Play.serverAmulet(game).getStoredMatter());
		// Learning stops at the threshold (20) and is told once.
		assertEquals(20, learned(game, Blocks.field_150343_Z));
		assertEquals(1, game.chat().size());
		assertEquals("Learnt tile.obsidian.name", game.chat().get(0));
		assertNull(learnSlot(game));
		assertTrue(game.frame().contains("Matter: 416"));
	}

	@Test
	public void shiftClickEnterAndClickingTheGridConsume()
	{
		Launcher game = open(block(Blocks.field_150348_b, 5), block(Blocks.field_150347_e, 7), block(Blocks.field_150354_m, 3), block(Blocks.field_150351_n, 4));
		shiftClickHotbar(game, 1);
		assertEquals(5, learnSlot(game).field_77994_a);
		assertEquals(32, Play.serverAmulet(game).getStoredMatter());
		// A second shift-click consumes the stone already in the slot and puts the cobblestone there.
		shiftClickHotbar(game, 2);
		assertEquals(37, Play.serverAmulet(game).getStoredMatter());
		assertEquals(5, learned(game, Blocks.field_150348_b));
		assertEquals(7, learnSlot(game).field_77994_a);
		game.typeKey('\r', Keyboard.KEY_RETURN);
		game.tick(2);
		assertEquals(44, Play.serverAmulet(game).getStoredMatter());
		assertNull(learnSlot(game));
		// Holding the sand and clicking the learned grid consumes it.
		hotbar(game, 3);
		cell(game, 10);
		assertEquals(47, Play.serverAmulet(game).getStoredMatter());
		assertEquals(3, learned(game, Blocks.field_150354_m));
		assertNull(game.serverPlayer().field_71071_by.func_70445_o());
		// A stack shift-clicked into the slot is consumed when the GUI closes.
		shiftClickHotbar(game, 4);
		game.closeScreen();
		game.tick(2);
		assertEquals(47 + 4 * 2, Play.serverAmulet(game).getStoredMatter());
	}

	@Test
	public void emptyOrInconsumableLearnSlotConsumesNothing()
	{
		Item chain = (Item) GameData.getItemRegistry().func_82594_a("balancedexchange:chainUpgrade");
		Launcher game = open(new ItemStack(chain));
		click(game, BUTTON_X, BUTTON_Y, 0);
		game.typeKey('\r', Keyboard.KEY_RETURN);
		game.tick(2);
		assertEquals(32, Play.serverAmulet(game).getStoredMatter());
		hotbar(game, 1);
		click(game, SLOT_X, SLOT_Y, 0);
		assertTrue(game.frame().contains("Cannot be ..."));
		click(game, BUTTON_X, BUTTON_Y, 0);
		game.typeKey('\r', Keyboard.KEY_RETURN);
		game.tick(2);
		assertEquals(32, Play.serverAmulet(game).getStoredMatter());
		assertSame(chain, learnSlot(game).func_77973_b());
		// Held over the learned grid, it stays in the hand.
		click(game, SLOT_X, SLOT_Y, 0);
		cell(game, 0);
		assertSame(chain, game.clientPlayer().field_71071_by.func_70445_o().func_77973_b());
		assertSame(chain, game.serverPlayer().field_71071_by.func_70445_o().func_77973_b());
	}

	@Test
	public void bedrockInTheLearnSlotMastersTheAmulet()
	{
		Launcher game = open(block(Blocks.field_150357_h, 1));
		hotbar(game, 1);
		click(game, SLOT_X, SLOT_Y, 0);
		List<String> drawn = game.frame();
		assertTrue(drawn.contains("Master") && drawn.contains("Masters th..."));
		click(game, BUTTON_X, BUTTON_Y, 0);
		assertTrue(game.chat().contains("The amulet has been mastered"));
		assertNull(learnSlot(game));
		assertEquals(32, Play.serverAmulet(game).getStoredMatter());
		for (Block b : new Block[] { Blocks.field_150348_b, Blocks.field_150343_Z, Blocks.field_150354_m })
			assertEquals(20, learned(game, b));
	}

	@Test
	public void anotherAmuletInTheLearnSlotSharesThenGivesItsMatter()
	{
		Launcher game = Play.withAmulet();
		game.give(new ItemStack(BalancedExchange.amulet));
		game.select(1);
		game.useItem(); // identifies the second amulet
		game.tick(3);
		game.select(0);
		String self = Play.serverAmulet(game).getIdentifier();
		String other = UniqueItem.getIdentifier(game.serverPlayer().field_71071_by.func_70301_a(1));
		Play.serverAmulet(game).setStoredMatter(101);
		game.tap(19);
		hotbar(game, 1);
		click(game, SLOT_X, SLOT_Y, 0);
		// Putting it in gives it half of this amulet's matter (the odd unit stays).
		assertEquals(51, matter(game, self));
		assertEquals(32 + 50, matter(game, other));
		click(game, BUTTON_X, BUTTON_Y, 0);
		assertEquals(133, matter(game, self));
		assertEquals(0, matter(game, other));
		assertSame(BalancedExchange.amulet, learnSlot(game).func_77973_b());

		// The open amulet itself, swapped into its own learn slot, does not share with itself.
		click(game, SLOT_X, SLOT_Y, 0);
		hotbar(game, 0);
		click(game, SLOT_X, SLOT_Y, 0);
		assertEquals(self, UniqueItem.getIdentifier(learnSlot(game)));
		assertEquals(133, matter(game, self));
	}

	@Test
	public void gridSetsActiveForgetsAndEditsTheQuickList()
	{
		Launcher game = Play.withAmulet();
		learn(game, 20, Blocks.field_150348_b, Blocks.field_150347_e, Blocks.field_150343_Z);
		learn(game, 5, Blocks.field_150354_m);
		game.tap(19);
		// Fully learned blocks first (by value, then name), then the partly learned sand.
		cell(game, 0);
		assertEquals("tile.cobblestone.name", hovered(game));
		assertEquals("minecraft:cobblestone", active(game));
		cell(game, 4);
		assertTrue(game.frame().contains("Learning: 25% (15 more)"));
		assertEquals("minecraft:cobblestone", active(game));
		// Sneak + wheel over a block: up adds it to the quick list, down removes it.
		cell(game, 3);
		assertEquals("tile.obsidian.name", hovered(game));
		game.sneak(true);
		game.scroll(120);
		game.tick(2);
		assertTrue(Play.serverAmulet(game).getCompoundTag("QuickList").func_74764_b("itemminecraft:obsidiandam0"));
		game.scroll(-120);
		game.tick(2);
		game.sneak(false);
		assertTrue(Play.serverAmulet(game).getCompoundTag("QuickList").func_150296_c().isEmpty());
		// So does the next favourite key (X).
		game.tap(45);
		game.tick();
		assertTrue(Play.serverAmulet(game).getCompoundTag("QuickList").func_74764_b("itemminecraft:obsidiandam0"));
		// Delete + click forgets a block; the active one falls back to the default.
		cell(game, 0);
		game.press(Keyboard.KEY_DELETE);
		cell(game, 0);
		game.release(Keyboard.KEY_DELETE);
		assertEquals(-1, learned(game, Blocks.field_150347_e));
		assertEquals("minecraft:dirt", active(game));
	}

	@Test
	public void buttonsWheelAndKeysScrollTheGrid()
	{
		Launcher game = Play.withAmulet();
		List<Block> learnable = new ArrayList<Block>();
		for (Object b : GameData.getBlockRegistry())
			if (Item.func_150898_a((Block) b) != null && AmuletStack.canLearnItemStack(block((Block) b, 1)) && learnable.size() < 40)
				learnable.add((Block) b);
		learn(game, 20, learnable.toArray(new Block[0]));
		game.tap(19);
		cell(game, 0);
		String row0 = hovered(game);
		click(game, AX + 153, AY + 99, 0); // scroll down button
		cell(game, 0);
		String row1 = hovered(game);
		assertNotEquals(row0, row1);
		game.scroll(-120);
		game.tick();
		String row2 = hovered(game);
		assertNotEquals(row1, row2);
		game.typeKey((char) 0, Keyboard.KEY_LEFT); // up 3 rows (stops at the top)
		assertEquals(row0, hovered(game));
		game.typeKey((char) 0, Keyboard.KEY_DOWN); // down 1 row
		assertEquals(row1, hovered(game));
		click(game, AX + 153, AY + 38, 0); // scroll up button
		cell(game, 0);
		assertEquals(row0, hovered(game));
	}
}
