/*
 * Checks that the disability-certificate frame handler refuses frames while the licence is invalid
 * and, once it is valid, passes each frame's size and angle to the scanner's recogniser and hands
 * the recogniser's answer to the added result handler.
 */
package net.syvodor.snap.dcscanner;

import static net.syvodor.snap.RecognitionTestSupport.*;
import static org.junit.Assert.*;

import io.gallero.dcscanner.DisabilityCertificateRecognizer;
import io.gallero.dcscanner.model.DisabilityCertificateRecognizerResultInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Disability-certificate recognition on preview frames, behind the licence gate, through the scanner to its recogniser. */
@RunWith(RobolectricTestRunner.class)
public class DCScannerTest {

    /**
     * Each recogniser call is recorded as width x height @ angle, so the test can assert both that
     * no call happened and which arguments arrived.
     */
    private final List<String> calls = new ArrayList<>();

    @After
    public void tearDown() throws Exception {
        // Runs after every test, a failing one too, because the test switches the licence state
        // with license(...).
        restoreLicense();
    }

    @Test
    public void frameHandlerStopsAtTheGateAndBehindItHandsFramesOn() throws Exception {
        DCScannerImpl scanner = DCScannerImplFactory.proxyProvideDCScanner(blobManager());
        DisabilityCertificateRecognizerResultInfo answer = new DisabilityCertificateRecognizerResultInfo(false);
        // The scanner's private recogniser is swapped by reflection for one that records its
        // arguments and returns the fixed answer, so no recognition engine runs.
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
            // With the licence off, handleFrame must throw instead of reporting a result, and the
            // recogniser must stay untouched.
            handler.handleFrame(frame(null));
            fail();
        } catch (RuntimeException e) {
            assertEquals("GalleroSDK: ERROR - GalleroSDK license is not valid or expired.", e.getMessage());
        }
        assertTrue(calls.isEmpty());

        license(true);
        // A fresh handler is attached after the licence is turned on; the frame from frame(null)
        // is expected to arrive as 6 wide, 4 high at 90 degrees, and the same answer object must
        // reach the result list.
        handler = DCScannerFrameHandler.attach(cameraView(), scanner);
        handler.addResultHandler(results::add);
        handler.handleFrame(frame(null));
        assertEquals(List.of("6x4@90"), calls);
        assertEquals(List.of(answer), results);
    }
}
