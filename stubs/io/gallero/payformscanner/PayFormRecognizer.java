/*
 * Stand-in for the scanner SDK's native pay-form recogniser (its OCR engine is not rebuilt here):
 * it reads no field and answers every frame with an empty PayFormRecognitionResult.
 */
package io.gallero.payformscanner;

import io.gallero.payformscanner.model.PayFormRecognitionResult;
import io.gallero.payformscanner.model.RecognizedField;

import java.util.ArrayList;

public class PayFormRecognizer {

    /** tessdataPath: the OCR data folder. */
    public PayFormRecognizer(String tessdataPath) {
    }

    public PayFormRecognitionResult recognizeForm(byte[] nv21, int width, int height, int orientation) {
        return new PayFormRecognitionResult(new ArrayList<RecognizedField>());
    }
}
