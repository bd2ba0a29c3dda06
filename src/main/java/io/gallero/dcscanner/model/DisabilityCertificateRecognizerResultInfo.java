package io.gallero.dcscanner.model;

/**
 * What the disability-certificate recognizer answers for one image.
 */
public class DisabilityCertificateRecognizerResultInfo {

    public final boolean recognitionSuccessful;

    public DisabilityCertificateRecognizerResultInfo(boolean recognitionSuccessful) {
        this.recognitionSuccessful = recognitionSuccessful;
    }
}
