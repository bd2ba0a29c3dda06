package io.gallero.chequescanner.model;

/**
 * What the cheque recognizer answers for one image.
 */
public class Result {

    public final boolean recognitionSuccessful;

    public Result(boolean recognitionSuccessful) {
        this.recognitionSuccessful = recognitionSuccessful;
    }
}
