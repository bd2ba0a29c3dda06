package net.syvodor.snap.persistence;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.preference.PreferenceManager;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;
import net.syvodor.snap.entity.OptimizationType;
import net.syvodor.snap.entity.Page;
import net.syvodor.snap.util.bitmap.BitmapLruCache;
import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** S17, S18: a snapped JPEG becomes a page whose files lie where PageStoreStrategy says; erasing removes them. */
@RunWith(RobolectricTestRunner.class)
public class PageProcessorTest {

    @Test
    public void createPageWritesThePageFilesAndErasingRemovesThem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        preferences.edit().putInt("LAST_USED_FILTER", OptimizationType.GRAYSCALE.getCode()).apply();
        PageStoreStrategy strategy = new PageStoreStrategy(app, preferences);
        PageProcessor processor = new PageProcessor(new PageFactory(strategy), strategy, app.getResources(),
                preferences, new BitmapLruCache());

        // A white sheet on a dark table, larger than the display.
        Bitmap photo = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.DKGRAY);
        Paint white = new Paint();
        white.setColor(Color.WHITE);
        new Canvas(photo).drawRect(400, 200, 1200, 1000, white);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);

        Page page = processor.createPage(jpeg.toByteArray(), 90);
        drain(PageFactory.class);
        drain(PageProcessor.class);

        assertEquals(OptimizationType.GRAYSCALE, page.getOptimizationType());
        assertEquals(4, page.getPolygon().size());
        File pageDir = strategy.getPageDir(page.getId());
        assertEquals(new File(strategy.getPagesDir(), page.getId()), pageDir);
        File original = strategy.getImageFile(page.getId(), Page.ImageType.ORIGINAL);
        assertArrayEquals(jpeg.toByteArray(), FileUtils.readFileToByteArray(original));
        Bitmap preview = BitmapFactory.decodeFile(strategy.getImageFile(page.getId(), Page.ImageType.PREVIEW).getPath());
        assertTrue(preview.getWidth() < 1600 && preview.getWidth() * 3 == preview.getHeight() * 4);
        assertNotNull(BitmapFactory.decodeFile(strategy.getImageFile(page.getId(), Page.ImageType.OPTIMIZED_PREVIEW).getPath()));
        for (OptimizationType type : OptimizationType.values()) {
            File filtered = strategy.getFilteredPreviewFile(page.getId(), type);
            assertEquals(new File(pageDir, "filtered"), filtered.getParentFile());
            assertNotNull(type.name(), BitmapFactory.decodeFile(filtered.getPath()));
        }

        // On the main thread erasing runs in the background: first only the original, then the page.
        strategy.eraseTempPageData(page.getId());
        await(() -> !original.exists());
        assertTrue(strategy.getImageFile(page.getId(), Page.ImageType.PREVIEW).exists());
        strategy.erasePage(page.getId());
        await(() -> !pageDir.exists());
    }

    /** Waits until the class's single-thread executor has run all that was queued before. */
    private static void drain(Class<?> owner) throws Exception {
        Field field = owner.getDeclaredField("executor");
        field.setAccessible(true);
        ((ExecutorService) field.get(null)).submit(() -> { }).get();
    }

    private static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }
}
