// Launcher: plays the game's part for the mod (loading, sides, ticks, input).
package launcher;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.Loader;
import cpw.mods.fml.common.Mod;
import cpw.mods.fml.common.SidedProxy;
import cpw.mods.fml.common.event.FMLInitializationEvent;
import cpw.mods.fml.common.event.FMLPostInitializationEvent;
import cpw.mods.fml.common.event.FMLPreInitializationEvent;
import cpw.mods.fml.common.event.FMLServerStartingEvent;
import cpw.mods.fml.common.eventhandler.EventBus;
import cpw.mods.fml.common.gameevent.PlayerEvent;
import cpw.mods.fml.common.gameevent.TickEvent;
import cpw.mods.fml.common.network.FMLEventChannel;
import cpw.mods.fml.common.registry.GameData;
import cpw.mods.fml.relauncher.Side;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.block.Block;
import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.EntityClientPlayerMP;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.client.multiplayer.PlayerControllerMP;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.client.renderer.texture.TextureMap;
import net.minecraft.client.settings.KeyBinding;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.inventory.Container;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.NetHandlerPlayServer;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.IChatComponent;
import net.minecraft.util.MovingObjectPosition;
import net.minecraft.util.StatCollector;
import net.minecraft.world.World;
import net.minecraftforge.client.event.DrawBlockHighlightEvent;
import net.minecraftforge.client.event.MouseEvent;
import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.minecraftforge.client.event.TextureStitchEvent;
import net.minecraftforge.common.MinecraftForge;
import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

/**
 * Single player as the game runs it: an integrated server (World, EntityPlayerMP) and a client (Minecraft,
 * WorldClient, EntityClientPlayerMP) in one thread. The mods are loaded once per JVM; each start() is a new
 * world with a new player, as when the game starts another single player world.
 */
public class Launcher {
    private static final String[] MOD_CLASSES = { "brad16840.common.Common", "brad16840.balancedexchange.BalancedExchange" };
    private static final double REACH = 4.5;
    private static final List<Object> mods = new ArrayList<Object>();
    private static boolean loaded;
    /** Keys and buttons held down (released when the next launcher starts). */
    private static final Set<Integer> held = new HashSet<Integer>();

    private final World serverWorld = new World(false);
    private final WorldClient clientWorld = new WorldClient();
    private final EntityPlayerMP serverPlayer = new EntityPlayerMP(serverWorld, "Player");
    private final EntityClientPlayerMP clientPlayer = new EntityClientPlayerMP(clientWorld, "Player");
    private final Minecraft mc = Minecraft.func_71410_x();
    private final EventBus fml = FMLCommonHandler.instance().bus();
    /** What the server last sent of each inventory slot, of the cursor, and of the open container's slots. */
    private final ItemStack[] sentInventory = new ItemStack[40];
    private ItemStack sentCursor;
    private ItemStack[] sentSlots = new ItemStack[0];
    private int sentWindow = -1;
    /** Set after a slot click: the server answers it with the whole window and the cursor. */
    private boolean resend;
    /** The mouse in display pixels (y up), as LWJGL has it. */
    private int mouseX = 427, mouseY = 240;

    public static Launcher start() {
        if (!loaded) loadMods();
        return new Launcher();
    }

    private static void loadMods() {
        loaded = true;
        File config;
        try {
            config = new File(Files.createTempDirectory("game").toFile(), "config");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        config.mkdirs();
        Minecraft.fixedTime = 1000000000L;
        Minecraft.func_71410_x();
        side(Side.CLIENT);
        StatCollector.loadLanguage("minecraft");
        for (String name : MOD_CLASSES) {
            Class<?> cls;
            try {
                cls = Class.forName(name);
            } catch (ClassNotFoundException e) {
                System.out.println("[launcher] mod class " + name + " is not on the classpath");
                continue;
            }
            try {
                Object mod = cls.newInstance();
                for (Field f : cls.getDeclaredFields()) {
                    if (!Modifier.isStatic(f.getModifiers())) continue;
                    f.setAccessible(true);
                    if (f.isAnnotationPresent(Mod.Instance.class)) f.set(null, mod);
                    SidedProxy proxy = f.getAnnotation(SidedProxy.class);
                    if (proxy != null) f.set(null, Class.forName(proxy.clientSide()).newInstance());
                }
                mods.add(mod);
                StatCollector.loadLanguage(modId(mod));
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Cannot load " + name, e);
            }
        }
        for (Object mod : mods) callHandlers(mod, new FMLPreInitializationEvent(config, modId(mod)));
        for (Object mod : mods) callHandlers(mod, new FMLInitializationEvent());
        for (Object mod : mods) callHandlers(mod, new FMLPostInitializationEvent());
        TextureMap blocks = new TextureMap(0), items = new TextureMap(1);
        MinecraftForge.EVENT_BUS.post(new TextureStitchEvent.Pre(blocks));
        MinecraftForge.EVENT_BUS.post(new TextureStitchEvent.Pre(items));
        for (Object b : GameData.getBlockRegistry()) ((Block) b).func_149651_a(blocks);
        for (Object i : GameData.getItemRegistry()) ((Item) i).func_94581_a(items);
    }

    private static String modId(Object mod) {
        return mod.getClass().getAnnotation(Mod.class).modid();
    }

    /** Calls the mod's @Mod.EventHandler methods that take this event, with the mod's id active. */
    private static void callHandlers(Object mod, Object event) {
        Loader.activeModId = modId(mod);
        try {
            for (Method m : mod.getClass().getMethods())
                if (m.isAnnotationPresent(Mod.EventHandler.class) && m.getParameterTypes().length == 1
                        && m.getParameterTypes()[0].isInstance(event)) m.invoke(mod, event);
        } catch (InvocationTargetException e) {
            Throwable t = e.getCause();
            throw t instanceof RuntimeException ? (RuntimeException) t : new RuntimeException(t);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } finally {
            Loader.activeModId = null;
        }
    }

    private static void side(Side side) {
        FMLCommonHandler.instance().setEffectiveSide(side);
    }

    private Launcher() {
        FMLEventChannel.toServer.clear();
        FMLEventChannel.toClient.clear();
        PlayerControllerMP.pendingClicks.clear();
        EntityClientPlayerMP.pendingClose.clear();
        for (int code : held) {
            if (code < 0) Mouse.setButtonDown(code + 100, false);
            else Keyboard.setKeyDown(code, false);
            KeyBinding.func_74510_a(code, false);
        }
        held.clear();
        FMLEventChannel.connection = new NetHandlerPlayServer(serverPlayer);
        FMLEventChannel.beforeSendToServer = new Runnable() {
            public void run() { flushClientActions(); }
        };
        mc.field_71462_r = null;
        mc.field_71441_e = clientWorld;
        mc.field_71439_g = clientPlayer;
        mc.field_71442_b = new PlayerControllerMP();
        mc.field_71443_c = 854;
        mc.field_71440_d = 480;
        // Single player with cheats allowed: the world's owner is an operator.
        EntityPlayerMP.operators.add(serverPlayer.func_70005_c_());
        serverWorld.func_72838_d(serverPlayer);
        clientWorld.func_72838_d(clientPlayer);
        moveTo(0.5, 5, 0.5);
        side(Side.SERVER);
        for (Object mod : mods) callHandlers(mod, new FMLServerStartingEvent());
        fml.post(new PlayerEvent.PlayerLoggedInEvent(serverPlayer));
        tick();
    }

    public World serverWorld() { return serverWorld; }
    public WorldClient clientWorld() { return clientWorld; }
    public EntityPlayerMP serverPlayer() { return serverPlayer; }
    public EntityClientPlayerMP clientPlayer() { return clientPlayer; }
    public Minecraft minecraft() { return mc; }

    // ---- ticks

    public void tick(int n) {
        for (int i = 0; i < n; i++) tick();
    }

    public void tick() {
        side(Side.SERVER);
        flushClientActions();
        FMLEventChannel.drain(FMLEventChannel.toServer);
        fml.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
        serverWorld.tick();
        updateItems(serverPlayer);
        fml.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
        sync();
        side(Side.CLIENT);
        FMLEventChannel.drain(FMLEventChannel.toClient);
        fml.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (clientPlayer.func_71039_bw() && !mc.field_71474_y.field_74313_G.func_151470_d()) stopUsing();
        clientWorld.tick();
        updateItems(clientPlayer);
        if (mc.field_71462_r != null) mc.field_71462_r.func_73876_c();
        fml.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        Minecraft.fixedTime += 50;
    }

    private static void updateItems(EntityPlayer p) {
        ItemStack[] main = p.field_71071_by.field_70462_a;
        for (int i = 0; i < main.length; i++)
            if (main[i] != null) main[i].func_77973_b().func_77663_a(main[i], p.field_70170_p, p, i, i == p.field_71071_by.field_70461_c);
    }

    /** Slot clicks and container closes of the client join the server's queue, in front of later packets. */
    private void flushClientActions() {
        for (final int[] c : PlayerControllerMP.pendingClicks)
            FMLEventChannel.toServer.add(new Runnable() {
                public void run() {
                    Container open = serverPlayer.field_71070_bA;
                    if (open.field_75152_c != c[0]) return;
                    open.func_75144_a(c[1], c[2], c[3], serverPlayer);
                    resend = true;
                }
            });
        PlayerControllerMP.pendingClicks.clear();
        for (final int id : EntityClientPlayerMP.pendingClose)
            FMLEventChannel.toServer.add(new Runnable() {
                public void run() {
                    if (serverPlayer.field_71070_bA.field_75152_c == id) serverPlayer.func_71053_j();
                }
            });
        EntityClientPlayerMP.pendingClose.clear();
    }

    private void toServer(Runnable r) {
        flushClientActions();
        FMLEventChannel.toServer.add(r);
    }

    /** What the game sends the client after a server tick: blocks, tile entities, block events, inventory, container. */
    private void sync() {
        for (World.Pos p : serverWorld.changed) {
            clientWorld.func_147465_d(p.x, p.y, p.z, serverWorld.func_147439_a(p.x, p.y, p.z), serverWorld.func_72805_g(p.x, p.y, p.z), 2);
            TileEntity server = serverWorld.func_147438_o(p.x, p.y, p.z), client = clientWorld.func_147438_o(p.x, p.y, p.z);
            if (server == null) {
                if (client != null) clientWorld.func_147475_p(p.x, p.y, p.z);
                continue;
            }
            NBTTagCompound tag = new NBTTagCompound();
            server.func_145841_b(tag);
            if (client != null && client.getClass() == server.getClass()) client.func_145839_a(tag);
            else if ((client = TileEntity.func_145827_c(tag)) != null) clientWorld.func_147455_a(p.x, p.y, p.z, client);
        }
        serverWorld.changed.clear();
        for (World.BlockEvent e : serverWorld.blockEvents) clientWorld.func_147452_c(e.x, e.y, e.z, e.block, e.id, e.param);
        serverWorld.blockEvents.clear();
        for (int i = 0; i < sentInventory.length; i++) {
            ItemStack s = serverPlayer.field_71071_by.func_70301_a(i);
            if (ItemStack.func_77989_b(s, sentInventory[i])) continue;
            sentInventory[i] = copy(s);
            clientPlayer.field_71071_by.func_70299_a(i, copy(s));
        }
        ItemStack cursor = serverPlayer.field_71071_by.func_70445_o();
        boolean again = resend;
        resend = false;
        if (again || !ItemStack.func_77989_b(cursor, sentCursor)) {
            sentCursor = copy(cursor);
            clientPlayer.field_71071_by.func_70437_b(copy(cursor));
        }
        Container server = serverPlayer.field_71070_bA, client = clientPlayer.field_71070_bA;
        if (server.field_75152_c != client.field_75152_c) return;
        int n = Math.min(server.field_75151_b.size(), client.field_75151_b.size());
        boolean all = again || sentWindow != server.field_75152_c || sentSlots.length != n;
        if (all) {
            sentWindow = server.field_75152_c;
            sentSlots = new ItemStack[n];
        }
        for (int i = 0; i < n; i++) {
            ItemStack s = server.func_75139_a(i).func_75211_c();
            if (!all && ItemStack.func_77989_b(s, sentSlots[i])) continue;
            sentSlots[i] = copy(s);
            client.func_75141_a(i, copy(s));
        }
    }

    private static ItemStack copy(ItemStack s) {
        return s == null ? null : s.func_77946_l();
    }

    // ---- drawing

    /** One frame: block highlight, HUD overlay (Pre, and Post unless Pre was canceled), the open screen. Returns what was drawn. */
    public List<String> frame() {
        side(Side.CLIENT);
        FontRenderer.drawn.clear();
        MovingObjectPosition hit = clientPlayer.func_70614_a(REACH, 1);
        if (isBlock(hit))
            MinecraftForge.EVENT_BUS.post(new DrawBlockHighlightEvent(clientPlayer, hit, clientPlayer.func_71045_bC(), 1));
        ScaledResolution res = new ScaledResolution(mc, mc.field_71443_c, mc.field_71440_d);
        if (!MinecraftForge.EVENT_BUS.post(new RenderGameOverlayEvent.Pre(RenderGameOverlayEvent.ElementType.HOTBAR, res)))
            MinecraftForge.EVENT_BUS.post(new RenderGameOverlayEvent.Post(RenderGameOverlayEvent.ElementType.HOTBAR, res));
        GuiScreen screen = mc.field_71462_r;
        if (screen != null) screen.func_73863_a(screenX(screen), screenY(screen), 1);
        return new ArrayList<String>(FontRenderer.drawn);
    }

    private static boolean isBlock(MovingObjectPosition hit) {
        return hit != null && hit.field_72313_a == MovingObjectPosition.MovingObjectType.BLOCK;
    }

    private int screenX(GuiScreen s) { return mouseX * s.field_146294_l / mc.field_71443_c; }
    private int screenY(GuiScreen s) { return s.field_146295_m - mouseY * s.field_146295_m / mc.field_71440_d - 1; }

    // ---- input

    /**
     * A key goes down. Negative codes are mouse buttons (-100 left, -99 right, -98 middle): they post a MouseEvent and,
     * unless it is canceled, go to the open screen or, with none open, act as the game does (left: attack(),
     * right: useItem()). Keyboard keys set the key bindings and go to the open screen (keyTyped with char 0).
     */
    public void press(int code) {
        held.add(code);
        if (code < 0) mouse(code + 100, true, 0);
        else key(code, (char) 0, true);
    }

    /** A key goes up; releasing the right button stops using the item in use, on both sides. */
    public void release(int code) {
        held.remove(code);
        if (code < 0) mouse(code + 100, false, 0);
        else key(code, (char) 0, false);
    }

    public void tap(int code) {
        press(code);
        tick();
        release(code);
        tick();
    }

    private void key(int code, char c, boolean down) {
        side(Side.CLIENT);
        Keyboard.setKeyDown(code, down);
        Keyboard.setEvent(code, c, down);
        KeyBinding.func_74510_a(code, down);
        if (down) KeyBinding.func_74507_a(code);
        if (mc.field_71462_r != null) mc.field_71462_r.func_146282_l();
    }

    private void mouse(int button, boolean down, int dwheel) {
        side(Side.CLIENT);
        if (button >= 0) Mouse.setButtonDown(button, down);
        Mouse.setEvent(button, down, dwheel, mouseX, mouseY);
        if (MinecraftForge.EVENT_BUS.post(new MouseEvent())) return;
        if (button >= 0 && !down) KeyBinding.func_74510_a(button - 100, false);
        if (mc.field_71462_r != null) {
            mc.field_71462_r.func_146274_d();
            return;
        }
        if (button < 0) {
            if (dwheel != 0) select(((clientPlayer.field_71071_by.field_70461_c - Integer.signum(dwheel)) % 9 + 9) % 9);
            return;
        }
        if (down) {
            KeyBinding.func_74510_a(button - 100, true);
            KeyBinding.func_74507_a(button - 100);
        }
        if (down && button == 0) attack();
        else if (down && button == 1) useItem();
        else if (!down && button == 1 && clientPlayer.func_71039_bw()) stopUsing();
    }

    /** The mouse wheel: MouseEvent; then the open screen, or the hotbar. */
    public void scroll(int dwheel) {
        mouse(-1, false, dwheel);
    }

    /** A mouse press and release on the open screen at screen coordinates x, y (button 0 left, 1 right, 2 middle). */
    public void clickScreen(int x, int y, int button) {
        GuiScreen s = mc.field_71462_r;
        mouseX = (x * mc.field_71443_c + s.field_146294_l - 1) / s.field_146294_l;
        mouseY = ((s.field_146295_m - 1 - y) * mc.field_71440_d + s.field_146295_m - 1) / s.field_146295_m;
        mouse(button, true, 0);
        mouse(button, false, 0);
    }

    /** Types one character on the open screen (key down and up). */
    public void typeKey(char c, int code) {
        key(code, c, true);
        key(code, c, false);
    }

    public void closeScreen() {
        side(Side.CLIENT);
        clientPlayer.func_71053_j();
    }

    public void sneak(boolean sneaking) {
        if (sneaking) press(Keyboard.KEY_LSHIFT);
        else release(Keyboard.KEY_LSHIFT);
        clientPlayer.func_70095_a(sneaking);
        serverPlayer.func_70095_a(sneaking);
    }

    public void look(float yaw, float pitch) {
        for (EntityPlayer p : players()) {
            p.field_70177_z = yaw;
            p.field_70125_A = pitch;
        }
    }

    public void moveTo(double x, double y, double z) {
        for (EntityPlayer p : players()) {
            p.field_70165_t = p.field_70142_S = x;
            p.field_70163_u = p.field_70137_T = y;
            p.field_70161_v = p.field_70136_U = z;
        }
    }

    private EntityPlayer[] players() {
        return new EntityPlayer[] { serverPlayer, clientPlayer };
    }

    /** Puts the stack into the server player's inventory; the client gets it at once. */
    public void give(ItemStack stack) {
        serverPlayer.field_71071_by.func_70441_a(stack);
        sync();
    }

    public void select(int hotbarSlot) {
        for (EntityPlayer p : players()) p.field_71071_by.field_70461_c = hotbarSlot;
    }

    /** Every chat message of the server player, then of the client player, as plain text. */
    public List<String> chat() {
        List<String> out = new ArrayList<String>();
        for (EntityPlayer p : players())
            for (IChatComponent c : p.chat) out.add(c.func_150261_e());
        return out;
    }

    // ---- right and left clicks

    /**
     * A right click as the game does it: with a block in reach, onItemUseFirst, onBlockActivated (not when sneaking
     * with an item), then onItemUse; if that used nothing, onItemRightClick. Each step runs on the client and travels
     * to the server, where it runs on the next tick in order with the packets.
     */
    public void useItem() {
        side(Side.CLIENT);
        MovingObjectPosition hit = clientPlayer.func_70614_a(REACH, 1);
        if (isBlock(hit)) {
            int[] c = { hit.field_72311_b, hit.field_72312_c, hit.field_72309_d, hit.field_72310_e };
            float[] h = { (float) (hit.field_72307_f.field_72450_a - c[0]), (float) (hit.field_72307_f.field_72448_b - c[1]),
                    (float) (hit.field_72307_f.field_72449_c - c[2]) };
            if (useOnBlock(clientPlayer, clientWorld, c, h)) return;
        }
        useInAir(clientPlayer, clientWorld);
    }

    private boolean useOnBlock(EntityPlayer p, World w, final int[] c, final float[] h) {
        ItemStack stack = p.func_71045_bC();
        if (stack != null && stack.func_77973_b().onItemUseFirst(stack, p, w, c[0], c[1], c[2], c[3], h[0], h[1], h[2])) return true;
        boolean used = (!p.func_70093_af() || stack == null)
                && w.func_147439_a(c[0], c[1], c[2]).func_149727_a(w, c[0], c[1], c[2], p, c[3], h[0], h[1], h[2]);
        if (w.field_72995_K) toServer(new Runnable() {
            public void run() { useOnBlock(serverPlayer, serverWorld, c, h); }
        });
        if (!used && stack != null) {
            used = stack.func_77973_b().func_77648_a(stack, p, w, c[0], c[1], c[2], c[3], h[0], h[1], h[2]);
            if (stack.field_77994_a <= 0) p.field_71071_by.func_70299_a(p.field_71071_by.field_70461_c, null);
        }
        return used;
    }

    private void useInAir(EntityPlayer p, World w) {
        ItemStack stack = p.func_71045_bC();
        if (stack == null) return;
        if (w.field_72995_K) toServer(new Runnable() {
            public void run() { useInAir(serverPlayer, serverWorld); }
        });
        int size = stack.field_77994_a;
        ItemStack result = stack.func_77973_b().func_77659_a(stack, w, p);
        if (result != stack || result.field_77994_a != size)
            p.field_71071_by.func_70299_a(p.field_71071_by.field_70461_c, result == null || result.field_77994_a <= 0 ? null : result);
    }

    /** The use key came up while an item is in use: onPlayerStoppedUsing on the client, then on the server. */
    private void stopUsing() {
        clientPlayer.func_71034_by();
        toServer(new Runnable() {
            public void run() { serverPlayer.func_71034_by(); }
        });
    }

    /** Right click with the use key held for the given ticks (a frame drawn before each, as the game does), then released. */
    public void holdUse(int ticks) {
        press(-99);
        for (int i = 0; i < ticks; i++) {
            frame();
            tick();
        }
        release(-99);
    }

    /**
     * A left click: the held item's onEntitySwing on both sides; in creative mode the block looked at is broken
     * (removedByPlayer on the server). Survival mining over time is not played.
     */
    public void attack() {
        side(Side.CLIENT);
        swing(clientPlayer);
        toServer(new Runnable() {
            public void run() { swing(serverPlayer); }
        });
        final MovingObjectPosition hit = clientPlayer.func_70614_a(REACH, 1);
        if (!isBlock(hit) || !mc.field_71442_b.func_78758_h()) return;
        toServer(new Runnable() {
            public void run() {
                int x = hit.field_72311_b, y = hit.field_72312_c, z = hit.field_72309_d;
                Block b = serverWorld.func_147439_a(x, y, z);
                if (!b.isAir(serverWorld, x, y, z)) b.removedByPlayer(serverWorld, serverPlayer, x, y, z, false);
            }
        });
    }

    private static void swing(EntityPlayer p) {
        ItemStack stack = p.func_71045_bC();
        if (stack != null) stack.func_77973_b().onEntitySwing(p, stack);
    }

    // ---- the README's start

    public static void main(String[] args) {
        Launcher game = start();
        game.tick(5);
        for (Object mod : mods) System.out.println("Mod: " + modId(mod));
        for (Object i : GameData.getItemRegistry()) print("Item", GameData.getItemRegistry().func_148750_c(i));
        for (Object b : GameData.getBlockRegistry()) print("Block", GameData.getBlockRegistry().func_148750_c(b));
        for (KeyBinding k : game.mc.field_71474_y.field_74324_K)
            System.out.println("Key binding: " + k.func_151464_g() + " = " + k.func_151463_i());
        for (String line : game.chat()) System.out.println("Chat: " + line);
    }

    private static void print(String kind, String name) {
        if (!name.startsWith("minecraft:")) System.out.println(kind + ": " + name);
    }
}
