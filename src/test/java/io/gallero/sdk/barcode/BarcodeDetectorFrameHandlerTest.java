/*
 * Tests barcode decoding on synthetic NV21 frames from BarcodeFrames, both through the two
 * detectors directly and through the frame handler. Without a valid licence the plain handler and
 * the detectors throw, while the silent handler reports an error result. With license(true), each
 * detector must decode QR and EAN-13 at every orientation and honour the finder rect and the
 * format filter. The handler must notify result handlers and pause after a detection.
 * restoreLicense runs after each test so that one test's licence state does not carry over.
 */
package io.gallero.sdk.barcode;

import static io.gallero.sdk.barcode.BarcodeFrames.*;
import static net.syvodor.snap.RecognitionTestSupport.license;
import static net.syvodor.snap.RecognitionTestSupport.restoreLicense;
import static org.junit.Assert.*;

import android.content.Context;

import com.google.zxing.common.BitMatrix;

import io.gallero.sdk.GalleroSDK;
import io.gallero.sdk.GalleroSDKInitializer;
import io.gallero.sdk.barcode.entity.BarcodeFormat;
import io.gallero.sdk.barcode.entity.BarcodeScanningResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.syvodor.snap.camera.GalleroCameraView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * results collects what result handlers receive; context is the Robolectric application.
 */
@RunWith(RobolectricTestRunner.class)
public class BarcodeDetectorFrameHandlerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<BarcodeScanningResult> results = new ArrayList<>();

    @After
    public void standInLicence() throws Exception {
        restoreLicense();
    }

    /**
     * Builds new detectors on each call, so settings such as a format filter or a disabled scan in
     * one test do not carry over.
     */
    private List<GalleroBarcodeDetector> detectors() {
        return Arrays.asList(ZXingBarcodeDetector_Factory.newZXingBarcodeDetector(context),
                GoogleVisionBarcodeDetector_Factory.newGoogleVisionBarcodeDetector(context));
    }

    @Test
    public void handlersAndDetectorsStopAtTheLicenceGate() throws Exception {
        // Only the SDK is initialised here and no licence is set, so the gate below trips.
        new GalleroSDKInitializer().initialize(RuntimeEnvironment.getApplication());
        GalleroCameraView cameraView = new GalleroCameraView(context);
        BarcodeDetectorFrameHandler handler = BarcodeDetectorFrameHandler.attach(cameraView, new GalleroSDK(context));
        RuntimeException thrown = assertThrows(RuntimeException.class, () -> handler.handleFrame(frame(qr(), null)));
        assertEquals("GalleroSDK: ERROR - GalleroSDK license is not valid or expired.", thrown.getMessage());

        // The silent variant reports the failure to its result handlers instead of throwing.
        BarcodeDetectorFrameHandler silent = SilentBarcodeDetectorFrameHandler.attach(cameraView, new GalleroSDK(context));
        silent.addResultHandler(results::add);
        silent.handleFrame(frame(qr(), null));
        assertEquals(BarcodeScanningResult.ERROR_LICENSE_INVALID, results.get(0).getErrorCode());
        assertNull(results.get(0).getText());

        for (GalleroBarcodeDetector detector : detectors()) {
            // Each detector also refuses on its own, not only behind a handler.
            assertThrows(RuntimeException.class, () -> detector.decodeWithState(nv21(qr(), 0), WIDTH, HEIGHT, 0));
        }
    }

    @Test
    public void eachDetectorDecodesQrAndEan13PerOrientationOnlyInsideTheFinder() throws Exception {
        license(true);
        BitMatrix[] codes = {qr(), ean13()};
        String[] texts = {QR_TEXT, EAN_TEXT};
        BarcodeFormat[] formats = {BarcodeFormat.QR_CODE, BarcodeFormat.EAN_13};
        for (GalleroBarcodeDetector detector : detectors()) {
            // Orientations 0, 90, 180 and 270; nv21 rotates the drawing so the code sits at the
            // same place once the frame is turned upright.
            for (int orientation = 0; orientation < 360; orientation += 90) {
                for (int i = 0; i < codes.length; i++) {
                    byte[] nv21 = nv21(codes[i], orientation);
                    String what = detector.getClass().getSimpleName() + " at " + orientation + ": " + texts[i];
                    BarcodeScanningResult whole = detector.decodeWithState(nv21, WIDTH, HEIGHT, orientation);
                    assertNotNull(what, whole);
                    assertEquals(what, texts[i], whole.getText());
                    assertEquals(what, formats[i], whole.getBarcodeFormat());
                    // INSIDE surrounds the drawn code, so decoding within it still finds the code;
                    // OUTSIDE lies above it, so nothing is found there.
                    BarcodeScanningResult inside = detector.decodeWithState(nv21, WIDTH, HEIGHT, orientation, INSIDE);
                    assertEquals(what, texts[i], inside == null ? null : inside.getText());
                    assertNull(what, detector.decodeWithState(nv21, WIDTH, HEIGHT, orientation, OUTSIDE));
                }
            }
            // With scanning off, the detector returns null even on a frame of the kind it decoded
            // above.
            detector.enableBarcodeScan(false);
            assertNull(detector.decodeWithState(nv21(qr(), 0), WIDTH, HEIGHT, 0));
        }
    }

    @Test
    public void eachDetectorObeysTheFormatFilter() throws Exception {
        license(true);
        byte[] qr = nv21(qr(), 0);
        byte[] ean = nv21(ean13(), 0);
        for (GalleroBarcodeDetector detector : detectors()) {
            String what = detector.getClass().getSimpleName();
            // The filter lists the formats to accept: a code of another format yields null, and a
            // list of several formats accepts any of them.
            detector.setBarcodeFormatsFilter(Collections.singletonList(BarcodeFormat.QR_CODE));
            assertNotNull(what, detector.decodeWithState(qr, WIDTH, HEIGHT, 0));
            assertNull(what, detector.decodeWithState(ean, WIDTH, HEIGHT, 0));
            detector.setBarcodeFormatsFilter(Arrays.asList(BarcodeFormat.EAN_13, BarcodeFormat.CODE_128));
            assertNull(what, detector.decodeWithState(qr, WIDTH, HEIGHT, 0));
            assertNotNull(what, detector.decodeWithState(ean, WIDTH, HEIGHT, 0));
        }
    }

    @Test
    public void handlerOnAFacadeSetToVisionDecodesWithTheVisionDetector() throws Exception {
        license(true);
        GalleroSDK sdk = new GalleroSDK(context);
        // Set before attach, so the handler takes the vision detector from the facade.
        sdk.setBarcodeDetectorType(GalleroBarcodeDetector.BarcodeDetectorType.GoogleVision);
        BarcodeDetectorFrameHandler handler = BarcodeDetectorFrameHandler.attach(new GalleroCameraView(context), sdk);
        handler.addResultHandler(results::add);
        assertTrue(handler.handleFrame(frame(qr(), INSIDE)));
        assertEquals(QR_TEXT, results.get(0).getText());
        // The vision detector gives the code's four corners; ZXing gives a QR code's three finder patterns
        assertEquals(4, results.get(0).getResultPoints().length);
    }

    @Test
    public void handlerNotifiesAndPausesForTheDetectionInterval() throws Exception {
        license(true);
        BarcodeDetectorFrameHandler handler = new BarcodeDetectorFrameHandler(context, new GalleroSDK(context));
        // Records every result, null included, and returns true only for a non-null one; the
        // asserted handleFrame values follow that.
        handler.addResultHandler(result -> results.add(result) && result != null);
        handler.setBarcodeFormatsFilter(Collections.singletonList(BarcodeFormat.QR_CODE));

        // EAN-13 is filtered out, so the result handler gets null and the frame returns false.
        assertFalse(handler.handleFrame(frame(ean13(), null)));
        assertTrue(handler.handleFrame(frame(qr(), INSIDE)));
        // Right after a detection the handler pauses: this frame returns false and no result is
        // passed on, so the count stays at 2.
        assertFalse(handler.handleFrame(frame(qr(), null)));
        assertEquals(2, results.size());
        assertNull(results.get(0));
        assertEquals(QR_TEXT, results.get(1).getText());

        // With a 100 ms interval the next frame decodes again, and so does another after 600 ms of
        // sleep, giving four results.
        handler.setDetectionInterval(100);
        assertTrue(handler.handleFrame(frame(qr(), null)));
        Thread.sleep(600);
        assertTrue(handler.handleFrame(frame(qr(), null)));
        assertEquals(4, results.size());
    }
}
