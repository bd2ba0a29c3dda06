/*
 * Creates RecognitionProcessor objects from four providers: text recognition, page factory, blob
 * manager and page file storage. get() forwards the stored providers to provideInstance, which
 * resolves each one and passes the results to the constructor. create builds the factory itself,
 * and newRecognitionProcessor constructs a processor from values already resolved. No result is
 * cached, so every get() yields a new processor.
 */
package io.gallero.sdk.ocr;

import dagger.internal.Factory;

import io.gallero.sdk.persistence.PageFileStorage;

import javax.inject.Provider;

import net.syvodor.snap.blob.BlobManager;
import net.syvodor.snap.persistence.PageFactory;
import net.syvodor.snap.process.TextRecognition;

public final class RecognitionProcessor_Factory implements Factory<RecognitionProcessor> {
  private final Provider<TextRecognition> recognitionProvider;

  private final Provider<PageFactory> factoryProvider;

  private final Provider<BlobManager> managerProvider;

  private final Provider<PageFileStorage> storageProvider;

  /**
   * The providers are kept unresolved; they are queried only when get() runs.
   */
  public RecognitionProcessor_Factory(
      Provider<TextRecognition> recognitionProvider,
      Provider<PageFactory> factoryProvider,
      Provider<BlobManager> managerProvider,
      Provider<PageFileStorage> storageProvider) {
    this.recognitionProvider = recognitionProvider;
    this.factoryProvider = factoryProvider;
    this.managerProvider = managerProvider;
    this.storageProvider = storageProvider;
  }

  @Override
  public RecognitionProcessor get() {
    return provideInstance(recognitionProvider, factoryProvider, managerProvider, storageProvider);
  }

  public static RecognitionProcessor_Factory create(
      Provider<TextRecognition> recognitionProvider,
      Provider<PageFactory> factoryProvider,
      Provider<BlobManager> managerProvider,
      Provider<PageFileStorage> storageProvider) {
    return new RecognitionProcessor_Factory(
        recognitionProvider, factoryProvider, managerProvider, storageProvider);
  }

  public static RecognitionProcessor provideInstance(
      Provider<TextRecognition> recognitionProvider,
      Provider<PageFactory> factoryProvider,
      Provider<BlobManager> managerProvider,
      Provider<PageFileStorage> storageProvider) {
    // Java evaluates arguments left to right, so the providers resolve in the order recognition,
    // factory, manager, storage. If one throws, the later ones are not touched and no processor is
    // built.
    return new RecognitionProcessor(
        recognitionProvider.get(),
        factoryProvider.get(),
        managerProvider.get(),
        storageProvider.get());
  }

  public static RecognitionProcessor newRecognitionProcessor(
      TextRecognition recognition,
      PageFactory factory,
      BlobManager manager,
      PageFileStorage storage) {
    return new RecognitionProcessor(recognition, factory, manager, storage);
  }
}
