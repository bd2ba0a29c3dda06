package io.gallero.sdk.ui.view.barcode;

import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase;

/**
 * Sets the fragment's @Inject fields; the components call these for each fragment they inject.
 */
public final class BarcodeCameraFragment_MembersInjector {

  public static void injectCheckCameraPermissionUseCase(BarcodeCameraFragment instance, CheckCameraPermissionUseCase checkCameraPermissionUseCase) {
    instance.checkCameraPermissionUseCase = checkCameraPermissionUseCase;
  }

  public static void injectBarcodeCameraPresenter(BarcodeCameraFragment instance, BarcodeCameraPresenter barcodeCameraPresenter) {
    instance.barcodeCameraPresenter = barcodeCameraPresenter;
  }
}
