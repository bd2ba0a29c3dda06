package io.gallero.sdk.persistence;

import javax.inject.Inject;

/**
 * Pages taken but not yet part of a document.
 */
public class DraftPagesRepository {

    final PageStorageProcessor pageStorageProcessor;

    @Inject
    public DraftPagesRepository(PageStorageProcessor pageStorageProcessor) {
        this.pageStorageProcessor = pageStorageProcessor;
    }
}
