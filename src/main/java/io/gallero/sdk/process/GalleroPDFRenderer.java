/*
 * Collects through constructor injection everything a PDF render works with: a Context, the draft
 * extractor, the page factory, the document processor, the page file storage and a cleaner, each
 * held in a final field.
 */
package io.gallero.sdk.process;

import android.content.Context;

import io.gallero.sdk.persistence.PageFileStorage;

import javax.inject.Inject;

import net.syvodor.snap.persistence.PageFactory;
import net.syvodor.snap.persistence.cleanup.Cleaner;
import net.syvodor.snap.process.DocumentProcessor;
import net.syvodor.snap.process.draft.DocumentDraftExtractor;

/**
 * Renders documents made of stored pages as PDF.
 */
public class GalleroPDFRenderer {

    private final Context context;
    private final DocumentDraftExtractor documentDraftExtractor;
    private final PageFactory pageFactory;
    private final DocumentProcessor documentProcessor;
    private final PageFileStorage pageFileStorage;
    private final Cleaner cleaner;

    /**
     * Dagger supplies all six arguments, so each parameter type must be bound in the component
     * that builds this renderer or that component cannot be generated.
     */
    @Inject
    public GalleroPDFRenderer(Context context, DocumentDraftExtractor documentDraftExtractor,
                              PageFactory pageFactory, DocumentProcessor documentProcessor,
                              PageFileStorage pageFileStorage, Cleaner cleaner) {
        this.context = context;
        this.documentDraftExtractor = documentDraftExtractor;
        this.pageFactory = pageFactory;
        this.documentProcessor = documentProcessor;
        this.pageFileStorage = pageFileStorage;
        this.cleaner = cleaner;
    }
}
