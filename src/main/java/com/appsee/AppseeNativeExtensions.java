package com.appsee;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

// The SDK's colour conversion for the byte-buffer encoder, written in Java: an ARGB bitmap becomes a
// YUV 4:2:0 frame (BT.601, video range) at the start of the buffer, which keeps its position.
class AppseeNativeExtensions {

    // planar: Y, then U, then V (colour formats 19 and 20); otherwise semi-planar: Y, then U and V interleaved
    static void encodeFrame(int width, int height, Bitmap bitmap, ByteBuffer out, boolean planar, boolean recording, boolean verbose) {
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] frame = new byte[width * height * 3 / 2];
        int chromaStart = width * height;
        int quarter = chromaStart / 4;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int argb = pixels[y * width + x];
                int r = (argb >> 16) & 0xff, g = (argb >> 8) & 0xff, b = argb & 0xff;
                frame[y * width + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if ((x & 1) == 0 && (y & 1) == 0) {
                    int u = ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128;
                    int v = ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;
                    int index = (y / 2) * (width / 2) + x / 2;
                    if (planar) {
                        frame[chromaStart + index] = (byte) u;
                        frame[chromaStart + quarter + index] = (byte) v;
                    } else {
                        frame[chromaStart + 2 * index] = (byte) u;
                        frame[chromaStart + 2 * index + 1] = (byte) v;
                    }
                }
            }
        }
        out.duplicate().put(frame);
        if (verbose) {
            Logger.logFormatted(Logger.LEVEL_INFO, ScreenRecorder.xorDecode(""), width, height, planar);
        }
    }
}
