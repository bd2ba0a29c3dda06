/*
 * Runs PageProcessor.createPage on a synthetic JPEG under Robolectric and waits for the background
 * executors of PageFactory and PageProcessor. It then checks the page's filter, its detected
 * polygon and every image file that PageStoreStrategy names. Finally it erases the temporary data
 * and then the whole page, polling while the main looper idles, and checks that the files
 * disappear in that order.
 */
package net.syvodor.snap.persistence;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import net.syvodor.snap.entity.OptimizationType;
import net.syvodor.snap.entity.Page;
import net.syvodor.snap.util.bitmap.BitmapLruCache;
import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A snapped JPEG becomes a page whose files lie where PageStoreStrategy says; erasing removes them. */
@RunWith(RobolectricTestRunner.class)
public class PageProcessorTest {

    @Test
    public void createPageWritesThePageFilesAndErasingRemovesThem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        // Sets the last-used filter to GRAYSCALE; the new page is expected to take it.
        preferences.edit().putInt("LAST_USED_FILTER", OptimizationType.GRAYSCALE.getCode()).apply();
        PageStoreStrategy strategy = new PageStoreStrategy(app, preferences);
        // The strategy and the processor share the same preferences, so both see the filter set
        // above.
        PageProcessor processor = new PageProcessor(new PageFactory(strategy), strategy, app.getResources(),
                preferences, new BitmapLruCache());

        // A white sheet on a dark table, larger than the display.
        Bitmap photo = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
        // The dark background gives the white sheet a clear edge to detect.
        photo.eraseColor(Color.DKGRAY);
        int[] sheet = new int[800 * 800];
        Arrays.fill(sheet, Color.WHITE);
        // With stride 800 at offset x 400, y 200, the sheet spans x 400 to 1200 and y 200 to 1000
        // of the 1600 by 1200 photo.
        photo.setPixels(sheet, 0, 800, 400, 200, 800, 800);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);

        Page page = processor.createPage(jpeg.toByteArray(), 90);
        // Both executors are drained so that the files read below have been written.
        drain(PageFactory.class);
        drain(PageProcessor.class);

        assertEquals(OptimizationType.GRAYSCALE, page.getOptimizationType());
        assertEquals(4, page.getPolygon().size());
        // The expected corners follow from the sheet: 400/1600 = 0.25 and 200/1200 = 1/6 for
        // corner 0, 1200/1600 = 0.75 and 1000/1200 = 5/6 for corner 2. The 0.02 tolerance allows
        // for JPEG blur at the edges.
        assertEquals(0.25f, page.getPolygon().get(0).x, 0.02f);
        assertEquals(1 / 6f, page.getPolygon().get(0).y, 0.02f);
        assertEquals(0.75f, page.getPolygon().get(2).x, 0.02f);
        assertEquals(5 / 6f, page.getPolygon().get(2).y, 0.02f);
        File pageDir = strategy.getPageDir(page.getId());
        assertEquals(new File(app.getFilesDir(), "gallero-sdk/sdk_snapping_pages/" + page.getId()), pageDir);
        File original = strategy.getImageFile(page.getId(), Page.ImageType.ORIGINAL);
        // The original must be stored byte for byte, not re-encoded.
        assertArrayEquals(jpeg.toByteArray(), FileUtils.readFileToByteArray(original));
        Bitmap preview = BitmapFactory.decodeFile(strategy.getImageFile(page.getId(), Page.ImageType.PREVIEW).getPath());
        DisplayMetrics display = app.getResources().getDisplayMetrics();
        // The preview's width must equal the display's larger side, to which the larger photo is
        // scaled down.
        assertEquals(Math.max(display.widthPixels, display.heightPixels), preview.getWidth());
        assertNotNull(BitmapFactory.decodeFile(strategy.getImageFile(page.getId(), Page.ImageType.OPTIMIZED_PREVIEW).getPath()));
        // Each OptimizationType needs a decodable preview in the "filtered" folder; the type's
        // name is the assertion message, so a failure shows which filter is missing.
        for (OptimizationType type : OptimizationType.values()) {
            File filtered = strategy.getFilteredPreviewFile(page.getId(), type);
            assertEquals(new File(pageDir, "filtered"), filtered.getParentFile());
            assertNotNull(type.name(), BitmapFactory.decodeFile(filtered.getPath()));
        }

        // On the main thread erasing runs in the background: first only the original, then the page.
        strategy.eraseTempPageData(page.getId());
        // Erasing is asynchronous, so the test polls instead of checking once.
        await(() -> !original.exists());
        // A temporary erase must leave the preview in place.
        assertTrue(strategy.getImageFile(page.getId(), Page.ImageType.PREVIEW).exists());
        strategy.erasePage(page.getId());
        await(() -> !pageDir.exists());
    }

    /** Waits until the class's single-thread executor has run all that was queued before. */
    private static void drain(Class<?> owner) throws Exception {
        // field.get(null) works only while "executor" is a static field; if it is renamed or made
        // an instance field, this throws. The get() call blocks until the empty task has run.
        Field field = owner.getDeclaredField("executor");
        field.setAccessible(true);
        ((ExecutorService) field.get(null)).submit(() -> { }).get();
    }

    private static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Polls up to 500 times, 10 ms apart, so about 5 seconds. Each round idles the main looper
        // so that work posted to it can run, and the final assertion fails if the condition never
        // holds.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }
}
