// Stand-in for the game (Minecraft 1.7.10, Forge, FML): a registry of objects by "domain:name" and by numeric id.
package net.minecraft.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RegistryNamespaced implements Iterable {
    private final Map<String, Object> byName = new HashMap<String, Object>();
    private final Map<Object, String> names = new IdentityHashMap<Object, String>();
    private final Map<Object, Integer> ids = new IdentityHashMap<Object, Integer>();
    private final List<Object> byId = new ArrayList<Object>();

    private static String full(String name) { return name.indexOf(':') < 0 ? "minecraft:" + name : name; }

    /** Adds the object under the next free id. */
    public void register(String name, Object o) {
        name = full(name);
        if (byName.containsKey(name)) throw new IllegalArgumentException("Name already registered: " + name);
        byName.put(name, o);
        names.put(o, name);
        ids.put(o, byId.size());
        byId.add(o);
    }

    public String func_148750_c(Object o) { return names.get(o); }
    public Object func_82594_a(String name) { return name == null ? null : byName.get(full(name)); }
    public int func_148757_b(Object o) { Integer i = ids.get(o); return i == null ? -1 : i; }
    public Object func_148754_a(int id) { return id >= 0 && id < byId.size() ? byId.get(id) : null; }
    /** Every object, in id order. */
    public Iterator iterator() { return byId.iterator(); }
}
