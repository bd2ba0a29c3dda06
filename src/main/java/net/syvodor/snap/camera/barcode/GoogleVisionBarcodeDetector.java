/*
 * Adapts the io.gallero.sdk.barcode vision detector to the app's GalleroBarcodeDetector. Both
 * decode calls and the scan switch go straight to one SDK detector made in the constructor, and
 * toResult turns each decode answer into a ZXing Result. Apart from that detector, this class
 * keeps no state of its own.
 */
package net.syvodor.snap.camera.barcode;

import android.content.Context;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;

import io.gallero.sdk.barcode.GoogleVisionBarcodeDetector_Factory;
import io.gallero.sdk.barcode.entity.BarcodeScanningResult;

import javax.inject.Inject;

/**
 * The vision detector of io.gallero.sdk.barcode, with its results handed back as ZXing Results.
 */
@Deprecated
public class GoogleVisionBarcodeDetector implements GalleroBarcodeDetector {

    private final io.gallero.sdk.barcode.GalleroBarcodeDetector detector;

    @Inject
    public GoogleVisionBarcodeDetector(Context context) {
        detector = GoogleVisionBarcodeDetector_Factory.newGoogleVisionBarcodeDetector(context);
    }

    @Override
    public Result decodeWithState(byte[] nv21, int width, int height, int rotation) {
        return toResult(detector.decodeWithState(nv21, width, height, rotation));
    }

    @Override
    public Result decodeWithState(byte[] nv21, int width, int height, int rotation, Rect clipRect) {
        return toResult(detector.decodeWithState(nv21, width, height, rotation, clipRect));
    }

    @Override
    public void enableBarcodeScan(boolean enabled) {
        detector.enableBarcodeScan(enabled);
    }

    /**
     * A null answer from the SDK means no barcode and stays null. Otherwise the SDK's corner
     * points are copied in their order into ZXing ResultPoints, and the text, raw bytes and format
     * are carried over.
     */
    private static Result toResult(BarcodeScanningResult barcode) {
        if (barcode == null) {
            return null;
        }
        io.gallero.sdk.barcode.entity.ResultPoint[] corners = barcode.getResultPoints();
        // The ZXing array has the same length as the SDK's, so no corners give an empty points
        // array rather than null.
        ResultPoint[] points = new ResultPoint[corners.length];
        for (int i = 0; i < corners.length; i++) {
            points[i] = new ResultPoint(corners[i].getX(), corners[i].getY());
        }
        // The vision formats all carry ZXing's names; an unknown one has no ZXing format.
        io.gallero.sdk.barcode.entity.BarcodeFormat format = barcode.getBarcodeFormat();
        // The format is matched by enum constant name, and UNKNOWN becomes a null format in the
        // Result.
        return new Result(barcode.getText(), barcode.getRawBytes(), points,
                format == io.gallero.sdk.barcode.entity.BarcodeFormat.UNKNOWN ? null : BarcodeFormat.valueOf(format.name()));
    }
}
