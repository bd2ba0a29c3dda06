/*
 * Dagger factory for ChequeScannerInstance that has no dependencies. create returns a single
 * shared factory, and every get or provide call builds a new ChequeScannerInstance.
 */
package net.syvodor.snap.chequescanner;

import dagger.internal.Factory;

public final class ChequeScannerInstanceFactory implements Factory<ChequeScannerInstance> {
  private static final ChequeScannerInstanceFactory INSTANCE = new ChequeScannerInstanceFactory();

  @Override
  public ChequeScannerInstance get() {
    return provideInstance();
  }

  public static ChequeScannerInstanceFactory create() {
    return INSTANCE;
  }

  public static ChequeScannerInstance proxyProvideChequeScannerInstance() {
    return new ChequeScannerInstance();
  }

  public static ChequeScannerInstance provideInstance() {
    return new ChequeScannerInstance();
  }
}
