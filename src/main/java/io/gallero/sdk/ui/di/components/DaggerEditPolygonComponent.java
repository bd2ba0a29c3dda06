/*
 * Injects an EditPolygonPresenter into EditPolygonFragment. Unlike the camera components, it turns
 * each needed SDKUIComponent method into a small Provider adapter at construction time. It feeds
 * the context and page-storage adapters to PageProcessor_Factory and wraps the presenter factory
 * in DoubleCheck. As a result, one presenter is created on the first inject() and handed to every
 * later fragment injected through the same component.
 */
package io.gallero.sdk.ui.di.components;

import android.content.Context;

import com.google.errorprone.annotations.CanIgnoreReturnValue;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import io.reactivex.Scheduler;
import io.gallero.sdk.persistence.PageFileStorage;
import io.gallero.sdk.process.PageProcessor_Factory;
import io.gallero.sdk.ui.di.modules.NavigatorModule;
import io.gallero.sdk.ui.di.modules.NavigatorModule_ProvidesNavigatorFactory;
import io.gallero.sdk.ui.utils.navigator.Navigator;
import io.gallero.sdk.ui.view.edit.EditPolygonFragment;
import io.gallero.sdk.ui.view.edit.EditPolygonFragment_MembersInjector;
import io.gallero.sdk.ui.view.edit.EditPolygonPresenter;
import io.gallero.sdk.ui.view.edit.EditPolygonPresenter_Factory;

import javax.inject.Provider;

public final class DaggerEditPolygonComponent implements EditPolygonComponent {
  private BackgroundTaskSchedulerProvider provideBackgroundTaskSchedulerProvider;

  private UiSchedulerProvider provideUiSchedulerProvider;

  private ContextProvider provideContextProvider;

  /**
   * Held as the concrete factory type; each get() on it builds a new PageProcessor from the
   * context and storage adapters.
   */
  private PageProcessor_Factory pageProcessorProvider;

  private PageFileStorageProvider pageFileStorageProvider;

  private Provider<Navigator> providesNavigatorProvider;

  private Provider<EditPolygonPresenter> editPolygonPresenterProvider;

  private DaggerEditPolygonComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {
    // The adapters come first because PageProcessor_Factory.create and
    // EditPolygonPresenter_Factory.create take the field values at call time; reordering these
    // steps would hand them null.
    this.provideContextProvider = new ContextProvider(builder.sDKUIComponent);
    this.pageFileStorageProvider = new PageFileStorageProvider(builder.sDKUIComponent);
    this.pageProcessorProvider = PageProcessor_Factory.create(provideContextProvider, pageFileStorageProvider);
    this.providesNavigatorProvider = DoubleCheck.provider(NavigatorModule_ProvidesNavigatorFactory.create(builder.navigatorModule));
    this.provideBackgroundTaskSchedulerProvider = new BackgroundTaskSchedulerProvider(builder.sDKUIComponent);
    this.provideUiSchedulerProvider = new UiSchedulerProvider(builder.sDKUIComponent);
    // Memoized with DoubleCheck, so the presenter factory runs at most once per component and
    // every injection gets the same presenter.
    this.editPolygonPresenterProvider = DoubleCheck.provider(EditPolygonPresenter_Factory.create(pageProcessorProvider, pageFileStorageProvider, providesNavigatorProvider, provideBackgroundTaskSchedulerProvider, provideUiSchedulerProvider));
  }

  @Override
  public void inject(EditPolygonFragment editPolygonFragment) {
    injectEditPolygonFragment(editPolygonFragment);
  }

  @CanIgnoreReturnValue
  private EditPolygonFragment injectEditPolygonFragment(EditPolygonFragment instance) {
    // Only the first call builds the presenter; later fragments receive that same object.
    EditPolygonFragment_MembersInjector.injectEditPolygonPresenter(instance, editPolygonPresenterProvider.get());
    return instance;
  }

  public static final class Builder {
    private NavigatorModule navigatorModule;

    private SDKUIComponent sDKUIComponent;

    private Builder() {
    }

    /**
     * Rejects a build with either input unset, checking the navigator module first, and throws
     * IllegalStateException with the missing type's canonical name.
     */
    public EditPolygonComponent build() {
      if (navigatorModule == null) {
        throw new IllegalStateException(NavigatorModule.class.getCanonicalName() + " must be set");
      }
      if (sDKUIComponent == null) {
        throw new IllegalStateException(SDKUIComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerEditPolygonComponent(this);
    }

    public Builder navigatorModule(NavigatorModule navigatorModule) {
      this.navigatorModule = Preconditions.checkNotNull(navigatorModule);
      return this;
    }

    public Builder sDKUIComponent(SDKUIComponent sDKUIComponent) {
      this.sDKUIComponent = Preconditions.checkNotNull(sDKUIComponent);
      return this;
    }
  }

  /**
   * Each adapter holds the parent component and calls the matching method on every get(), so
   * nothing is cached here; a null result throws NullPointerException carrying the
   * component-method message.
   */
  private static class BackgroundTaskSchedulerProvider implements Provider<Scheduler> {
    private final SDKUIComponent sDKUIComponent;

    BackgroundTaskSchedulerProvider(SDKUIComponent sDKUIComponent) {
      this.sDKUIComponent = sDKUIComponent;
    }

    @Override
    public Scheduler get() {
      return Preconditions.checkNotNull(sDKUIComponent.provideBackgroundTaskScheduler(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Same pattern as the background adapter, but it reads the UI scheduler instead.
   */
  private static class UiSchedulerProvider implements Provider<Scheduler> {
    private final SDKUIComponent sDKUIComponent;

    UiSchedulerProvider(SDKUIComponent sDKUIComponent) {
      this.sDKUIComponent = sDKUIComponent;
    }

    @Override
    public Scheduler get() {
      return Preconditions.checkNotNull(sDKUIComponent.provideUiScheduler(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Supplies the Context used by the PageProcessor factory.
   */
  private static class ContextProvider implements Provider<Context> {
    private final SDKUIComponent sDKUIComponent;

    ContextProvider(SDKUIComponent sDKUIComponent) {
      this.sDKUIComponent = sDKUIComponent;
    }

    @Override
    public Context get() {
      return Preconditions.checkNotNull(sDKUIComponent.provideContext(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Shared by the PageProcessor factory and the presenter factory, so both draw page storage from
   * the same parent method.
   */
  private static class PageFileStorageProvider implements Provider<PageFileStorage> {
    private final SDKUIComponent sDKUIComponent;

    PageFileStorageProvider(SDKUIComponent sDKUIComponent) {
      this.sDKUIComponent = sDKUIComponent;
    }

    @Override
    public PageFileStorage get() {
      return Preconditions.checkNotNull(sDKUIComponent.pageFileStorage(), "Cannot return null from a non-@Nullable component method");
    }
  }
}
