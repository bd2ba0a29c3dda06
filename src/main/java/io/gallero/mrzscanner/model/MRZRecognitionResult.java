package io.gallero.mrzscanner.model;

/**
 * What the MRZ engine answers for one frame. errorCode is NO_ERROR, or ERROR_LICENSE_INVALID for
 * the placeholder that the silent frame handler reports.
 */
public class MRZRecognitionResult {

    public static final int NO_ERROR = -1;
    public static final int ERROR_LICENSE_INVALID = 1;

    public final int errorCode;

    public MRZRecognitionResult(int errorCode) {
        this.errorCode = errorCode;
    }
}
