/*
 * Supplies GoogleVisionBarcodeDetector instances for Dagger: get asks contextProvider for a
 * Context on every call and constructs a new detector, so nothing is cached. create wraps a
 * provider in a factory, and newGoogleVisionBarcodeDetector builds a detector straight from a
 * Context without a provider.
 */
package net.syvodor.snap.camera.barcode;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GoogleVisionBarcodeDetector_Factory implements Factory<GoogleVisionBarcodeDetector> {
  private final Provider<Context> contextProvider;

  public GoogleVisionBarcodeDetector_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public GoogleVisionBarcodeDetector get() {
    return provideInstance(contextProvider);
  }

  public static GoogleVisionBarcodeDetector_Factory create(Provider<Context> contextProvider) {
    return new GoogleVisionBarcodeDetector_Factory(contextProvider);
  }

  public static GoogleVisionBarcodeDetector provideInstance(Provider<Context> contextProvider) {
    return new GoogleVisionBarcodeDetector(contextProvider.get());
  }

  public static GoogleVisionBarcodeDetector newGoogleVisionBarcodeDetector(Context context) {
    return new GoogleVisionBarcodeDetector(context);
  }
}
