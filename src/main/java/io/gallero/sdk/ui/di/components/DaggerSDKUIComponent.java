/*
 * Builds the SDK's UI dependency graph. Builder collects the Application and PageStorageModule,
 * and build() checks both. The constructor then wires the providers so that settings feed page
 * storage, both feed the processor, and processor plus storage feed page file storage. Screen
 * components that depend on SDKUIComponent read these values through the interface methods.
 */
package io.gallero.sdk.ui.di.components;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import io.gallero.sdk.pagestorage.PageStorageModule;
import io.gallero.sdk.pagestorage.StorageModule_ProvidePageFileStorageFactory;
import io.gallero.sdk.pagestorage.StorageModule_ProvidePageStorageFactory;
import io.gallero.sdk.pagestorage.StorageModule_ProvidePageStorageSettingsFactory;
import io.gallero.sdk.persistence.PageFileStorage;
import io.gallero.sdk.persistence.PageStorage;
import io.gallero.sdk.persistence.PageStorageProcessor;
import io.gallero.sdk.persistence.PageStorageProcessor_Factory;
import io.gallero.sdk.persistence.PageStorageSettings;
import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

import javax.inject.Provider;

/**
 * The SDK's own SDKUIComponent. The module's settings, page storage and page file storage are held
 * once per component through DoubleCheck; background work runs on the io scheduler and UI work on
 * the main looper.
 */
public final class DaggerSDKUIComponent implements SDKUIComponent {
  /**
   * Returned as the Context by provideContext().
   */
  private Application application;

  private Provider<PageStorageSettings> provideSettingsProvider;

  private Provider<PageStorage> providePageStorageProvider;

  private Provider<PageStorageProcessor> pageStorageProcessorProvider;

  private Provider<PageFileStorage> providePageFileStorageProvider;

  private Scheduler uiScheduler;

  private DaggerSDKUIComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {
    this.application = builder.application;
    // Built first because the page storage factory on the next line takes this provider.
    this.provideSettingsProvider = DoubleCheck.provider(StorageModule_ProvidePageStorageSettingsFactory.create(builder.pageStorageModule));
    this.providePageStorageProvider = DoubleCheck.provider(StorageModule_ProvidePageStorageFactory.create(builder.pageStorageModule, provideSettingsProvider));
    // Left unwrapped, unlike the three providers around it, so no single processor is held here.
    this.pageStorageProcessorProvider = PageStorageProcessor_Factory.create(providePageStorageProvider, provideSettingsProvider);
    this.providePageFileStorageProvider = DoubleCheck.provider(StorageModule_ProvidePageFileStorageFactory.create(builder.pageStorageModule, pageStorageProcessorProvider, providePageStorageProvider));
    // Handler::post fits Executor because execute(Runnable) matches post(Runnable), and post's
    // boolean result is dropped; UI work is thus posted to the main looper through one Handler per
    // component.
    this.uiScheduler = Schedulers.from(new Handler(Looper.getMainLooper())::post);
  }

  @Override
  public Context provideContext() {
    return application;
  }

  @Override
  public PageStorage pageStorage() {
    return providePageStorageProvider.get();
  }

  @Override
  public PageStorageSettings pageStorageSettings() {
    return provideSettingsProvider.get();
  }

  @Override
  public PageFileStorage pageFileStorage() {
    return providePageFileStorageProvider.get();
  }

  @Override
  public Scheduler provideBackgroundTaskScheduler() {
    // Returns the shared io scheduler on each call rather than one held by this component.
    return Schedulers.io();
  }

  @Override
  public Scheduler provideUiScheduler() {
    return uiScheduler;
  }

  public static final class Builder {
    private Application application;

    private PageStorageModule pageStorageModule;

    private Builder() {
    }

    /**
     * Both are required. A missing one throws IllegalStateException naming its class.
     */
    public SDKUIComponent build() {
      if (application == null) {
        throw new IllegalStateException(Application.class.getCanonicalName() + " must be set");
      }
      if (pageStorageModule == null) {
        throw new IllegalStateException(PageStorageModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerSDKUIComponent(this);
    }

    public Builder application(Application application) {
      // A null argument throws here at once, so build()'s IllegalStateException fires only when a
      // setter was never called.
      this.application = Preconditions.checkNotNull(application);
      return this;
    }

    public Builder pageStorageModule(PageStorageModule pageStorageModule) {
      this.pageStorageModule = Preconditions.checkNotNull(pageStorageModule);
      return this;
    }
  }
}
