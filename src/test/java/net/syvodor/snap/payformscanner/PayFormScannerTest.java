/*
 * Replaces the pay-form scanner's recogniser with one that appends a field describing its input to
 * a list already holding one field per TokenType. It then checks that the scanner passes the frame
 * through, and that the result's fields survive a parcel round trip in order.
 */
package net.syvodor.snap.payformscanner;

import static net.syvodor.snap.RecognitionTestSupport.*;
import static net.syvodor.snap.entity.DocumentTest.roundTrip;
import static org.junit.Assert.*;

import io.gallero.payformscanner.PayFormRecognizer;
import io.gallero.payformscanner.model.PayFormRecognitionResult;
import io.gallero.payformscanner.model.RecognizedField;
import io.gallero.payformscanner.model.TokenType;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The pay-form scanner hands frames to its recogniser; its result survives a parcel. */
@RunWith(RobolectricTestRunner.class)
public class PayFormScannerTest {

    @Test
    public void scannerHandsFramesToTheRecognizerAndItsResultSurvivesParcel() throws Exception {
        List<RecognizedField> fields = new ArrayList<>();
        // One field for each TokenType, whose value is the lowercased type name, so every token
        // type goes through the parcel.
        for (TokenType type : TokenType.values()) {
            fields.add(new RecognizedField(type, type.name().toLowerCase()));
        }
        PayFormScanner scanner = PayFormScannerImplFactory.create(blobManager());
        replaceField(scanner, "recognizer", new PayFormRecognizer("") {
            @Override
            public PayFormRecognitionResult recognizeForm(byte[] nv21, int width, int height, int orientation) {
                // The appended field lands after the seeded ones, at index
                // TokenType.values().length; 36 is the NV21 byte count for 6 by 4.
                fields.add(new RecognizedField(TokenType.AMOUNT, nv21.length + " " + width + "x" + height + "@" + orientation));
                return new PayFormRecognitionResult(fields);
            }
        });

        PayFormRecognitionResult result = scanner.recognizeForm(new byte[36], 6, 4, 90);
        assertEquals("36 6x4@90", result.payformFields.get(TokenType.values().length).getValue());
        PayFormRecognitionResult copy = roundTrip(result, PayFormRecognitionResult.CREATOR);
        // Comparing the lists as strings checks order, types and values together.
        assertEquals(fields.toString(), copy.payformFields.toString());
    }
}
