/*
 * Produces PageProcessor objects from a Context provider and a PageFileStorage provider. get()
 * forwards to provideInstance(), which reads both providers and calls the constructor, so each
 * call yields a new processor.
 */
package io.gallero.sdk.process;

import android.content.Context;

import dagger.internal.Factory;

import io.gallero.sdk.persistence.PageFileStorage;

import javax.inject.Provider;

public final class PageProcessor_Factory implements Factory<PageProcessor> {
  private final Provider<Context> contextProvider;

  private final Provider<PageFileStorage> pageFileStorageProvider;

  public PageProcessor_Factory(
      Provider<Context> contextProvider, Provider<PageFileStorage> pageFileStorageProvider) {
    this.contextProvider = contextProvider;
    this.pageFileStorageProvider = pageFileStorageProvider;
  }

  public static PageProcessor_Factory create(Provider<Context> contextProvider,
      Provider<PageFileStorage> pageFileStorageProvider) {
    return new PageProcessor_Factory(contextProvider, pageFileStorageProvider);
  }

  /**
   * Bypasses the providers entirely, for callers that already hold both objects.
   */
  public static PageProcessor newPageProcessor(Context context, PageFileStorage pageFileStorage) {
    return new PageProcessor(context, pageFileStorage);
  }

  /**
   * Reads the context provider before the storage provider; if either provider throws, no
   * processor is built.
   */
  public static PageProcessor provideInstance(Provider<Context> contextProvider,
      Provider<PageFileStorage> pageFileStorageProvider) {
    return new PageProcessor(contextProvider.get(), pageFileStorageProvider.get());
  }

  @Override
  public PageProcessor get() {
    return provideInstance(contextProvider, pageFileStorageProvider);
  }
}
