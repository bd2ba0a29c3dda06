/*
 * Decodes barcodes from NV21 camera frames with ZXing, either over the whole frame or inside a
 * clip rectangle. Each call first checks the scan switch and, through sapManager, the license. It
 * then rotates the frame upright, binarizes its luminance and runs the shared MultiFormatReader.
 * It returns the Result, or null when scanning is off or nothing is found.
 */
package net.syvodor.snap.camera.barcode;

import android.content.Context;
import android.graphics.Rect;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import io.gallero.sap.SapManager;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

import net.syvodor.snap.sap.SapManagerProvider2;
import net.syvodor.snap.util.YUVUtil;
import net.syvodor.snap.util.log.Logger;
import net.syvodor.snap.util.log.LoggerProvider;

@Deprecated
public class ZXingBarcodeDetector implements GalleroBarcodeDetector {

    private final Logger logger = LoggerProvider.getLogger();
    private final MultiFormatReader multiFormatReader;
    private AtomicBoolean barcodeScanEnabled;
    private final SapManager sapManager;

    @Inject
    public ZXingBarcodeDetector(Context context) {
        this.barcodeScanEnabled = new AtomicBoolean(true);
        this.multiFormatReader = new MultiFormatReader();
        sapManager = SapManagerProvider2.getSapManager();
    }

    @Override
    public Result decodeWithState(byte[] nv21, int width, int height, int rotation) {
        // compareAndSet(false, false) never changes the flag; it returns true only when scanning
        // is disabled, so it works as a read.
        if (barcodeScanEnabled.compareAndSet(false, false)) return null;

        // An inactive license fails the call with a RuntimeException rather than returning null,
        // so callers see it as an error.
        if (!sapManager.isLicenseActive()) {
            throw new RuntimeException("GalleroSDK: ERROR - GalleroSDK license is not valid or expired.");
        }

        try {
            byte[] rotated = YUVUtil.rotateYUV21Image(rotation, nv21, width, height);
            // After rotation the sides swap for 90 and 270 degrees: a 640x480 frame at rotation 90
            // becomes a 480x640 source, while 0 and 180 keep 640x480.
            PlanarYUVLuminanceSource source =
                    (rotation % 180 == 0) ?
                            new PlanarYUVLuminanceSource(rotated, width, height, 0, 0, width, height, false) :
                            new PlanarYUVLuminanceSource(rotated, height, width, 0, 0, height, width, false);

            BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
            return multiFormatReader.decodeWithState(binaryBitmap);

        } catch (NotFoundException e) {
            logger.logException(e);

        } finally {
            // Reset runs on every path, including a successful return, so reader state from one
            // decode never carries into the next call.
            multiFormatReader.reset();
        }

        return null;
    }

    @Override
    public Result decodeWithState(byte[] nv21, int width, int height, int rotation, Rect clipRect) {
        if (barcodeScanEnabled.compareAndSet(false, false)) return null;

        if (!sapManager.isLicenseActive()) {
            throw new RuntimeException("GalleroSDK: ERROR - GalleroSDK license is not valid or expired.");
        }

        try {
            byte[] rotated = YUVUtil.rotateYUV21Image(rotation, nv21, width, height);
            // The clip rectangle is read in rotated coordinates and must fit inside the rotated
            // frame, which the luminance source checks when it is constructed; a null clipRect
            // throws NullPointerException.
            PlanarYUVLuminanceSource source =
                    (rotation % 180 == 0) ?
                            new PlanarYUVLuminanceSource(rotated, width, height, clipRect.left, clipRect.top, clipRect.width(), clipRect.height(), false) :
                            new PlanarYUVLuminanceSource(rotated, height, width, clipRect.left, clipRect.top, clipRect.width(), clipRect.height(), false);

            BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
            return multiFormatReader.decodeWithState(binaryBitmap);

        } catch (NotFoundException e) {
            logger.logException(e);

        } finally {
            multiFormatReader.reset();
        }

        return null;
    }

    @Override
    public void enableBarcodeScan(boolean enabled) {
        barcodeScanEnabled.set(enabled);
    }
}
