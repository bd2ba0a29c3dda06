package com.appsee;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import java.nio.ByteBuffer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The colour conversion that H264Encoder hands its frames to: known pixels to known Y, U, V, in both layouts. */
@RunWith(RobolectricTestRunner.class)
public class AppseeNativeExtensionsTest {

    private static byte[] convert(boolean planar) {
        Bitmap bitmap = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(new int[] {Color.GREEN, Color.WHITE, Color.BLUE, Color.BLACK,
                Color.RED, Color.BLACK, Color.WHITE, Color.WHITE}, 0, 4, 0, 0, 4, 2);
        ByteBuffer out = ByteBuffer.allocateDirect(4 * 2 * 3 / 2);
        AppseeNativeExtensions.encodeFrame(4, 2, bitmap, out, planar, false, false);
        assertEquals(0, out.position());
        byte[] yuv = new byte[out.capacity()];
        out.get(yuv);
        return yuv;
    }

    private static byte[] bytes(int... values) {
        byte[] result = new byte[values.length];
        for (int i = 0; i < values.length; i++) result[i] = (byte) values[i];
        return result;
    }

    @Test
    public void planarWritesYThenUThenV() {
        // Y of green, white, blue, black / red, black, white, white; chroma of each 2x2 block's first pixel
        assertArrayEquals(bytes(144, 235, 41, 16, 82, 16, 235, 235, 54, 240, 34, 110), convert(true));
    }

    @Test
    public void semiPlanarInterleavesUAndV() {
        assertArrayEquals(bytes(144, 235, 41, 16, 82, 16, 235, 235, 54, 34, 240, 110), convert(false));
    }
}
