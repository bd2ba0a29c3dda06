/*
 * Dagger module that provides a Navigator bound to the Activity passed to its constructor.
 */
package io.gallero.sdk.ui.di.modules;

import android.app.Activity;

import dagger.Module;
import dagger.Provides;

import io.gallero.sdk.ui.utils.navigator.Navigator;

@Module
public class NavigatorModule {

    private final Activity activity;

    public NavigatorModule(Activity activity) {
        this.activity = activity;
    }

    @Provides
    Navigator providesNavigator() {
        // Makes a new Navigator on each call; the module keeps no instance.
        return new Navigator(activity);
    }
}
