/*
 * Builds a new edit-polygon component on each onCreate, backed by a freshly built SDK UI
 * component, and has it set the presenter field.
 */
package io.gallero.sdk.ui.view.edit;

import android.app.Application;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import io.gallero.sdk.pagestorage.PageStorageModule;
import io.gallero.sdk.ui.di.components.DaggerEditPolygonComponent;
import io.gallero.sdk.ui.di.components.DaggerSDKUIComponent;
import io.gallero.sdk.ui.di.modules.NavigatorModule;

import javax.inject.Inject;

/**
 * The screen where a page's polygon is edited. Its component injects it when it is created.
 */
public class EditPolygonFragment extends Fragment {

    /**
     * Null until onCreate finishes injection, so earlier callbacks must not touch it.
     */
    @Inject
    EditPolygonPresenter editPolygonPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application, not the activity, backs the SDK UI component and the page storage
        // module; only the navigator module sees the activity.
        Application application = getActivity().getApplication();
        DaggerEditPolygonComponent.builder()
                .navigatorModule(new NavigatorModule(getActivity()))
                .sDKUIComponent(DaggerSDKUIComponent.builder()
                        .application(application)
                        .pageStorageModule(new PageStorageModule(application))
                        .build())
                .build()
                .inject(this);
    }
}
