package net.syvodor.snap;

import android.content.Context;

/**
 * The SDK's facade under its older name, for the older frame handlers.
 */
public class GalleroSDK {

    private final Context context;

    public GalleroSDK(Context context) {
        this.context = context;
    }
}
