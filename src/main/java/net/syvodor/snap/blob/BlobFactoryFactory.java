/*
 * Builds BlobFactory instances for dependency injection, either lazily from three providers or
 * directly from ready values. The instance method get pulls a fresh value from each provider on
 * every call and passes them to the static provideInstance, so no BlobFactory is cached here. Any
 * sharing of instances is up to whatever wraps this factory or the providers themselves.
 */
package net.syvodor.snap.blob;

import android.content.res.AssetManager;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.syvodor.snap.persistence.BlobStoreStrategy;
import net.syvodor.snap.settings.BlobSettings;

public final class BlobFactoryFactory implements Factory<BlobFactory> {
  /**
   * Providers are kept instead of their values, so the dependencies are looked up again on each
   * get call.
   */
  private final Provider<BlobStoreStrategy> blobStoreStrategyProvider;

  private final Provider<BlobSettings> settingsProvider;

  private final Provider<AssetManager> assetManagerProvider;

  public BlobFactoryFactory(Provider<BlobStoreStrategy> blobStoreStrategyProvider, Provider<BlobSettings> settingsProvider, Provider<AssetManager> assetManagerProvider) {
    this.blobStoreStrategyProvider = blobStoreStrategyProvider;
    this.settingsProvider = settingsProvider;
    this.assetManagerProvider = assetManagerProvider;
  }

  @Override
  public BlobFactory get() {
    return provideInstance(blobStoreStrategyProvider, settingsProvider, assetManagerProvider);
  }

  public static BlobFactoryFactory create(Provider<BlobStoreStrategy> blobStoreStrategyProvider, Provider<BlobSettings> settingsProvider, Provider<AssetManager> assetManagerProvider) {
    return new BlobFactoryFactory(blobStoreStrategyProvider, settingsProvider, assetManagerProvider);
  }

  /**
   * Calls get on each provider in argument order, strategy first, then settings, then the asset
   * manager, and builds a new BlobFactory from the results.
   */
  public static BlobFactory provideInstance(Provider<BlobStoreStrategy> blobStoreStrategyProvider, Provider<BlobSettings> settingsProvider, Provider<AssetManager> assetManagerProvider) {
    return new BlobFactory(blobStoreStrategyProvider.get(), settingsProvider.get(), assetManagerProvider.get());
  }

  public static BlobFactory newInstance(BlobStoreStrategy blobStoreStrategy, BlobSettings settings, AssetManager assetManager) {
    return new BlobFactory(blobStoreStrategy, settings, assetManager);
  }
}
