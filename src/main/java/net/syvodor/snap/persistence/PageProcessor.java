/*
 * Builds a Page from captured image bytes and produces its preview images. createPage sizes the
 * build to the display, applies rotation and the last used filter, and detects the document
 * contour on the preview. It then caches the optimized preview and hands the JPEG writes to one
 * shared background thread. regeneratePreview instead rebuilds the optimized preview from the
 * stored preview file, writing it on the calling thread before queuing the per-filter previews.
 */
package net.syvodor.snap.persistence;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.DisplayMetrics;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Inject;

import net.syvodor.snap.entity.OptimizationType;
import net.syvodor.snap.entity.Page;
import net.syvodor.snap.entity.RotationType;
import net.syvodor.snap.lib.detector.ContourDetector;
import net.syvodor.snap.util.bitmap.BitmapLruCache;
import net.syvodor.snap.util.log.Logger;
import net.syvodor.snap.util.log.LoggerProvider;
import net.syvodor.snap.util.snap.PolygonHelper;

import org.apache.commons.io.IOUtils;

public class PageProcessor {
    private static final float PREVIEW_SCALE = 0.65f;
    static final Logger logger = LoggerProvider.getLogger();
    /**
     * One thread shared by every instance and by the static methods, so queued writes run one at a
     * time in submission order; saveOptimizedPreview queues the optimized preview write before the
     * filtered previews.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private PageFactory pageFactory;
    private PageStoreStrategy pageStoreStrategy;
    private Resources resources;
    private SharedPreferences preferences;
    private BitmapLruCache bitmapCache;

    @Inject
    public PageProcessor(PageFactory pageFactory, PageStoreStrategy pageStoreStrategy, Resources resources,
                         SharedPreferences preferences, BitmapLruCache bitmapCache) {
        this.pageFactory = pageFactory;
        this.pageStoreStrategy = pageStoreStrategy;
        this.resources = resources;
        this.preferences = preferences;
        this.bitmapCache = bitmapCache;
    }

    static void saveFilteredPreviews(PageStoreStrategy strategy, Page page, Bitmap bitmap,
                                     ContourDetector detector) throws IOException {
        Matrix matrix = new Matrix();
        matrix.setScale(PREVIEW_SCALE, PREVIEW_SCALE);
        // Scales the source by PREVIEW_SCALE on both axes before filtering; for example a 1000x800
        // preview becomes 650x520, and every filter runs on that smaller image.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // Writes one JPEG per OptimizationType value into the page's filtered folder; an
        // IOException on any file ends the loop, so later filters are not written.
        for (OptimizationType optimizationType : OptimizationType.values()) {
            Bitmap filteredBitmap = detector.processImageF(bitmap, page.getPolygon(), optimizationType.getCode());
            FileOutputStream out = new FileOutputStream(strategy.getFilteredPreviewFile(page.getId(), optimizationType));
            try {
                filteredBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                IOUtils.closeQuietly(out);
            }
        }
    }

    private static void scheduleFilteredPreviews(PageStoreStrategy strategy, Page page, Bitmap bitmap,
                                                 ContourDetector detector) {
        executor.execute(new FilteredPreviewTask(strategy, page, bitmap, detector));
    }

    private void saveOptimizedPreview(PageStoreStrategy strategy, Page page, Bitmap preview,
                                      ContourDetector detector) throws IOException {
        final List<PointF> polygon = page.getPolygon();
        // With no polygon nothing is processed, cached or written, and no filtered previews are
        // scheduled.
        if (!polygon.isEmpty()) {
            final Bitmap bitmap = detector.processImageF(preview, polygon, page.getOptimizationType().getCode());
            final String path = strategy.getImageFile(page.getId(), Page.ImageType.OPTIMIZED_PREVIEW).getPath();

            // Cached under the target path before the asynchronous write, so a lookup by that path
            // can find the bitmap while the file is still pending.
            bitmapCache.put(path, bitmap);
            executor.execute(new OptimizedPreviewWriter(this, path, bitmap));

            // Passes the unscaled preview; saveFilteredPreviews does the scaling itself on the
            // background thread.
            scheduleFilteredPreviews(strategy, page, preview, detector);
        }
    }

    public Page createPage(byte[] bytes, int previewOrientation) throws IOException {
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // The display's pixel width and height are passed to buildPage with the raw bytes;
        // result.preview is the bitmap used for contour detection and all previews.
        PageFactory.Result result = pageFactory.buildPage(bytes, metrics.widthPixels, metrics.heightPixels);
        Page page = result.page;
        page.setRotationType(RotationType.getByDegrees(previewOrientation));

        // The stored filter is applied only when the key exists; otherwise the page keeps the
        // optimization type it was built with.
        if (preferences.contains("LAST_USED_FILTER")) {
            page.setOptimizationType(OptimizationType.getByCode(preferences
                    .getInt("LAST_USED_FILTER", OptimizationType.NONE.getCode())));
        }

        ContourDetector contourDetector = new ContourDetector();
        contourDetector.detect(result.preview);
        List<PointF> pointFs = contourDetector.getPolygonF();
        List<Point> points = contourDetector.getPolygon();
        // The detected polygon replaces the page's polygon only when it has points and passes the
        // size check; otherwise the built polygon stays, and if that is empty no preview is
        // generated.
        if (!points.isEmpty() && PolygonHelper.checkPolygonSize(points)) {
            page.setPolygon(pointFs);
        }
        saveOptimizedPreview(pageStoreStrategy, page, result.preview, contourDetector);

        // Returned while preview writes may still be pending on the executor.
        return page;
    }

    public static void regeneratePreview(PageStoreStrategy strategy, Page page,
                                         ContourDetector detector) throws IOException {
        final List<PointF> polygon = page.getPolygon();
        if (!polygon.isEmpty()) {
            // Reads the stored PREVIEW image from disk, not the cache; the optimized result is
            // then written on the calling thread, and an IOException from opening the file reaches
            // the caller.
            final Bitmap original = BitmapFactory.decodeFile(strategy.getImageFile(page.getId(),
                    Page.ImageType.PREVIEW).getPath());
            Bitmap optimizedBitmap = detector.processImageF(original, polygon, page.getOptimizationType().getCode());

            FileOutputStream out = null;
            try {
                out = new FileOutputStream(strategy.getImageFile(page.getId(), Page.ImageType.OPTIMIZED_PREVIEW));
                optimizedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                IOUtils.closeQuietly(out);
            }

            scheduleFilteredPreviews(strategy, page, original, detector);
        }
    }
}
