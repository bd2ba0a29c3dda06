/*
 * Supplies GalleroPDFRenderer instances to the dependency graph. A component calls create() once
 * with six providers, then calls get() whenever a renderer is needed, and get() goes through
 * provideInstance() to the renderer's constructor. newGalleroPDFRenderer() serves callers that
 * already hold the six objects. The factory's only state is the six provider references, set once
 * in the constructor and never changed, so one factory can serve any number of get() calls.
 */
package io.gallero.sdk.process;

import android.content.Context;

import dagger.internal.Factory;

import io.gallero.sdk.persistence.PageFileStorage;

import javax.inject.Provider;

import net.syvodor.snap.persistence.PageFactory;
import net.syvodor.snap.persistence.cleanup.Cleaner;
import net.syvodor.snap.process.DocumentProcessor;
import net.syvodor.snap.process.draft.DocumentDraftExtractor;

/**
 * Builds a fresh GalleroPDFRenderer on each get() and keeps no instance. All six dependencies are
 * pulled from their providers at call time.
 */
public final class GalleroPDFRenderer_Factory implements Factory<GalleroPDFRenderer> {
  /**
   * Provider fields are final and set only in the constructor, and their order matches the
   * renderer constructor's parameter order.
   */
  private final Provider<Context> contextProvider;

  private final Provider<DocumentDraftExtractor> documentDraftExtractorProvider;

  private final Provider<PageFactory> pageFactoryProvider;

  private final Provider<DocumentProcessor> documentProcessorProvider;

  private final Provider<PageFileStorage> pageFileStorageProvider;

  private final Provider<Cleaner> cleanerProvider;

  public GalleroPDFRenderer_Factory(Provider<Context> contextProvider,
      Provider<DocumentDraftExtractor> documentDraftExtractorProvider,
      Provider<PageFactory> pageFactoryProvider,
      Provider<DocumentProcessor> documentProcessorProvider,
      Provider<PageFileStorage> pageFileStorageProvider, Provider<Cleaner> cleanerProvider) {
    this.contextProvider = contextProvider;
    this.documentDraftExtractorProvider = documentDraftExtractorProvider;
    this.pageFactoryProvider = pageFactoryProvider;
    this.documentProcessorProvider = documentProcessorProvider;
    this.pageFileStorageProvider = pageFileStorageProvider;
    this.cleanerProvider = cleanerProvider;
  }

  /**
   * Static entry point that only wraps the constructor; it does not check the providers for null,
   * so a null provider fails only later, when get() calls it.
   */
  public static GalleroPDFRenderer_Factory create(Provider<Context> contextProvider,
      Provider<DocumentDraftExtractor> documentDraftExtractorProvider,
      Provider<PageFactory> pageFactoryProvider,
      Provider<DocumentProcessor> documentProcessorProvider,
      Provider<PageFileStorage> pageFileStorageProvider, Provider<Cleaner> cleanerProvider) {
    return new GalleroPDFRenderer_Factory(contextProvider, documentDraftExtractorProvider, pageFactoryProvider, documentProcessorProvider, pageFileStorageProvider, cleanerProvider);
  }

  /**
   * Builds a renderer straight from ready objects, with no provider lookups, for callers that
   * resolve the dependencies themselves.
   */
  public static GalleroPDFRenderer newGalleroPDFRenderer(Context context,
      DocumentDraftExtractor documentDraftExtractor, PageFactory pageFactory,
      DocumentProcessor documentProcessor, PageFileStorage pageFileStorage, Cleaner cleaner) {
    return new GalleroPDFRenderer(context, documentDraftExtractor, pageFactory, documentProcessor, pageFileStorage, cleaner);
  }

  public static GalleroPDFRenderer provideInstance(Provider<Context> contextProvider,
      Provider<DocumentDraftExtractor> documentDraftExtractorProvider,
      Provider<PageFactory> pageFactoryProvider,
      Provider<DocumentProcessor> documentProcessorProvider,
      Provider<PageFileStorage> pageFileStorageProvider, Provider<Cleaner> cleanerProvider) {
    // Each provider may return a new or a shared object, depending on how it was bound; the
    // renderer receives whatever comes back, in constructor order.
    return new GalleroPDFRenderer(contextProvider.get(), documentDraftExtractorProvider.get(), pageFactoryProvider.get(), documentProcessorProvider.get(), pageFileStorageProvider.get(), cleanerProvider.get());
  }

  @Override
  public GalleroPDFRenderer get() {
    return provideInstance(contextProvider, documentDraftExtractorProvider, pageFactoryProvider, documentProcessorProvider, pageFileStorageProvider, cleanerProvider);
  }
}
