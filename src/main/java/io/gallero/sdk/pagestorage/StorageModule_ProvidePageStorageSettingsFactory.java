/*
 * Obtains PageStorageSettings from PageStorageModule.provideSettings. That method takes no inputs,
 * so the factory holds only the module and calls it again on each get().
 */
package io.gallero.sdk.pagestorage;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.persistence.PageStorageSettings;

public final class StorageModule_ProvidePageStorageSettingsFactory implements Factory<PageStorageSettings> {
  private final PageStorageModule module;

  public StorageModule_ProvidePageStorageSettingsFactory(PageStorageModule module) {
    this.module = module;
  }

  @Override
  public PageStorageSettings get() {
    return provideInstance(module);
  }

  public static StorageModule_ProvidePageStorageSettingsFactory create(PageStorageModule module) {
    return new StorageModule_ProvidePageStorageSettingsFactory(module);
  }

  public static PageStorageSettings provideInstance(PageStorageModule module) {
    return proxyProvidePageStorageSettings(module);
  }

  /** Proxies {@link PageStorageModule#provideSettings()}. */
  public static PageStorageSettings proxyProvidePageStorageSettings(PageStorageModule instance) {
    // checkNotNull returns the settings unchanged when they are non-null. A null return from
    // provideSettings becomes a NullPointerException with this message instead of being handed on.
    return Preconditions.checkNotNull(
        instance.provideSettings(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
