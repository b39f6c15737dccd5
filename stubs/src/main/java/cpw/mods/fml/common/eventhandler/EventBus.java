// Stand-in for the game (Minecraft 1.7.10, Forge, FML): an event bus that calls @SubscribeEvent methods by parameter type.
package cpw.mods.fml.common.eventhandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class EventBus {
    private static final class Handler {
        final Object target;
        final Method method;
        final Class<?> type;

        Handler(Object target, Method method) {
            this.target = target;
            this.method = method;
            this.type = method.getParameterTypes()[0];
        }
    }

    private final List<Handler> handlers = new ArrayList<Handler>();

    public void register(Object target) {
        for (Method m : target.getClass().getMethods()) {
            if (!m.isAnnotationPresent(SubscribeEvent.class) || m.getParameterTypes().length != 1
                    || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) continue;
            m.setAccessible(true);
            handlers.add(new Handler(target, m));
        }
    }

    /** Calls every handler whose parameter type accepts the event; returns whether it was canceled (canceled events reach no further handler). */
    public boolean post(Event event) {
        for (Handler h : new ArrayList<Handler>(handlers)) {
            if (!h.type.isInstance(event) || event.isCanceled()) continue;
            try {
                h.method.invoke(h.target, event);
            } catch (InvocationTargetException e) {
                Throwable t = e.getCause();
                if (t instanceof RuntimeException) throw (RuntimeException) t;
                if (t instanceof Error) throw (Error) t;
                throw new RuntimeException(t);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        return event.isCancelable() && event.isCanceled();
    }
}
