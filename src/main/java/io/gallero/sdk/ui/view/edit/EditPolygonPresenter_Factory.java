/*
 * Holds one provider per presenter dependency and asks none of them until get(). get() passes
 * their values to the presenter constructor in its parameter order. create() is a static route to
 * the same constructor.
 */
package io.gallero.sdk.ui.view.edit;

import dagger.internal.Factory;

import io.gallero.sdk.persistence.PageFileStorage;
import io.gallero.sdk.process.PageProcessor;
import io.gallero.sdk.ui.utils.navigator.Navigator;
import io.reactivex.Scheduler;

import javax.inject.Provider;

/**
 * Each get() builds a new presenter from what the five providers return at that moment.
 */
public final class EditPolygonPresenter_Factory implements Factory<EditPolygonPresenter> {
  private final Provider<PageProcessor> pageProcessorProvider;

  private final Provider<PageFileStorage> pageFileStorageProvider;

  private final Provider<Navigator> navigatorProvider;

  /**
   * Two providers share the Scheduler type. get() must pass this one fourth and the UI one fifth,
   * since a swap would compile unnoticed.
   */
  private final Provider<Scheduler> backgroundTaskSchedulerProvider;

  private final Provider<Scheduler> uiSchedulerProvider;

  public EditPolygonPresenter_Factory(
      Provider<PageProcessor> pageProcessorProvider,
      Provider<PageFileStorage> pageFileStorageProvider,
      Provider<Navigator> navigatorProvider,
      Provider<Scheduler> backgroundTaskSchedulerProvider,
      Provider<Scheduler> uiSchedulerProvider) {
    this.pageProcessorProvider = pageProcessorProvider;
    this.pageFileStorageProvider = pageFileStorageProvider;
    this.navigatorProvider = navigatorProvider;
    this.backgroundTaskSchedulerProvider = backgroundTaskSchedulerProvider;
    this.uiSchedulerProvider = uiSchedulerProvider;
  }

  @Override
  public EditPolygonPresenter get() {
    // Argument order mirrors the presenter constructor. Whether two presenters share a processor
    // or a storage depends only on what those providers return.
    return new EditPolygonPresenter(
        pageProcessorProvider.get(),
        pageFileStorageProvider.get(),
        navigatorProvider.get(),
        backgroundTaskSchedulerProvider.get(),
        uiSchedulerProvider.get());
  }

  public static EditPolygonPresenter_Factory create(
      Provider<PageProcessor> pageProcessorProvider,
      Provider<PageFileStorage> pageFileStorageProvider,
      Provider<Navigator> navigatorProvider,
      Provider<Scheduler> backgroundTaskSchedulerProvider,
      Provider<Scheduler> uiSchedulerProvider) {
    // Same as calling the constructor. The providers are not checked here, so a null one only
    // fails once get() calls it.
    return new EditPolygonPresenter_Factory(pageProcessorProvider, pageFileStorageProvider,
        navigatorProvider, backgroundTaskSchedulerProvider, uiSchedulerProvider);
  }
}
