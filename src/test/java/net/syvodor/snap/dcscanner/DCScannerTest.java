package net.syvodor.snap.dcscanner;

import static net.syvodor.snap.RecognitionTestSupport.*;
import static org.junit.Assert.*;

import android.graphics.Bitmap;

import io.gallero.dcscanner.DisabilityCertificateRecognizer;
import io.gallero.dcscanner.model.DisabilityCertificateRecognizerResultInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** S13: disability-certificate recognition on preview frames (behind the licence gate) and on still images. */
@RunWith(RobolectricTestRunner.class)
public class DCScannerTest {

    private final List<String> calls = new ArrayList<>();

    @After
    public void tearDown() throws Exception {
        restoreLicense();
    }

    @Test
    public void frameHandlerStopsAtTheGateAndBehindItHandsFramesOn() throws Exception {
        DCScannerImpl scanner = DCScannerImplFactory.proxyProvideDCScanner(blobManager());
        DisabilityCertificateRecognizerResultInfo answer = new DisabilityCertificateRecognizerResultInfo(false);
        replaceField(scanner, "recognizer", new DisabilityCertificateRecognizer("") {
            @Override
            public DisabilityCertificateRecognizerResultInfo recognizeDC(byte[] nv21, int width, int height, int angle) {
                calls.add(width + "x" + height + "@" + angle);
                return answer;
            }
        });
        List<DisabilityCertificateRecognizerResultInfo> results = new ArrayList<>();
        license(false);
        DCScannerFrameHandler handler = DCScannerFrameHandler.attach(cameraView(), scanner);
        handler.addResultHandler(results::add);
        try {
            handler.handleFrame(frame(null));
            fail();
        } catch (RuntimeException e) {
            assertEquals("GalleroSDK: ERROR - GalleroSDK license is not valid or expired.", e.getMessage());
        }
        assertTrue(calls.isEmpty());

        license(true);
        handler = DCScannerFrameHandler.attach(cameraView(), scanner);
        handler.addResultHandler(results::add);
        handler.handleFrame(frame(null));
        assertEquals(List.of("6x4@90"), calls);
        assertEquals(List.of(answer), results);
    }

    @Test
    public void scannerHandsItsInputsToTheRecognizer() throws Exception {
        DCScanner scanner = DCScannerImplFactory.create(() -> blobManager()).get();
        Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        replaceField(scanner, "recognizer", new DisabilityCertificateRecognizer("") {
            @Override
            public DisabilityCertificateRecognizerResultInfo detectAndRecognizeDCBitmap(Bitmap b, int angle) {
                return record("detectBitmap", b == bitmap, angle);
            }

            @Override
            public DisabilityCertificateRecognizerResultInfo detectAndRecognizeDCJPEG(byte[] jpeg, int width, int height, int angle) {
                return record("detectJpeg", jpeg.length + " " + width + "x" + height, angle);
            }

            @Override
            public DisabilityCertificateRecognizerResultInfo recognizeDCBGR(byte[] bgr, int width, int height, int angle) {
                return record("bgr", bgr.length + " " + width + "x" + height, angle);
            }

            @Override
            public DisabilityCertificateRecognizerResultInfo recognizeDCBitmap(Bitmap b, int angle) {
                return record("bitmap", b == bitmap, angle);
            }

            @Override
            public DisabilityCertificateRecognizerResultInfo recognizeDCJPEG(byte[] jpeg, int width, int height, int angle) {
                return record("jpeg", jpeg.length + " " + width + "x" + height, angle);
            }
        });

        scanner.detectAndRecognizeDCBitmap(bitmap, 90);
        scanner.detectAndRecognizeDCJPEG(new byte[4], 2, 3, 0);
        scanner.recognizeDCBGR(new byte[3], 1, 1, 180);
        scanner.recognizeDCBitmap(bitmap, 270);
        scanner.recognizeDCJPEG(new byte[5], 7, 8, 90);
        assertEquals(List.of("detectBitmap true@90", "detectJpeg 4 2x3@0", "bgr 3 1x1@180", "bitmap true@270",
                "jpeg 5 7x8@90"), calls);
    }

    private DisabilityCertificateRecognizerResultInfo record(String call, Object data, int angle) {
        calls.add(call + " " + data + "@" + angle);
        return new DisabilityCertificateRecognizerResultInfo(false);
    }
}
