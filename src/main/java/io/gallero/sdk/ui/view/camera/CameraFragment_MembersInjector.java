package io.gallero.sdk.ui.view.camera;

import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase;

/**
 * Sets the fragment's @Inject fields; the components call these for each fragment they inject.
 */
public final class CameraFragment_MembersInjector {

  public static void injectCheckCameraPermissionUseCase(CameraFragment instance, CheckCameraPermissionUseCase checkCameraPermissionUseCase) {
    instance.checkCameraPermissionUseCase = checkCameraPermissionUseCase;
  }

  public static void injectCameraPresenter(CameraFragment instance, CameraPresenter cameraPresenter) {
    instance.cameraPresenter = cameraPresenter;
  }
}
