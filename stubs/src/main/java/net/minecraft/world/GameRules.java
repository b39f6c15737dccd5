// Stand-in for the game (Minecraft 1.7.10, Forge, FML): game rules as strings.
package net.minecraft.world;

import java.util.HashMap;
import java.util.Map;

public class GameRules {
    private final Map<String, String> rules = new HashMap<String, String>();

    public GameRules() {
        rules.put("doTileDrops", "true");
    }

    public boolean func_82766_b(String name) {
        return "true".equals(rules.get(name));
    }
}
