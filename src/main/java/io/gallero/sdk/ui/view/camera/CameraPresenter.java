/*
 * Holds what the camera screen's presenter needs. All of it arrives through one injected
 * constructor and is kept in final fields that code in the same package reads directly.
 */
package io.gallero.sdk.ui.view.camera;

import io.gallero.sdk.ui.utils.navigator.Navigator;
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase;
import io.gallero.sdk.ui.view.interactor.SaveTakenPictureUseCase;
import io.reactivex.Scheduler;

import javax.inject.Inject;

/**
 * The camera screen's presenter: saves taken pictures as draft pages off the UI thread.
 */
public class CameraPresenter {

    final CheckCameraPermissionUseCase checkCameraPermissionUseCase;
    final SaveTakenPictureUseCase saveTakenPictureUseCase;
    final Navigator navigator;
    /**
     * Both schedulers share one type, so only their constructor position tells them apart. The
     * background one must be passed fourth and the UI one fifth.
     */
    final Scheduler backgroundTaskScheduler;
    final Scheduler uiScheduler;

    @Inject
    public CameraPresenter(CheckCameraPermissionUseCase checkCameraPermissionUseCase,
                           SaveTakenPictureUseCase saveTakenPictureUseCase, Navigator navigator,
                           Scheduler backgroundTaskScheduler, Scheduler uiScheduler) {
        this.checkCameraPermissionUseCase = checkCameraPermissionUseCase;
        this.saveTakenPictureUseCase = saveTakenPictureUseCase;
        this.navigator = navigator;
        this.backgroundTaskScheduler = backgroundTaskScheduler;
        this.uiScheduler = uiScheduler;
    }
}
