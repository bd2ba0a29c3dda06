package io.gallero.sdk.ui.utils.navigator;

import android.app.Activity;

/**
 * Moves between the SDK's screens in the activity that shows them.
 */
public class Navigator {

    private final Activity activity;

    public Navigator(Activity activity) {
        this.activity = activity;
    }
}
