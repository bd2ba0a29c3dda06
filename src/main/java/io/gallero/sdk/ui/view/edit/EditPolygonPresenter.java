/*
 * Collects the page processor, page file storage, navigator and two schedulers through one
 * injected constructor and keeps them in final, package-visible fields.
 */
package io.gallero.sdk.ui.view.edit;

import io.gallero.sdk.persistence.PageFileStorage;
import io.gallero.sdk.process.PageProcessor;
import io.gallero.sdk.ui.utils.navigator.Navigator;
import io.reactivex.Scheduler;

import javax.inject.Inject;

/**
 * The edit-polygon screen's presenter: processes the stored page with its edited polygon off the
 * UI thread.
 */
public class EditPolygonPresenter {

    final PageProcessor pageProcessor;
    final PageFileStorage pageFileStorage;
    final Navigator navigator;
    /**
     * Same type as uiScheduler, so only constructor position separates the two; swapping the
     * arguments would still compile.
     */
    final Scheduler backgroundTaskScheduler;
    final Scheduler uiScheduler;

    @Inject
    public EditPolygonPresenter(PageProcessor pageProcessor, PageFileStorage pageFileStorage, Navigator navigator,
                                Scheduler backgroundTaskScheduler, Scheduler uiScheduler) {
        this.pageProcessor = pageProcessor;
        this.pageFileStorage = pageFileStorage;
        this.navigator = navigator;
        this.backgroundTaskScheduler = backgroundTaskScheduler;
        this.uiScheduler = uiScheduler;
    }
}
