package net.syvodor.snap.camera.barcode;

import android.graphics.Rect;

import com.google.zxing.Result;

/**
 * Decodes barcodes from NV21 preview frames. Both decode methods return null when no barcode was
 * found or scanning is disabled.
 */
@Deprecated
public interface GalleroBarcodeDetector {

    Result decodeWithState(byte[] nv21, int width, int height, int rotation);

    /**
     * Decodes only inside clipRect, given in the coordinates of the frame rotated by rotation.
     */
    Result decodeWithState(byte[] nv21, int width, int height, int rotation, Rect clipRect);

    void enableBarcodeScan(boolean enabled);
}
