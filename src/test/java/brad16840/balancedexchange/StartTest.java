/*
 * Starts the game, then checks that the mod's item, block, tile entity and mode key are
 * registered, and that the client's MPB table and learn threshold hold the expected values.
 */
package brad16840.balancedexchange;

import static org.junit.Assert.*;

import brad16840.balancedexchange.blocks.TransmutationChestTileEntity;
import brad16840.balancedexchange.items.AmuletOfTransmutation;
import cpw.mods.fml.common.registry.GameData;
import launcher.Launcher;
import net.minecraft.client.settings.KeyBinding;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.tileentity.TileEntity;
import org.junit.Test;

public class StartTest
{
	@Test
	public void launcherLoadsTheModAndTheClientGetsTheServerSettings()
	{
		// Clearing the client table first means the dirt entry checked at the end was filled
		// during this start, not left over from an earlier test.
		AmuletOfTransmutation.MPB.clear();
		Launcher game = Launcher.start();
		game.tick();

		assertSame(BalancedExchange.amulet, GameData.getItemRegistry().func_82594_a("balancedexchange:amuletOfTransmutation"));
		assertSame(BalancedExchange.transmutationChest, GameData.getBlockRegistry().func_82594_a("balancedexchange:transmutationChest"));
		NBTTagCompound tag = new NBTTagCompound();
		// A chest tile entity written to a tag and then created again from that tag must come back
		// as the same class.
		new TransmutationChestTileEntity().func_145841_b(tag);
		assertTrue(TileEntity.func_145827_c(tag) instanceof TransmutationChestTileEntity);
		boolean modeKey = false;
		for (KeyBinding binding : game.minecraft().field_71474_y.field_74324_K)
			modeKey |= binding == BalancedExchange.modeKeyHandler.keyBinding;
		assertTrue(modeKey);
		// The client's MPB table is filled only by InitializePlayer.
		assertEquals(1, AmuletOfTransmutation.getMPBEntry("minecraft:dirt", 0).created);
		assertEquals(20, AmuletOfTransmutation.learnThreshold);
	}
}
