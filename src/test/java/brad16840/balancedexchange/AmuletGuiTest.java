package brad16840.balancedexchange;

import static org.junit.Assert.*;

import brad16840.balancedexchange.gui.AmuletContainer;
import brad16840.common.ContainerStack;
import brad16840.common.ContainerStackGui;
import brad16840.common.UniqueItemData;
import brad16840.common.gui.PlayerContainer;
import launcher.Launcher;
import net.minecraft.init.Blocks;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import org.junit.Test;
import org.lwjgl.input.Keyboard;

/** J11 (open GUI 1) and J12 (upgrade slots and handedness). */
public class AmuletGuiTest
{
	// Screen origins of the amulet GUI (169x134) and the player's inventory beside it (427x240 screen).
	private static final int AX = 39, AY = 53, PX = 212, PY = 53;
	/** The library's inventory key (R). */
	private static final int INVENTORY_KEY = 19;

	private static void click(Launcher game, int x, int y, int button)
	{
		game.clickScreen(x, y, button);
		game.tick(2);
	}

	private static void hotbar(Launcher game, int slot, int button)
	{
		click(game, PX + 16 + slot * 18, PY + 74, button);
	}

	private static ContainerStack serverStack(Launcher game)
	{
		return (ContainerStack) game.serverPlayer().field_71070_bA;
	}

	@Test
	public void inventoryKeyAndRightClickInAnotherContainerOpenTheAmulet()
	{
		Launcher game = Play.withAmulet();
		game.tap(INVENTORY_KEY);
		ContainerStack stack = serverStack(game);
		assertTrue(stack.getContainer(0) instanceof AmuletContainer);
		assertTrue(stack.getContainer(1) instanceof PlayerContainer);
		assertEquals(Play.serverAmulet(game).getIdentifier(), stack.getContainer(0).getId());
		assertTrue(game.minecraft().field_71462_r instanceof ContainerStackGui);
		assertTrue(game.frame().contains("Matter: 32"));
		// The amulet is already open in this stack: right-clicking it in the inventory opens no second view.
		hotbar(game, 0, 1);
		assertEquals(1, stack.stacks[0].size());
		assertEquals(1, stack.stacks[1].size());

		// The inventory key opens the player's inventory (library GUI 1) when no openable item is held.
		game.tap(INVENTORY_KEY);
		assertNull(game.minecraft().field_71462_r);
		game.select(1);
		game.tap(INVENTORY_KEY);
		stack = serverStack(game);
		assertEquals(1, stack.stacks.length);
		// Right-clicking the amulet there stacks its GUI on top of the inventory, on both sides.
		click(game, (427 - 176) / 2 + 16, (240 - 90) / 2 + 74, 1);
		assertTrue(stack.getContainer(0) instanceof AmuletContainer);
		assertEquals(2, stack.stacks[0].size());
		assertTrue(((ContainerStack) game.clientPlayer().field_71070_bA).getContainer(0) instanceof AmuletContainer);
		assertTrue(game.frame().contains("Matter: 32"));
	}

	@Test
	public void guiOneRefusesAnotherPlayersAmuletAndAWrongItem()
	{
		Launcher game = Play.withAmulet();
		String id = Play.serverAmulet(game).getIdentifier();
		NBTTagCompound owners = new NBTTagCompound(), data = new NBTTagCompound();
		owners.func_74778_a(id, "Other");
		data.func_74782_a("owners", owners);
		UniqueItemData.get(game.serverWorld()).func_76184_a(data);
		game.tap(INVENTORY_KEY);
		assertFalse(game.serverPlayer().field_71070_bA instanceof ContainerStack);
		assertNull(game.minecraft().field_71462_r);
		assertTrue(game.chat().contains("You do not have permission to open this amulet of transmutation."));

		// GUI id 1 for a held item that is not an amulet: no container, no screen.
		game.give(new ItemStack(Blocks.field_150346_d, 1, 0));
		game.select(1);
		assertNull(BalancedExchange.proxy.getServerGuiElement(1, game.serverPlayer(), game.serverWorld(), 0, 0, 0));
		assertNull(BalancedExchange.proxy.getClientGuiElement(1, game.clientPlayer(), game.clientWorld(), 0, 0, 0));
		assertTrue(game.chat().contains("Could not find the amulet to open"));
	}

	@Test
	public void upgradeSlotsTakeUpgradesToggleThemAndKeepHandednessPerSide()
	{
		Launcher game = Play.withAmulet();
		String id = Play.serverAmulet(game).getIdentifier();
		game.give(new ItemStack(Play.item("chainUpgrade")));
		game.give(new ItemStack(Play.item("rangeUpgrade")));
		game.tap(INVENTORY_KEY);
		// Shift-click sends an upgrade (not consumable) to the first upgrade slot.
		game.press(Keyboard.KEY_LSHIFT);
		hotbar(game, 1, 0);
		game.release(Keyboard.KEY_LSHIFT);
		// Pick up the range upgrade and put it in the third slot.
		hotbar(game, 2, 0);
		click(game, AX + 8 + 36 + 8, AY + 18, 0);
		NBTTagCompound inventory = Play.serverAmulet(game).getCompoundTag("inventory");
		assertEquals("balancedexchange:chainUpgrade", inventory.func_74775_l("x0y0").func_74779_i("id"));
		assertEquals("balancedexchange:rangeUpgrade", inventory.func_74775_l("x2y0").func_74779_i("id"));
		assertNull(game.serverPlayer().field_71071_by.func_70301_a(1));

		// Right-clicking the chain upgrade in its slot toggles it to wildcard.
		click(game, AX + 16, AY + 18, 1);
		assertEquals(1, Play.serverAmulet(game).getCompoundTag("inventory").func_74775_l("x0y0").func_74765_d("Damage"));
		assertTrue(game.chat().contains("Chain mode: wildcard"));

		// The strip above slot 0: the left half makes it inactive for side A, the right half then makes it inert.
		click(game, AX + 9, AY + 7, 0);
		assertEquals(2, Play.serverAmulet(game).getCompoundTag("handedness").func_74765_d("i0"));
		assertNull(AmuletStack.getUpgrade(game.serverPlayer(), id, AmuletStack.filter_chainUpgrade, true));
		assertNotNull(AmuletStack.getUpgrade(game.serverPlayer(), id, AmuletStack.filter_chainUpgrade, false));
		click(game, AX + 20, AY + 8, 0);
		assertEquals(3, Play.serverAmulet(game).getCompoundTag("handedness").func_74765_d("i0"));
		assertNull(AmuletStack.getUpgrade(game.serverPlayer(), id, AmuletStack.filter_chainUpgrade, false));
		assertNotNull(AmuletStack.getUpgrade(game.serverPlayer(), id, AmuletStack.filter_rangeUpgrade, true));
	}
}
