/*
 * Injects CameraFragment with a permission-check use case and a CameraPresenter, both drawn from a
 * parent SDKUIComponent and from a NavigatorModule supplied to the Builder. The presenter sits at
 * the end of a chain that is built fresh on every inject(). Page storage and its settings form a
 * PageStorageProcessor, which backs a DraftPagesRepository, which in turn backs a
 * SaveTakenPictureUseCase. Only the Navigator is kept across injections, through a memoized
 * provider; schedulers and storage are requested from the parent component each time.
 */
package io.gallero.sdk.ui.di.components;

import com.google.errorprone.annotations.CanIgnoreReturnValue;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import io.gallero.sdk.persistence.DraftPagesRepository;
import io.gallero.sdk.persistence.PageStorageProcessor;
import io.gallero.sdk.ui.di.modules.NavigatorModule;
import io.gallero.sdk.ui.di.modules.NavigatorModule_ProvidesNavigatorFactory;
import io.gallero.sdk.ui.utils.navigator.Navigator;
import io.gallero.sdk.ui.view.camera.CameraFragment;
import io.gallero.sdk.ui.view.camera.CameraFragment_MembersInjector;
import io.gallero.sdk.ui.view.camera.CameraPresenter;
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase;
import io.gallero.sdk.ui.view.interactor.SaveTakenPictureUseCase;

import javax.inject.Provider;

public final class DaggerCameraComponent implements CameraComponent {
  private SDKUIComponent sDKUIComponent;

  private Provider<Navigator> providesNavigatorProvider;

  private DaggerCameraComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private CheckCameraPermissionUseCase getCheckCameraPermissionUseCase() {
    return new CheckCameraPermissionUseCase(Preconditions.checkNotNull(sDKUIComponent.provideContext(), "Cannot return null from a non-@Nullable component method"));
  }

  private PageStorageProcessor getPageStorageProcessor() {
    // Storage is read before its settings; if either returns null, NullPointerException stops the
    // chain before any processor exists.
    return new PageStorageProcessor(Preconditions.checkNotNull(sDKUIComponent.pageStorage(), "Cannot return null from a non-@Nullable component method"), Preconditions.checkNotNull(sDKUIComponent.pageStorageSettings(), "Cannot return null from a non-@Nullable component method"));
  }

  private DraftPagesRepository getDraftPagesRepository() {
    return new DraftPagesRepository(getPageStorageProcessor());
  }

  private SaveTakenPictureUseCase getSaveTakenPictureUseCase() {
    return new SaveTakenPictureUseCase(getDraftPagesRepository());
  }

  private CameraPresenter getCameraPresenter() {
    // Arguments are evaluated left to right, so the whole save-picture chain is built and the
    // navigator fetched before the schedulers are checked for null.
    return new CameraPresenter(getCheckCameraPermissionUseCase(), getSaveTakenPictureUseCase(), providesNavigatorProvider.get(), Preconditions.checkNotNull(sDKUIComponent.provideBackgroundTaskScheduler(), "Cannot return null from a non-@Nullable component method"), Preconditions.checkNotNull(sDKUIComponent.provideUiScheduler(), "Cannot return null from a non-@Nullable component method"));
  }

  private void initialize(final Builder builder) {
    this.sDKUIComponent = builder.sDKUIComponent;
    // DoubleCheck makes the navigator a single instance for this component; the other dependencies
    // get no such caching.
    this.providesNavigatorProvider = DoubleCheck.provider(NavigatorModule_ProvidesNavigatorFactory.create(builder.navigatorModule));
  }

  @Override
  public void inject(CameraFragment cameraFragment) {
    injectCameraFragment(cameraFragment);
  }

  @CanIgnoreReturnValue
  private CameraFragment injectCameraFragment(CameraFragment instance) {
    // The fragment's use case and the one inside the presenter are distinct objects, because each
    // getter call constructs a new one.
    CameraFragment_MembersInjector.injectCheckCameraPermissionUseCase(instance, getCheckCameraPermissionUseCase());
    CameraFragment_MembersInjector.injectCameraPresenter(instance, getCameraPresenter());
    return instance;
  }

  public static final class Builder {
    private NavigatorModule navigatorModule;

    private SDKUIComponent sDKUIComponent;

    private Builder() {
    }

    public CameraComponent build() {
      // build() throws IllegalStateException naming whichever of the two inputs was never set, and
      // it checks the navigator module first.
      if (navigatorModule == null) {
        throw new IllegalStateException(NavigatorModule.class.getCanonicalName() + " must be set");
      }
      if (sDKUIComponent == null) {
        throw new IllegalStateException(SDKUIComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerCameraComponent(this);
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
}
