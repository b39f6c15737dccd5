// Stand-in for the game (Minecraft 1.7.10, Forge, FML): a configuration file of "category {" / "key=value" / "}" lines.
package net.minecraftforge.common.config;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Configuration {
    private final File file;
    private final Map<String, Map<String, Property>> categories = new LinkedHashMap<String, Map<String, Property>>();
    private boolean changed;

    public Configuration(File file) {
        this.file = file;
        load();
    }

    public void load() {
        categories.clear();
        changed = false;
        if (!file.exists()) return;
        try {
            Map<String, Property> cat = null;
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                // Keys are kept as written before the equals sign, so a Forge file's type prefix
                // such as I: stays part of the key here.
                if (line.endsWith("{")) cat = category(line.substring(0, line.length() - 1).trim());
                else if (line.equals("}")) cat = null;
                else if (cat != null && line.contains("=")) {
                    int i = line.indexOf('=');
                    cat.put(line.substring(0, i).trim(), new Property(line.substring(i + 1), null, null));
                }
            }
        } catch (IOException e) {
            throw new RuntimeException("Cannot read " + file, e);
        }
    }

    private Map<String, Property> category(String name) {
        Map<String, Property> cat = categories.get(name);
        if (cat == null) categories.put(name, cat = new LinkedHashMap<String, Property>());
        return cat;
    }

    private Property prop(String category, String key, String def, String comment) {
        Map<String, Property> cat = category(category);
        Property old = cat.get(key);
        if (old == null) changed = true;
        Property p = new Property(old == null ? def : old.value, def, comment);
        cat.put(key, p);
        return p;
    }

    public Property get(String category, String key, int def) { return prop(category, key, String.valueOf(def), null); }
    public Property get(String category, String key, boolean def) { return prop(category, key, String.valueOf(def), null); }
    public Property get(String category, String key, double def) { return prop(category, key, String.valueOf(def), null); }
    public Property get(String category, String key, String def) { return prop(category, key, def, null); }

    /** A list of doubles, kept as one comma-separated value. */
    public Property get(String category, String key, double[] def) {
        StringBuilder b = new StringBuilder();
        // Forge writes a list one value per line between < and > under a type-prefixed key, but
        // this stub joins the values with commas on one line.
        for (double d : def) b.append(b.length() == 0 ? "" : ",").append(d);
        return prop(category, key, b.toString(), null);
    }

    public boolean hasChanged() { return changed; }

    public void save() {
        List<String> out = new ArrayList<String>();
        for (Map.Entry<String, Map<String, Property>> c : categories.entrySet()) {
            out.add(c.getKey() + " {");
            for (Map.Entry<String, Property> e : c.getValue().entrySet()) {
                String comment = e.getValue().comment;
                if (comment != null)
                    for (String line : comment.split("\n")) out.add("    # " + line);
                out.add("    " + e.getKey() + "=" + e.getValue().value);
            }
            out.add("}");
            out.add("");
        }
        try {
            File dir = file.getAbsoluteFile().getParentFile();
            if (dir != null) dir.mkdirs();
            Files.write(file.toPath(), out, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new RuntimeException("Cannot write " + file, e);
        }
        changed = false;
    }
}
