/*
 * Creates LanguageDetector instances for dependency injection, either from a Context provider
 * resolved on each get or from a given Context. Each call builds a new detector with the
 * context-based and default language sources.
 */
package net.syvodor.snap.language;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LanguageDetectorFactory implements Factory<LanguageDetector> {
  private final Provider<Context> provider;

  public LanguageDetectorFactory(Provider<Context> provider) {
    this.provider = provider;
  }

  @Override
  public LanguageDetector get() {
    return createWithProvider(provider);
  }

  public static LanguageDetectorFactory create(Provider<Context> provider) {
    return new LanguageDetectorFactory(provider);
  }

  public static LanguageDetector createWithProvider(Provider<Context> provider) {
    return new LanguageDetector(provider.get());
  }

  public static LanguageDetector createWithContext(Context context) {
    return new LanguageDetector(context);
  }
}
