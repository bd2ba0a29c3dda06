/*
 * Builds CustomPageStorage from an Application and a PageStorageSettings, both drawn from
 * providers held since construction. get() routes through provideInstance, which resolves the two
 * providers and calls the constructor. newCustomPageStorage takes values already resolved instead,
 * and create is the static way to build the factory.
 */
package io.gallero.sdk.persistence;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CustomPageStorage_Factory implements Factory<CustomPageStorage> {
  private final Provider<Application> applicationProvider;

  private final Provider<PageStorageSettings> pageStorageSettingsProvider;

  public CustomPageStorage_Factory(
      Provider<Application> applicationProvider,
      Provider<PageStorageSettings> pageStorageSettingsProvider) {
    this.applicationProvider = applicationProvider;
    this.pageStorageSettingsProvider = pageStorageSettingsProvider;
  }

  @Override
  public CustomPageStorage get() {
    return provideInstance(applicationProvider, pageStorageSettingsProvider);
  }

  public static CustomPageStorage_Factory create(
      Provider<Application> applicationProvider,
      Provider<PageStorageSettings> pageStorageSettingsProvider) {
    return new CustomPageStorage_Factory(applicationProvider, pageStorageSettingsProvider);
  }

  public static CustomPageStorage newCustomPageStorage(
      Application application, PageStorageSettings settings) {
    return new CustomPageStorage(application, settings);
  }

  public static CustomPageStorage provideInstance(
      Provider<Application> applicationProvider,
      Provider<PageStorageSettings> pageStorageSettingsProvider) {
    // The application is resolved before the settings, and a new CustomPageStorage is returned
    // each time because the factory caches nothing.
    return new CustomPageStorage(applicationProvider.get(), pageStorageSettingsProvider.get());
  }
}
