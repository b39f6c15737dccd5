/*
 * Client-side proxy that sets up the mod's keyboard controls and builds the GUI screens requested
 * by numeric id. init creates four key handlers, registers them with KeyBindingRegistry and binds
 * a renderer to the transmutation chest tile entity. getClientGuiElement wraps the containers for
 * the amulet, the area upgrade, an amulet view and the chest in ContainerStackGui screens. The
 * three nested KeyHandler subclasses act on an AmuletStack created from the held amulet's
 * identifier. Each either acts on key press or waits for release through a beingHeld flag, and two
 * of them drop repeats within 150 time units through a lastTime field.
 */
package brad16840.balancedexchange;

import brad16840.balancedexchange.blocks.TransmutationChestRenderer;
import brad16840.balancedexchange.blocks.TransmutationChestTileEntity;
import brad16840.balancedexchange.gui.AmuletContainer;
import brad16840.balancedexchange.gui.AmuletGuiOverlay;
import brad16840.balancedexchange.gui.TransmutationChestContainer;
import brad16840.balancedexchange.items.AmuletOfTransmutation;
import brad16840.balancedexchange.items.AreaUpgrade;
import brad16840.common.ContainerStack;
import brad16840.common.ContainerStackGui;
import brad16840.common.KeyBindingRegistry;
import brad16840.common.StackableContainer;
import brad16840.common.Translatable;
import brad16840.common.UniqueItem;
import brad16840.common.UniqueItemData;
import brad16840.common.gui.PlayerContainer;
import brad16840.common.gui.RestorerContainer;

import cpw.mods.fml.client.registry.ClientRegistry;

import net.minecraft.block.Block;
import net.minecraft.client.Minecraft;
import net.minecraft.client.settings.KeyBinding;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.Blocks;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.MovingObjectPosition;
import net.minecraft.world.World;

public class ClientProxy extends Proxy {

    /**
     * When non-null, replaces the stack from player.func_71045_bC() as the item whose container is
     * opened for ids 1 and 2; nothing in this class assigns it.
     */
    public ItemStack guiItemClient;

    @Override
    public void init(BalancedExchange instance) {

        // Both favourite handlers are QuickKeyHandler instances; the boolean passed here is their
        // reverse flag, so the previous-block binding swaps which of prevQuick and nextQuick a
        // trigger calls.
        BalancedExchange.nextFavouriteKeyHandler = new QuickKeyHandler(new KeyBinding("key.balancedexchange.nextblock", 45,
                "Balanced Exchange"), false);
        BalancedExchange.prevFavouriteKeyHandler = new QuickKeyHandler(new KeyBinding("key.balancedexchange.previousblock",
                0, "Balanced Exchange"), true);
        BalancedExchange.modeKeyHandler = new ModeKeyHandler(new KeyBinding("key.balancedexchange.changemode", 46,
                "Balanced Exchange"));
        BalancedExchange.pickKeyHandler = new PickBlockKeyHandler(new KeyBinding("key.balancedexchange.pickblock", -98,
                "Balanced Exchange"));
        // All four handlers are registered with KeyBindingRegistry after being stored on
        // BalancedExchange.
        KeyBindingRegistry.registerKeyHandler(BalancedExchange.modeKeyHandler);
        KeyBindingRegistry.registerKeyHandler(BalancedExchange.nextFavouriteKeyHandler);
        KeyBindingRegistry.registerKeyHandler(BalancedExchange.prevFavouriteKeyHandler);
        KeyBindingRegistry.registerKeyHandler(BalancedExchange.pickKeyHandler);

        ClientRegistry.bindTileEntitySpecialRenderer(TransmutationChestTileEntity.class, new TransmutationChestRenderer());

    }

    /**
     * Returns a ContainerStackGui for ids 1 to 4, or null for any other id or when the needed
     * item, container or tile entity is missing. Ids 1 and 4 stack the player's inventory under
     * the main container as a PlayerContainer, id 2 shows its container alone, and id 3 pairs it
     * with a RestorerContainer.
     */
    @Override
    public Object getClientGuiElement(int id, EntityPlayer player, World world, int x, int y, int z) {
        ItemStack stack = player.func_71045_bC();
        // guiItemClient takes precedence, so a stack set there is used even if the player holds
        // something else.
        if (guiItemClient != null)
            stack = guiItemClient;

        if (id == 1) {
            if (stack != null && stack.func_77973_b() instanceof AmuletOfTransmutation) {
                // The open call gets the player's inventory and its field_70461_c value along with
                // the stack; a null result falls through to the final null return without logging
                // anything.
                StackableContainer amulet = ((AmuletOfTransmutation) stack.func_77973_b()).openContainer(player,
                        player.field_71071_by, player.field_71071_by.field_70461_c, stack, 0);
                if (amulet != null) {
                    return ContainerStackGui.create(player, new StackableContainer[] { amulet,
                            new PlayerContainer(player.field_71071_by) });
                }
            } else {
                // The not-found message is logged only when the stack is absent or not an amulet,
                // not when openContainer returns null.
                new Translatable("problem.openamulet404").log(player);
            }
        } else if (id == 2) {
            if (stack != null && stack.func_77973_b() instanceof AreaUpgrade) {
                StackableContainer container = ((AreaUpgrade) stack.func_77973_b()).openContainer(player, player.field_71071_by,
                        player.field_71071_by.field_70461_c, stack, 0);
                if (container != null) {
                    return ContainerStackGui.create(player, new StackableContainer[] { container });
                }
            } else {
                new Translatable("problem.openareaupgrade404").log(player);
            }
        } else if (id == 3) {
            // The x coordinate is reused as the argument to viewItem and RestorerContainer, and y
            // and z are ignored for this id; for example, a request with x = 5 views and restores
            // under the value 5.
            StackableContainer container = BalancedExchange.amulet.viewItem(player, null, x);
            if (container != null) {
                return ContainerStackGui.create(player, new StackableContainer[] { container, new RestorerContainer("amulet",
                        x) });
            }
        } else if (id == 4) {
            TileEntity tile = world.func_147438_o(x, y, z);
            // Returns null when the block at x, y, z has no transmutation chest tile entity,
            // before any cast is attempted.
            if (!(tile instanceof TransmutationChestTileEntity))
                return null;
            StackableContainer chestGui = new TransmutationChestContainer((TransmutationChestTileEntity) tile, player, x, y, z);
            if (chestGui != null)
                return ContainerStackGui.create(player, new StackableContainer[] { chestGui,
                        new PlayerContainer(player.field_71071_by) });
        }
        return null;
    }

    /**
     * Changes the amulet mode in two stages: pressing the key only arms beingHeld, and the change
     * happens on release.
     */
    public static class ModeKeyHandler extends KeyBindingRegistry.KeyHandler {
        public ModeKeyHandler(KeyBinding keyBinding) {
            super(keyBinding);
        }

        public long lastTime = 0;
        public boolean beingHeld = false;

        public void keyPressed() {
            Minecraft mc = Minecraft.func_71410_x();
            // Presses while mc.field_71462_r is set are ignored, so such a press never arms the
            // release.
            if (mc == null || mc.field_71439_g == null || mc.field_71462_r != null)
                return;
            // the mode only changes once the key is released
            beingHeld = true;
        }

        @Override
        public void keyReleased() {
            super.keyReleased();
            if (beingHeld)
                trigger(false);
        }

        public void trigger(boolean left) {
            // beingHeld is cleared first, so every early return below still disarms the handler
            // until the next press.
            beingHeld = false;
            Minecraft mc = Minecraft.func_71410_x();
            if (mc == null || mc.field_71439_g == null || mc.field_71462_r != null)
                return;

            // don't trigger this event if it is done too quickly
            long time = Minecraft.func_71386_F();
            // Example: with lastTime 1000, a trigger at 1100 is dropped because 1150 > 1100, while
            // one at 1200 proceeds and stores 1200; a dropped trigger does not update lastTime.
            if (this.lastTime + 150 > time) {
                return;
            }
            this.lastTime = time;

            EntityPlayer player = mc.field_71439_g;
            alreadyTriggered = true;
            if (player.func_71045_bC() == null || mc.field_71462_r != null)
                return;
            if (player.func_71045_bC().func_77973_b() instanceof AmuletOfTransmutation) {
                alreadyTriggered = true;
                String identifier = UniqueItem.getIdentifier(player.func_71045_bC());
                // An identifier of "none" ends the trigger silently, unlike a failed
                // AmuletStack.create, which logs a permission error.
                if (identifier.equals("none"))
                    return;

                AmuletStack amulet = AmuletStack.create(player, identifier);
                if (amulet == null) {
                    UniqueItemData.permissionError("use", AmuletOfTransmutation.name).log(player);
                    return;
                }

                // func_70093_af picks the direction: true steps to the previous valid mode, false
                // to the next; left and true are passed on unchanged.
                if (player.func_70093_af()) {
                    amulet.prevValidMode(left, true);
                } else {
                    amulet.nextValidMode(left, true);
                }

                // Each successful change stores 30 and the side in AmuletGuiOverlay's static
                // fields.
                AmuletGuiOverlay.modeChangeTimer = 30;
                AmuletGuiOverlay.modeChangeLeft = left;
            }
            return;
        }
    }

    /**
     * Sets the amulet's active item from the block found by a ray trace over the amulet's range.
     */
    public static class PickBlockKeyHandler extends KeyBindingRegistry.KeyHandler {
        public PickBlockKeyHandler(KeyBinding keyBinding) {
            super(keyBinding);
        }

        public boolean beingHeld = false;

        public void keyPressed() {
            Minecraft mc = Minecraft.func_71410_x();
            if (mc == null || mc.field_71439_g == null || mc.field_71462_r != null)
                return;

            // Outside dual mode the pick happens at once on press; in dual mode it waits for
            // release through beingHeld.
            boolean dualTransmutations = AmuletStack.isDualMode(mc.field_71439_g, UniqueItem.getIdentifier(mc.field_71439_g
                    .func_70694_bm()));
            if (!dualTransmutations)
                trigger(false);
            else {
                beingHeld = true;
            }
            return;

        }

        @Override
        public void keyReleased() {
            super.keyReleased();
            if (beingHeld)
                trigger(false);
        }

        public void trigger(boolean left) {
            beingHeld = false;
            Minecraft mc = Minecraft.func_71410_x();
            if (mc == null || mc.field_71439_g == null || mc.field_71462_r != null)
                return;

            EntityPlayer player = mc.field_71439_g;
            ItemStack currentItem = player.func_71045_bC();
            if (currentItem == null || mc.field_71462_r != null)
                return;
            if (currentItem.func_77973_b() instanceof AmuletOfTransmutation) {
                AmuletStack amulet = AmuletStack.create(player, UniqueItem.getIdentifier(currentItem));
                if (amulet == null)
                    return;

                // The range comes from the amulet for the chosen side; a null result, a non-BLOCK
                // hit or a negative field_72310_e leaves the amulet unchanged.
                MovingObjectPosition movingobjectposition = player.func_70614_a(amulet.getRange(left), 1.0F);
                if (movingobjectposition == null
                        || movingobjectposition.field_72313_a != MovingObjectPosition.MovingObjectType.BLOCK
                        || movingobjectposition.field_72310_e < 0) {
                    return;
                } else {
                    Block block = player.field_70170_p.func_147439_a(movingobjectposition.field_72311_b,
                            movingobjectposition.field_72312_c, movingobjectposition.field_72309_d);
                    // The stack takes its meta from func_149643_k at the hit coordinates.
                    int meta = block.func_149643_k(player.field_70170_p, movingobjectposition.field_72311_b,
                            movingobjectposition.field_72312_c, movingobjectposition.field_72309_d);
                    amulet.setActiveItemStack(new ItemStack(block, 1, meta), true, left);
                    // If the block is Blocks.field_150349_c and setActiveItemStack left an active
                    // item other than that block's item, Blocks.field_150346_d with meta 0 is set
                    // instead.
                    if (block == Blocks.field_150349_c) {
                        if (amulet.getActiveItem(left).func_77973_b() != Item.func_150898_a(block)) {
                            amulet.setActiveItemStack(new ItemStack(Blocks.field_150346_d, 1, 0), true, left);
                        }
                    }
                }
            }
            return;
        }
    }

    /**
     * Cycles the amulet's quick list, or toggles a hovered entry in an open amulet container.
     */
    public static class QuickKeyHandler extends KeyBindingRegistry.KeyHandler {

        /**
         * Inverts the direction chosen in trigger: with reverse false, func_70093_af true calls
         * prevQuick; with reverse true, the same state calls nextQuick.
         */
        private boolean reverse;

        public QuickKeyHandler(KeyBinding keyBinding, boolean reverse) {
            super(keyBinding);
            this.reverse = reverse;
        }

        private long lastTime = 0;
        public boolean beingHeld = false;

        public void keyPressed() {
            Minecraft mc = Minecraft.func_71410_x();
            // && binds tighter than ||, so a set mc.field_71462_r blocks the press only when the
            // player's field_71070_bA is not a ContainerStack.
            if (mc == null || mc.field_71439_g == null || mc.field_71462_r != null && !(mc.field_71439_g.field_71070_bA instanceof ContainerStack))
                return;
            boolean dualTransmutations = AmuletStack.isDualMode(mc.field_71439_g, UniqueItem.getIdentifier(mc.field_71439_g
                    .func_70694_bm()));
            if (!dualTransmutations)
                trigger(false);
            else {
                beingHeld = true;
            }
            return;

        }

        @Override
        public void keyReleased() {
            super.keyReleased();
            if (beingHeld)
                trigger(false);
        }

        public void trigger(boolean left) {
            beingHeld = false;
            Minecraft mc = Minecraft.func_71410_x();
            if (mc == null || mc.field_71439_g == null || mc.field_71462_r != null && !(mc.field_71439_g.field_71070_bA instanceof ContainerStack))
                return;

            // don't trigger this event if it is done too quickly
            long time = Minecraft.func_71386_F();
            // Uses the same 150-unit debounce as ModeKeyHandler, but lastTime is kept per
            // instance, so the next and previous keys are timed separately.
            if (this.lastTime + 150 > time) {
                return;
            }
            this.lastTime = time;

            EntityPlayer player = mc.field_71439_g;
            alreadyTriggered = true;

            // Check for hovered item stack window
            if (player.field_71070_bA instanceof ContainerStack) {
                ContainerStack stacks = (ContainerStack) player.field_71070_bA;
                // Containers are scanned in index order, and the first AmuletContainer with a
                // hovered stack gets toggleQuickList. The trigger then ends whether or not one was
                // found, so quick cycling never runs while field_71070_bA is a ContainerStack.
                for (int i = 0; i < stacks.stacks.length; i++) {
                    StackableContainer top = stacks.getContainer(i);
                    if (!(top instanceof AmuletContainer))
                        continue;
                    if (((AmuletContainer) top).hoveredItemStack != null) {
                        ((AmuletContainer) top).toggleQuickList(player, true);
                        return;
                    }
                }
                return;
            } else if (mc.field_71462_r != null)
                return;

            // Reached only when field_71070_bA is not a ContainerStack and mc.field_71462_r is
            // null.
            if (player.func_71045_bC() == null)
                return;
            if (player.func_71045_bC().func_77973_b() instanceof AmuletOfTransmutation) {
                String identifier = UniqueItem.getIdentifier(player.func_71045_bC());
                if (identifier.equals("none"))
                    return;

                AmuletStack amulet = AmuletStack.create(player, identifier);
                if (amulet == null) {
                    UniqueItemData.permissionError("use", AmuletOfTransmutation.name).log(player);
                    return;
                }

                if (player.func_70093_af() != this.reverse) {
                    amulet.prevQuick(left);
                } else {
                    amulet.nextQuick(left);
                }
            }
            return;
        }
    }

}
