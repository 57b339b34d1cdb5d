/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package hoststub;

import java.util.HashMap;
import java.util.Map;

/** The one service registry: the host's own services and the plug-in's, keyed by interface. */
public final class Services {

    private static final Map<Class<?>, Object> SERVICES = new HashMap<>();

    private Services() {
    }

    public static synchronized <T> void register(Class<T> type, T service) {
        SERVICES.put(type, service);
    }

    public static synchronized <T> T get(Class<T> type) {
        Object service = SERVICES.get(type);
        if (service == null) {
            throw new IllegalStateException("No service registered for " + type.getName());
        }
        return type.cast(service);
    }
}
