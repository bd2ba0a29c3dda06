package io.gallero.sdk.persistence;

import javax.inject.Inject;

/**
 * Works on the pages of a page storage with its settings.
 */
public class PageStorageProcessor {

    final PageStorage pageStorage;
    final PageStorageSettings pageStorageSettings;

    @Inject
    public PageStorageProcessor(PageStorage pageStorage, PageStorageSettings pageStorageSettings) {
        this.pageStorage = pageStorage;
        this.pageStorageSettings = pageStorageSettings;
    }
}
