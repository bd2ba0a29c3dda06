/*
 * Injectable provider whose get hands out whatever SapManagerProvider2.getSapManager returns; the
 * injected Application is stored at construction.
 */
package net.syvodor.snap.sap;

import android.app.Application;

import io.gallero.sap.SapManager;

import javax.inject.Inject;
import javax.inject.Provider;

public class SapManagerProvider implements Provider<SapManager> {

    private final Application application;

    @Inject
    public SapManagerProvider(Application application) {
        this.application = application;
    }

    @Override
    public SapManager get() {
        // The process-wide manager.
        return SapManagerProvider2.getSapManager();
    }
}
