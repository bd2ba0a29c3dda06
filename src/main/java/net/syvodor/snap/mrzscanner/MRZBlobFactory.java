package net.syvodor.snap.mrzscanner;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.syvodor.snap.blob.BlobManager;

/**
 * Dagger factory for {@link StateListener}.
 */
public final class MRZBlobFactory implements Factory<StateListener> {
  /**
   * Each get() asks the provider for a BlobManager and builds a new StateListener; nothing is
   * cached here.
   */
  private final Provider<BlobManager> blobManagerProvider;

  public MRZBlobFactory(Provider<BlobManager> blobManagerProvider) {
    this.blobManagerProvider = blobManagerProvider;
  }

  @Override
  public StateListener get() {
    return provide(blobManagerProvider);
  }

  public static StateListener provide(Provider<BlobManager> blobManagerProvider) {
    return new StateListener(blobManagerProvider.get());
  }

  public static MRZBlobFactory createFactory(Provider<BlobManager> blobManagerProvider) {
    return new MRZBlobFactory(blobManagerProvider);
  }

  /**
   * Skips the provider when a BlobManager is already at hand and returns a new StateListener on
   * each call.
   */
  public static StateListener create(BlobManager blobManager) {
    return new StateListener(blobManager);
  }
}
