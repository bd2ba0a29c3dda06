package net.syvodor.snap.util.bitmap;

import android.graphics.Bitmap;
import android.util.LruCache;

import javax.inject.Inject;

/**
 * Bitmaps by file path, held up to an eighth of the heap and measured in bytes.
 */
public class BitmapLruCache extends LruCache<String, Bitmap> {

    @Inject
    public BitmapLruCache() {
        super((int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8));
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        return value.getByteCount();
    }
}
