package net.syvodor.snap;

import android.content.Context;

import net.syvodor.snap.camera.barcode.GalleroBarcodeDetector;
import net.syvodor.snap.camera.barcode.ZXingBarcodeDetector_Factory;

/**
 * The SDK's facade under its older name, for the older frame handlers.
 */
public class GalleroSDK {

    private final Context context;

    public GalleroSDK(Context context) {
        this.context = context;
    }

    /**
     * A new ZXing barcode detector, for a barcode frame handler.
     */
    public GalleroBarcodeDetector barcodeDetector() {
        return ZXingBarcodeDetector_Factory.newZXingBarcodeDetector(context);
    }
}
