package net.syvodor.snap.camera.barcode;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Supplies ZXingBarcodeDetector instances for Dagger: each get fetches a Context from
 * contextProvider and builds a new detector, with no caching. create wraps a provider, and
 * newZXingBarcodeDetector constructs a detector directly from a given Context.
 */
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

  public static ZXingBarcodeDetector provideInstance(Provider<Context> contextProvider) {
    return new ZXingBarcodeDetector(contextProvider.get());
  }

  public static ZXingBarcodeDetector newZXingBarcodeDetector(Context context) {
    return new ZXingBarcodeDetector(context);
  }
}
