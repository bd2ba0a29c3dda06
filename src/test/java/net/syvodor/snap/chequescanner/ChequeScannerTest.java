/*
 * Builds the cheque scanner through its factory with the shared BlobManager and swaps its private
 * recogniser for one that records each call's size and angle. The scanner's frame handler is then
 * attached to a fresh camera view. Without a licence, the frame must be refused before it reaches
 * the recogniser. With a licence, the frame's size and orientation must reach the recogniser and
 * its result must reach the result handlers.
 */
package net.syvodor.snap.chequescanner;

import static net.syvodor.snap.RecognitionTestSupport.*;
import static org.junit.Assert.*;

import io.gallero.chequescanner.ChequeRecognizer;
import io.gallero.chequescanner.model.Result;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Cheque recognition on preview frames, behind the licence gate, through the scanner to its recogniser. */
@RunWith(RobolectricTestRunner.class)
public class ChequeScannerTest {

    /**
     * Each recogniser call, recorded as width x height @ angle.
     */
    private final List<String> calls = new ArrayList<>();

    @After
    public void tearDown() throws Exception {
        restoreLicense();
    }

    @Test
    public void frameHandlerStopsAtTheGateAndBehindItHandsFramesOn() throws Exception {
        ChequeScannerImpl scanner = ChequeScannerImplFactory.proxyProvideChequeScanner(blobManager());
        Result answer = new Result(false);
        // Swapped after construction, so the scanner's own recogniser is never called in this
        // test.
        replaceField(scanner, "recognizer", new ChequeRecognizer("") {
            @Override
            public Result recognizeCheque(byte[] nv21, int width, int height, int angle) {
                calls.add(width + "x" + height + "@" + angle);
                return answer;
            }
        });
        List<Result> results = new ArrayList<>();
        license(false);
        // The handler is attached while the licence is off, so its first frame is expected to
        // throw.
        ChequeScannerFrameHandler handler = ChequeScannerFrameHandler.attach(cameraView(), scanner);
        handler.addResultHandler(results::add);
        try {
            handler.handleFrame(frame(null));
            fail();
        } catch (RuntimeException e) {
            assertEquals("GalleroSDK: ERROR - GalleroSDK license is not valid or expired.", e.getMessage());
        }
        assertTrue(calls.isEmpty());

        license(true);
        // A new handler is attached after the licence is switched on, with the same scanner and
        // result list.
        handler = ChequeScannerFrameHandler.attach(cameraView(), scanner);
        handler.addResultHandler(results::add);
        assertTrue(handler.handleFrame(frame(null)));
        // frame() builds a 6x4 frame at 90 degrees, which gives the single call 6x4@90.
        assertEquals(List.of("6x4@90"), calls);
        assertEquals(List.of(answer), results);
    }
}
