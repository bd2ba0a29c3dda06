/*
 * Builds the default text orientation scanner through its factory and swaps its recogniser for one
 * that records the arguments it receives. It then checks that recognizeJPEG hands the image bytes,
 * size and confidence through unchanged.
 */
package io.gallero.sdk.textorientation;

import static net.syvodor.snap.RecognitionTestSupport.*;
import static org.junit.Assert.*;

import io.gallero.textorientation.TextOrientationRecognizer;
import io.gallero.textorientation.model.TextOrientation;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Text orientation: the default scanner asks the recogniser on the OCR data. */
@RunWith(RobolectricTestRunner.class)
public class TextOrientationScannerTest {

    @Test
    public void defaultScannerHandsImagesToTheRecognizer() throws Exception {
        List<String> calls = new ArrayList<>();
        TextOrientationScanner scanner = DefaultTextOrientationScanner_Factory.create(() -> blobManager()).get();
        // The private field is replaced by reflection; the subclass only records the call and
        // returns the not-recognised orientation.
        replaceField(scanner, "textOrientationRecognizer", new TextOrientationRecognizer("") {
            @Override
            public TextOrientation recognizeJPEG(byte[] jpeg, int width, int height, float requestedConfidence) {
                calls.add(jpeg.length + " " + width + "x" + height + " " + requestedConfidence);
                return TextOrientation.TEXT_ORIENTATION_NOTRECOGNIZED;
            }
        });
        scanner.recognizeJPEG(new byte[9], 3, 4, 0.5f);
        // Exactly one call arrives, with nine bytes, a 3 by 4 size and 0.5 confidence as passed.
        assertEquals(List.of("9 3x4 0.5"), calls);
    }
}
