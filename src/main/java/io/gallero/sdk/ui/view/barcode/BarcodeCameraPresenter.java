/*
 * Presenter for the barcode camera screen that Dagger builds through its @Inject constructor,
 * holding the camera permission use case and the Navigator that NavigatorModule binds to the
 * fragment's activity.
 */
package io.gallero.sdk.ui.view.barcode;

import io.gallero.sdk.ui.utils.navigator.Navigator;
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase;

import javax.inject.Inject;

/**
 * The barcode camera screen's presenter.
 */
public class BarcodeCameraPresenter {

    final CheckCameraPermissionUseCase checkCameraPermissionUseCase;
    final Navigator navigator;

    @Inject
    public BarcodeCameraPresenter(CheckCameraPermissionUseCase checkCameraPermissionUseCase, Navigator navigator) {
        this.checkCameraPermissionUseCase = checkCameraPermissionUseCase;
        this.navigator = navigator;
    }
}
