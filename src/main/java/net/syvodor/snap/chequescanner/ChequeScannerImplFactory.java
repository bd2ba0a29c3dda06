/*
 * Dagger factory for ChequeScannerImpl. get and provideInstance both fetch a BlobManager from the
 * provider and build a new scanner. proxyProvideChequeScanner builds one from a BlobManager that
 * is already in hand.
 */
package net.syvodor.snap.chequescanner;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.syvodor.snap.blob.BlobManager;

public final class ChequeScannerImplFactory implements Factory<ChequeScannerImpl> {
  private final Provider<BlobManager> blobManagerProvider;

  public ChequeScannerImplFactory(Provider<BlobManager> blobManagerProvider) {
    this.blobManagerProvider = blobManagerProvider;
  }

  @Override
  public ChequeScannerImpl get() {
    // There is no caching here, so each get call runs the constructor again and creates a new
    // recognizer.
    return provideInstance(blobManagerProvider);
  }

  public static ChequeScannerImplFactory create(Provider<BlobManager> blobManagerProvider) {
    return new ChequeScannerImplFactory(blobManagerProvider);
  }

  public static ChequeScannerImpl proxyProvideChequeScanner(BlobManager blobManager) {
    return new ChequeScannerImpl(blobManager);
  }

  public static ChequeScannerImpl provideInstance(Provider<BlobManager> blobManagerProvider) {
    return new ChequeScannerImpl(blobManagerProvider.get());
  }
}
