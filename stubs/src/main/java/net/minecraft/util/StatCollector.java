// Stand-in for the game (Minecraft 1.7.10, Forge, FML): translation from assets/<domain>/lang/en_US.lang on the classpath.
package net.minecraft.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.Map;

public class StatCollector {
    private static final Map<String, String> table = new HashMap<String, String>();

    /** Reads every en_US.lang of the domain (key=value lines). */
    public static void loadLanguage(String domain) {
        try {
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            if (cl == null) cl = StatCollector.class.getClassLoader();
            Enumeration<URL> urls = cl.getResources("assets/" + domain + "/lang/en_US.lang");
            while (urls.hasMoreElements()) {
                try (BufferedReader r = new BufferedReader(new InputStreamReader(urls.nextElement().openStream(), StandardCharsets.UTF_8))) {
                    String line;
                    while ((line = r.readLine()) != null) {
                        int i = line.indexOf('=');
                        // Values are kept as written; the game's loader rewrites %d and %f
                        // placeholders to %s, so here a numeric placeholder given a string
                        // argument yields the format-error text.
                        if (i > 0 && !line.startsWith("#")) table.put(line.substring(0, i), line.substring(i + 1));
                    }
                }
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static String func_74838_a(String key) {
        String v = table.get(key);
        return v == null ? key : v;
    }

    public static String func_74837_a(String key, Object... args) {
        String v = func_74838_a(key);
        try {
            return String.format(v, args);
        } catch (IllegalFormatException e) {
            return "Format error: " + v;
        }
    }

}
