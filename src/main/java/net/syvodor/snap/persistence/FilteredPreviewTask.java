/*
 * Runnable queued on PageProcessor's single background thread that writes a page's filtered
 * previews from the given bitmap; an IOException is logged through PageProcessor's logger, while
 * other exceptions escape run.
 */
package net.syvodor.snap.persistence;

import android.graphics.Bitmap;

import java.io.IOException;

import net.syvodor.snap.entity.Page;
import net.syvodor.snap.lib.detector.ContourDetector;

final class FilteredPreviewTask implements Runnable {
    final PageStoreStrategy strategy;
    final Page page;
    final Bitmap bitmap;
    final ContourDetector detector;

    FilteredPreviewTask(PageStoreStrategy strategy, Page page, Bitmap bitmap, ContourDetector detector) {
        this.strategy = strategy;
        this.page = page;
        this.bitmap = bitmap;
        this.detector = detector;
    }

    @Override
    public void run() {
        try {
            PageProcessor.saveFilteredPreviews(strategy, page, bitmap, detector);
        } catch (IOException e) {
            PageProcessor.logger.logException(e);
        }
    }
}
