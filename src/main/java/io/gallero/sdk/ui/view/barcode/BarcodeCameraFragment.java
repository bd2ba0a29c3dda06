/*
 * The barcode camera screen builds its own dependency graph in onCreate. It makes a fresh
 * SDKUIComponent from the application and a new PageStorageModule, wraps it in a
 * BarcodeCameraComponent with a NavigatorModule for its activity, and then injects its two fields.
 */
package io.gallero.sdk.ui.view.barcode;

import android.app.Application;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import io.gallero.sdk.pagestorage.PageStorageModule;
import io.gallero.sdk.ui.di.components.DaggerBarcodeCameraComponent;
import io.gallero.sdk.ui.di.components.DaggerSDKUIComponent;
import io.gallero.sdk.ui.di.modules.NavigatorModule;
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase;

import javax.inject.Inject;

/**
 * The barcode camera screen. Its component injects it when it is created.
 */
public class BarcodeCameraFragment extends Fragment {

    @Inject
    CheckCameraPermissionUseCase checkCameraPermissionUseCase;

    @Inject
    BarcodeCameraPresenter barcodeCameraPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs after the fragment is attached, so getActivity() returns the host activity
        // here.
        Application application = getActivity().getApplication();
        // A new SDKUIComponent is built on every onCreate, so the storage objects its DoubleCheck
        // providers hold belong to this fragment instance rather than being shared across screens.
        DaggerBarcodeCameraComponent.builder()
                .navigatorModule(new NavigatorModule(getActivity()))
                .sDKUIComponent(DaggerSDKUIComponent.builder()
                        .application(application)
                        .pageStorageModule(new PageStorageModule(application))
                        .build())
                .build()
                .inject(this);
    }
}
