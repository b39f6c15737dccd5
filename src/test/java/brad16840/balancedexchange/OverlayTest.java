/*
 * Sets the server amulet's matter and recharge time, then checks the strings the HUD draws for the
 * held amulet, with and without sneak, just after a mode change and in dual mode. The second test
 * holds a right click on planks and advances one frame and one tick at a time, reading the matter
 * the HUD previews as the charge grows.
 */
package brad16840.balancedexchange;

import static org.junit.Assert.*;

import brad16840.balancedexchange.items.AmuletOfTransmutation;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import launcher.Launcher;
import net.minecraft.init.Blocks;
import net.minecraft.item.ItemStack;
import org.junit.Test;

/** J8 the HUD of the held amulet, J9 the charge preview. */
public class OverlayTest
{
	@Test
	public void hudShowsModeMatterAndRechargeOfTheHeldAmulet()
	{
		Launcher game = Play.withAmulet();
		AmuletStack amulet = KeysTest.amulet(game);
		amulet.setStoredMatter(500);
		amulet.setRechargeTime(30);
		game.tick();
		List<String> drawn = game.frame();
		// Exactly three strings are drawn: the mode, the matter and the recharge.
		assertEquals(drawn.toString(), 3, drawn.size());
		assertTrue(drawn.contains("Block"));
		assertTrue(drawn.contains("Matter: 500"));
		// The recharge is read back from the client amulet in ticks and divided by 20 to give
		// seconds.
		assertTrue(drawn.contains("Recharge: " + Play.clientAmulet(game).getRechargeTime() / 20f + "s"));
		game.sneak(true);
		assertTrue(game.frame().contains("Air"));
		game.sneak(false);

		Play.fit(game, 0, new ItemStack(BalancedExchange.areaUpgrade));
		KeysTest.tap(game, KeysTest.MODE);
		game.sneak(true);
		assertTrue("just after a mode change the mode shows while sneaking", game.frame().contains("Area 3x3x3"));
		// After 30 more frames the sneak view goes back to showing the active side B block, Air.
		for (int i = 0; i < 30; i++)
			game.frame();
		assertTrue(game.frame().contains("Air"));
		game.sneak(false);

		Play.fit(game, 1, new ItemStack(Play.item("coreUpgrade"), 1, 1));
		drawn = game.frame();
		assertTrue("dual mode shows both sides", drawn.contains("Block") && drawn.contains("Area 3x3x3"));

		game.select(1);
		// With slot 1 selected the amulet is not held and the HUD draws nothing.
		assertEquals(new ArrayList<String>(), game.frame());
	}

	@Test
	public void chargeAdvancesOncePerFrameAndTheHudCountsTheComingMatter()
	{
		Launcher game = Play.withAmulet();
		KeysTest.amulet(game).setStoredMatter(500);
		game.serverWorld().func_147465_d(0, 4, 0, Blocks.field_150344_f, 0, 3);
		game.tick();
		game.look(0, 90);
		game.press(KeysTest.RIGHT);
		game.tick(5);
		Transmutation charge = AmuletOfTransmutation.currentTransmutation;
		// Five ticks with no frame leave the charge at 1.
		assertEquals("without frames the charge waits", 1, charge.chargeAmassed);
		List<String> matter = new ArrayList<String>();
		for (int i = 0; i < 10 && AmuletOfTransmutation.currentTransmutation != null; i++)
		{
			game.frame();
			game.tick();
			matter.add(game.frame().get(1));
		}
		game.release(KeysTest.RIGHT);
		game.tick(2);
		// planks (8) into dirt (1) gains 6 over a charge of 3: the HUD shows 2/3 and 3/3 of it
		assertEquals(3, charge.chargeRequired);
		assertEquals(6, charge.matterGain);
		// 500 plus 2/3 of 6 is 504; 500 plus all 6 is 506.
		assertEquals(Arrays.asList("Matter: 504", "Matter: 506"), matter.subList(0, 2));
		assertSame(Blocks.field_150346_d, game.serverWorld().func_147439_a(0, 4, 0));
		assertEquals(500 + charge.matterGain, KeysTest.amulet(game).getStoredMatter());
	}
}
