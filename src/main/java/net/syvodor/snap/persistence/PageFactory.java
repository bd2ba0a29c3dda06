package net.syvodor.snap.persistence;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Inject;

import net.syvodor.snap.entity.Page;
import net.syvodor.snap.util.log.Logger;
import net.syvodor.snap.util.log.LoggerProvider;

import org.apache.commons.io.FileUtils;

/**
 * Builds a new page from a snapped JPEG: makes the page's folders, keeps the JPEG as its ORIGINAL
 * and a display-sized PREVIEW of it.
 */
public class PageFactory {

    final Logger logger = LoggerProvider.getLogger();
    /**
     * Preview JPEGs are written one at a time, in order, off the calling thread.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private final PageStoreStrategy pageStoreStrategy;

    @Inject
    public PageFactory(PageStoreStrategy pageStoreStrategy) {
        this.pageStoreStrategy = pageStoreStrategy;
    }

    /**
     * The ORIGINAL is written before this returns; the PREVIEW is queued. The preview is the image
     * scaled down so that its long side fits the display's long side.
     */
    public Result buildPage(byte[] jpeg, int displayWidth, int displayHeight) throws IOException {
        Page page = new Page(UUID.randomUUID().toString());
        File pageDir = pageStoreStrategy.getPageDir(page.getId());
        File filteredDir = new File(pageDir, PageStoreStrategy.FILTERED_DIR_NAME);
        if (!(filteredDir.isDirectory() || filteredDir.mkdirs())) {
            throw new IOException("Can't create page directory " + pageDir.getPath());
        }
        FileUtils.writeByteArrayToFile(pageStoreStrategy.getImageFile(page.getId(), Page.ImageType.ORIGINAL), jpeg);

        Bitmap preview = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (preview == null) {
            throw new IOException("Can't decode the page's image");
        }
        float scale = (float) Math.max(displayWidth, displayHeight) / Math.max(preview.getWidth(), preview.getHeight());
        if (scale < 1f) {
            preview = Bitmap.createScaledBitmap(preview, Math.round(preview.getWidth() * scale),
                    Math.round(preview.getHeight() * scale), true);
        }
        String previewPath = pageStoreStrategy.getImageFile(page.getId(), Page.ImageType.PREVIEW).getPath();
        executor.execute(new JpegFileWriter(this, previewPath, preview));

        return new Result(page, preview);
    }

    /**
     * The new page and its preview bitmap.
     */
    public static final class Result {
        public final Page page;
        public final Bitmap preview;

        Result(Page page, Bitmap preview) {
            this.page = page;
            this.preview = preview;
        }
    }
}
