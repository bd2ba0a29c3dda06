package net.syvodor.snap.chequescanner;

import static net.syvodor.snap.RecognitionTestSupport.*;
import static org.junit.Assert.*;

import android.graphics.Bitmap;

import io.gallero.chequescanner.ChequeRecognizer;
import io.gallero.chequescanner.model.Result;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** S12: cheque recognition on preview frames (behind the licence gate) and on still images. */
@RunWith(RobolectricTestRunner.class)
public class ChequeScannerTest {

    private final List<String> calls = new ArrayList<>();

    @After
    public void tearDown() throws Exception {
        restoreLicense();
    }

    @Test
    public void frameHandlerStopsAtTheGateAndBehindItHandsFramesOn() throws Exception {
        ChequeScannerImpl scanner = ChequeScannerImplFactory.proxyProvideChequeScanner(blobManager());
        Result answer = new Result(false);
        replaceField(scanner, "recognizer", new ChequeRecognizer("") {
            @Override
            public Result recognizeCheque(byte[] nv21, int width, int height, int angle) {
                calls.add(width + "x" + height + "@" + angle);
                return answer;
            }
        });
        List<Result> results = new ArrayList<>();
        license(false);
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
        handler = ChequeScannerFrameHandler.attach(cameraView(), scanner);
        handler.addResultHandler(results::add);
        assertTrue(handler.handleFrame(frame(null)));
        assertEquals(List.of("6x4@90"), calls);
        assertEquals(List.of(answer), results);
    }

    @Test
    public void scannerHandsItsInputsToTheRecognizer() throws Exception {
        ChequeScanner scanner = ChequeScannerImplFactory.create(() -> blobManager()).get();
        Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        replaceField(scanner, "recognizer", new ChequeRecognizer("") {
            @Override
            public Result recognizeChequeBGR(byte[] bgr, int width, int height, int angle) {
                return record("bgr", bgr, width, height, angle);
            }

            @Override
            public Result recognizeChequeBitmap(Bitmap b, int angle) {
                return record("bitmap", b == bitmap, b.getWidth(), b.getHeight(), angle);
            }

            @Override
            public Result recognizeChequeJPEG(byte[] jpeg, int width, int height, int angle) {
                return record("jpeg", jpeg, width, height, angle);
            }
        });

        scanner.recognizeChequeBGR(new byte[3], 1, 1, 0);
        scanner.recognizeChequeBitmap(bitmap, 180);
        scanner.recognizeChequeJPEG(new byte[5], 7, 8, 270);
        assertEquals(List.of("bgr 3 1x1@0", "bitmap true 2x2@180", "jpeg 5 7x8@270"), calls);
    }

    private Result record(String call, Object data, int width, int height, int angle) {
        calls.add(call + " " + (data instanceof byte[] ? ((byte[]) data).length : data) + " " + width + "x" + height + "@" + angle);
        return new Result(false);
    }
}
