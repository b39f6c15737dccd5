// Stand-in for the game (Minecraft 1.7.10, Forge, FML): the base of every bus event.
package cpw.mods.fml.common.eventhandler;

public class Event {
    private boolean canceled;

    public boolean isCancelable() { return getClass().isAnnotationPresent(Cancelable.class); }
    public boolean isCanceled() { return canceled; }

    public void setCanceled(boolean cancel) {
        if (!isCancelable()) throw new IllegalArgumentException("Attempted to cancel an uncancelable event " + getClass().getName());
        canceled = cancel;
    }
}
