/*
 * Builds test camera frames. ZXing writes a QR or EAN-13 code as a bit matrix, and nv21 paints it
 * black on a white NV21 image so that the code lands at (40, 200) once the frame is turned by the
 * given orientation. frame wraps an unrotated image as a preview frame with an optional finder
 * rect.
 */
package io.gallero.sdk.barcode;

import android.graphics.Rect;
import android.graphics.RectF;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;

import net.syvodor.snap.camera.PreviewBuffer;

/** Test frames: NV21 images holding a barcode drawn by ZXing's writers. */
public final class BarcodeFrames {
    public static final int WIDTH = 640;
    public static final int HEIGHT = 480;
    public static final String QR_TEXT = "gallero-qr";
    public static final String EAN_TEXT = "5901234123457";
    /** Finder rects in the upright (turned) frame: around the code drawn at (40, 200), and above it. */
    public static final Rect INSIDE = new Rect(20, 180, 300, 340);
    public static final Rect OUTSIDE = new Rect(20, 20, 460, 180);

    public static BitMatrix qr() throws WriterException {
        return new QRCodeWriter().encode(QR_TEXT, BarcodeFormat.QR_CODE, 120, 120);
    }

    public static BitMatrix ean13() throws WriterException {
        return new EAN13Writer().encode(EAN_TEXT, BarcodeFormat.EAN_13, 240, 80);
    }

    /** A WIDTH x HEIGHT NV21 frame which, turned clockwise by orientation, shows code at (40, 200). */
    public static byte[] nv21(BitMatrix code, int orientation) {
        // NV21 holds a full-size luma plane followed by interleaved chroma at half resolution each
        // way: 640 * 480 * 3 / 2 = 460800 bytes.
        byte[] nv21 = new byte[WIDTH * HEIGHT * 3 / 2];
        // Luma 255 is white and chroma 128 is neutral, so the blank image is white with no colour
        // cast.
        Arrays.fill(nv21, (byte) 255);
        Arrays.fill(nv21, WIDTH * HEIGHT, nv21.length, (byte) 128);
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                // Maps each stored pixel to its place in the upright frame; at 90, stored pixel
                // (0, 479) maps to upright (0, 0). Any orientation other than 0, 90 and 180 is
                // treated as 270.
                int[] upright = orientation == 0 ? new int[]{x, y}
                        : orientation == 90 ? new int[]{HEIGHT - 1 - y, x}
                        : orientation == 180 ? new int[]{WIDTH - 1 - x, HEIGHT - 1 - y}
                        : new int[]{y, WIDTH - 1 - x};
                int cx = upright[0] - 40;
                int cy = upright[1] - 200;
                // Only set bits within the code's bounds are drawn; every other pixel stays white.
                if (cx >= 0 && cy >= 0 && cx < code.getWidth() && cy < code.getHeight() && code.get(cx, cy)) {
                    nv21[y * WIDTH + x] = 0;
                }
            }
        }
        return nv21;
    }

    public static PreviewBuffer.FrameHandler.Frame frame(BitMatrix code, Rect finderRect) {
        // The normalized crop RectF(0, 0, 1, 1) spans the whole frame, and the orientation is
        // always 0.
        return new PreviewBuffer.FrameHandler.Frame(nv21(code, 0), WIDTH, HEIGHT, 0, finderRect, new RectF(0, 0, 1, 1), WIDTH, HEIGHT);
    }
}
