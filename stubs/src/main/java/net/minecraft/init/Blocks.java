// Stand-in for the game (Minecraft 1.7.10, Forge, FML): the vanilla blocks the mod names, registered as minecraft:<name> (with their ItemBlocks).
package net.minecraft.init;

import cpw.mods.fml.common.registry.GameData;
import net.minecraft.block.*;
import net.minecraft.block.material.Material;

public class Blocks {
    private static final Material R = Material.field_151576_e, P = Material.field_151585_k, C = Material.field_151594_q, V = Material.field_151582_l;

    private static Block b(String n, Block b) { return GameData.registerBlock("minecraft:" + n, b.func_149663_c(n), true); }
    /** No item form. */
    private static Block n(String n, Block b) { return GameData.registerBlock("minecraft:" + n, b.func_149663_c(n), false); }
    /**
     * Unlike the game, where dirt, sand, wood, glass, wool and ice each have their own material,
     * every block made by s() or given R here shares that one material, so code that checks
     * material cannot tell them apart.
     */
    private static Block s(String n) { return b(n, new Block(R)); }

    // Drops (name, count, kept meta bits) only where they differ from "one of itself, meta 0"; counts are fixed to keep results repeatable.
    public static final Block field_150350_a = n("air", new Block(Material.field_151579_a).drops(null, 0, 0));
    public static final Block field_150348_b = b("stone", new Block(R).drops("cobblestone", 1, 0));
    public static final Block field_150349_c = b("grass", new Block(R).drops("dirt", 1, 0));
    public static final Block field_150346_d = s("dirt");
    public static final Block field_150347_e = s("cobblestone");
    public static final Block field_150344_f = b("planks", new Block(R).drops(null, 1, 7));
    public static final Block field_150345_g = b("sapling", new Block(P).drops(null, 1, 7));
    public static final Block field_150357_h = s("bedrock");
    public static final Block field_150358_i = n("flowing_water", new Block(Material.field_151586_h).drops(null, 0, 0));
    public static final Block field_150355_j = n("water", new Block(Material.field_151586_h).drops(null, 0, 0));
    public static final Block field_150356_k = n("flowing_lava", new Block(Material.field_151587_i).drops(null, 0, 0));
    public static final Block field_150353_l = n("lava", new Block(Material.field_151587_i).drops(null, 0, 0));
    public static final Block field_150354_m = b("sand", new Block(R).drops(null, 1, 1));
    /**
     * Gravel always drops itself here; the game sometimes gives flint instead.
     */
    public static final Block field_150351_n = s("gravel");
    public static final Block field_150352_o = s("gold_ore");
    public static final Block field_150366_p = s("iron_ore");
    public static final Block field_150365_q = b("coal_ore", new Block(R).drops("coal", 1, 0));
    public static final Block field_150364_r = b("log", new BlockRotatedPillar(R).drops(null, 1, 3));
    /**
     * Leaves drop nothing here, while the game sometimes drops a sapling.
     */
    public static final Block field_150362_t = b("leaves", new BlockLeaves().drops(null, 0, 3));
    public static final Block field_150359_w = b("glass", new Block(R).drops(null, 0, 0));
    public static final Block field_150369_x = s("lapis_ore");
    public static final Block field_150368_y = s("lapis_block");
    public static final Block field_150322_A = b("sandstone", new Block(R).drops(null, 1, 3));
    public static final Block field_150318_D = b("golden_rail", new Block(C));
    public static final Block field_150319_E = b("detector_rail", new Block(C));
    public static final Block field_150321_G = b("web", new Block(P).drops("string", 1, 0));
    /**
     * The game's tall grass sometimes drops wheat seeds; here it drops nothing.
     */
    public static final Block field_150329_H = b("tallgrass", new Block(V).drops(null, 0, 0));
    public static final Block field_150330_I = b("deadbush", new Block(V).drops(null, 0, 0));
    public static final Block field_150332_K = n("piston_head", new Block(R).drops(null, 0, 0));
    public static final Block field_150325_L = b("wool", new Block(R).drops(null, 1, 15));
    public static final Block field_150326_M = n("piston_extension", new Block(P).drops(null, 0, 0));
    public static final Block field_150327_N = b("yellow_flower", new Block(P));
    public static final Block field_150328_O = b("red_flower", new Block(P).drops(null, 1, 15));
    public static final Block field_150338_P = b("brown_mushroom", new Block(P));
    public static final Block field_150337_Q = b("red_mushroom", new Block(P));
    public static final Block field_150340_R = s("gold_block");
    public static final Block field_150339_S = s("iron_block");
    public static final Block field_150334_T = b("double_stone_slab", new BlockStoneSlab(true).drops("stone_slab", 2, 7));
    public static final Block field_150333_U = b("stone_slab", new BlockStoneSlab(false).drops(null, 1, 7));
    public static final Block field_150336_V = s("brick_block");
    public static final Block field_150341_Y = s("mossy_cobblestone");
    public static final Block field_150343_Z = s("obsidian");
    public static final Block field_150478_aa = b("torch", new Block(C));
    public static final Block field_150480_ab = n("fire", new Block(Material.field_151581_o).drops(null, 0, 0));
    public static final Block field_150476_ad = b("oak_stairs", new BlockStairs(R));
    public static final Block field_150482_ag = b("diamond_ore", new Block(R).drops("diamond", 1, 0));
    public static final Block field_150484_ah = s("diamond_block");
    public static final Block field_150462_ai = s("crafting_table");
    public static final Block field_150468_ap = b("ladder", new Block(C));
    public static final Block field_150448_aq = b("rail", new Block(C));
    public static final Block field_150446_ar = b("stone_stairs", new BlockStairs(R));
    /**
     * The game drops four or five redstone from this ore, more with fortune; here the count is
     * fixed at four.
     */
    public static final Block field_150450_ax = b("redstone_ore", new BlockRedstoneOre().drops("redstone", 4, 0));
    public static final Block field_150439_ay = n("lit_redstone_ore", new BlockRedstoneOre().drops("redstone", 4, 0));
    public static final Block field_150437_az = n("unlit_redstone_torch", new Block(C).drops("redstone_torch", 1, 0));
    public static final Block field_150429_aA = b("redstone_torch", new Block(C));
    public static final Block field_150431_aC = b("snow_layer", new Block(Material.field_151597_y).drops("snowball", 1, 0));
    public static final Block field_150432_aD = b("ice", new Block(R).drops(null, 0, 0));
    public static final Block field_150434_aF = s("cactus");
    public static final Block field_150435_aG = b("clay", new Block(R).drops("clay_ball", 4, 0));
    public static final Block field_150436_aH = n("reeds", new Block(P).drops("reeds", 1, 0));
    public static final Block field_150422_aJ = b("fence", new BlockFence());
    public static final Block field_150423_aK = s("pumpkin");
    public static final Block field_150424_aL = s("netherrack");
    public static final Block field_150425_aM = s("soul_sand");
    /**
     * Glowstone gives two to four dust in the game; here it always gives two.
     */
    public static final Block field_150426_aN = b("glowstone", new Block(R).drops("glowstone_dust", 2, 0));
    public static final Block field_150427_aO = n("portal", new Block(P).drops(null, 0, 0));
    public static final Block field_150428_aP = s("lit_pumpkin");
    public static final Block field_150418_aU = b("monster_egg", new BlockSilverfish().drops(null, 0, 7));
    public static final Block field_150417_aV = b("stonebrick", new Block(R).drops(null, 1, 3));
    public static final Block field_150411_aY = b("iron_bars", new BlockPane());
    public static final Block field_150410_aZ = b("glass_pane", new BlockPane().drops(null, 0, 0));
    public static final Block field_150396_be = s("fence_gate");
    public static final Block field_150389_bf = b("brick_stairs", new BlockStairs(R));
    public static final Block field_150390_bg = b("stone_brick_stairs", new BlockStairs(R));
    public static final Block field_150391_bh = b("mycelium", new Block(R).drops("dirt", 1, 0));
    public static final Block field_150385_bj = s("nether_brick");
    public static final Block field_150386_bk = b("nether_brick_fence", new BlockFence());
    public static final Block field_150387_bl = b("nether_brick_stairs", new BlockStairs(R));
    public static final Block field_150384_bq = n("end_portal", new Block(P).drops(null, 0, 0));
    public static final Block field_150378_br = s("end_portal_frame");
    public static final Block field_150377_bs = s("end_stone");
    public static final Block field_150379_bu = b("redstone_lamp", new BlockRedstoneLight());
    public static final Block field_150374_bv = n("lit_redstone_lamp", new BlockRedstoneLight().drops("redstone_lamp", 1, 0));
    public static final Block field_150373_bw = b("double_wooden_slab", new BlockWoodSlab(true).drops("wooden_slab", 2, 7));
    public static final Block field_150376_bx = b("wooden_slab", new BlockWoodSlab(false).drops(null, 1, 7));
    public static final Block field_150372_bz = b("sandstone_stairs", new BlockStairs(R));
    public static final Block field_150412_bA = b("emerald_ore", new Block(R).drops("emerald", 1, 0));
    public static final Block field_150475_bE = s("emerald_block");
    public static final Block field_150485_bF = b("spruce_stairs", new BlockStairs(R));
    public static final Block field_150487_bG = b("birch_stairs", new BlockStairs(R));
    public static final Block field_150481_bH = b("jungle_stairs", new BlockStairs(R));
    public static final Block field_150463_bK = b("cobblestone_wall", new Block(R).drops(null, 1, 1));
    public static final Block field_150467_bQ = b("anvil", new Block(Material.field_151574_g));
    public static final Block field_150451_bX = s("redstone_block");
    public static final Block field_150449_bY = b("quartz_ore", new Block(R).drops("quartz", 1, 0));
    public static final Block field_150371_ca = b("quartz_block", new BlockQuartz().drops(null, 1, 7));
    public static final Block field_150370_cb = b("quartz_stairs", new BlockStairs(R));
    public static final Block field_150408_cc = b("activator_rail", new Block(C));
    public static final Block field_150406_ce = b("stained_hardened_clay", new Block(R).drops(null, 1, 15));
    public static final Block field_150405_ch = s("hardened_clay");
    public static final Block field_150402_ci = s("coal_block");
    public static final Block field_150400_ck = b("acacia_stairs", new BlockStairs(R));
    public static final Block field_150401_cl = b("dark_oak_stairs", new BlockStairs(R));
    public static final Block field_150399_cn = b("stained_glass", new Block(R).drops(null, 0, 15));
    public static final Block field_150404_cg = b("carpet", new Block(P).drops(null, 1, 15));
    public static final Block field_150398_cm = b("double_plant", new Block(P).drops(null, 1, 7));
    public static final Block field_150361_u = b("leaves2", new BlockLeaves().drops(null, 0, 3));
    public static final Block field_150363_s = b("log2", new BlockRotatedPillar(R).drops(null, 1, 3));
    public static final Block field_150407_cf = b("hay_block", new BlockRotatedPillar(R));
}
