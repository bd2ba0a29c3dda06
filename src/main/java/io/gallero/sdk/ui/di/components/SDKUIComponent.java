package io.gallero.sdk.ui.di.components;

import android.content.Context;

import io.gallero.sdk.persistence.PageFileStorage;
import io.gallero.sdk.persistence.PageStorage;
import io.gallero.sdk.persistence.PageStorageSettings;
import io.reactivex.Scheduler;

/**
 * What the SDK hands its screens' components: the context, the page storage and the schedulers.
 * DaggerSDKUIComponent is the SDK's own.
 */
public interface SDKUIComponent {

    Context provideContext();

    PageStorage pageStorage();

    PageStorageSettings pageStorageSettings();

    PageFileStorage pageFileStorage();

    Scheduler provideBackgroundTaskScheduler();

    Scheduler provideUiScheduler();
}
