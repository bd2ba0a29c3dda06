/*
 * Wires BarcodeCameraFragment for injection. The Builder collects a NavigatorModule and an
 * SDKUIComponent, build() rejects a missing one, and the constructor stores both through
 * initialize(). Each inject() builds a fresh CheckCameraPermissionUseCase and a fresh
 * BarcodeCameraPresenter from the parent component's context. The navigator comes from a memoized
 * provider shared by every injection through this component.
 */
package io.gallero.sdk.ui.di.components;

import com.google.errorprone.annotations.CanIgnoreReturnValue;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import io.gallero.sdk.ui.di.modules.NavigatorModule;
import io.gallero.sdk.ui.di.modules.NavigatorModule_ProvidesNavigatorFactory;
import io.gallero.sdk.ui.utils.navigator.Navigator;
import io.gallero.sdk.ui.view.barcode.BarcodeCameraFragment;
import io.gallero.sdk.ui.view.barcode.BarcodeCameraFragment_MembersInjector;
import io.gallero.sdk.ui.view.barcode.BarcodeCameraPresenter;
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase;

import javax.inject.Provider;

public final class DaggerBarcodeCameraComponent implements BarcodeCameraComponent {
  private SDKUIComponent sDKUIComponent;

  /**
   * Wrapped in DoubleCheck, so the module's navigator is created on the first get() and the same
   * Navigator is returned afterwards for this component.
   */
  private Provider<Navigator> providesNavigatorProvider;

  private DaggerBarcodeCameraComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private CheckCameraPermissionUseCase getCheckCameraPermissionUseCase() {
    // A null context from the parent component raises NullPointerException with this message
    // instead of reaching the use case.
    return new CheckCameraPermissionUseCase(Preconditions.checkNotNull(sDKUIComponent.provideContext(), "Cannot return null from a non-@Nullable component method"));
  }

  private BarcodeCameraPresenter getBarcodeCameraPresenter() {
    return new BarcodeCameraPresenter(getCheckCameraPermissionUseCase(), providesNavigatorProvider.get());
  }

  private void initialize(final Builder builder) {
    this.sDKUIComponent = builder.sDKUIComponent;
    this.providesNavigatorProvider = DoubleCheck.provider(NavigatorModule_ProvidesNavigatorFactory.create(builder.navigatorModule));
  }

  @Override
  public void inject(BarcodeCameraFragment barcodeCameraFragment) {
    injectBarcodeCameraFragment(barcodeCameraFragment);
  }

  @CanIgnoreReturnValue
  private BarcodeCameraFragment injectBarcodeCameraFragment(BarcodeCameraFragment instance) {
    // Two separate use-case objects result: this one goes into the fragment, and
    // getBarcodeCameraPresenter() creates another for the presenter.
    BarcodeCameraFragment_MembersInjector.injectCheckCameraPermissionUseCase(instance, getCheckCameraPermissionUseCase());
    BarcodeCameraFragment_MembersInjector.injectBarcodeCameraPresenter(instance, getBarcodeCameraPresenter());
    return instance;
  }

  public static final class Builder {
    private NavigatorModule navigatorModule;

    private SDKUIComponent sDKUIComponent;

    private Builder() {
    }

    /**
     * Both setters must be called before build(); the checks sit here because the setters only
     * guard against null arguments, not against being skipped.
     */
    public BarcodeCameraComponent build() {
      if (navigatorModule == null) {
        throw new IllegalStateException(NavigatorModule.class.getCanonicalName() + " must be set");
      }
      if (sDKUIComponent == null) {
        throw new IllegalStateException(SDKUIComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerBarcodeCameraComponent(this);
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
