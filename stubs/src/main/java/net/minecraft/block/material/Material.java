// Stand-in for the game (Minecraft 1.7.10, Forge, FML): a block material with the flags the mod reads.
package net.minecraft.block.material;

public class Material {
    private static final MapColor C = MapColor.field_151660_b;
    public static final Material field_151579_a = new Material(C, false, true); // air
    public static final Material field_151586_h = new MaterialLiquid(C); // water
    public static final Material field_151587_i = new MaterialLiquid(C); // lava
    public static final Material field_151581_o = new Material(C, false, true); // fire
    public static final Material field_151597_y = new Material(C, false, true); // snow layer
    public static final Material field_151582_l = new Material(C, false, true); // vine, tall grass
    public static final Material field_151594_q = new Material(C, false, false); // circuits: torches, rails, ladders
    public static final Material field_151585_k = new Material(C, false, false); // plants and other non-solid blocks
    public static final Material field_151576_e = new Material(C); // rock and every other solid block
    public static final Material field_151573_f = new Material(C); // iron
    public static final Material field_151574_g = new Material(C); // anvil

    private final boolean solid, replaceable;

    public Material(MapColor color) { this(color, true, false); }

    Material(MapColor color, boolean solid, boolean replaceable) {
        this.solid = solid;
        this.replaceable = replaceable;
    }

    public boolean func_76224_d() { return false; }
    public boolean func_76220_a() { return solid; }
    public boolean func_76222_j() { return replaceable; }
    public boolean func_76228_b() { return solid; }
}
