/*
 * Singleton map from name to DurationTracker. getTimer creates a tracker on the first request for
 * a name and returns that same tracker afterwards. It does this under the registry's lock, so two
 * threads never create two trackers for one name.
 */
package com.appsee;

import java.util.HashMap;

// Named duration timers, one per name
class Registry {
    private static Registry instance;
    private final HashMap<String, DurationTracker> timers = new HashMap<>();

    static synchronized Registry getInstance() {
        if (instance == null) {
            instance = new Registry();
        }
        return instance;
    }

    synchronized DurationTracker getTimer(String name) {
        DurationTracker timer = timers.get(name);
        if (timer == null) {
            timer = new DurationTracker(name);
            timers.put(name, timer);
        }
        return timer;
    }
}
