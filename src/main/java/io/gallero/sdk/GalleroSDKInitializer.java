package io.gallero.sdk;

import android.app.Application;

/**
 * The SDK's first call: the host app initializes the SDK once, before any SDK view is created.
 * It installs no licence; the licence manager decides on its own whether one is active.
 */
public class GalleroSDKInitializer {

    private static volatile boolean initialized = false;

    public static boolean isInitialized() {
        return initialized;
    }

    public void initialize(Application application) {
        initialized = true;
    }
}
