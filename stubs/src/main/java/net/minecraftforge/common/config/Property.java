// Stand-in for the game (Minecraft 1.7.10, Forge, FML): one configuration value, kept as text.
package net.minecraftforge.common.config;

public class Property {
    String value;
    final String defaultValue, comment;

    Property(String value, String defaultValue, String comment) {
        this.value = value;
        this.defaultValue = defaultValue;
        this.comment = comment;
    }

    public String getString() { return value; }

    /**
     * On text that is not an integer, this stub parses the stored default, whereas Forge's
     * getInt() returns -1.
     */
    public int getInt() {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return Integer.parseInt(defaultValue);
        }
    }

    public double getDouble(double def) {
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public double[] getDoubleList() {
        try {
            return doubles(value);
        } catch (NumberFormatException e) {
            return doubles(defaultValue);
        }
    }

    private static double[] doubles(String list) {
        String[] parts = list.trim().isEmpty() ? new String[0] : list.split(",");
        double[] out = new double[parts.length];
        for (int i = 0; i < parts.length; i++) out[i] = Double.parseDouble(parts[i].trim());
        return out;
    }

    public boolean getBoolean(boolean def) {
        String v = value.trim();
        return v.equalsIgnoreCase("true") || (!v.equalsIgnoreCase("false") && def);
    }
}
