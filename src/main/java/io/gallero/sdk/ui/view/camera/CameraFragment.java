/*
 * Builds a fresh component graph in onCreate and has it fill the fragment's two @Inject fields.
 * The navigator module gets the hosting activity, while the page storage module and the SDK UI
 * component get the application.
 */
package io.gallero.sdk.ui.view.camera;

import android.app.Application;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import io.gallero.sdk.pagestorage.PageStorageModule;
import io.gallero.sdk.ui.di.components.DaggerCameraComponent;
import io.gallero.sdk.ui.di.components.DaggerSDKUIComponent;
import io.gallero.sdk.ui.di.modules.NavigatorModule;
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase;

import javax.inject.Inject;

/**
 * The camera screen, where pages are snapped. Its component injects it when it is created.
 */
public class CameraFragment extends Fragment {

    /**
     * Null until onCreate has run the injection, so only later lifecycle steps can read it.
     */
    @Inject
    CheckCameraPermissionUseCase checkCameraPermissionUseCase;

    @Inject
    CameraPresenter cameraPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity() is non-null here because onCreate runs only once the fragment is attached.
        Application application = getActivity().getApplication();
        // The SDK UI component is built first and passed to the camera component as its
        // dependency, so every onCreate, including one after recreation, makes a new graph.
        DaggerCameraComponent.builder()
                .navigatorModule(new NavigatorModule(getActivity()))
                .sDKUIComponent(DaggerSDKUIComponent.builder()
                        .application(application)
                        .pageStorageModule(new PageStorageModule(application))
                        .build())
                .build()
                .inject(this);
    }
}
