package net.syvodor.snap.payformscanner;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.syvodor.snap.blob.BlobManager;

/**
 * Dagger factory for {@link PayFormScannerImpl}.
 */
public final class PayFormScannerImplFactory implements Factory<PayFormScannerImpl> {
  /**
   * Each get() resolves the BlobManager through the provider and returns a fresh PayFormScannerImpl; no
   * instance is shared between calls.
   */
  private final Provider<BlobManager> blobManagerProvider;

  public PayFormScannerImplFactory(Provider<BlobManager> blobManagerProvider) {
    this.blobManagerProvider = blobManagerProvider;
  }

  @Override
  public PayFormScannerImpl get() {
    return provide(blobManagerProvider);
  }

  public static PayFormScannerImpl provide(Provider<BlobManager> blobManagerProvider) {
    return new PayFormScannerImpl(blobManagerProvider.get());
  }

  public static PayFormScannerImplFactory createFactory(Provider<BlobManager> blobManagerProvider) {
    return new PayFormScannerImplFactory(blobManagerProvider);
  }

  /**
   * Direct construction for callers that already hold a BlobManager.
   */
  public static PayFormScannerImpl create(BlobManager blobManager) {
    return new PayFormScannerImpl(blobManager);
  }
}
