package io.gallero.sdk;

import android.content.Context;

import net.syvodor.snap.sap.SapManagerProvider2;

/**
 * The SDK's facade for the host app.
 */
public class GalleroSDK {

    private final Context context;

    public GalleroSDK(Context context) {
        this.context = context;
    }

    /**
     * Asks the licence manager on every call.
     */
    public boolean isLicenseValid() {
        return SapManagerProvider2.getSapManager().isLicenseActive();
    }
}
