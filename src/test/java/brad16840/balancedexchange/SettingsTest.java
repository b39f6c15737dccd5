/*
 * Drives a started game through a player's login and through MPB override packets, then checks the
 * client's copies of the amulet settings and MPB table against the server's. It also checks that
 * only an operator can override a value, and that an override is written to a text file in the
 * config directory and read back from it. Both tests change static fields that the whole game
 * shares, so each test puts them back in a finally block. The second test reaches the private
 * config directory and loader by reflection.
 */
package brad16840.balancedexchange;

import static org.junit.Assert.*;

import brad16840.balancedexchange.items.AmuletOfTransmutation;
import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.gameevent.PlayerEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import launcher.Launcher;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.init.Blocks;
import net.minecraft.init.Items;
import net.minecraft.item.ItemStack;
import org.junit.Test;

/** J26 and J27: the server's settings and MPB table sent to a joining player; MPB values overridden and saved. */
public class SettingsTest
{
	@Test
	public void aJoiningPlayerGetsTheServersSettingsAndTable()
	{
		Launcher game = Launcher.start();
		// The defaults are kept so that the finally block can put them back.
		ItemStack defaultItem = AmuletOfTransmutation._defaultItem;
		double[] cores = AmuletStack._creationEfficiencyPerReactivityCore;
		// The underscore fields act as the server's values here, and each one is set away from its
		// default so that a value that was sent can be told from one left untouched.
		AmuletStack._forceRechargeMode = false;
		AmuletOfTransmutation._borderThreshold = 0.1F;
		AmuletOfTransmutation._defaultItem = new ItemStack(Blocks.field_150354_m, 1, 1);
		AmuletStack._creationEfficiencyPerReactivityCore = new double[] { 3, 1 };
		// What the client held before: another server's, or nothing yet.
		AmuletStack.forceRechargeMode = null;
		// Emptying the client's table and lists means that any entry found afterwards must have
		// come from the login.
		AmuletOfTransmutation.borderThreshold = 0;
		AmuletOfTransmutation.MPB.clear();
		AmuletOfTransmutation.dispensableItems.clear();
		AmuletOfTransmutation.dispensableItemList.clear();
		try
		{
			// Posting the login event on the FML bus makes the server handle a join by this
			// player, and the tick lets the packets it sends reach the client.
			FMLCommonHandler.instance().bus().post(new PlayerEvent.PlayerLoggedInEvent(game.serverPlayer()));
			game.tick();
			assertEquals(Boolean.FALSE, AmuletStack.forceRechargeMode);
			assertEquals(0.1F, AmuletOfTransmutation.borderThreshold, 0);
			assertTrue(ItemStack.func_77989_b(AmuletOfTransmutation._defaultItem, AmuletOfTransmutation.defaultItem));
			assertArrayEquals(new double[] { 3, 1 }, AmuletStack.creationEfficiencyPerReactivityCore, 0);
			// Equal key sets show that the whole server table arrived, not just part of it.
			assertEquals(AmuletOfTransmutation.MPB_ServerSide.keySet(), AmuletOfTransmutation.MPB.keySet());
			assertEquals(-123, AmuletOfTransmutation.getMPBEntry("minecraft:bedrock", 0).created);
			// Three dispensable entries are expected after the login, starting from the empty list
			// set above.
			assertEquals(3, AmuletOfTransmutation.dispensableItemList.size());
			assertTrue(AmuletOfTransmutation.canDispense(new ItemStack(Items.field_151045_i)));
		}
		finally
		{
			// Both the server and the client copies are restored, and the client gets a clone of
			// the array so that the two fields don't share one array.
			AmuletStack._forceRechargeMode = null;
			AmuletOfTransmutation._borderThreshold = 0.0675F;
			AmuletOfTransmutation._defaultItem = defaultItem;
			AmuletStack._creationEfficiencyPerReactivityCore = cores;
			AmuletStack.forceRechargeMode = null;
			AmuletOfTransmutation.borderThreshold = 0.0675F;
			AmuletOfTransmutation.defaultItem = defaultItem.func_77946_l();
			AmuletStack.creationEfficiencyPerReactivityCore = cores.clone();
		}
	}

	@Test
	public void anOverriddenValueIsAppliedSentSavedAndReloaded() throws Exception
	{
		Launcher game = Launcher.start();
		String brick = "minecraft:brick_block";
		// The config directory is a private static field, so it is read by reflection to find the
		// file where overrides are saved.
		Field directory = BalancedExchange.class.getDeclaredField("configDirectory");
		directory.setAccessible(true);
		File saved = new File((File) directory.get(null), "balancedexchange-Overridden.txt");
		try
		{
			// A player who is no operator changes nothing.
			EntityPlayerMP.operators.remove("Player");
			// Without "Player" in the operators set, this packet must leave brick at its built-in
			// 32 and not dispensable.
			BalancedExchange.channel.sendToServer(new PacketHandler.OverrideMPBValue(brick, 0, 40, 50, true));
			game.tick();
			assertEquals(32, AmuletOfTransmutation.getMPBEntry(brick, 0).created);
			assertFalse(AmuletOfTransmutation.canDispense(new ItemStack(Blocks.field_150336_V)));
			EntityPlayerMP.operators.add("Player");

			// As the MPB editor sends it from the client.
			BalancedExchange.channel.sendToServer(new PacketHandler.OverrideMPBValue(brick, 0, 40, 50, true));
			game.tick();
			// The packet arguments go as consumed then created: (brick, 0, 40, 50, true) gives
			// created 50 and consumed 40 for damage 0, and marks it dispensable.
			assertEquals(50, AmuletOfTransmutation.MPB_ServerSide.get(brick).get(0).created);
			assertEquals(40, AmuletOfTransmutation.getMPBEntry(brick, 0).consumed);
			// Damage 1 keeps its built-in 32, so an override applies to one damage value only.
			assertEquals(32, AmuletOfTransmutation.getMPBEntry(brick, 1).consumed);
			assertTrue(AmuletOfTransmutation.canDispense(new ItemStack(Blocks.field_150336_V)));
			// Adding brick takes the server's dispensable list from 3 to 4.
			assertEquals(4, AmuletOfTransmutation.dispensableItemListServerSide.size());
			// The saved line reads name, damage, consumed, created and the dispensable flag.
			assertEquals(brick + " 0 40 50 true", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8).trim());

			// At start-up the saved file is read back over the built-in table.
			MPBValues.setMPBValue(brick, 0, 32, 32);
			// Setting the table back to 32/32 and removing the "item"+name+"dam"+damage key leaves
			// the loader to restore both.
			AmuletOfTransmutation.dispensableItems.remove("item" + brick + "dam0");
			Method load = BalancedExchange.class.getDeclaredMethod("loadOverriddenMPBValues");
			load.setAccessible(true);
			load.invoke(null);
			// Created is 50 again, so the file was applied over the value of 32 set just before.
			assertEquals(50, AmuletOfTransmutation.getMPBEntry(brick, 0).created);
			assertTrue(AmuletOfTransmutation.canDispense(new ItemStack(Blocks.field_150336_V)));

			// Overridden as not dispensable, it leaves both lists.
			BalancedExchange.channel.sendToServer(new PacketHandler.OverrideMPBValue(brick, 0, 32, 32, false));
			game.tick();
			assertFalse(AmuletOfTransmutation.canDispense(new ItemStack(Blocks.field_150336_V)));
			// With brick marked not dispensable, the server list and the client list both drop
			// back to 3.
			assertEquals(3, AmuletOfTransmutation.dispensableItemListServerSide.size());
			assertEquals(3, AmuletOfTransmutation.dispensableItemList.size());
			assertEquals(brick + " 0 32 32 false", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8).trim());
		}
		finally
		{
			// Removes the override from both tables and from the override map, then saves what
			// remains.
			AmuletOfTransmutation.MPB.get(brick).remove(0);
			AmuletOfTransmutation.MPB_ServerSide.get(brick).remove(0);
			AmuletOfTransmutation.overriddenMPBValues.remove(brick);
			BalancedExchange.saveOverriddenMPBValues();
		}
	}
}
