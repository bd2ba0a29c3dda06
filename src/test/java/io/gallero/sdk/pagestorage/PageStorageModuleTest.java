/*
 * Builds the SDK's Dagger component with a PageStorageModule and checks which page storage it
 * provides: internal storage by default, and custom storage once the CUSTOM_SDK_FILES_PATH
 * preference holds a path.
 */
package io.gallero.sdk.pagestorage;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.PreferenceManager;
import io.gallero.sdk.persistence.CustomPageStorage;
import io.gallero.sdk.persistence.InternalPageStorage;
import io.gallero.sdk.ui.di.components.DaggerSDKUIComponent;
import io.gallero.sdk.ui.di.components.SDKUIComponent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The SDK's component takes its page storage from PageStorageModule, custom when a custom path is set. */
@RunWith(RobolectricTestRunner.class)
public class PageStorageModuleTest {

    private static SDKUIComponent sdkComponent(Application app) {
        // Builds a new component on each call, so each build reads the preferences as they stand
        // at that moment.
        return DaggerSDKUIComponent.builder().application(app).pageStorageModule(new PageStorageModule(app)).build();
    }

    @Test
    public void pageStorageIsCustomOnlyWhenTheCustomPathIsSet() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(sdkComponent(app).pageStorage() instanceof InternalPageStorage);

        // commit writes synchronously, so the component built next sees the path, here the app's
        // cache directory.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("CUSTOM_SDK_FILES_PATH", app.getCacheDir().getPath()).commit();
        assertTrue(sdkComponent(app).pageStorage() instanceof CustomPageStorage);
    }
}
