package net.syvodor.snap.payformscanner;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.syvodor.snap.blob.BlobManager;

/**
 * Dagger factory for {@link StateListener}.
 */
public final class PayFormBlobFactory implements Factory<StateListener> {
  /**
   * Each get() resolves the BlobManager through the provider and returns a fresh StateListener; no
   * instance is shared between calls.
   */
  private final Provider<BlobManager> blobManagerProvider;

  public PayFormBlobFactory(Provider<BlobManager> blobManagerProvider) {
    this.blobManagerProvider = blobManagerProvider;
  }

  @Override
  public StateListener get() {
    return provide(blobManagerProvider);
  }

  public static StateListener provide(Provider<BlobManager> blobManagerProvider) {
    return new StateListener(blobManagerProvider.get());
  }

  public static PayFormBlobFactory createFactory(Provider<BlobManager> blobManagerProvider) {
    return new PayFormBlobFactory(blobManagerProvider);
  }

  /**
   * Direct construction for callers that already hold a BlobManager.
   */
  public static StateListener create(BlobManager blobManager) {
    return new StateListener(blobManager);
  }
}
