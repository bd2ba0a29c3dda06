package io.gallero.sdk.process;

import android.content.Context;

import io.gallero.sdk.persistence.PageFileStorage;

import javax.inject.Inject;

/**
 * Processes the pages kept in the page file storage.
 */
public class PageProcessor {

    final Context context;
    final PageFileStorage pageFileStorage;

    @Inject
    public PageProcessor(Context context, PageFileStorage pageFileStorage) {
        this.context = context;
        this.pageFileStorage = pageFileStorage;
    }
}
