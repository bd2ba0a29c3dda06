/*
 * Runnable queued by PageProcessor that writes an optimized preview bitmap as a JPEG at quality 90
 * to path; an IOException is logged through PageProcessor's static logger, and the stream is
 * closed quietly even if it never opened.
 */
package net.syvodor.snap.persistence;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.io.IOUtils;

class OptimizedPreviewWriter implements Runnable {
    final PageProcessor owner;
    final String path;
    final Bitmap bitmap;

    OptimizedPreviewWriter(PageProcessor owner, String path, Bitmap bitmap) {
        this.owner = owner;
        this.path = path;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        } catch (IOException e) {
            PageProcessor.logger.logException(e);
        } finally {
            IOUtils.closeQuietly(stream);
        }
    }
}
