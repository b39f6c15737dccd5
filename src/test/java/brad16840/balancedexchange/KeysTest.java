/*
 * Drives a started game through key taps, held keys, mouse clicks and wheel notches, then reads
 * the server amulet to check how the mode key, the quick list key, the sneak wheel and the pick
 * key change its modes, active blocks and survey size. The helpers build a fresh AmuletStack from
 * the first hotbar slot of the server player for each read, so each check sees the state on the
 * server. Each input is followed by ticks so the client's packet reaches the server before the
 * check. Frames drawn with the amulet held are what let the wheel open a selector.
 */
package brad16840.balancedexchange;

import static org.junit.Assert.*;

import brad16840.common.UniqueItem;
import java.util.List;
import launcher.Launcher;
import net.minecraft.block.Block;
import net.minecraft.init.Blocks;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import org.junit.Test;

/** J5 mode key, J6 quick list keys and wheel, J7 pick block. */
public class KeysTest
{
	/**
	 * Key and button codes handed to the launcher; LEFT and RIGHT are passed to press and release
	 * as clicks, and INVENTORY opens the amulet GUI in the tests below.
	 */
	static final int MODE = 46, NEXT = 45, PICK = -98, LEFT = -100, RIGHT = -99, INVENTORY = 19;

	/** Teaches the server amulet these blocks fully and puts them on its quick list. */
	static void learn(Launcher game, Block... blocks)
	{
		AmuletStack amulet = amulet(game);
		for (Block block : blocks)
		{
			// A stack of 20 is consumed so each block is fully learned; 20 is the threshold at
			// which learning stops.
			amulet.consumeItemStack(new ItemStack(block, 20, 0), false, false);
			amulet.toggleQuickListStack(new ItemStack(block), 2, false);
		}
		// The ticks let the learned blocks and quick list reach the client before any key is used.
		game.tick(2);
	}

	/** The server's amulet in the first hotbar slot. */
	static AmuletStack amulet(Launcher game)
	{
		// The amulet is looked up by the identifier of slot 0 rather than by the held item, so the
		// read stays valid while another slot is selected.
		return AmuletStack.create(game.serverPlayer(), UniqueItem.getIdentifier(game.serverPlayer().field_71071_by.func_70301_a(0)));
	}

	/**
	 * A true argument reads side A and false reads side B; in single mode the tests check side B.
	 */
	static int mode(Launcher game, boolean left)
	{
		return amulet(game).getMode(left);
	}

	static Item active(Launcher game, boolean left)
	{
		return amulet(game).getActiveItem(left).func_77973_b();
	}

	/** A tap of the key, then time for the debounce to pass and the packet to arrive. */
	static void tap(Launcher game, int key)
	{
		game.tap(key);
		// Three ticks cover the 150 ms debounce and the trip to the server; the second test shows
		// two taps with no ticks between them count as one.
		game.tick(3);
	}

	/** Draws frames with the amulet held and sneak up, so the wheel may be used. */
	static void holdAmulet(Launcher game, int frames)
	{
		// Selecting slot 1 and then slot 0, with a frame between, makes the frames that follow
		// count from a fresh selection of the amulet; the wheel test shows 2 frames are too few
		// for the selector and 6 are enough.
		game.select(1);
		game.frame();
		game.select(0);
		for (int i = 0; i < frames; i++)
			game.frame();
	}

	@Test
	public void modeKeyStepsOnlyThroughModesOfFittedUpgradesAndSneakReverses()
	{
		Launcher game = Play.withAmulet();
		Play.fit(game, 0, new ItemStack(BalancedExchange.areaUpgrade));
		int[] modes = new int[3];
		for (int i = 0; i < 3; i++)
		{
			tap(game, MODE);
			modes[i] = mode(game, false);
		}
		// chain (1, 4, 5) and survey (6) need upgrades that are not fitted
		assertArrayEquals(new int[] { 2, 3, 0 }, modes);
		// With sneak the key steps backward, so from 0 it lands on 3, and side A is left at 0.
		game.sneak(true);
		tap(game, MODE);
		assertEquals(3, mode(game, false));
		assertEquals(0, mode(game, true));
	}

	@Test
	public void modeKeyIsDebouncedAndIgnoredWhileAScreenIsOpen()
	{
		Launcher game = Play.withAmulet();
		Play.fit(game, 0, new ItemStack(BalancedExchange.areaUpgrade));
		// Both taps happen before any tick, so they fall within the debounce and only one step, 0
		// to 2, reaches the server.
		game.tap(MODE);
		game.tap(MODE);
		game.tick(3);
		assertEquals("a second tap within 150 ms is dropped", 2, mode(game, false));
		tap(game, MODE);
		assertEquals(3, mode(game, false));

		// INVENTORY is held for two ticks so the amulet GUI opens; with a screen open the mode tap
		// is ignored and the mode stays at 3.
		game.press(INVENTORY);
		game.tick(2);
		game.release(INVENTORY);
		assertNotNull("the amulet GUI is open", game.minecraft().field_71462_r);
		tap(game, MODE);
		assertEquals(3, mode(game, false));
	}

	@Test
	public void modeKeyWithWheelCommitsOnReleaseOrClick()
	{
		Launcher game = Play.withAmulet();
		Play.fit(game, 0, new ItemStack(BalancedExchange.areaUpgrade));
		holdAmulet(game, 2);
		game.press(MODE);
		game.tick();
		game.scroll(-120);
		assertEquals("before amuletScrollDelay frames the wheel moves the hotbar", 1,
				game.clientPlayer().field_71071_by.field_70461_c);
		// By this release the hotbar has moved to slot 1, and the mode is left at 0.
		game.release(MODE);
		game.tick(3);
		assertEquals(0, mode(game, false));

		// With six frames held, the wheel while the mode key is down chooses a mode instead of
		// moving the hotbar.
		holdAmulet(game, 6);
		game.press(MODE);
		game.tick();
		game.scroll(120);
		game.release(MODE);
		game.tick();
		game.frame();
		game.tick(2);
		assertEquals(0, game.clientPlayer().field_71071_by.field_70461_c);
		assertEquals("one notch up selects the next mode", 2, mode(game, false));

		game.press(MODE);
		game.tick();
		game.scroll(-120);
		// A right click while the selector is open commits the choice; it does not also use the
		// item.
		game.press(RIGHT);
		game.release(RIGHT);
		game.tick(3);
		assertEquals("one notch down from area: block, chosen by the click", 0, mode(game, false));
		assertFalse("the click was taken by the selector", game.clientPlayer().func_71039_bw());
		game.release(MODE);
		game.tick(3);
		assertEquals("the release after a choice does not step", 0, mode(game, false));
	}

	@Test
	public void dualModeKeyAndClickStepsThatSide()
	{
		Launcher game = Play.withAmulet();
		// The core upgrade with damage 1 turns on dual mode, so clicks while the mode key is held
		// step one side each: left steps side A 0 to 2, the first right steps side B 0 to 2, the
		// second 2 to 3.
		Play.fit(game, 0, new ItemStack(Play.item("coreUpgrade"), 1, 1));
		Play.fit(game, 1, new ItemStack(BalancedExchange.areaUpgrade));
		game.look(0, 90);
		game.press(MODE);
		game.tick();
		game.press(LEFT);
		game.release(LEFT);
		game.tick(3);
		game.press(RIGHT);
		game.release(RIGHT);
		game.tick(3);
		game.press(RIGHT);
		game.release(RIGHT);
		game.release(MODE);
		game.tick(3);
		assertEquals(2, mode(game, true));
		assertEquals(3, mode(game, false));
		// Looking straight down at (0, 4, 0), the clicks spent on the mode key leave that block
		// unchanged.
		assertSame("nothing was transmuted", Blocks.field_150349_c, game.serverWorld().func_147439_a(0, 4, 0));
	}

	@Test
	public void quickKeysStepTheActiveBlockOrTheSurveySize()
	{
		Launcher game = Play.withAmulet();
		learn(game, Blocks.field_150344_f, Blocks.field_150351_n, Blocks.field_150359_w);
		Item[] seen = new Item[3];
		for (int i = 0; i < 3; i++)
		{
			tap(game, NEXT);
			seen[i] = active(game, false);
		}
		// ordered by the created value: gravel 2, glass 3, planks 8
		assertArrayEquals(new Item[] { Item.func_150898_a(Blocks.field_150351_n), Item.func_150898_a(Blocks.field_150359_w),
				Item.func_150898_a(Blocks.field_150344_f) }, seen);
		// Sneak steps back through the list: planks to glass.
		game.sneak(true);
		tap(game, NEXT);
		assertSame(Item.func_150898_a(Blocks.field_150359_w), active(game, false));
		game.sneak(false);

		Play.fit(game, 0, new ItemStack(Play.item("surveyorUpgrade")));
		// Sneaking from mode 0 steps back to 6, the survey mode the surveyor upgrade allows; in
		// that mode the next key changes the survey size and leaves the active block alone.
		game.sneak(true);
		tap(game, MODE);
		game.sneak(false);
		assertEquals(6, mode(game, false));
		tap(game, NEXT);
		assertEquals(1, amulet(game).getSurveyMode());
		assertSame(Item.func_150898_a(Blocks.field_150359_w), active(game, false));
		holdAmulet(game, 6);
		game.sneak(true);
		// The first notch opens the selector on the current size and the second moves it; the size
		// is sent when sneak is let go and a frame is drawn.
		game.scroll(-120);
		game.scroll(-120);
		assertTrue(game.frame().contains("Survey 1x1x8"));
		game.sneak(false);
		game.frame();
		game.tick(2);
		assertEquals("a notch down is the smaller survey", 0, amulet(game).getSurveyMode());
		assertSame(Item.func_150898_a(Blocks.field_150359_w), active(game, false));
	}

	@Test
	public void sneakWheelChoosesFromTheQuickList()
	{
		Launcher game = Play.withAmulet();
		learn(game, Blocks.field_150344_f, Blocks.field_150351_n, Blocks.field_150359_w);
		holdAmulet(game, 6);
		game.sneak(true);
		// The first notch opens on the active dirt; the next two go to gravel, then glass.
		game.scroll(-120);
		game.scroll(-120);
		game.scroll(-120);
		assertTrue(game.frame().contains(new ItemStack(Blocks.field_150359_w).func_82833_r()));
		game.sneak(false);
		game.frame();
		game.tick(2);
		assertEquals(0, game.clientPlayer().field_71071_by.field_70461_c);
		assertSame(Item.func_150898_a(Blocks.field_150359_w), active(game, false));

		holdAmulet(game, 6);
		game.sneak(true);
		// Up goes the other way: glass, then gravel, then dirt, and the left click commits dirt.
		game.scroll(120);
		game.scroll(120);
		game.scroll(120);
		game.press(LEFT);
		game.release(LEFT);
		game.sneak(false);
		game.tick(2);
		assertSame("single mode commits a left click to side B", Item.func_150898_a(Blocks.field_150346_d), active(game, false));
	}

	@Test
	public void dualWheelOpensOnTheActiveBlockOfEachSide()
	{
		Launcher game = Play.withAmulet();
		learn(game, Blocks.field_150344_f, Blocks.field_150351_n, Blocks.field_150359_w);
		Play.fit(game, 0, new ItemStack(Play.item("coreUpgrade"), 1, 1));
		amulet(game).setActiveItemStack(new ItemStack(Blocks.field_150344_f), false, true);
		game.tick(2);
		holdAmulet(game, 6);
		game.sneak(true);
		game.scroll(-120);
		// The selector opens on side A's planks; the next notch wraps to dirt and the left click
		// sets side A. Side B was never changed, so both end on dirt.
		List<String> drawn = game.frame();
		assertTrue(drawn.toString(), drawn.contains(new ItemStack(Blocks.field_150344_f).func_82833_r()));
		game.scroll(-120);
		game.press(LEFT);
		game.release(LEFT);
		game.sneak(false);
		game.tick(2);
		assertSame("one notch down from planks wraps to dirt", Item.func_150898_a(Blocks.field_150346_d), active(game, true));
		assertSame(Item.func_150898_a(Blocks.field_150346_d), active(game, false));
	}

	@Test
	public void pickBlockTakesTheLookedAtBlockIfLearned()
	{
		Launcher game = Play.withAmulet();
		learn(game, Blocks.field_150344_f);
		// Planks below the player at (0, 4, 0) and sand beside them at (0, 4, 1); pitches 90, 60
		// and 35 look at planks, sand and the grass further on.
		game.serverWorld().func_147465_d(0, 4, 0, Blocks.field_150344_f, 0, 3);
		game.serverWorld().func_147465_d(0, 4, 1, Blocks.field_150354_m, 0, 3);
		game.tick();
		game.look(0, 90);
		tap(game, PICK);
		assertSame(Item.func_150898_a(Blocks.field_150344_f), active(game, false));

		game.look(0, 60);
		tap(game, PICK);
		assertSame("sand is not learned", Item.func_150898_a(Blocks.field_150344_f), active(game, false));

		game.look(0, 35);
		tap(game, PICK);
		assertSame("unlearned grass falls back to dirt", Item.func_150898_a(Blocks.field_150346_d), active(game, false));

		Play.fit(game, 0, new ItemStack(Play.item("coreUpgrade"), 1, 1));
		game.look(0, 90);
		// In dual mode the pick key waits for a click while held: left with it picks for side A,
		// and a later tap released alone picks for side B.
		game.press(PICK);
		game.tick(3);
		assertSame("in dual mode the key waits", Item.func_150898_a(Blocks.field_150346_d), active(game, false));
		game.press(LEFT);
		game.release(LEFT);
		game.release(PICK);
		game.tick(3);
		assertSame("pick key and left click: side A", Item.func_150898_a(Blocks.field_150344_f), active(game, true));
		assertSame(Item.func_150898_a(Blocks.field_150346_d), active(game, false));
		tap(game, PICK);
		assertSame("released alone: side B", Item.func_150898_a(Blocks.field_150344_f), active(game, false));
	}
}
