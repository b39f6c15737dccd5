// Stand-in for the game (Minecraft 1.7.10, Forge, FML): opens a mod's GUI: the server container now, the client screen on the client's next tick.
package cpw.mods.fml.common.network.internal;

import cpw.mods.fml.common.network.FMLEventChannel;
import cpw.mods.fml.common.network.IGuiHandler;
import cpw.mods.fml.common.network.NetworkRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.inventory.GuiContainer;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.inventory.Container;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;

public class FMLNetworkHandler {
    private static int windowId;

    public static void openGui(EntityPlayer player, Object mod, final int id, World world, final int x, final int y, final int z) {
        // Called with a client player, this stub does nothing, unlike FML, which then opens the
        // mod's client GUI at once.
        if (!(player instanceof EntityPlayerMP) || world.field_72995_K) return;
        final IGuiHandler handler = NetworkRegistry.INSTANCE.getGuiHandler(mod);
        Object element = handler.getServerGuiElement(id, player, world, x, y, z);
        if (!(element instanceof Container)) return;
        final Container server = (Container) element;
        player.field_71070_bA.func_75134_a(player);
        // This stub keeps one counter for all players, while the game keeps one per player.
        windowId = windowId % 100 + 1;
        final int wid = windowId;
        server.field_75152_c = wid;
        player.field_71070_bA = server;
        FMLEventChannel.toClient.add(new Runnable() {
            public void run() {
                Minecraft mc = Minecraft.func_71410_x();
                Object gui = handler.getClientGuiElement(id, mc.field_71439_g, mc.field_71441_e, x, y, z);
                if (gui == null) return;
                mc.func_147108_a((GuiScreen) gui);
                if (!(gui instanceof GuiContainer)) return;
                Container client = ((GuiContainer) gui).field_147002_h;
                client.field_75152_c = wid;
                mc.field_71439_g.field_71070_bA = client;
                // the contents the server sends with the window
                for (int i = 0; i < client.field_75151_b.size() && i < server.field_75151_b.size(); i++) {
                    ItemStack s = server.func_75139_a(i).func_75211_c();
                    client.func_75141_a(i, s == null ? null : s.func_77946_l());
                }
            }
        });
    }
}
