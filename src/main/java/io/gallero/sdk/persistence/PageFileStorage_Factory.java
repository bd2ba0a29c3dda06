/*
 * Constructs PageFileStorage directly from a PageStorageProcessor and a PageStorage, unlike
 * StorageModule_ProvidePageFileStorageFactory, which goes through PageStorageModule. get()
 * resolves both held providers through provideInstance, and newPageFileStorage takes values
 * already resolved.
 */
package io.gallero.sdk.persistence;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PageFileStorage_Factory implements Factory<PageFileStorage> {
  private final Provider<PageStorageProcessor> pageStorageProcessorProvider;

  private final Provider<PageStorage> pageStorageProvider;

  public PageFileStorage_Factory(
      Provider<PageStorageProcessor> pageStorageProcessorProvider,
      Provider<PageStorage> pageStorageProvider) {
    this.pageStorageProcessorProvider = pageStorageProcessorProvider;
    this.pageStorageProvider = pageStorageProvider;
  }

  @Override
  public PageFileStorage get() {
    return provideInstance(pageStorageProcessorProvider, pageStorageProvider);
  }

  public static PageFileStorage_Factory create(
      Provider<PageStorageProcessor> pageStorageProcessorProvider,
      Provider<PageStorage> pageStorageProvider) {
    return new PageFileStorage_Factory(pageStorageProcessorProvider, pageStorageProvider);
  }

  public static PageFileStorage newPageFileStorage(
      PageStorageProcessor processor, PageStorage storage) {
    return new PageFileStorage(processor, storage);
  }

  public static PageFileStorage provideInstance(
      Provider<PageStorageProcessor> pageStorageProcessorProvider,
      Provider<PageStorage> pageStorageProvider) {
    // The processor provider is resolved before the storage provider, and each call builds a
    // distinct PageFileStorage with no caching here.
    return new PageFileStorage(
        pageStorageProcessorProvider.get(), pageStorageProvider.get());
  }
}
