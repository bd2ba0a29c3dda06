/*
 * Supplies DefaultTextOrientationScanner objects built around a BlobManager. get() asks the stored
 * provider for a BlobManager each time and passes it to a new scanner, so every get() returns a
 * separate scanner, though whether scanners share one BlobManager depends on the provider.
 */
package io.gallero.sdk.textorientation;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.syvodor.snap.blob.BlobManager;

public final class DefaultTextOrientationScanner_Factory implements Factory<DefaultTextOrientationScanner> {
  private final Provider<BlobManager> blobManagerProvider;

  public DefaultTextOrientationScanner_Factory(Provider<BlobManager> blobManagerProvider) {
    this.blobManagerProvider = blobManagerProvider;
  }

  public static DefaultTextOrientationScanner_Factory create(
      Provider<BlobManager> blobManagerProvider) {
    return new DefaultTextOrientationScanner_Factory(blobManagerProvider);
  }

  /**
   * Direct constructor path for a caller that already has a BlobManager.
   */
  public static DefaultTextOrientationScanner newDefaultTextOrientationScanner(
      BlobManager blobManager) {
    return new DefaultTextOrientationScanner(blobManager);
  }

  public static DefaultTextOrientationScanner provideInstance(
      Provider<BlobManager> blobManagerProvider) {
    return new DefaultTextOrientationScanner(blobManagerProvider.get());
  }

  @Override
  public DefaultTextOrientationScanner get() {
    return provideInstance(blobManagerProvider);
  }
}
