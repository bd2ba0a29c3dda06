/*
 * Supplies BlobManager instances for dependency injection, either from three providers or from
 * given values. get resolves the strategy, asset manager and blob factory providers on each call
 * and hands them to provideInstance, so each call yields a separate BlobManager.
 */
package net.syvodor.snap.blob;

import android.content.res.AssetManager;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.syvodor.snap.persistence.BlobStoreStrategy;

public final class BlobManagerFactory implements Factory<BlobManager> {
  /**
   * Providers are held instead of their values, so each get call obtains the dependencies anew, as
   * the providers decide.
   */
  private final Provider<BlobStoreStrategy> blobStoreStrategyProvider;

  private final Provider<AssetManager> assetManagerProvider;

  private final Provider<BlobFactory> blobFactoryProvider;

  public BlobManagerFactory(Provider<BlobStoreStrategy> blobStoreStrategyProvider, Provider<AssetManager> assetManagerProvider, Provider<BlobFactory> blobFactoryProvider) {
    this.blobStoreStrategyProvider = blobStoreStrategyProvider;
    this.assetManagerProvider = assetManagerProvider;
    this.blobFactoryProvider = blobFactoryProvider;
  }

  @Override
  public BlobManager get() {
    return provideInstance(blobStoreStrategyProvider, assetManagerProvider, blobFactoryProvider);
  }

  public static BlobManagerFactory create(Provider<BlobStoreStrategy> blobStoreStrategyProvider, Provider<AssetManager> assetManagerProvider, Provider<BlobFactory> blobFactoryProvider) {
    return new BlobManagerFactory(blobStoreStrategyProvider, assetManagerProvider, blobFactoryProvider);
  }

  public static BlobManager provideInstance(Provider<BlobStoreStrategy> blobStoreStrategyProvider, Provider<AssetManager> assetManagerProvider, Provider<BlobFactory> blobFactoryProvider) {
    // The argument order follows the BlobManager constructor: strategy, asset manager, then blob
    // factory, unlike the order BlobFactory takes.
    return new BlobManager(blobStoreStrategyProvider.get(), assetManagerProvider.get(), blobFactoryProvider.get());
  }

  public static BlobManager newInstance(BlobStoreStrategy blobStoreStrategy, AssetManager assetManager, BlobFactory blobFactory) {
    return new BlobManager(blobStoreStrategy, assetManager, blobFactory);
  }
}
