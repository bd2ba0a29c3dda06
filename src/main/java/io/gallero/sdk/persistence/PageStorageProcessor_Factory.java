/*
 * Builds PageStorageProcessor from a PageStorage and PageStorageSettings held as providers. get()
 * defers to provideInstance, which resolves storage first and settings second before calling the
 * constructor. newPageStorageProcessor takes both values directly, and create only wraps the
 * providers.
 */
package io.gallero.sdk.persistence;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PageStorageProcessor_Factory implements Factory<PageStorageProcessor> {
  private final Provider<PageStorage> pageStorageProvider;

  private final Provider<PageStorageSettings> pageStorageSettingsProvider;

  public PageStorageProcessor_Factory(
      Provider<PageStorage> pageStorageProvider,
      Provider<PageStorageSettings> pageStorageSettingsProvider) {
    this.pageStorageProvider = pageStorageProvider;
    this.pageStorageSettingsProvider = pageStorageSettingsProvider;
  }

  @Override
  public PageStorageProcessor get() {
    return provideInstance(pageStorageProvider, pageStorageSettingsProvider);
  }

  public static PageStorageProcessor_Factory create(
      Provider<PageStorage> pageStorageProvider,
      Provider<PageStorageSettings> pageStorageSettingsProvider) {
    return new PageStorageProcessor_Factory(pageStorageProvider, pageStorageSettingsProvider);
  }

  public static PageStorageProcessor newPageStorageProcessor(
      PageStorage storage, PageStorageSettings settings) {
    return new PageStorageProcessor(storage, settings);
  }

  public static PageStorageProcessor provideInstance(
      Provider<PageStorage> pageStorageProvider,
      Provider<PageStorageSettings> pageStorageSettingsProvider) {
    // No processor is cached, so two get() calls give two processors; they share a PageStorage or
    // settings object only if the providers return the same one.
    return new PageStorageProcessor(pageStorageProvider.get(), pageStorageSettingsProvider.get());
  }
}
