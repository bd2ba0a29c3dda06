package net.syvodor.snap.mrzscanner;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.syvodor.snap.blob.BlobManager;

/**
 * Dagger factory for {@link MRZScannerImpl}.
 */
public final class MRZScannerImplFactory implements Factory<MRZScannerImpl> {
  /**
   * Each get() asks the provider for a BlobManager and builds a new MRZScannerImpl; nothing is
   * cached here.
   */
  private final Provider<BlobManager> blobManagerProvider;

  public MRZScannerImplFactory(Provider<BlobManager> blobManagerProvider) {
    this.blobManagerProvider = blobManagerProvider;
  }

  @Override
  public MRZScannerImpl get() {
    return provide(blobManagerProvider);
  }

  public static MRZScannerImpl provide(Provider<BlobManager> blobManagerProvider) {
    return new MRZScannerImpl(blobManagerProvider.get());
  }

  public static MRZScannerImplFactory createFactory(Provider<BlobManager> blobManagerProvider) {
    return new MRZScannerImplFactory(blobManagerProvider);
  }

  /**
   * Skips the provider when a BlobManager is already at hand and returns a new MRZScannerImpl on
   * each call.
   */
  public static MRZScannerImpl create(BlobManager blobManager) {
    return new MRZScannerImpl(blobManager);
  }
}
