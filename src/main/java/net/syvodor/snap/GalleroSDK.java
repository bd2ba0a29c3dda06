package net.syvodor.snap;

import android.content.Context;

import io.gallero.sdk.barcode.GalleroBarcodeDetector.BarcodeDetectorType;

import net.syvodor.snap.camera.barcode.GalleroBarcodeDetector;
import net.syvodor.snap.camera.barcode.GoogleVisionBarcodeDetector_Factory;
import net.syvodor.snap.camera.barcode.ZXingBarcodeDetector_Factory;

/**
 * The SDK's facade under its older name, for the older frame handlers.
 */
public class GalleroSDK {

    private final Context context;

    private BarcodeDetectorType barcodeDetectorType = BarcodeDetectorType.ZXing;

    public GalleroSDK(Context context) {
        this.context = context;
    }

    /**
     * The kind of detector that barcodeDetector() makes from now on; ZXing until one is chosen.
     */
    public void setBarcodeDetectorType(BarcodeDetectorType barcodeDetectorType) {
        this.barcodeDetectorType = barcodeDetectorType;
    }

    /**
     * A new barcode detector of the chosen kind, for a barcode frame handler.
     */
    public GalleroBarcodeDetector barcodeDetector() {
        if (barcodeDetectorType == BarcodeDetectorType.GoogleVision) {
            return GoogleVisionBarcodeDetector_Factory.newGoogleVisionBarcodeDetector(context);
        }
        return ZXingBarcodeDetector_Factory.newZXingBarcodeDetector(context);
    }
}
