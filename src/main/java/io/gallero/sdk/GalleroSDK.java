package io.gallero.sdk;

import android.content.Context;

import io.gallero.sdk.barcode.GalleroBarcodeDetector;
import io.gallero.sdk.barcode.GalleroBarcodeDetector.BarcodeDetectorType;
import io.gallero.sdk.barcode.GoogleVisionBarcodeDetector_Factory;
import io.gallero.sdk.barcode.ZXingBarcodeDetector_Factory;

import net.syvodor.snap.sap.SapManagerProvider2;

/**
 * The SDK's facade for the host app.
 */
public class GalleroSDK {

    private final Context context;

    private BarcodeDetectorType barcodeDetectorType = BarcodeDetectorType.ZXing;

    public GalleroSDK(Context context) {
        this.context = context;
    }

    /**
     * Asks the licence manager on every call.
     */
    public boolean isLicenseValid() {
        return SapManagerProvider2.getSapManager().isLicenseActive();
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
