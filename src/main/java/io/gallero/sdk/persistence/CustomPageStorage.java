package io.gallero.sdk.persistence;

import android.app.Application;

import javax.inject.Inject;

/**
 * Page storage under the folder the app set as CUSTOM_SDK_FILES_PATH.
 */
public class CustomPageStorage implements PageStorage {

    private final Application application;
    private final PageStorageSettings settings;

    @Inject
    public CustomPageStorage(Application application, PageStorageSettings settings) {
        this.application = application;
        this.settings = settings;
    }
}
