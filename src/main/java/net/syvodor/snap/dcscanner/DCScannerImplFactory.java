/*
 * Dagger factory for DCScannerImpl. get and provideInstance take the BlobManager from the provider
 * and construct a new scanner, and proxyProvideDCScanner does the same from a BlobManager passed
 * in directly.
 */
package net.syvodor.snap.dcscanner;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.syvodor.snap.blob.BlobManager;

public final class DCScannerImplFactory implements Factory<DCScannerImpl> {
  private final Provider<BlobManager> blobManagerProvider;

  public DCScannerImplFactory(Provider<BlobManager> blobManagerProvider) {
    this.blobManagerProvider = blobManagerProvider;
  }

  @Override
  public DCScannerImpl get() {
    // Each call constructs a new DCScannerImpl and therefore a new recognizer. Nothing is cached.
    return provideInstance(blobManagerProvider);
  }

  public static DCScannerImplFactory create(Provider<BlobManager> blobManagerProvider) {
    return new DCScannerImplFactory(blobManagerProvider);
  }

  public static DCScannerImpl proxyProvideDCScanner(BlobManager blobManager) {
    return new DCScannerImpl(blobManager);
  }

  public static DCScannerImpl provideInstance(Provider<BlobManager> blobManagerProvider) {
    return new DCScannerImpl(blobManagerProvider.get());
  }
}
