// Replacement for the maker's library brad16840.common, written from its callers: a static logger printing to System.out.
package brad16840.common;

public class Logger {
    public static final Logger logger = new Logger();

    public void warn(String message) { System.out.println("[WARN] " + message); }

    public void info(String message) { System.out.println("[INFO] " + message); }
}
