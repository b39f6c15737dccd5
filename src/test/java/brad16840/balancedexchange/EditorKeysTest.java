/*
 * Checks, from the frames the game draws, which editor screen a key opens in three places: the
 * amulet GUI, the amulet view reached through the amulet restorer, and the transmutation chest.
 * Key 25 must bring up the permissions editor, with the subject I_ plus the amulet id, or a
 * subject beginning I_@ for the chest. Ctrl+E must bring up the MPB editor. HOME must write the
 * Assigned and Unassigned MPB files into the mod's config directory.
 */
package brad16840.balancedexchange;

import static org.junit.Assert.*;

import brad16840.common.ContainerStack;
import brad16840.common.ContainerStackGui;
import brad16840.common.StackableContainer;
import brad16840.common.UniqueItem;
import cpw.mods.fml.common.registry.GameData;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import launcher.Launcher;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import org.junit.Test;
import org.lwjgl.input.Keyboard;

/** J25: the permission key (P), Ctrl+E and HOME in the mod's GUIs; the editors are the library's stand-in screens. */
public class EditorKeysTest
{
	/**
	 * These are the exact lines the two editors draw; the frame checks match them whole.
	 */
	private static final String PERMISSIONS = "Stand-in: the permissions editor is not part of this replacement.";
	private static final String MPB = "Stand-in: the mpb editor is not part of this replacement.";

	private static void openAmulet(Launcher game)
	{
		game.tap(19);
		game.tick();
		assertTrue(game.minecraft().field_71462_r instanceof ContainerStackGui);
	}

	private static void ctrlE(Launcher game)
	{
		game.press(Keyboard.KEY_LCONTROL);
		game.tap(Keyboard.KEY_E);
		game.release(Keyboard.KEY_LCONTROL);
		game.tick();
	}

	@Test
	public void inTheAmuletGuiThePermissionKeyAndCtrlEOpenTheEditors()
	{
		Launcher game = Play.withAmulet();
		String id = UniqueItem.getIdentifier(game.serverPlayer().func_71045_bC());
		openAmulet(game);
		game.press(Keyboard.KEY_LSHIFT); // shift on the amulet's stack leaves the key to others
		game.tap(25);
		game.release(Keyboard.KEY_LSHIFT);
		game.tick();
		// With shift held, the amulet GUI stays open; only the plain key below opens the editor.
		assertTrue(game.minecraft().field_71462_r instanceof ContainerStackGui);
		game.tap(25);
		game.tick();
		List<String> drawn = game.frame();
		assertTrue(drawn.contains(PERMISSIONS));
		assertTrue(drawn.contains("I_" + id));

		game.closeScreen();
		game.tick();
		openAmulet(game);
		ctrlE(game);
		assertTrue(game.frame().contains(MPB));
	}

	@Test
	public void inTheAmuletViewAndTheChestThePermissionKeyOpensTheEditor()
	{
		Launcher game = Play.withAmulet();
		String id = UniqueItem.getIdentifier(game.serverPlayer().func_71045_bC());
		// A matter value other than the starting 32 shows that the view displays this amulet's
		// stored data.
		Play.serverAmulet(game).setStoredMatter(5);
		game.select(1);
		game.give(new ItemStack((Item) GameData.getItemRegistry().func_82594_a("balancedexchange:amuletRestorer")));
		game.useItem();
		game.tick(2);
		StackableContainer list = ((ContainerStack) game.clientPlayer().field_71070_bA).getContainer(1);
		// Clicks the first entry of the restorer's list, which is container 1 of the stack.
		game.clickScreen(list.gui.getOffsetX(list) + 10, list.gui.getOffsetY(list) + 8, 0); // view the amulet
		game.tick(2);
		assertTrue(game.frame().contains("Matter: 5"));
		game.tap(25);
		game.tick();
		assertTrue(game.frame().containsAll(java.util.Arrays.asList(PERMISSIONS, "I_" + id)));

		game.closeScreen();
		// Places a chest at x 0, y 4, z 0; the look and use below open it.
		game.serverWorld().func_147465_d(0, 4, 0, BalancedExchange.transmutationChest, 0, 3);
		game.tick();
		game.look(0, 90);
		game.useItem();
		game.tick(2);
		game.tap(25);
		game.tick();
		List<String> drawn = game.frame();
		assertTrue(drawn.contains(PERMISSIONS));
		assertTrue(drawn.get(1).startsWith("I_@"));
		game.closeScreen();
		// Reopens the chest for the Ctrl+E check.
		game.useItem();
		game.tick(2);
		ctrlE(game);
		assertTrue(game.frame().contains(MPB));
	}

	@Test
	public void homeInTheAmuletGuiWritesTheAssignedAndUnassignedValues() throws Exception
	{
		Launcher game = Play.withAmulet();
		openAmulet(game);
		game.tap(Keyboard.KEY_HOME);
		assertTrue(game.chat().containsAll(java.util.Arrays.asList("Saving MPB values to the config directory", "Saved MPB values")));
		// configDirectory is private, so reflection reads where the files were written.
		Field f = BalancedExchange.class.getDeclaredField("configDirectory");
		f.setAccessible(true);
		File dir = (File) f.get(null);
		List<String> assigned = Files.readAllLines(new File(dir, "balancedexchange-Assigned.txt").toPath(), StandardCharsets.UTF_8);
		List<String> unassigned = Files.readAllLines(new File(dir, "balancedexchange-Unassigned.txt").toPath(), StandardCharsets.UTF_8);
		assertTrue(assigned.contains("minecraft:stone 0 1 1"));
		assertTrue(assigned.contains("minecraft:diamond 0 8192 8192"));
		assertTrue(unassigned.contains("balancedexchange:amuletOfTransmutation 0 0 0"));
		// No assigned line ends in 0 0, while every unassigned line does.
		for (String line : assigned)
			assertFalse(line, line.endsWith(" 0 0"));
		for (String line : unassigned)
			assertTrue(line, line.endsWith(" 0 0"));
	}
}
