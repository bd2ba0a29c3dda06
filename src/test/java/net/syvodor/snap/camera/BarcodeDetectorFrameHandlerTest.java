/*
 * Exercises barcode detection on NV21 frames built by BarcodeFrames. The attached frame handler
 * must throw without a licence. The ZXing detector must decode QR and EAN-13 codes at each of four
 * orientations, and only when they lie inside the finder. The handler must pass every decode to
 * its result handlers and then skip frames for the detection interval. Each test sets the licence
 * it needs, and the after-hook restores the process's own licence manager.
 */
package net.syvodor.snap.camera;

import static io.gallero.sdk.barcode.BarcodeFrames.*;
import static net.syvodor.snap.RecognitionTestSupport.license;
import static net.syvodor.snap.RecognitionTestSupport.restoreLicense;
import static org.junit.Assert.*;

import android.content.Context;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import io.gallero.sdk.barcode.GalleroBarcodeDetector.BarcodeDetectorType;

import java.util.ArrayList;
import java.util.List;

import net.syvodor.snap.GalleroSDK;
import net.syvodor.snap.GalleroSDKInitializer;
import net.syvodor.snap.camera.barcode.GalleroBarcodeDetector;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BarcodeDetectorFrameHandlerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Every result the handler passes on, including null for a frame with no readable code.
     */
    private final List<Result> results = new ArrayList<>();

    @After
    public void standInLicence() throws Exception {
        restoreLicense();
    }

    @Test
    public void handlerStopsAtTheLicenceGate() throws Exception {
        new GalleroSDKInitializer().initialize(RuntimeEnvironment.getApplication());
        GalleroCameraView cameraView = new GalleroCameraView(context);
        BarcodeDetectorFrameHandler handler = BarcodeDetectorFrameHandler.attach(cameraView, new GalleroSDK(context));
        // attach must also register the handler on the view's preview buffer.
        assertTrue(cameraView.getPreviewBuffer().getFrameHandlers().contains(handler));
        // No licence was set in this test, so the first frame is expected to throw the SDK's
        // licence message.
        RuntimeException thrown = assertThrows(RuntimeException.class, () -> handler.handleFrame(frame(qr(), null)));
        assertEquals("GalleroSDK: ERROR - GalleroSDK license is not valid or expired.", thrown.getMessage());
    }

    @Test
    public void zxingDetectorDecodesQrAndEan13PerOrientationOnlyInsideTheFinder() throws Exception {
        license(true);
        GalleroBarcodeDetector detector = new GalleroSDK(context).barcodeDetector();
        // Steps through 0, 90, 180 and 270 degrees and renders both codes at each, so the detector
        // has to undo every rotation.
        for (int orientation = 0; orientation < 360; orientation += 90) {
            byte[] qr = nv21(qr(), orientation);
            byte[] ean = nv21(ean13(), orientation);
            // Without a finder rectangle, the whole frame is searched.
            assertEquals(QR_TEXT, detector.decodeWithState(qr, WIDTH, HEIGHT, orientation).getText());
            Result inside = detector.decodeWithState(ean, WIDTH, HEIGHT, orientation, INSIDE);
            // The message names the angle, and the null check turns a missed decode into a failed
            // assertion rather than a NullPointerException.
            assertEquals("at " + orientation, EAN_TEXT, inside == null ? null : inside.getText());
            assertEquals(BarcodeFormat.EAN_13, inside.getBarcodeFormat());
            // A finder that excludes the code must make the decode return null.
            assertNull(detector.decodeWithState(qr, WIDTH, HEIGHT, orientation, OUTSIDE));
        }
        // The vision detector, chosen on the facade, hands back ZXing Results too.
        GalleroSDK sdk = new GalleroSDK(context);
        sdk.setBarcodeDetectorType(BarcodeDetectorType.GoogleVision);
        Result vision = sdk.barcodeDetector().decodeWithState(nv21(qr(), 270), WIDTH, HEIGHT, 270, INSIDE);
        assertEquals(BarcodeFormat.QR_CODE, vision.getBarcodeFormat());
        assertEquals(4, vision.getResultPoints().length);
    }

    @Test
    public void handlerNotifiesAndPausesForTheDetectionInterval() throws Exception {
        license(true);
        BarcodeDetectorFrameHandler handler = new BarcodeDetectorFrameHandler(context, new GalleroSDK(context));
        // Records every result, null included, and returns true only for a real one; the
        // assertions below expect handleFrame to return that value.
        handler.addResultHandler(result -> results.add(result) && result != null);

        // OUTSIDE hides the code, so the handler is notified with null and returns false; INSIDE
        // then decodes the QR code.
        assertFalse(handler.handleFrame(frame(qr(), OUTSIDE)));
        assertTrue(handler.handleFrame(frame(qr(), INSIDE)));
        // Right after a decode the frame is skipped without notifying anyone, which is why only
        // two results are recorded.
        assertFalse(handler.handleFrame(frame(qr(), null)));
        assertEquals(2, results.size());
        assertNull(results.get(0));
        assertEquals(QR_TEXT, results.get(1).getText());

        // With a 100 ms interval, the 600 ms sleep lets the second EAN-13 frame decode again, so
        // the results end up as null, QR, EAN and EAN, and index 3 is the last.
        handler.setDetectionInterval(100);
        assertTrue(handler.handleFrame(frame(ean13(), null)));
        Thread.sleep(600);
        assertTrue(handler.handleFrame(frame(ean13(), null)));
        assertEquals(EAN_TEXT, results.get(3).getText());
    }
}
