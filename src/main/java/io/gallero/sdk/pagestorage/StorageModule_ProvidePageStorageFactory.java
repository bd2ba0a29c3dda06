/*
 * Produces PageStorage through PageStorageModule.providePageStorage, feeding it the
 * PageStorageSettings resolved from the stored provider on each get() call. The proxy method wraps
 * the call in a null check, so a null result never reaches the caller.
 */
package io.gallero.sdk.pagestorage;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.persistence.PageStorage;
import io.gallero.sdk.persistence.PageStorageSettings;

import javax.inject.Provider;

public final class StorageModule_ProvidePageStorageFactory implements Factory<PageStorage> {
  private final PageStorageModule module;

  private final Provider<PageStorageSettings> settingsProvider;

  public StorageModule_ProvidePageStorageFactory(
      PageStorageModule module, Provider<PageStorageSettings> settingsProvider) {
    this.module = module;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public PageStorage get() {
    return provideInstance(module, settingsProvider);
  }

  public static StorageModule_ProvidePageStorageFactory create(
      PageStorageModule module, Provider<PageStorageSettings> settingsProvider) {
    return new StorageModule_ProvidePageStorageFactory(module, settingsProvider);
  }

  public static PageStorage provideInstance(
      PageStorageModule module, Provider<PageStorageSettings> settingsProvider) {
    // Settings are fetched before the module method runs, so a failure in the settings provider
    // stops the call before the module is reached.
    return proxyProvidePageStorage(module, settingsProvider.get());
  }

  /** Proxies {@link PageStorageModule#providePageStorage(PageStorageSettings)}. */
  public static PageStorage proxyProvidePageStorage(
      PageStorageModule instance, PageStorageSettings settings) {
    // A null from providePageStorage becomes a NullPointerException with the given message.
    return Preconditions.checkNotNull(
        instance.providePageStorage(settings),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
