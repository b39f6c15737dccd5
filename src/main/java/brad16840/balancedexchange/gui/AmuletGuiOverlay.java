/*
 * Client-side HUD and input layer for the transmutation amulet. During block highlighting it draws
 * charge-stage textures over the blocks of the current transmutation, or a plain selection outline
 * when there is none to show. During the hotbar overlay it draws the active items, mode labels,
 * stored matter and recharge time for one or both click sides. Mouse events drive two switching
 * sessions kept in shared static state. Sneak plus scroll opens a sorted quick list of items, and
 * the mode key plus scroll opens the lists of valid modes; more scrolling moves amountChanged. A
 * click, or releasing the key, commits through setBlock or setMode. Scroll input is ignored until
 * ticksHeld, counted once per hotbar frame, reaches the configured delay, and until sneak has been
 * released at least once while the amulet is held.
 */
package brad16840.balancedexchange.gui;

import brad16840.balancedexchange.AmuletStack;
import brad16840.balancedexchange.BalancedExchange;
import brad16840.balancedexchange.ClientProxy;
import brad16840.balancedexchange.PacketHandler;
import brad16840.balancedexchange.Transmutation;
import brad16840.balancedexchange.blocks.BlockOfReactivity;
import brad16840.balancedexchange.items.AmuletOfTransmutation;
import brad16840.common.BlockPos;
import brad16840.common.Common;
import brad16840.common.ContainerStackGui;
import brad16840.common.Translatable;
import brad16840.common.UniqueItem;
import brad16840.common.UniqueItemData;
import brad16840.common.UniqueItemInventory;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.util.ArrayList;

import net.minecraft.block.Block;
import net.minecraft.block.material.Material;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.renderer.OpenGlHelper;
import net.minecraft.client.renderer.RenderBlocks;
import net.minecraft.client.renderer.RenderGlobal;
import net.minecraft.client.renderer.RenderHelper;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.entity.RenderItem;
import net.minecraft.client.renderer.texture.IIconRegister;
import net.minecraft.client.renderer.texture.TextureMap;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.Blocks;
import net.minecraft.item.ItemStack;
import net.minecraft.util.IIcon;
import net.minecraft.util.MovingObjectPosition;
import net.minecraft.world.World;
import net.minecraftforge.client.event.DrawBlockHighlightEvent;
import net.minecraftforge.client.event.MouseEvent;
import net.minecraftforge.client.event.RenderGameOverlayEvent;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

@SideOnly(Side.CLIENT)
public class AmuletGuiOverlay extends Gui
{

    /**
     * Set once in the constructor and used by the instance handlers; the static helpers fetch the
     * client themselves.
     */
    private Minecraft mc;
    /**
     * One shared renderer draws every item icon on the HUD, both the active items and the
     * quick-list fan.
     */
    protected static final RenderItem itemRenderer = new RenderItem();

    /**
     * Counted down by one per hotbar frame; while it is above zero and modeChangeLeft matches the
     * side being labelled, getModeString shows the real mode instead of the sneak "air" label.
     */
    public static int modeChangeTimer = 0;
    public static boolean modeChangeLeft = false;

    private static final String modePrefix = "gui.amuletoverlay.mode.";
    /**
     * Indexed by mode - 1, so mode 1 reads "chain" and mode 6 reads "survey"; mode 0 never indexes
     * this array and uses the block, build or transmute keys instead.
     */
    private static final String[] modetypes = new String[] { "chain", "area", "fill", "confined", "conversion", "survey" };

    /**
     * At most one session is meant to run at a time: every commit path clears both flags together.
     */
    private static boolean isSwitchingBlock = false,
                           isSwitchingMode = false;
    /**
     * During block switching, quickList is kept in ascending valueOrder with no comparator-equal
     * duplicates, and leftIndex/rightIndex are positions in it; during mode switching the same
     * indices are positions in the mode lists. amountChanged is the net number of scroll steps
     * since the session began.
     */
    private static ArrayList<ItemStack> quickList;
    private static int leftIndex, rightIndex,
                       amountChanged = 0;

    /**
     * Mode numbers 0 to 6 that isValidMode accepted for each side, in ascending order.
     */
    private static ArrayList<Integer> leftModeList = new ArrayList<Integer>(),
                                      rightModeList = new ArrayList<Integer>();

    /**
     * Hotbar frames since the amulet was last not held, a foreign screen was open, or a block was
     * committed; onMouseEvent ignores input until this reaches amuletScrollDelay.
     */
    private static int ticksHeld = 0;
    /**
     * Latches true once a frame is seen with the amulet held and sneak up, so a sneak that was
     * already down when the amulet came into hand cannot start switching.
     */
    private static boolean hasHeldUnshifted = false;
    
    /**
     * Bound to one client world; render rebuilds it when the world reference changes.
     */
    private RenderBlocks renderBlocks;
    
    /**
     * Filled by registerIcons with 8 normal stages and 6 reactivity stages, ordered by the 1-based
     * texture suffix.
     */
    private static IIcon[] transmutationStages;
    private static IIcon[] reactivityTransmutationStages;
    
    /**
     * Seven fan slots with the centre at index 3 sitting on (0,0); the outer slots step 18 pixels
     * vertically and are indented by up to 14 pixels, so the fan curves away from the anchor.
     */
    private static final int[] xOffsets = { 14, 9, 4, 0, 4, 9, 14 };
    private static final int[] yOffsets = { -54, -36, -18, 0, 18, 36, 54 };
	
	/**
	 * Keeps the client reference used by the instance event handlers.
	 */
	public AmuletGuiOverlay(Minecraft mc)
	{
		
	    this.mc = mc;
	    
	}
	
    /**
     * Returns true only when the amulet is held, its stack can be created, and the quick list
     * holds at least two entries after both active items are merged in; only then is
     * isSwitchingBlock set.
     */
    private static boolean startSwitchingBlock()
    {

        Minecraft mc = Minecraft.func_71410_x();
        if (mc != null && mc.field_71439_g != null)
        {
            EntityPlayer player = mc.field_71439_g;
            ItemStack item = player.func_71045_bC();
            if (item != null && item.func_77973_b() instanceof AmuletOfTransmutation)
            {
                // Create an amulet stack based on the player's current held item.
                AmuletStack amulet = AmuletStack.create(player, UniqueItem.getIdentifier(item));
                if (amulet == null) return false;

                // Starts the preview at the items that are currently active.
                amountChanged = 0;

                // Grab the list (sorted) of known items.
                quickList = amulet.getQuickList();
                
                // true asks for the left-click item, false for the right-click item.
                ItemStack left = amulet.getActiveItem(true);
                ItemStack right= amulet.getActiveItem(false);
                // Insert the left and right items into the list (as necessary, without creating duplicates)
                // And set the left and right indices accordingly.
                rightIndex = leftIndex = addToQuickList(left);
                // When both items compare equal they share one entry and both indices point to it.
                // Example: list [A, C], left C, right B gives leftIndex 1, then B is inserted at
                // 1, giving [A, B, C]; rightIndex is 1 and the lookup below moves leftIndex to 2.
                if (AmuletOfTransmutation.valueOrder.compare(left, right) != 0)
                    rightIndex = addToQuickList(right);
                // Right may have been inserted before left, so left is looked up again.
                leftIndex = addToQuickList(left);
                
                // If the quickList only contains one item, don't start switching.
                if (quickList.size() < 2) return false;
                else isSwitchingBlock = true;
                
                return true;
            }
            else return false;
        }
        else return false;
        
    }
	
    /**
     * Builds the lists of valid modes for each side and points each index at the current mode; if
     * the current mode is not valid, that index stays 0. Returns true whenever the amulet is held
     * and its stack exists.
     */
    private static boolean startSwitchingMode()
    {

        Minecraft mc = Minecraft.func_71410_x();
        if (mc != null && mc.field_71439_g != null)
        {
            EntityPlayer player = mc.field_71439_g;
            ItemStack item = player.func_71045_bC();
            if (item != null && item.func_77973_b() instanceof AmuletOfTransmutation)
            {
                // Create an amulet stack based on the player's current held item.
                AmuletStack amulet = AmuletStack.create(player, UniqueItem.getIdentifier(item));
                if (amulet == null) return false;

                // Reset / initialize data.
                amountChanged = 0;
                // Lists from an earlier session are cleared so modes are not duplicated.
                leftModeList.clear();
                rightModeList.clear();
                rightIndex = 0;
                leftIndex = 0;
                
                // Get the uuid and inventory for this player/amulet combination.
                String uuid = amulet.getIdentifier();
                UniqueItemInventory inventory = UniqueItemInventory.createInventory(BalancedExchange.amulet, player, uuid);

                // Left mode enumeration.
                int mode = amulet.getMode(true);
                // Example: valid modes 0, 2 and 6 with current mode 2 give leftModeList [0, 2, 6]
                // and leftIndex 1.
                for (int i = 0; i <= 6; ++i)
                {
                    if (amulet.isValidMode(inventory, uuid, i, true))
                    {
                        if (i == mode) leftIndex = leftModeList.size();
                        leftModeList.add(i);
                    }
                }
                
                // Right mode enumeration.
                mode = amulet.getMode(false);
                for (int i = 0; i <= 6; ++i)
                {
                    if (amulet.isValidMode(inventory, uuid, i, false))
                    {
                        if (i == mode) rightIndex = rightModeList.size();
                        rightModeList.add(i);
                    }
                }
                
                // Reset the mode key handler's held state.
                ((ClientProxy.ModeKeyHandler)BalancedExchange.modeKeyHandler).beingHeld = false;
                // Set last, after both lists are complete, because getMode reads them as soon as
                // this flag is seen.
                isSwitchingMode = true;
                
                return true;
            }
            else return false;
        }
        else return false;
        
    }
	
    /**
     * Linear scan of the sorted list. It returns the index of a comparator-equal entry, or inserts
     * before the first greater entry and returns that slot. This keeps the list ascending with no
     * duplicates. Example: with entries ranked 1, 3, 5, inserting rank 4 stops at i = 2 and lands
     * there.
     */
    private static int addToQuickList(ItemStack item)
    {
        for(int i = 0; i < quickList.size(); ++i)
        {
            int cmp = AmuletOfTransmutation.valueOrder.compare(quickList.get(i), item);
            
            if (cmp < 0) continue;
            if (cmp > 0)
            {
                quickList.add(i, item);
                return i;
            }
            else return i; // cmp == 0
        }
        // Greater than every entry, or the list is empty: append it at the end.
        quickList.add(item);
        return quickList.size() - 1;
    }
	
	/**
	 * Offsets the index by the scroll amount and wraps it into range. Example: size 5, index 4,
	 * amountChanged 3 gives 7, then 2. A null or empty list yields the default item.
	 */
	private ItemStack getQuickItem(int index)
	{
		
		if (quickList == null || quickList.size() == 0) return AmuletOfTransmutation.defaultItem;
		// Wrapping is done by repeated addition or subtraction, so any scroll distance and any fan
		// offset of -3 to +3 lands on a valid slot.
		index += amountChanged;
		while (index >= quickList.size()) index -= quickList.size();
		while (index < 0) index += quickList.size();
		
		return quickList.get(index);
		
	}
    
    /**
     * Same wrap as getQuickItem, but the scroll amount is subtracted. Example: list [0, 2, 6],
     * index 1, amountChanged -1 gives 2, which is mode 6.
     */
    private int getMode(boolean left)
    {
        int index;
        index = (left ? leftIndex : rightIndex);
        
        index -= amountChanged;
        
        int amount = (left ? leftModeList.size() : rightModeList.size());

        while (index >= amount) index -= amount;
        while (index < 0) index += amount;
        
        return (left ? leftModeList.get(index) : rightModeList.get(index));
    }
	
	/**
	 * Texture names use a 1-based suffix, so array slot i holds stage i + 1.
	 */
	public static void registerIcons(IIconRegister iconRegister)
	{
	    
	    transmutationStages = new IIcon[8];
	    reactivityTransmutationStages = new IIcon[6];
	    
	    for (int i = 0; i < transmutationStages.length; ++i)
	        transmutationStages[i] = iconRegister.func_94245_a("balancedexchange:transmute_stage_" + (i + 1));

        for (int i = 0; i < reactivityTransmutationStages.length; ++i)
            reactivityTransmutationStages[i] = iconRegister.func_94245_a("balancedexchange:transmute_reactivity_stage_" + (i + 1));
	    
	}
	
    /**
     * Runs only while the amulet is the current item, and picks one of three drawings. A
     * transmutation with a result and a type other than 1 gets a stage overlay on every result
     * block. A type 2 transmutation without a result gets a single reactivity overlay at its
     * position. Anything else gets a thin outline around the targeted block.
     */
    @SubscribeEvent
    public void render(DrawBlockHighlightEvent event)
    {
        
        if (event.currentItem != null && event.currentItem.func_77973_b() instanceof AmuletOfTransmutation)
        {
            
            Minecraft mc = Minecraft.func_71410_x();

            // Rebuilt when absent or when the client world has changed, so blocks are read from
            // the world being shown.
            if (renderBlocks == null || renderBlocks.field_147845_a != mc.field_71441_e) renderBlocks = new RenderBlocks(mc.field_71441_e);
                
            EntityPlayer player = event.player;
            // Interpolates between the last and current tick positions so the overlay moves
            // smoothly. Example: last x 10, current x 11, partialTicks 0.25 gives 10.25.
            double playerX = player.field_70142_S + (player.field_70165_t - player.field_70142_S) * event.partialTicks;
            double playerY = player.field_70137_T + (player.field_70163_u - player.field_70137_T) * event.partialTicks;
            double playerZ = player.field_70136_U + (player.field_70161_v - player.field_70136_U) * event.partialTicks;
            
            Transmutation transmutation = AmuletOfTransmutation.currentTransmutation;
            
            if (!mc.func_147113_T()) AmuletOfTransmutation.canAmass = true;
            
            transmutation = AmuletOfTransmutation.currentTransmutation;
            if (transmutation != null && transmutation.pos != null && transmutation.result != null && transmutation.type != 1)
            {
                
                // A running transmutation carries its own amulet state; otherwise the stack is
                // rebuilt from the item in hand.
                AmuletStack amulet;
                if (transmutation.state != null)
                    amulet = transmutation.state.amulet;
                else amulet = AmuletStack.create(player, UniqueItem.getIdentifier(player.func_70694_bm()));
                // Uses the item of the click side that started the transmutation, seen as its
                // block form.
                Block activeBlock = Block.func_149634_a(amulet.getActiveItem(transmutation.isLeftClick).func_77973_b());
                
                IIcon[] icons = transmutationStages;
                // Reactivity icons apply when the active block is a reactivity block, except for
                // type 3.
                if (activeBlock instanceof BlockOfReactivity && transmutation.type != 3)
                    icons = reactivityTransmutationStages;
                
                if (event.target.field_72313_a == MovingObjectPosition.MovingObjectType.BLOCK)
                {
                    
                    // Each block gets its own full GL set-up and tessellator pass; a null entry
                    // stands for transmutation.pos.
                    for(BlockPos pos : transmutation.result.blocks)
                    {
                        
                        GL11.glEnable(GL11.GL_BLEND);
                        
                        if (pos == null) pos = transmutation.pos;
                        
                        Minecraft.func_71410_x().func_110434_K().func_110577_a(TextureMap.field_110575_b);
                        
                        GL11.glColor4f(1.0F, 1.0F, 1.0F, 0.5F);
                        // Standard alpha blending with 0.5 alpha makes the overlay translucent.
                        OpenGlHelper.func_148821_a(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA, 1, 0);
                        GL11.glPushMatrix();
                        // The negative polygon offset pulls the overlay toward the camera so it
                        // wins the depth test against the block's own faces.
                        GL11.glPolygonOffset(-3.0F, -3.0F);
                        GL11.glEnable(GL11.GL_POLYGON_OFFSET_FILL);
                        GL11.glEnable(GL11.GL_ALPHA_TEST);
                        Tessellator tessellator = Tessellator.field_78398_a;
                        tessellator.func_78382_b();
                        // Translating by the negated camera position turns world block coordinates
                        // into camera-relative ones.
                        tessellator.func_78373_b(-playerX, -playerY, -playerZ);
                        Minecraft.func_71410_x().field_71460_t.func_78463_b(0.0D);
                    
                        double relX = pos.x - playerX;
                        double relY = pos.y - playerY;
                        double relZ = pos.z - playerZ;
                        
                        // Example with 8 icons and chargeRequired 10: chargeAmassed 5 gives 4 * 8
                        // / 10 = 3, chargeAmassed 10 gives 7, and chargeAmassed 0 gives -8 / 10,
                        // which truncates to 0; the clamps below hold the range 0 to icons.length
                        // - 1.
                        int stage = (transmutation.chargeAmassed - 1) * icons.length / transmutation.chargeRequired;
                        if (stage >= icons.length) stage = icons.length - 1;
                        if (stage < 0) stage = 0;
                        
                        Block block = event.player.field_70170_p.func_147439_a(pos.x, pos.y, pos.z);
                        
                        // From stage 4 on, show the active block instead of the original block.
                        Block showBlock = (stage < 4 || activeBlock instanceof BlockOfReactivity ? block : activeBlock);
                        
                        // Type 3 keeps the original block and runs the later stages backwards.
                        if (transmutation.type == 3)
                        {
                            showBlock = block;
                            // With 8 icons, stages 4 to 7 become 3 down to 0. Example: stage 5
                            // gives 8 - 5 - 1 = 2.
                            if (stage > 3) stage = icons.length - stage - 1;
                        }
                        
                        // Comparing the squared distance with 1024 tests the 32-block radius
                        // without a square root.
                        if (relX * relX + relY * relY + relZ * relZ <= 1024D) // 32 blocks
                        {
                            // Reactivity blocks run their stages backwards using a fixed vanilla
                            // block's shape: stage 0 shows icon 5 and stage 5 or later shows icon
                            // 0. Capping at 5 keeps the index inside both icon arrays.
                            if (block instanceof BlockOfReactivity && (
                                    activeBlock instanceof BlockOfReactivity ||
                                    !AmuletOfTransmutation.reactivityBlocksCanBeTransmuted))
                                renderBlocks.func_147792_a(
                                        Blocks.field_150346_d, pos.x, pos.y, pos.z,
                                        icons[5 - Math.min(5, stage)]);
                            else if (showBlock.func_149688_o() != Material.field_151579_a)
                            {
                                // The block is first drawn whole, and the colour is then reset to
                                // opaque white before the stage icon is laid over the same
                                // position.
                                renderBlocks.func_147805_b(showBlock, pos.x, pos.y, pos.z);
                                tessellator.func_78370_a(255, 255, 255, 255);
                                tessellator.func_78383_c();
                                
                                renderBlocks.func_147792_a(showBlock, pos.x, pos.y, pos.z, icons[stage]);
                                
                            }
                            else renderBlocks.func_147792_a(
                                    Blocks.field_150346_d, pos.x, pos.y, pos.z,
                                    icons[stage]);
                        }
                        
                        // Flushes this block's geometry and clears the translation before the GL
                        // state is restored, so every push has its pop within the same iteration.
                        tessellator.func_78381_a();
                        tessellator.func_78373_b(0.0D, 0.0D, 0.0D);
                        
                        GL11.glDisable(GL11.GL_ALPHA_TEST);
                        GL11.glPolygonOffset(0.0F, 0.0F);
                        GL11.glDisable(GL11.GL_POLYGON_OFFSET_FILL);
                        GL11.glEnable(GL11.GL_ALPHA_TEST);
                        GL11.glDepthMask(true);
                        GL11.glPopMatrix();
                        
                    }
                }
                
            }
            else if (transmutation != null && transmutation.type == 2 && transmutation.pos != null)
            {
                
                {
                    
                    // Only one position is drawn here, with reactivity icons and multiplicative
                    // blending (destination colour times source colour), which tints the block
                    // rather than fading over it.
                    IIcon[] icons = reactivityTransmutationStages;
                    BlockPos pos = transmutation.pos;
                    
                    OpenGlHelper.func_148821_a(GL11.GL_DST_COLOR, GL11.GL_SRC_COLOR, 1, 0);
                    
                    Minecraft.func_71410_x().func_110434_K().func_110577_a(TextureMap.field_110575_b);
                    
                    GL11.glColor4f(1.0F, 1.0F, 1.0F, 0.5F);
                    GL11.glPushMatrix();
                    
                    GL11.glPolygonOffset(-3.0F, -3.0F);
                    GL11.glEnable(GL11.GL_POLYGON_OFFSET_FILL);
                    GL11.glEnable(GL11.GL_ALPHA_TEST);
                    Tessellator tessellator = Tessellator.field_78398_a;
                    tessellator.func_78382_b();
                    tessellator.func_78373_b(-playerX, -playerY, -playerZ);
                    Minecraft.func_71410_x().field_71460_t.func_78463_b(0.0D);
                
                    double relX = pos.x - playerX;
                    double relY = pos.y - playerY;
                    double relZ = pos.z - playerZ;
                    
                    // Same stage formula as above, over the 6 reactivity icons; the icon index is
                    // then reversed so charge runs from icon 5 down to icon 0.
                    int stage = (transmutation.chargeAmassed - 1) * icons.length / transmutation.chargeRequired;
                    if (stage >= icons.length) stage = icons.length - 1;
                    if (stage < 0) stage = 0;

                    if (relX * relX + relY * relY + relZ * relZ <= 1024D) // 32 blocks
                    {
                        renderBlocks.func_147792_a(
                                Blocks.field_150359_w, pos.x, pos.y, pos.z,
                                icons[5 - Math.min(5, stage)]);
                    }
                    
                    tessellator.func_78381_a();
                    tessellator.func_78373_b(0.0D, 0.0D, 0.0D);
                    
                    GL11.glDisable(GL11.GL_ALPHA_TEST);
                    GL11.glPolygonOffset(0.0F, 0.0F);
                    GL11.glDisable(GL11.GL_POLYGON_OFFSET_FILL);
                    GL11.glEnable(GL11.GL_ALPHA_TEST);
                    GL11.glDepthMask(true);
                    GL11.glPopMatrix();
                }
                
            }
            else
            {
                
                // Default selection outline, drawn in translucent black with textures and depth
                // writes turned off.
                EntityPlayer entityPlayer = event.player;
                float partialTicks = event.partialTicks;
                
                if (event.target.field_72313_a == MovingObjectPosition.MovingObjectType.BLOCK)
                {
                    
                    GL11.glEnable(GL11.GL_BLEND);
                    OpenGlHelper.func_148821_a(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA, 1, 0);
                    GL11.glColor4f(0.0F, 0.0F, 0.0F, 0.4F);
                    GL11.glLineWidth(2.0F);
                    GL11.glDisable(GL11.GL_TEXTURE_2D);
                    GL11.glDepthMask(false);
                    
                    // Growing the box by 0.002 keeps the outline from z-fighting with the block
                    // faces.
                    float offset = 0.002F;
                    
                    Block block = event.player.field_70170_p.func_147439_a(event.target.field_72311_b, event.target.field_72312_c, event.target.field_72309_d);
                    
                    double camX = entityPlayer.field_70142_S + (entityPlayer.field_70165_t - entityPlayer.field_70142_S) * partialTicks;
                    double camY = entityPlayer.field_70137_T + (entityPlayer.field_70163_u - entityPlayer.field_70137_T) * partialTicks;
                    double camZ = entityPlayer.field_70136_U + (entityPlayer.field_70161_v - entityPlayer.field_70136_U) * partialTicks;
                    
                    // The selection box is expanded, then shifted by the negated camera position
                    // into view space before it is outlined.
                    RenderGlobal.func_147590_a(block.func_149633_g(entityPlayer.field_70170_p, event.target.field_72311_b, event.target.field_72312_c, event.target.field_72309_d)
                            .func_72314_b(offset, offset, offset).func_72325_c(-camX, -camY, -camZ), -1);
                    
                    // Depth writes and textures are switched back on for later rendering.
                    GL11.glDepthMask(true);
                    GL11.glEnable(GL11.GL_TEXTURE_2D);
                    GL11.glDisable(GL11.GL_BLEND);
                    
                }
                
            }
            
        }
        
    }
    
    /**
     * Commits the block preview. In single mode `left` is forced to false, so only the right side
     * changes. In survey mode (6) the scroll moves the survey setting instead of the item.
     * Otherwise the previewed item becomes active, and ticksHeld is reset so the scroll delay
     * applies again.
     */
    private void setBlock(boolean left)
    {
        AmuletStack stack = AmuletStack.create(mc.field_71439_g, UniqueItem.getIdentifier(mc.field_71439_g.func_71045_bC()));
        if (stack == null) return;
        boolean dualTransmutations = AmuletStack.isDualMode(mc.field_71439_g, stack.getIdentifier());
        left &= dualTransmutations;
        if (stack.getMode(left) == 6)
        {
            stack.setSurveyMode(stack.getSurveyMode() - amountChanged, true);
        }
        else
        {
            stack.setActiveItemStack(getQuickItem(left ? leftIndex : rightIndex), true, left);
            ticksHeld = 0;
        }
    }
    
    /**
     * Applies the previewed mode locally and sends the same side and mode to the server; `left` is
     * masked the same way as in setBlock.
     */
    private void setMode(boolean left)
    {
        AmuletStack stack = AmuletStack.create(mc.field_71439_g, UniqueItem.getIdentifier(mc.field_71439_g.func_71045_bC()));
        if (stack == null) return;
        boolean dualTransmutations = AmuletStack.isDualMode(mc.field_71439_g, stack.getIdentifier());
        left &= dualTransmutations;
        int mode = getMode(left);
        stack.setMode(left, mode);
        BalancedExchange.channel.sendToServer(new PacketHandler.ModeChange(stack.getIdentifier(), left, mode));
    }
    
    /**
     * Input is ignored while no player exists, while any screen is open, before the scroll delay
     * has passed, or before sneak has been released once with the amulet in hand.
     */
    @SubscribeEvent
    public void onMouseEvent(MouseEvent event)
    {
        
        if (mc == null || mc.field_71439_g == null || mc.field_71462_r != null || ticksHeld < BalancedExchange.amuletScrollDelay ||
                !hasHeldUnshifted)
            return;
        
        ItemStack currentItem = mc.field_71439_g.func_71045_bC();
        
        if (currentItem != null && currentItem.func_77973_b() instanceof AmuletOfTransmutation)
        {
            
            // A press during a session commits to the clicked side (button 0 left, button 1 right)
            // and is cancelled so it does not also act in the world; other buttons just end the
            // session.
            if (isSwitchingMode && event.buttonstate)
            {
                if (event.button == 1) setMode(false);
                else if (event.button == 0) setMode(true);
                isSwitchingMode = false;
                isSwitchingBlock = false;
                event.setCanceled(true);
            }
            else if (isSwitchingBlock && event.buttonstate)
            {
                if (event.button == 1) setBlock(false);
                else if (event.button == 0) setBlock(true);
                isSwitchingBlock = false;
                isSwitchingMode = false;
                event.setCanceled(true);
            }
            else if (event.dwheel != 0)
            {
                
                // A block session needs at least two items to scroll. The != acts as an exclusive
                // or with the invert setting. Example: wheel up with no inversion gives true !=
                // false, which is -1.
                if (isSwitchingMode || (isSwitchingBlock && quickList.size() > 1))
                {
                    amountChanged += (event.dwheel > 0 != BalancedExchange.invertAmuletScrollDirection ? -1 : 1);
                    event.setCanceled(true);
                }
                else if (BalancedExchange.modeKeyHandler.keyBinding.func_151470_d())
                {

                    // The first scroll with the mode key held opens the session and also counts as
                    // one step, so the preview moves right away.
                    startSwitchingMode();
                    amountChanged += (event.dwheel > 0 != BalancedExchange.invertAmuletScrollDirection ? -1 : 1);
                    event.setCanceled(true);
                    
                }
                else if (isSneakKeyDown())
                {
                    
                    // Unlike the mode key, the first sneak scroll only opens the fan;
                    // amountChanged stays 0.
                    startSwitchingBlock();
                    event.setCanceled(true);
                    
                }
                
            }
            
        }
        else
        {
            // Holding anything else ends any session so it cannot be committed later.
            isSwitchingMode = false;
            isSwitchingBlock = false;
        }
        
    }
    
	/**
	 * Returns early for every element other than the hotbar, and for cancelable events when dual
	 * hotbar support is off; everything below runs once per drawn hotbar.
	 */
	@SubscribeEvent
    public void onRenderHotBar(RenderGameOverlayEvent event)
    {
        
	    if (event.isCancelable() && 
	            !BalancedExchange.dualHotbarSupport ||
	            event.type != RenderGameOverlayEvent.ElementType.HOTBAR) return;
        
	    // This counter is what the mouse handler's scroll delay is measured in.
	    ticksHeld++;
        
        // Any screen except a ContainerStackGui hides the overlay and resets the delay and sneak
        // latch.
        if (mc.field_71462_r != null && !(mc.field_71462_r instanceof ContainerStackGui))
        {
            ticksHeld = 0;
            hasHeldUnshifted = false;
            return;
        }
        
	    if (modeChangeTimer > 0) modeChangeTimer--;
	    
		World world = mc.field_71439_g.field_70170_p;
		
		ItemStack currentItem = mc.field_71439_g.func_71045_bC();
		if (currentItem != null && currentItem.func_77973_b() == BalancedExchange.amulet)
		{
		    
		    // Re-arms the charge once per frame, also for a target past the game's block-highlight reach.
		    if (!mc.func_147113_T()) AmuletOfTransmutation.canAmass = true;
			String uuid = UniqueItem.getIdentifier(currentItem);
			// A "none" identifier has no amulet data to show.
			if (uuid.equals("none")) return;
			
			if (!hasHeldUnshifted)
			{
			    if (!isSneakKeyDown()) hasHeldUnshifted = true;
			}
			
			UniqueItemData data = UniqueItemData.get(world);
			// Without a subscription to this amulet's data, a request is sent and nothing is drawn
			// this frame.
			if (!data.isSubscribed(uuid))
			{
			    Common.channel.sendToServer(new brad16840.common.PacketHandler.SubscribeToItem(uuid));
			    return;
			}
			
			int width = event.resolution.func_78326_a();
			int height = event.resolution.func_78328_b();
			
			// Anchor just right of and below the crosshair, used for the fan and the recharge
			// text.
			int x = width / 2 + 5;
			int y = height / 2 + 5;
            
			AmuletStack stack = AmuletStack.create(mc.field_71439_g, uuid);
			if (stack == null) return;
			
			ItemStack active = stack.getActiveItem(true);
			// A stack size of 1 keeps the item overlay pass from drawing a count.
			active.field_77994_a = 1;
			int mode = stack.getMode(true);
			
			boolean dualTransmutations = AmuletStack.isDualMode(mc.field_71439_g, uuid);

	        // Force an early stop to block switching when the sneak key is un-held.
            if (isSwitchingBlock && !isSneakKeyDown())
            {
                // Commits the right-side preview; in single mode that is the only side.
                setBlock(false);
                isSwitchingBlock = false;
            }
            
	        // Force an early stop to mode switching when the mode key is un-held.
            if (isSwitchingMode)
            {
                // The left label shows the previewed mode for as long as the session runs.
                mode = getMode(true);
                if (!BalancedExchange.modeKeyHandler.keyBinding.func_151470_d())
                {
                    setMode(false);
                    isSwitchingMode = false;
                }
            }
			
			// Dual mode puts the left side in the bottom-left corner. Survey text starts at x 3
			// because no icon is drawn; other modes start at 19 to leave room for the 16-pixel
			// icon at x 2.
			if (dualTransmutations)
			{

                y -= 13;
                (new Text(getModeString(stack, uuid, mode, true).translate(), mc.field_71466_p)).setShadow(true).drawString(
                        (mode == 6 ? 3 : 19), height - 12 - BalancedExchange.screenOffset, 16777215);
                
		        if (mode != 6)
                {
		            
                    GL11.glDisable(GL11.GL_BLEND);
                    GL11.glEnable(GL12.GL_RESCALE_NORMAL);
                    RenderHelper.func_74520_c();

                    if (isSwitchingBlock)
                        for(int i = 0; i < 7; ++i)
                        {
                            // Copying keeps the size change below from touching the quick-list
                            // entries. The fan is mirrored to the left of the anchor, with the y
                            // offsets read in reverse.
                            ItemStack item = getQuickItem(leftIndex + i - 3).func_77946_l();
                            item.field_77994_a = 1;
                            itemRenderer.func_82406_b(mc.field_71466_p, mc.field_71446_o, item, x - xOffsets[i] - 28, y - yOffsets[6 - i]);
                            itemRenderer.func_77021_b(mc.field_71466_p, mc.field_71446_o, item, x - xOffsets[i] - 28, y - yOffsets[6 - i]);
                        }

                    itemRenderer.func_82406_b(mc.field_71466_p, mc.field_71446_o, active, 2, height - 18 - BalancedExchange.screenOffset);
                    itemRenderer.func_77021_b(mc.field_71466_p, mc.field_71446_o, active, 2, height - 18 - BalancedExchange.screenOffset);
                    
                    RenderHelper.func_74518_a();
                    GL11.glDisable(GL12.GL_RESCALE_NORMAL);
                    
                    // The previewed item's name is cut to 180 pixels and right-aligned so that it
                    // ends just left of the fan centre.
                    if (isSwitchingBlock)
                        (new Text(getQuickItem(leftIndex).func_82833_r(), mc.field_71466_p)).truncateString(180).setShadow(true).drawString(
                                x - xOffsets[3] - 29 - 180, y + 5 - yOffsets[3], 16777215, true);
                    
                }
				
			}
            
            active = stack.getActiveItem(false);
            active.field_77994_a = 1;
            mode = stack.getMode(false);
            
            // Adds the pending gain in proportion to charge. Example: matterGain 40, chargeAmassed
            // 3, chargeRequired 12 adds 10.
            int matter = stack.getStoredMatter();
            Transmutation transmutation = AmuletOfTransmutation.currentTransmutation;
            if (transmutation != null)
                matter += (transmutation.matterGain * transmutation.chargeAmassed) / transmutation.chargeRequired;
            
            // Force an early stop to mode switching when the mode key is un-held.
            if (isSwitchingMode)
            {
                mode = getMode(false);
                if (!BalancedExchange.modeKeyHandler.keyBinding.func_151470_d())
                {
                    setMode(false);
                    isSwitchingMode = false;
                }
            }
            
			// Dual mode uses the bottom-right corner; single mode moves the icon to the crosshair
			// anchor.
			int px = width - 18;
			int py = height - 18;
			
			if (!dualTransmutations)
			{
			    
			    px = x;
			    py = y;
			    
                (new Text(getModeString(stack, uuid, mode, false).translate(), mc.field_71466_p)).setShadow(true).drawString(3, height - 20 - BalancedExchange.screenOffset, 16777215);
                (new Text((new Translatable("gui.amuletoverlay.matter", matter)).translate(), mc.field_71466_p)).setShadow(true).drawString(3, height - 10 - BalancedExchange.screenOffset, 16777215);
			    
			}
			else
			{
			    
                (new Text(getModeString(stack, uuid, mode, false).translate(), mc.field_71466_p)).setShadow(true).drawString(width - (mode == 6 ? 3 : 19), height - 12 - BalancedExchange.screenOffset, 16777215, true);
                (new Text((new Translatable("gui.amuletoverlay.matter", matter)).translate(), mc.field_71466_p)).setShadow(true).drawString(width - 3, 3, 16777215, true);
                
			}

            if (mode != 6)
            {
                GL11.glDisable(GL11.GL_BLEND);
                GL11.glEnable(GL12.GL_RESCALE_NORMAL);
                RenderHelper.func_74520_c();
                
                // Right-side fan, drawn to the right of the anchor with the slots in forward
                // order.
                if (isSwitchingBlock)
                    for(int i = 0; i < 7; ++i)
                    {
                        ItemStack item = getQuickItem(rightIndex + i - 3).func_77946_l();
                        item.field_77994_a = 1;
                        itemRenderer.func_82406_b(mc.field_71466_p, mc.field_71446_o, item, x + xOffsets[i], y + yOffsets[i]);
                        itemRenderer.func_77021_b(mc.field_71466_p, mc.field_71446_o, item, x + xOffsets[i], y + yOffsets[i]);
                    }
                
                // In single mode the active icon sits at the fan centre, so it is hidden while the
                // fan is shown.
                if (!isSwitchingBlock || dualTransmutations)
                {
                    itemRenderer.func_82406_b(mc.field_71466_p, mc.field_71446_o, active, px, py - (dualTransmutations ? BalancedExchange.screenOffset : 0));
                    itemRenderer.func_77021_b(mc.field_71466_p, mc.field_71446_o, active, px, py - (dualTransmutations ? BalancedExchange.screenOffset : 0));
                }
                
                RenderHelper.func_74518_a();
                GL11.glDisable(GL12.GL_RESCALE_NORMAL);
                
                if (isSwitchingBlock)
                    (new Text(getQuickItem(rightIndex).func_82833_r(), mc.field_71466_p)).truncateString(180).setShadow(true).drawString(x + xOffsets[3] + 18, y + 5 + yOffsets[3], 16777215);
            }
			
			
			// Draw the amount of time left until the amulet recharges
			int recharge = stack.getRechargeTime();
			// Recharge time is counted in ticks and shown in seconds at 20 ticks per second.
			// Example: 30 ticks shows 1.5.
			if (recharge > 0)
			{
			    func_73731_b(mc.field_71466_p, (new Translatable("gui.amuletoverlay.recharge", (float)recharge / 20f)).translate(), x, y + 18, 16777215);
			}
			
		}
		else
		{
		    // Not holding the amulet resets the delay, the sneak latch and any session.
		    ticksHeld = 0;
		    hasHeldUnshifted = false;
            isSwitchingBlock = false;
            isSwitchingMode = false;
		}
    }
	
	private static boolean isSneakKeyDown()
	{
	    
	    // Pressed state of the game's sneak key binding.
	    return Minecraft.func_71410_x().field_71474_y.field_74311_E.func_151470_d();
	    
	}
	
	/**
	 * Picks the label key and its arguments. While sneaking, every mode except 3 and 6 shows "air"
	 * unless modeChangeTimer is running for this side. Modes 2 to 5 carry the area-of-effect text,
	 * and mode 6 carries the survey area, using the scrolled value during a block session. Mode 0
	 * with a productivity upgrade of nonzero damage reads "build", or "transmute" while sneaking
	 * once the timer has expired.
	 */
	public Translatable getModeString(AmuletStack stack, String uuid, int mode, boolean left)
	{
	    
		Translatable modeString = new Translatable("gui.amuletoverlay.mode.block");
		
		if (mc.field_71439_g.func_70093_af() && (modeChangeTimer < 1 || modeChangeLeft != left) && mode != 3 && mode != 6)
		    modeString.unlocalized = modePrefix + "air";
		else if (mode != 0)
		{
		    
			modeString.unlocalized = modePrefix + modetypes[mode - 1];
			if (mode == 2 || mode == 3 || mode == 4 || mode == 5)
			    modeString.args = new Object[] { stack.getAreaOfEffectString(mc.field_71439_g, uuid, left) };
            else if (mode == 6)
            {
                int surveyMode = stack.getSurveyMode();
                if (isSwitchingBlock)
                surveyMode -= amountChanged;
                modeString.args = new Object[] {stack.getSurveyAreaString(mc.field_71439_g, surveyMode)}; 
            }
            
		}
		
		if (mode == 0)
		{
		    
		    ItemStack s = AmuletStack.getUpgrade(
		            mc.field_71439_g, uuid,
		            AmuletStack.filter_productivityUpgrade, left);
		    boolean buildMode = (s != null && s.func_77960_j() != 0);
		    
		    if (buildMode)
		    {
		        if (mc.field_71439_g.func_70093_af() && modeChangeTimer < 1)
		            modeString.unlocalized = "gui.amuletoverlay.mode.transmute";
                else modeString.unlocalized = "gui.amuletoverlay.mode.build";
		    }
		    
		}

		return modeString;
		
	}
	
	/**
	 * Chainable wrapper around the font renderer: set the shadow and truncation first, then draw.
	 */
	public class Text
	{
	    
	    /**
	     * Box width for right alignment; it stays 0 unless truncateString sets it.
	     */
	    public int width;
	    public String text;
	    private FontRenderer fontRenderer;
	    
	    private boolean shadow = false;
	    
	    public Text(String text, FontRenderer fontRenderer)
	    {
	        this.text = text;
	        this.width = 0;
	        this.fontRenderer = fontRenderer;
	    }
	    
	    public Text setShadow(boolean value)
	    {
	        this.shadow = value;
	        return this;
	    }
	    
	    /**
	     * If the text is wider than the limit, it is cut to the limit minus the ellipsis width and
	     * the ellipsis is added, so the result fits within the limit.
	     */
	    public Text truncateString(int width)
	    {
	        this.width = width;
	        int length = fontRenderer.func_78256_a(text);
	        if (length > width)
	            text = fontRenderer.func_78269_a(text, width - fontRenderer.func_78256_a(ContainerStackGui.ellipsis)) + ContainerStackGui.ellipsis;
	        return this;
	    }
	    
	    public Text drawString(int x, int y, int color)
	    {
	        if (shadow) fontRenderer.func_78261_a(text, x, y, color);
	        else fontRenderer.func_78276_b(text, x, y, color);
	        return this;
	    }

        /**
         * Right alignment shifts x so the text ends at x + width. Example: width 180 and text 60
         * wide gives x + 120.
         */
        public Text drawString(int x, int y, int color, boolean rightAlign)
        {
            if (rightAlign)
            {
                int length = fontRenderer.func_78256_a(text);
                x = x + this.width - length;
            }
            return drawString(x, y, color);
        }

        /**
         * Centres on x by moving left half the text width, using integer division.
         */
        public Text drawCenteredString(int x, int y, int color)
        {
            int length = fontRenderer.func_78256_a(text);
            return drawString(x - length / 2, y, color);
        }
	    
	}
	
}
