/*
 * Tests the MRZ frame handlers around a fake MRZScanner that records each call. With an invalid
 * licence the plain handler throws, while the silent handler instead reports an
 * ERROR_LICENSE_INVALID result. With a valid licence, a frame without a finder rectangle goes to
 * recognizeMRZ and one with a rectangle goes to recognizeMRZWithFinderOverlay. Finally, the
 * scanner factory must fail until the cascade and traindata files exist, and must then pass a
 * frame through to its recogniser unchanged.
 */
package net.syvodor.snap.mrzscanner;

import static net.syvodor.snap.RecognitionTestSupport.*;
import static org.junit.Assert.*;

import android.graphics.Rect;

import io.gallero.mrzscanner.MRZRecognizer;
import io.gallero.mrzscanner.model.MRZRecognitionResult;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.syvodor.snap.blob.BlobManager;
import net.syvodor.snap.persistence.BlobStoreStrategy;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** MRZ recognition on preview frames, behind the licence gate. */
@RunWith(RobolectricTestRunner.class)
public class MRZScannerFrameHandlerTest {

    /**
     * JUnit makes a new instance for each test method, so both lists start empty in every test.
     */
    private final List<String> calls = new ArrayList<>();
    private final List<MRZRecognitionResult> results = new ArrayList<>();

    /**
     * The fake labels its calls "plain" or "finder", so the test can tell which path the handler
     * chose.
     */
    private final MRZScanner scanner = new MRZScanner() {
        @Override
        public MRZRecognitionResult recognizeMRZ(byte[] frameBuffer, int width, int height, int frameOrientation) {
            calls.add("plain " + width + "x" + height + "@" + frameOrientation);
            return new MRZRecognitionResult(MRZRecognitionResult.NO_ERROR);
        }

        @Override
        public MRZRecognitionResult recognizeMRZWithFinderOverlay(byte[] frameBuffer, int width, int height,
                                                                  int frameOrientation, Rect finderRect, boolean acceptBlurred) {
            // On the finder path only the rectangle's width and the blur flag are recorded.
            calls.add("finder " + finderRect.width() + " " + acceptBlurred);
            return new MRZRecognitionResult(MRZRecognitionResult.NO_ERROR);
        }
    };

    @After
    public void tearDown() throws Exception {
        // Runs even after a failed test, so the licence switch made here cannot leak into other
        // tests.
        restoreLicense();
    }

    @Test
    public void frameHandlerStopsAtTheLicenceGate() throws Exception {
        license(false);
        MRZScannerFrameHandler handler = MRZScannerFrameHandler.attach(cameraView(), scanner);
        handler.addResultHandler(results::add);
        try {
            handler.handleFrame(frame(null));
            fail();
        } catch (RuntimeException e) {
            assertEquals("GalleroSDK: ERROR - GalleroSDK license is not valid or expired.", e.getMessage());
        }
        // Both lists stay empty because the exception is raised before the scanner or any result
        // handler is reached.
        assertTrue(calls.isEmpty());
        assertTrue(results.isEmpty());
    }

    @Test
    public void silentFrameHandlerReportsLicenceErrorResult() throws Exception {
        license(false);
        MRZScannerFrameHandler handler = SilentMRZScannerFrameHandler.attach(cameraView(), scanner);
        handler.addResultHandler(results::add);

        // Without a licence the silent handler still returns true, and reports the refusal as a
        // result carrying an error code instead of throwing.
        assertTrue(handler.handleFrame(frame(null)));
        assertTrue(calls.isEmpty());
        assertEquals(MRZRecognitionResult.ERROR_LICENSE_INVALID, results.get(0).errorCode);
    }

    @Test
    public void frameReachesScannerAndResultReachesHandlers() throws Exception {
        license(true);
        MRZScannerFrameHandler handler = SilentMRZScannerFrameHandler.attach(cameraView(), scanner);
        handler.addResultHandler(results::add);

        assertTrue(handler.handleFrame(frame(null)));
        // The first frame has no finder rectangle and takes the plain path. The second has a 3 by
        // 2 rectangle, so the overlay call is expected with width 3 and acceptBlurred false.
        assertTrue(handler.handleFrame(frame(new Rect(0, 0, 3, 2))));

        assertEquals(List.of("plain 6x4@90", "finder 3 false"), calls);
        assertEquals(2, results.size());
        assertEquals(MRZRecognitionResult.NO_ERROR, results.get(1).errorCode);
    }

    @Test
    public void scannerImplNeedsTheMrzFilesAndHandsFramesToTheEngine() throws Exception {
        BlobManager blobManager = blobManager();
        try {
            // The blob store starts without the MRZ files here, so the factory must throw.
            MRZScannerImplFactory.create(blobManager);
            fail();
        } catch (RuntimeException e) {
            assertEquals("MRZ blob is not available.", e.getMessage());
        }
        BlobStoreStrategy store = blobStore();
        // Both files are created empty, parent folders first; their existence alone is expected to
        // satisfy the factory.
        for (File file : new File[]{store.getMRZCascadeFile(), store.getMRZTraindataFile()}) {
            file.getParentFile().mkdirs();
            file.createNewFile();
        }
        MRZScanner mrzScanner = MRZScannerImplFactory.create(blobManager);
        MRZRecognitionResult answer = new MRZRecognitionResult(MRZRecognitionResult.NO_ERROR);
        // The recogniser is replaced by reflection with one that records the NV21 length, size,
        // orientation and the rectangle's right edge; the two constructor strings are left empty.
        replaceField(mrzScanner, "recognizer", new MRZRecognizer("", "") {
            @Override
            public MRZRecognitionResult recognizeMRZWithFinderOverlay(byte[] nv21, int width, int height, int orientation,
                                                                      Rect finderRect, boolean acceptBlurred) {
                calls.add(nv21.length + " " + width + "x" + height + "@" + orientation + " " + finderRect.right);
                return answer;
            }
        });

        // 36 bytes is the NV21 size of a 6 by 4 frame: 24 luminance bytes plus 12 chroma bytes.
        // assertSame requires the scanner to return the recogniser's result object itself, and to
        // pass orientation 270 and the right edge of 5 through unchanged.
        assertSame(answer, mrzScanner.recognizeMRZWithFinderOverlay(new byte[36], 6, 4, 270, new Rect(0, 0, 5, 5), false));
        assertEquals(List.of("36 6x4@270 5"), calls);
    }
}
