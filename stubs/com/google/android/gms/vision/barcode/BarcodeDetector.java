/*
 * Stand-in for Google Play services vision's BarcodeDetector (not served on Maven Central). It hands
 * the decoding on to ZXing: every barcode of the allowed formats in the frame's luminance plane, also
 * when turned a quarter, with its format mapped to the Barcode flags and its corners to frame
 * coordinates. After release() it is no longer operational and finds nothing.
 */
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.graphics.Point;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class BarcodeDetector {

    private static final BarcodeFormat[] ZXING_FORMATS = {
            BarcodeFormat.CODE_128, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODABAR,
            BarcodeFormat.DATA_MATRIX, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.ITF,
            BarcodeFormat.QR_CODE, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.PDF_417,
            BarcodeFormat.AZTEC};
    private static final int[] FLAGS = {
            Barcode.CODE_128, Barcode.CODE_39, Barcode.CODE_93, Barcode.CODABAR,
            Barcode.DATA_MATRIX, Barcode.EAN_13, Barcode.EAN_8, Barcode.ITF,
            Barcode.QR_CODE, Barcode.UPC_A, Barcode.UPC_E, Barcode.PDF417,
            Barcode.AZTEC};

    private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
    private boolean released;

    private BarcodeDetector(int formats) {
        // A mask of 0 allows every format.
        List<BarcodeFormat> allowed = new ArrayList<>();
        for (int i = 0; i < FLAGS.length; i++) {
            if (formats == 0 || (formats & FLAGS[i]) != 0) {
                allowed.add(ZXING_FORMATS[i]);
            }
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, allowed);
    }

    public boolean isOperational() {
        return !released;
    }

    public SparseArray<Barcode> detect(Frame frame) {
        SparseArray<Barcode> barcodes = new SparseArray<>();
        if (released) {
            return barcodes;
        }
        int width = frame.getWidth();
        int height = frame.getHeight();
        byte[] luminance = new byte[width * height];
        ByteBuffer data = frame.getGrayscaleImageData().duplicate();
        data.rewind();
        data.get(luminance);

        Result[] results = decode(luminance, width, height);
        // Only when the upright image yields nothing is the quarter-turned image tried, so this
        // stub reads codes at two orientations, whereas the Play services detector reads barcodes
        // in any orientation.
        boolean turned = results.length == 0;
        if (turned) {
            // Turned clockwise by a quarter: (x, y) goes to (height - 1 - y, x).
            byte[] turnedLuminance = new byte[luminance.length];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    turnedLuminance[x * height + height - 1 - y] = luminance[y * width + x];
                }
            }
            results = decode(turnedLuminance, height, width);
        }
        for (Result result : results) {
            Barcode barcode = new Barcode();
            barcode.rawValue = result.getText();
            barcode.format = FLAGS[Arrays.asList(ZXING_FORMATS).indexOf(result.getBarcodeFormat())];
            int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE, right = Integer.MIN_VALUE, bottom = Integer.MIN_VALUE;
            for (ResultPoint point : result.getResultPoints()) {
                if (point == null) {
                    continue;
                }
                int x = Math.round(turned ? point.getY() : point.getX());
                int y = Math.round(turned ? height - 1 - point.getX() : point.getY());
                left = Math.min(left, x);
                top = Math.min(top, y);
                right = Math.max(right, x);
                bottom = Math.max(bottom, y);
            }
            // The corners here are the axis-aligned box around ZXing's result points, not the
            // code's own corners as the Play services detector reports them. For a one-dimensional
            // code, ZXing's points lie on one row, so the box can have no height.
            barcode.cornerPoints = new Point[]{
                    new Point(left, top), new Point(right, top), new Point(right, bottom), new Point(left, bottom)};
            barcodes.append(barcodes.size(), barcode);
        }
        return barcodes;
    }

    public void release() {
        released = true;
    }

    private Result[] decode(byte[] luminance, int width, int height) {
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(luminance, width, height, 0, 0, width, height, false);
        try {
            return new GenericMultipleBarcodeReader(new MultiFormatReader())
                    .decodeMultiple(new BinaryBitmap(new HybridBinarizer(source)), hints);
        } catch (NotFoundException e) {
            return new Result[0];
        }
    }

    public static class Builder {

        private int formats;

        public Builder(Context context) {
        }

        /** A mask of Barcode format flags; 0, the default, allows every format. */
        public Builder setBarcodeFormats(int formats) {
            this.formats = formats;
            return this;
        }

        public BarcodeDetector build() {
            return new BarcodeDetector(formats);
        }
    }
}
