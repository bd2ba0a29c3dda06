/*
 * Dagger factory that adapts NavigatorModule's @Provides method to a Provider, so that generated
 * components can get a Navigator.
 */
package io.gallero.sdk.ui.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.ui.utils.navigator.Navigator;

/**
 * Each get() asks the module for a new Navigator; the components hold it through DoubleCheck.
 */
public final class NavigatorModule_ProvidesNavigatorFactory implements Factory<Navigator> {
  private final NavigatorModule module;

  public NavigatorModule_ProvidesNavigatorFactory(NavigatorModule module) {
    this.module = module;
  }

  @Override
  public Navigator get() {
    // If providesNavigator returns null, checkNotNull throws NullPointerException with this
    // message instead of letting null be injected.
    return Preconditions.checkNotNull(
        module.providesNavigator(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static NavigatorModule_ProvidesNavigatorFactory create(NavigatorModule module) {
    return new NavigatorModule_ProvidesNavigatorFactory(module);
  }
}
