package com.android.router.service;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.ServiceLoader;

/**
 * Looks up a service by name and type: the first implementation of the type found through
 * java.util.ServiceLoader, cached under the name. Null when none is present.
 */
public class ServiceRouter {

    private static final ServiceRouter INSTANCE = new ServiceRouter();
    private final Map<String, Object> services = new HashMap<>();

    public static ServiceRouter getInstance() {
        return INSTANCE;
    }

    public synchronized <T> T getService(String name, Class<T> type) {
        Object service = services.get(name);
        if (service == null) {
            Iterator<T> it = ServiceLoader.load(type).iterator();
            if (it.hasNext()) {
                service = it.next();
                services.put(name, service);
            }
        }
        return type.isInstance(service) ? type.cast(service) : null;
    }
}
