/*
 * Builds GoogleVisionBarcodeDetector instances for Dagger from a held Context provider,
 * constructing a fresh detector on each get() call. create wraps a provider into a factory, and
 * newGoogleVisionBarcodeDetector builds a detector from a Context already in hand.
 */
package io.gallero.sdk.barcode;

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

  public static GoogleVisionBarcodeDetector newGoogleVisionBarcodeDetector(Context context) {
    return new GoogleVisionBarcodeDetector(context);
  }

  public static GoogleVisionBarcodeDetector provideInstance(Provider<Context> contextProvider) {
    // The provider is queried again on every call and nothing is cached here.
    return new GoogleVisionBarcodeDetector(contextProvider.get());
  }
}
