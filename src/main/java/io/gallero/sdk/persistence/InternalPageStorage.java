/*
 * A PageStorage that keeps the Application and the storage settings handed to its injected
 * constructor in final fields.
 */
package io.gallero.sdk.persistence;

import android.app.Application;

import javax.inject.Inject;

/**
 * Page storage in the app's internal files folder.
 */
public class InternalPageStorage implements PageStorage {

    private final Application application;
    private final PageStorageSettings settings;

    @Inject
    public InternalPageStorage(Application application, PageStorageSettings settings) {
        this.application = application;
        this.settings = settings;
    }
}
