/*
 * Supplies DraftPagesRepository objects that depend only on a PageStorageProcessor. get() resolves
 * the held provider and constructs a repository, while newDraftPagesRepository accepts a processor
 * already resolved.
 */
package io.gallero.sdk.persistence;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DraftPagesRepository_Factory implements Factory<DraftPagesRepository> {
  private final Provider<PageStorageProcessor> pageStorageProcessorProvider;

  public DraftPagesRepository_Factory(Provider<PageStorageProcessor> pageStorageProcessorProvider) {
    this.pageStorageProcessorProvider = pageStorageProcessorProvider;
  }

  @Override
  public DraftPagesRepository get() {
    return provideInstance(pageStorageProcessorProvider);
  }

  public static DraftPagesRepository_Factory create(
      Provider<PageStorageProcessor> pageStorageProcessorProvider) {
    return new DraftPagesRepository_Factory(pageStorageProcessorProvider);
  }

  public static DraftPagesRepository newDraftPagesRepository(PageStorageProcessor processor) {
    return new DraftPagesRepository(processor);
  }

  public static DraftPagesRepository provideInstance(
      Provider<PageStorageProcessor> pageStorageProcessorProvider) {
    // The provider is asked again on every call, so whether repositories share one processor
    // depends on what that provider returns, not on this factory.
    return new DraftPagesRepository(pageStorageProcessorProvider.get());
  }
}
