// Stand-in for the game (Minecraft 1.7.10, Forge, FML): a resource name, domain:path.
package net.minecraft.util;

public class ResourceLocation {
    private final String domain, path;

    public ResourceLocation(String domain, String path) { this.domain = domain; this.path = path; }

    public String func_110624_b() { return domain; }
    public String func_110623_a() { return path; }
    @Override public String toString() { return domain + ":" + path; }
}
