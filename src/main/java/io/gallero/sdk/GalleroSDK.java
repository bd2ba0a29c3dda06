package io.gallero.sdk;

import android.content.Context;

import io.gallero.sdk.barcode.GalleroBarcodeDetector;
import io.gallero.sdk.barcode.ZXingBarcodeDetector_Factory;

import net.syvodor.snap.sap.SapManagerProvider2;

/**
 * The SDK's facade for the host app.
 */
public class GalleroSDK {

    private final Context context;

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
     * A new ZXing barcode detector, for a barcode frame handler.
     */
    public GalleroBarcodeDetector barcodeDetector() {
        return ZXingBarcodeDetector_Factory.newZXingBarcodeDetector(context);
    }
}
