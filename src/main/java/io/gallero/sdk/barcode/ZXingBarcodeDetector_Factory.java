/*
 * Supplies ZXingBarcodeDetector instances to Dagger by resolving the stored Context provider and
 * calling the detector's constructor. get() and provideInstance take that path, while
 * newZXingBarcodeDetector skips the provider for a Context already held.
 */
package io.gallero.sdk.barcode;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ZXingBarcodeDetector_Factory implements Factory<ZXingBarcodeDetector> {
  private final Provider<Context> contextProvider;

  public ZXingBarcodeDetector_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ZXingBarcodeDetector get() {
    return provideInstance(contextProvider);
  }

  public static ZXingBarcodeDetector_Factory create(Provider<Context> contextProvider) {
    return new ZXingBarcodeDetector_Factory(contextProvider);
  }

  public static ZXingBarcodeDetector newZXingBarcodeDetector(Context context) {
    return new ZXingBarcodeDetector(context);
  }

  public static ZXingBarcodeDetector provideInstance(Provider<Context> contextProvider) {
    // No instance is cached, so each get() returns a distinct detector.
    return new ZXingBarcodeDetector(contextProvider.get());
  }
}
