/*
 * Drives a started game through the area upgrade's GUI and the upgrades' right-click toggles. It
 * then checks the NBT stored on the server, the held stack, the drawn frame and the chat lines.
 * Buttons are clicked at offsets from the GUI's origin, with a tick after each click. The tests
 * show that each side starts at 1 and, in this setup, stays between 0 and 9, and that another
 * player's area upgrade is left unchanged.
 */
package brad16840.balancedexchange;

import static org.junit.Assert.*;

import brad16840.common.Common;
import brad16840.common.ContainerStack;
import brad16840.common.StackableContainer;
import brad16840.common.UniqueItem;
import brad16840.common.UniqueItemData;
import brad16840.common.UniqueItemInventory;
import launcher.Launcher;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import org.junit.Test;

/** J19: right-clicking the area upgrade opens GUI 2, whose buttons change the stored area of effect. */
public class AreaUpgradeTest
{
	/**
	 * Gives the upgrade in hotbar slot 0, uses it to open the GUI, and waits two ticks before
	 * returning.
	 */
	private static Launcher openAreaUpgrade()
	{
		Launcher game = Launcher.start();
		game.select(0);
		game.give(new ItemStack(BalancedExchange.areaUpgrade));
		game.tick(); // the server gives it an identifier
		game.look(0, -90);
		game.useItem();
		game.tick(2);
		return game;
	}

	/** Clicks the button at (x, y) of the area GUI, the given number of times. */
	private static void click(Launcher game, int x, int y, int times)
	{
		// Container 0 of the client's stack is the area GUI; the +5 aims inside each button rather
		// than at its corner.
		StackableContainer c = ((ContainerStack) game.clientPlayer().field_71070_bA).getContainer(0);
		for (int i = 0; i < times; i++)
		{
			game.clickScreen(c.gui.getOffsetX(c) + x + 5, c.gui.getOffsetY(c) + y + 5, 0);
			game.tick();
		}
	}

	private static NBTTagCompound serverArea(Launcher game)
	{
		// Reads the area from the server's UniqueItemData by the held item's identifier, not from
		// the stack itself.
		String id = UniqueItem.getIdentifier(game.serverPlayer().func_71045_bC());
		return UniqueItemData.get(game.serverWorld()).getItemData(id, false).func_74775_l("AreaOfEffect");
	}

	@Test
	public void buttonsChangeTheStoredAreaAndTheAxes()
	{
		Launcher game = openAreaUpgrade();
		// Starting from 1 per side (y+ stays at 1 below), two x+ clicks give 3 and one z- click
		// gives 0.
		click(game, 149, 18, 2); // x+ "+"
		click(game, 60, 94, 1); // z- "-"
		click(game, 7, 120, 1); // axes toggle
		NBTTagCompound area = serverArea(game);
		assertEquals(3, area.func_74765_d("x+"));
		assertEquals(0, area.func_74765_d("z-"));
		assertEquals(1, area.func_74765_d("y+"));
		assertTrue(area.func_74767_n("AbsoluteAxes"));
		// every copy of the item carries the new area
		assertEquals(3, game.serverPlayer().func_71045_bC().func_77978_p().func_74775_l("AreaOfEffect").func_74765_d("x+"));
		assertTrue(game.frame().containsAll(java.util.Arrays.asList("East", "3", "North", "0", "Absolute axes")));

		// Another player's area upgrade keeps its stored area when this player names it.
		ItemStack other = new ItemStack(BalancedExchange.areaUpgrade);
		// Giving the second upgrade its identifier through a player named Other makes Other its
		// owner, so this player's AreaChange is refused.
		Common.ensureInventoryIdentifiers(new EntityPlayerMP(game.serverWorld(), "Other"), null, other, -1, null);
		String otherId = UniqueItem.getIdentifier(other);
		NBTTagCompound stored = UniqueItemData.get(game.serverWorld()).getItemData(otherId, true);
		BalancedExchange.channel.sendToServer(new PacketHandler.AreaChange(otherId, new NBTTagCompound()));
		game.tick();
		// assertSame shows that the stored compound was not replaced.
		assertSame(stored, UniqueItemData.get(game.serverWorld()).getItemData(otherId, false));
		assertEquals("You do not have permission to modify this area upgrade.", game.chat().get(0));
	}

	@Test
	public void eachSideStaysBetweenZeroAndTheMaximumSideLength()
	{
		Launcher game = openAreaUpgrade();
		// Twelve clicks from 1 would reach 13, and three from 1 would reach -1; the sides stop at
		// 9 and at 0.
		click(game, 149, 56, 12); // y+ "+"
		click(game, 60, 18, 3); // x- "-"
		assertEquals(9, serverArea(game).func_74765_d("y+"));
		assertEquals(0, serverArea(game).func_74765_d("x-"));
	}

	/** J20: the chain, core and productivity upgrades flip their damage when right-clicked, in hand or in an amulet slot. */
	@Test
	public void rightClickTogglesTheUpgradeSubModes()
	{
		Launcher game = Play.withAmulet();
		game.select(1);
		game.give(new ItemStack(AmuletStack.filter_chainUpgrade.item));
		game.useItem();
		game.tick();
		// Each use flips the damage between 0 and 1, on both the server and the client.
		assertEquals(1, game.serverPlayer().func_71045_bC().func_77960_j());
		assertEquals(1, game.clientPlayer().func_71045_bC().func_77960_j());
		game.useItem();
		game.tick();
		assertEquals(0, game.serverPlayer().func_71045_bC().func_77960_j());
		game.select(2);
		game.give(new ItemStack(AmuletStack.filter_efficiencyUpgrade.item));
		game.useItem();
		game.tick();
		assertEquals(1, game.serverPlayer().func_71045_bC().func_77960_j());

		game.select(0);
		AmuletStack amulet = Play.serverAmulet(game);
		UniqueItemInventory inventory = UniqueItemInventory.getInventory(game.serverPlayer(), amulet.getIdentifier());
		// Puts a productivity upgrade directly into slot 1 of the amulet's inventory on the
		// server.
		inventory.func_70299_a(1, new ItemStack(AmuletStack.filter_productivityUpgrade.item));
		game.tick();
		game.tap(19);
		StackableContainer c = ((ContainerStack) game.clientPlayer().field_71070_bA).getContainer(0);
		// Right-clicks (button 1) four pixels into slot 1 of the amulet GUI, past the 8-pixel
		// margin and one 18-pixel slot.
		game.clickScreen(c.gui.getOffsetX(c) + 8 + 18 + 4, c.gui.getOffsetY(c) + 14, 1);
		game.tick(2);
		// Refreshes the inventory obtained earlier so that the damage set by the click is read.
		inventory.refreshInventory();
		assertEquals(1, inventory.func_70301_a(1).func_77960_j());
		// The chat lines appear in the order of the four toggles.
		assertEquals(java.util.Arrays.asList("Chain mode: wildcard", "Chain mode: strict", "Core: dual transmutation", "Productivity: build"),
				game.chat().subList(0, 4));
	}
}
