/*
 * Supplies a PageFileStorage by delegating to PageStorageModule.providePageFileStorage instead of
 * calling a constructor. get() resolves the processor and storage providers and hands both, with
 * the stored module, to that method, and the static proxy then rejects a null result. The module
 * instance is reused across calls, while the providers are resolved anew each time.
 */
package io.gallero.sdk.pagestorage;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.persistence.PageFileStorage;
import io.gallero.sdk.persistence.PageStorage;
import io.gallero.sdk.persistence.PageStorageProcessor;

import javax.inject.Provider;

public final class StorageModule_ProvidePageFileStorageFactory implements Factory<PageFileStorage> {
  private final PageStorageModule module;

  private final Provider<PageStorageProcessor> processorProvider;

  private final Provider<PageStorage> storageProvider;

  public StorageModule_ProvidePageFileStorageFactory(
      PageStorageModule module,
      Provider<PageStorageProcessor> processorProvider,
      Provider<PageStorage> storageProvider) {
    this.module = module;
    this.processorProvider = processorProvider;
    this.storageProvider = storageProvider;
  }

  @Override
  public PageFileStorage get() {
    return provideInstance(module, processorProvider, storageProvider);
  }

  public static StorageModule_ProvidePageFileStorageFactory create(
      PageStorageModule module,
      Provider<PageStorageProcessor> processorProvider,
      Provider<PageStorage> storageProvider) {
    return new StorageModule_ProvidePageFileStorageFactory(
        module, processorProvider, storageProvider);
  }

  public static PageFileStorage provideInstance(
      PageStorageModule module,
      Provider<PageStorageProcessor> processorProvider,
      Provider<PageStorage> storageProvider) {
    // processorProvider is resolved before storageProvider because arguments evaluate left to
    // right.
    return proxyProvidePageFileStorage(module, processorProvider.get(), storageProvider.get());
  }

  /** Proxies {@link PageStorageModule#providePageFileStorage(PageStorageProcessor, PageStorage)}. */
  public static PageFileStorage proxyProvidePageFileStorage(
      PageStorageModule instance, PageStorageProcessor processor, PageStorage storage) {
    // If the module method returns null, checkNotNull throws NullPointerException carrying this
    // message, so null never reaches the caller.
    return Preconditions.checkNotNull(
        instance.providePageFileStorage(processor, storage),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
