/*
 * Runnable that writes the bitmap as a JPEG at quality 90 to path; an IOException, such as the
 * file failing to open, is logged through the factory's logger, and the stream is closed quietly
 * even if it never opened.
 */
package net.syvodor.snap.persistence;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.io.IOUtils;

class JpegFileWriterThird implements Runnable {
    final PageFactory factory;
    final String path;
    final Bitmap bitmap;

    JpegFileWriterThird(PageFactory factory, String path, Bitmap bitmap) {
        this.factory = factory;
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
            factory.logger.logException(e);
        } finally {
            IOUtils.closeQuietly(stream);
        }
    }
}
