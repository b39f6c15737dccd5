/*
 * Sets the mod up in two phases: preInit reads the config into underscore-prefixed fields,
 * registers the items, blocks and tile entity, and points AmuletStack's upgrade filters at the new
 * items. init then opens the message channel, hands GUIs to the proxy, subscribes to events and
 * fills the MPB table. At each server start the underscore fields are copied into the plain fields
 * that the rest of the mod reads, and each login sends InitializePlayer over the channel. The MPB
 * table can be written, one file per filter, to the config directory. Its overridden entries are
 * saved to and reloaded from balancedexchange-Overridden.txt, and the reload runs last in init so
 * its values win over the defaults.
 */
package brad16840.balancedexchange;

import brad16840.balancedexchange.blocks.BlockOfReactivity;
import brad16840.balancedexchange.blocks.BlockOfStability;
import brad16840.balancedexchange.blocks.TransmutationChest;
import brad16840.balancedexchange.blocks.TransmutationChestTileEntity;
import brad16840.balancedexchange.gui.AmuletContainer;
import brad16840.balancedexchange.gui.AmuletGuiOverlay;
import brad16840.balancedexchange.items.AmuletOfTransmutation;
import brad16840.balancedexchange.items.AmuletRestorer;
import brad16840.balancedexchange.items.AreaUpgrade;
import brad16840.balancedexchange.items.ChainUpgrade;
import brad16840.balancedexchange.items.CoreUpgrade;
import brad16840.balancedexchange.items.OtherUpgrade;
import brad16840.balancedexchange.items.ProductivityUpgrade;
import brad16840.common.KeyBindingRegistry;
import brad16840.common.Logger;
import brad16840.common.MessageChannel;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.Mod;
import cpw.mods.fml.common.SidedProxy;
import cpw.mods.fml.common.event.FMLInitializationEvent;
import cpw.mods.fml.common.event.FMLPreInitializationEvent;
import cpw.mods.fml.common.event.FMLServerStartingEvent;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.PlayerEvent;
import cpw.mods.fml.common.network.NetworkRegistry;
import cpw.mods.fml.common.registry.GameData;
import cpw.mods.fml.common.registry.GameRegistry;
import cpw.mods.fml.relauncher.Side;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.init.Blocks;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraftforge.client.event.TextureStitchEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.config.Configuration;

/**
 * The mod's main class: reads the config, creates and registers the items, blocks and messages,
 * and sends the server's settings to each player who logs in.
 */
@Mod(modid = "balancedexchange", name = "Balanced Exchange", version = "1.0", dependencies = "required-after:backpacks16840")
public class BalancedExchange
{
	/**
	 * Set by FML to the loaded mod object; TransmutationChest passes it to openGui, which ties the
	 * click to the GUI handler registered in init.
	 */
	@Mod.Instance("balancedexchange")
	public static BalancedExchange instance;

	/**
	 * Filled by FML with the client or server class named here; init calls its init and registers
	 * it as this mod's GUI handler.
	 */
	@SidedProxy(clientSide = "brad16840.balancedexchange.ClientProxy", serverSide = "brad16840.balancedexchange.Proxy")
	public static Proxy proxy;

	/**
	 * Stays null until init creates it, so nothing may send before init; messages are registered
	 * on it right after it is created.
	 */
	public static MessageChannel channel;

	/**
	 * These stay null until preInit builds them; other classes and the tests reach the mod's items
	 * and blocks through them.
	 */
	public static AmuletOfTransmutation amulet;
	public static AreaUpgrade areaUpgrade;
	public static BlockOfReactivity blockOfReactivity;
	public static BlockOfStability blockOfStability;
	public static BlockOfReactivity.Radiation reactiveGlow;
	public static TransmutationChest transmutationChest;

	public static KeyBindingRegistry.KeyHandler modeKeyHandler;
	public static KeyBindingRegistry.KeyHandler pickKeyHandler;
	public static KeyBindingRegistry.KeyHandler nextFavouriteKeyHandler;
	public static KeyBindingRegistry.KeyHandler prevFavouriteKeyHandler;

	/**
	 * Client options; each initial value doubles as the default written to the config file when
	 * its key is missing.
	 */
	public static int screenOffset = 0;
	public static boolean invertAmuletScrollDirection = false;
	public static boolean dualHotbarSupport = false;
	public static int amuletScrollDelay = 5;

	/**
	 * Set in preInit and used for every MPB file; EditorKeysTest reads this private field by
	 * reflection, so the test depends on its name.
	 */
	private static File configDirectory;

	/**
	 * Picks, for one registered item, the entries that saveMPBValues writes.
	 */
	public static interface MPBFilter
	{
		/**
		 * Called once per registered item with an empty list; each entry it adds becomes one line
		 * in the file.
		 */
		public void filterItems(Item item, String id, ArrayList<AmuletOfTransmutation.MPBEntry> values);
	}

	@Mod.EventHandler
	public void preInit(FMLPreInitializationEvent event)
	{
		configDirectory = event.getModConfigurationDirectory();
		Configuration config = new Configuration(event.getSuggestedConfigurationFile());
		config.load();
		// config.get takes the current field value as its default, so a missing key is created
		// with that value and written out by the save below.
		screenOffset = config.get("client", "screenOffset", screenOffset).getInt();
		invertAmuletScrollDirection = config.get("client", "invertAmuletScrollDirection", invertAmuletScrollDirection).getBoolean(invertAmuletScrollDirection);
		dualHotbarSupport = config.get("client", "dualHotbarSupport", dualHotbarSupport).getBoolean(dualHotbarSupport);
		amuletScrollDelay = config.get("client", "amuletScrollDelay", amuletScrollDelay).getInt();

		// Server options go only into underscore fields; they take effect when copyServerSettings
		// copies them at server start.
		AmuletContainer._canCreateItems = config.get("server", "canCreateItems", AmuletContainer._canCreateItems).getBoolean(AmuletContainer._canCreateItems);
		AmuletOfTransmutation._allowQuickCreate = config.get("server", "allowQuickCreate", AmuletOfTransmutation._allowQuickCreate).getBoolean(AmuletOfTransmutation._allowQuickCreate);
		AmuletOfTransmutation._allowTransmutationOfRadiation = config.get("server", "allowTransmutationOfRadiation", AmuletOfTransmutation._allowTransmutationOfRadiation).getBoolean(AmuletOfTransmutation._allowTransmutationOfRadiation);
		AmuletOfTransmutation._allowSurveying = config.get("server", "allowSurveying", AmuletOfTransmutation._allowSurveying).getBoolean(AmuletOfTransmutation._allowSurveying);
		AmuletOfTransmutation._reactivityBlocksCanBeTransmuted = config.get("server", "reactivityBlocksCanBeTransmuted", AmuletOfTransmutation._reactivityBlocksCanBeTransmuted).getBoolean(AmuletOfTransmutation._reactivityBlocksCanBeTransmuted);
		AmuletOfTransmutation._learnThreshold = config.get("server", "learnThreshold", AmuletOfTransmutation._learnThreshold).getInt();
		AmuletOfTransmutation._rechargeScale = config.get("server", "rechargeScale", AmuletOfTransmutation._rechargeScale).getDouble(AmuletOfTransmutation._rechargeScale);
		AmuletOfTransmutation._upgradedRange = config.get("server", "upgradedRange", AmuletOfTransmutation._upgradedRange).getDouble(AmuletOfTransmutation._upgradedRange);
		AmuletOfTransmutation._borderThreshold = (float) config.get("server", "borderThreshold", AmuletOfTransmutation._borderThreshold).getDouble(AmuletOfTransmutation._borderThreshold);
		AmuletOfTransmutation._maximumChainLength = config.get("server", "maximumChainLength", AmuletOfTransmutation._maximumChainLength).getInt();
		String defaultItem = config.get("server", "defaultItem", "minecraft:dirt").getString();
		int defaultItemDamage = config.get("server", "defaultItemDamage", 0).getInt();
		BlockOfReactivity._canClimbReactivityBlocks = config.get("server", "canClimbReactivityBlocks", BlockOfReactivity._canClimbReactivityBlocks).getBoolean(BlockOfReactivity._canClimbReactivityBlocks);
		AreaUpgrade._maximumSideLength = config.get("server", "maximumSideLength", AreaUpgrade._maximumSideLength).getInt();
		// 0 leaves the recharge mode to the precharge upgrade, 1 forces precharging, 2 forbids it.
		int forceRechargeMode = config.get("server", "forceRechargeMode", 0).getInt();
		// Example: 1 gives true, 0 gives null, and 2 or any other number gives false.
		AmuletStack._forceRechargeMode = forceRechargeMode == 0 ? null : forceRechargeMode == 1;
		TransmutationChest._requirePermissionToDestroyTransmutationChest = config.get("server", "requirePermissionToDestroyTransmutationChest", TransmutationChest._requirePermissionToDestroyTransmutationChest).getBoolean(TransmutationChest._requirePermissionToDestroyTransmutationChest);
		// Per-core and per-block efficiencies, kept as arrays; copyServerSettings clones them
		// rather than sharing them.
		AmuletStack._creationEfficiencyPerReactivityCore = config.get("server", "creationEfficiencyPerReactivityCore", AmuletStack._creationEfficiencyPerReactivityCore).getDoubleList();
		AmuletStack._rechargeEfficiencyPerReactivityBlock = config.get("server", "rechargeEfficiencyPerReactivityBlock", AmuletStack._rechargeEfficiencyPerReactivityBlock).getDoubleList();
		// Saving after all the gets writes any keys that were missing, with their defaults, back
		// to the file.
		config.save();

		amulet = new AmuletOfTransmutation("amuletOfTransmutation");
		areaUpgrade = new AreaUpgrade("areaUpgrade");
		// The upgrades held only in locals here stay reachable afterwards through the AmuletStack
		// filters set below.
		ChainUpgrade chainUpgrade = new ChainUpgrade("chainUpgrade");
		CoreUpgrade coreUpgrade = new CoreUpgrade("coreUpgrade");
		ProductivityUpgrade productivityUpgrade = new ProductivityUpgrade("productivityUpgrade");
		AmuletRestorer amuletRestorer = new AmuletRestorer("amuletRestorer");
		OtherUpgrade rangeUpgrade = new OtherUpgrade("rangeUpgrade");
		OtherUpgrade surveyorUpgrade = new OtherUpgrade("surveyorUpgrade");
		OtherUpgrade prechargeUpgrade = new OtherUpgrade("prechargeUpgrade");
		GameRegistry.registerItem(amulet, "amuletOfTransmutation");
		GameRegistry.registerItem(areaUpgrade, "areaUpgrade");
		GameRegistry.registerItem(chainUpgrade, "chainUpgrade");
		GameRegistry.registerItem(coreUpgrade, "coreUpgrade");
		GameRegistry.registerItem(productivityUpgrade, "productivityUpgrade");
		GameRegistry.registerItem(amuletRestorer, "amuletRestorer");
		GameRegistry.registerItem(rangeUpgrade, "rangeUpgrade");
		GameRegistry.registerItem(surveyorUpgrade, "surveyorUpgrade");
		GameRegistry.registerItem(prechargeUpgrade, "prechargeUpgrade");

		blockOfReactivity = new BlockOfReactivity("blockOfReactivity");
		reactiveGlow = new BlockOfReactivity.Radiation("reactiveGlow");
		blockOfStability = new BlockOfStability("blockOfStability");
		transmutationChest = new TransmutationChest("transmutationChest");
		GameRegistry.registerBlock(blockOfReactivity, "blockOfReactivity");
		GameRegistry.registerBlock(reactiveGlow, "reactiveGlow");
		GameRegistry.registerBlock(blockOfStability, "blockOfStability");
		GameRegistry.registerBlock(transmutationChest, "transmutationChest");
		// The tile entity id carries the mod id; saved chests are matched back to
		// TransmutationChestTileEntity by it.
		GameRegistry.registerTileEntity(TransmutationChestTileEntity.class, "balancedexchange:transmutationChest");

		// The descriptor and damage read from the config become a stack only here, after the items
		// and blocks above are registered.
		AmuletOfTransmutation._defaultItem = new ItemStack(AmuletStack.getItem(defaultItem), 1, defaultItemDamage);

		// Each filter gets the item it matches; AmuletStack.getUpgrade finds upgrades through
		// these, so they must be set before any amulet is used. The last three filters match the
		// item forms of blocks, two of them this mod's own.
		AmuletStack.filter_areaUpgrade.item = areaUpgrade;
		AmuletStack.filter_chainUpgrade.item = chainUpgrade;
		AmuletStack.filter_productivityUpgrade.item = productivityUpgrade;
		AmuletStack.filter_efficiencyUpgrade.item = coreUpgrade;
		AmuletStack.filter_rangeUpgrade.item = rangeUpgrade;
		AmuletStack.filter_surveyorUpgrade.item = surveyorUpgrade;
		AmuletStack.filter_prechargeUpgrade.item = prechargeUpgrade;
		AmuletStack.filter_stabilityUpgrade.item = Item.func_150898_a(blockOfStability);
		AmuletStack.filter_reactivityUpgrade.item = Item.func_150898_a(blockOfReactivity);
		AmuletStack.filter_bedrockUpgrade.item = Item.func_150898_a(Blocks.field_150357_h);
	}

	@Mod.EventHandler
	public void init(FMLInitializationEvent event)
	{
		// The channel must exist with its messages registered before proxy.init and before any
		// login, since onPlayerLoggedIn sends through it.
		channel = new MessageChannel("balancedexchange");
		PacketHandler.registerMessages(channel);
		proxy.init(this);
		NetworkRegistry.INSTANCE.registerGuiHandler(this, proxy);
		// Registering on the FML bus is what delivers onPlayerLoggedIn.
		FMLCommonHandler.instance().bus().register(this);
		// ClientEvents uses the client's Minecraft object, so it is built only on the client side.
		if (FMLCommonHandler.instance().getSide() == Side.CLIENT)
			MinecraftForge.EVENT_BUS.register(new ClientEvents());

		// Defaults come first, then the glow's fixed value, then the saved overrides, so a line in
		// the overrides file replaces either of them.
		MPBValues.setDefaultMPBValues();
		// The glow cannot be consumed; made "at no cost" (-1), it lets the amulet erase blocks
		// where allowTransmutationOfRadiation makes it an active item.
		MPBValues.setMPBValue(reactiveGlow, 0, -1);
		loadOverriddenMPBValues();
	}

	@Mod.EventHandler
	public void serverStarting(FMLServerStartingEvent event)
	{
		// Runs at every server start, so the settings in effect are reset from this instance's
		// config before any player logs in.
		copyServerSettings();
	}

	@SubscribeEvent
	public void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event)
	{
		channel.sendToPlayer(event.player, new PacketHandler.InitializePlayer());
	}

	/**
	 * The client-side handlers: the overlay and the icons it draws from the block atlas.
	 */
	public static class ClientEvents
	{
		/**
		 * Constructed once, in init; the overlay it registers is given the singleton Minecraft
		 * client.
		 */
		public ClientEvents()
		{
			MinecraftForge.EVENT_BUS.register(new AmuletGuiOverlay(Minecraft.func_71410_x()));
		}

		@SubscribeEvent
		public void onTextureStitch(TextureStitchEvent.Pre event)
		{
			// The stitch event fires for each atlas; only the one whose type is 0 gets the
			// overlay's icons, registered in this Pre phase before stitching.
			if (event.map.func_130086_a() == 0)
				AmuletGuiOverlay.registerIcons(event.map);
		}
	}

	/**
	 * The plain fields are what the code reads; a client gets them again from InitializePlayer.
	 */
	private static void copyServerSettings()
	{
		// The underscore fields are only read here; the rest of the mod reads the plain fields
		// these assignments fill.
		AmuletContainer.canCreateItems = AmuletContainer._canCreateItems;
		AmuletOfTransmutation.allowQuickCreate = AmuletOfTransmutation._allowQuickCreate;
		AmuletOfTransmutation.allowTransmutationOfRadiation = AmuletOfTransmutation._allowTransmutationOfRadiation;
		AmuletOfTransmutation.allowSurveying = AmuletOfTransmutation._allowSurveying;
		AmuletOfTransmutation.reactivityBlocksCanBeTransmuted = AmuletOfTransmutation._reactivityBlocksCanBeTransmuted;
		AmuletOfTransmutation.learnThreshold = AmuletOfTransmutation._learnThreshold;
		AmuletOfTransmutation.rechargeScale = AmuletOfTransmutation._rechargeScale;
		AmuletOfTransmutation.upgradedRange = AmuletOfTransmutation._upgradedRange;
		AmuletOfTransmutation.borderThreshold = AmuletOfTransmutation._borderThreshold;
		AmuletOfTransmutation.maximumChainLength = AmuletOfTransmutation._maximumChainLength;
		// The stack and the two arrays are copied, so changes made through the plain fields never
		// reach the configured values.
		AmuletOfTransmutation.defaultItem = AmuletOfTransmutation._defaultItem.func_77946_l();
		BlockOfReactivity.canClimbReactivityBlocks = BlockOfReactivity._canClimbReactivityBlocks;
		AreaUpgrade.maximumSideLength = AreaUpgrade._maximumSideLength;
		AmuletStack.forceRechargeMode = AmuletStack._forceRechargeMode;
		TransmutationChest.requirePermissionToDestroyTransmutationChest = TransmutationChest._requirePermissionToDestroyTransmutationChest;
		AmuletStack.creationEfficiencyPerReactivityCore = AmuletStack._creationEfficiencyPerReactivityCore.clone();
		AmuletStack.rechargeEfficiencyPerReactivityBlock = AmuletStack._rechargeEfficiencyPerReactivityBlock.clone();
	}

	/**
	 * Writes one line "descriptor metadata consumed created" for each entry the filter returns.
	 */
	public static void saveMPBValues(String name, MPBFilter filter)
	{
		// The name picks the file; for example, Assigned gives balancedexchange-Assigned.txt. An
		// existing file is overwritten.
		File file = new File(configDirectory, "balancedexchange-" + name + ".txt");
		try (PrintWriter out = new PrintWriter(file, "UTF-8"))
		{
			ArrayList<AmuletOfTransmutation.MPBEntry> values = new ArrayList<AmuletOfTransmutation.MPBEntry>();
			// One list is reused and cleared before each filter call, so no entries carry over
			// from the previous item.
			for (Object item : GameData.getItemRegistry())
			{
				String id = AmuletStack.getDescriptor((Item) item);
				values.clear();
				filter.filterItems((Item) item, id, values);
				// Example line: minecraft:stone 0 1 1, for metadata 0, consumed 1 and created 1.
				for (AmuletOfTransmutation.MPBEntry entry : values)
					out.println(id + " " + entry.metadata + " " + entry.consumed + " " + entry.created);
			}
		}
		catch (IOException e)
		{
			// An unwritable file or an unsupported charset is logged, not thrown.
			Logger.logger.warn("Could not save " + file + ": " + e);
		}
	}

	/**
	 * Shared by the save and load methods so that both use the same file name.
	 */
	private static File overriddenMPBFile()
	{
		return new File(configDirectory, "balancedexchange-Overridden.txt");
	}

	/**
	 * Writes one line "descriptor metadata consumed created dispensable" for each overridden value.
	 */
	public static void saveOverriddenMPBValues()
	{
		try (PrintWriter out = new PrintWriter(overriddenMPBFile(), "UTF-8"))
		{
			for (String id : AmuletOfTransmutation.overriddenMPBValues.keySet())
			{
				// Values come from the server-side table, so the file records what is in effect,
				// not what it held before.
				HashMap<Integer, AmuletOfTransmutation.MPBEntry> map = AmuletOfTransmutation.MPB_ServerSide.get(id);
				for (int metadata : AmuletOfTransmutation.overriddenMPBValues.get(id))
				{
					AmuletOfTransmutation.MPBEntry entry = map.get(metadata);
					// The dispensable flag is looked up under a key built from the descriptor and
					// metadata, such as itemminecraft:dirtdam0.
					out.println(id + " " + metadata + " " + entry.consumed + " " + entry.created + " "
							+ AmuletOfTransmutation.dispensableItems.contains("item" + id + "dam" + metadata));
				}
			}
		}
		catch (IOException e)
		{
			Logger.logger.warn("Could not save " + overriddenMPBFile() + ": " + e);
		}
	}

	private static void loadOverriddenMPBValues()
	{
		File file = overriddenMPBFile();
		// A missing file means there are no overrides and is not an error.
		if (!file.exists())
			return;
		try (BufferedReader in = new BufferedReader(new FileReader(file)))
		{
			// The flag stays set while the file's values are applied, and the finally block clears
			// it even when a line fails to parse.
			AmuletOfTransmutation.settingOverriddenMPBValues = true;
			for (String line = in.readLine(); line != null; line = in.readLine())
			{
				String[] parts = line.trim().split(" ");
				// Lines with fewer than five space-separated fields, blank ones included, are
				// skipped; fields after the fifth are ignored.
				if (parts.length < 5)
					continue;
				int metadata = Integer.parseInt(parts[1]);
				MPBValues.setMPBValue(parts[0], metadata, Integer.parseInt(parts[2]), Integer.parseInt(parts[3]));
				// Only the text true, in any case, marks the item dispensable. For example,
				// minecraft:dirt 0 1 1 true sets the value and adds dirt with metadata 0.
				if (Boolean.parseBoolean(parts[4]))
					AmuletOfTransmutation.addDispensableItem(parts[0], metadata);
			}
		}
		catch (IOException e)
		{
			// Read errors are logged, and values applied from lines before the error stay in
			// place.
			Logger.logger.warn("Could not read " + file + ": " + e);
		}
		finally
		{
			AmuletOfTransmutation.settingOverriddenMPBValues = false;
		}
	}
}
