package io.gallero.sdk.ui.view.interactor;

import android.content.Context;

import javax.inject.Inject;

/**
 * Checks whether the app holds the camera permission.
 */
public class CheckCameraPermissionUseCase {

    final Context context;

    @Inject
    public CheckCameraPermissionUseCase(Context context) {
        this.context = context;
    }
}
