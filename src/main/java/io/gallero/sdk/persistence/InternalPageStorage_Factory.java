/*
 * Creates InternalPageStorage from an Application and PageStorageSettings. The two providers are
 * stored unresolved, and create returns a new factory without resolving anything. get() passes the
 * providers to provideInstance, which resolves both and invokes the constructor, and
 * newInternalPageStorage serves callers that already hold the two values.
 */
package io.gallero.sdk.persistence;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class InternalPageStorage_Factory implements Factory<InternalPageStorage> {
  private final Provider<Application> applicationProvider;

  private final Provider<PageStorageSettings> pageStorageSettingsProvider;

  public InternalPageStorage_Factory(
      Provider<Application> applicationProvider,
      Provider<PageStorageSettings> pageStorageSettingsProvider) {
    this.applicationProvider = applicationProvider;
    this.pageStorageSettingsProvider = pageStorageSettingsProvider;
  }

  @Override
  public InternalPageStorage get() {
    return provideInstance(applicationProvider, pageStorageSettingsProvider);
  }

  public static InternalPageStorage_Factory create(
      Provider<Application> applicationProvider,
      Provider<PageStorageSettings> pageStorageSettingsProvider) {
    return new InternalPageStorage_Factory(applicationProvider, pageStorageSettingsProvider);
  }

  public static InternalPageStorage newInternalPageStorage(
      Application application, PageStorageSettings settings) {
    return new InternalPageStorage(application, settings);
  }

  public static InternalPageStorage provideInstance(
      Provider<Application> applicationProvider,
      Provider<PageStorageSettings> pageStorageSettingsProvider) {
    // Application is resolved first, then settings. Every call yields a fresh InternalPageStorage
    // because the factory keeps no instance of its own.
    return new InternalPageStorage(applicationProvider.get(), pageStorageSettingsProvider.get());
  }
}
