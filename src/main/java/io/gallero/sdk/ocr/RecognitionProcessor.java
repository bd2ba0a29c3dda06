/*
 * Gets the text recognizer, page factory, blob manager and page file storage from the injector
 * through its constructor and keeps each in a final field.
 */
package io.gallero.sdk.ocr;

import io.gallero.sdk.persistence.PageFileStorage;

import javax.inject.Inject;

import net.syvodor.snap.blob.BlobManager;
import net.syvodor.snap.persistence.PageFactory;
import net.syvodor.snap.process.TextRecognition;

/**
 * Runs text recognition on stored pages with the OCR data files.
 */
public class RecognitionProcessor {

    private final TextRecognition textRecognition;
    private final PageFactory pageFactory;
    private final BlobManager blobManager;
    private final PageFileStorage pageFileStorage;

    /**
     * Dagger calls this constructor, so each of the four parameter types needs a binding in the
     * graph that builds it.
     */
    @Inject
    public RecognitionProcessor(TextRecognition textRecognition, PageFactory pageFactory,
                                BlobManager blobManager, PageFileStorage pageFileStorage) {
        this.textRecognition = textRecognition;
        this.pageFactory = pageFactory;
        this.blobManager = blobManager;
        this.pageFileStorage = pageFileStorage;
    }
}
