/*
 * Dagger factory for DCScannerInstance with no inputs. create hands out one shared factory object,
 * and get or provideInstance returns a new DCScannerInstance on every call.
 */
package net.syvodor.snap.dcscanner;

import dagger.internal.Factory;

public final class DCScannerInstanceFactory implements Factory<DCScannerInstance> {
  private static final DCScannerInstanceFactory INSTANCE = new DCScannerInstanceFactory();

  @Override
  public DCScannerInstance get() {
    return provideInstance();
  }

  public static DCScannerInstanceFactory create() {
    return INSTANCE;
  }

  public static DCScannerInstance proxyProvideDCScannerInstance() {
    return new DCScannerInstance();
  }

  public static DCScannerInstance provideInstance() {
    return new DCScannerInstance();
  }
}
