package io.gallero.sdk.persistence;

import javax.inject.Inject;

/**
 * The page files of a page storage, reached through its processor.
 */
public class PageFileStorage {

    final PageStorageProcessor pageStorageProcessor;
    final PageStorage pageStorage;

    @Inject
    public PageFileStorage(PageStorageProcessor pageStorageProcessor, PageStorage pageStorage) {
        this.pageStorageProcessor = pageStorageProcessor;
        this.pageStorage = pageStorage;
    }
}
