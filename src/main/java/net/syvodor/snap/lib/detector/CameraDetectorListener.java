package net.syvodor.snap.lib.detector;

import java.util.List;

/**
 * Hears what detection found in the camera frames.
 */
public interface CameraDetectorListener {

    void onBarcodeDetectionOK(String barcode);

    void onDetectionFailed(DetectionResult result);

    void onDetectionOK(List list);

    void onDetectionWithError(DetectionResult result, List list);
}
