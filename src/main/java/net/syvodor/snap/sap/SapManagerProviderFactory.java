/*
 * Builds SapManagerProvider instances for dependency injection, either from an Application
 * provider resolved anew on each get or from a given Application.
 */
package net.syvodor.snap.sap;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SapManagerProviderFactory implements Factory<SapManagerProvider> {
  private final Provider<Application> applicationProvider;

  public SapManagerProviderFactory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public SapManagerProvider get() {
    return provideInstance(applicationProvider);
  }

  public static SapManagerProviderFactory create(Provider<Application> applicationProvider) {
    return new SapManagerProviderFactory(applicationProvider);
  }

  public static SapManagerProvider provideInstance(Provider<Application> applicationProvider) {
    // Each call creates a new provider object, but the SapManager it hands out comes from
    // SapManagerProvider2, not from this factory.
    return new SapManagerProvider(applicationProvider.get());
  }

  public static SapManagerProvider newInstance(Application application) {
    return new SapManagerProvider(application);
  }
}
