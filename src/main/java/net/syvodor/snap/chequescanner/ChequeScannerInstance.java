package net.syvodor.snap.chequescanner;

/**
 * What ChequeScannerInstanceFactory provides; it holds nothing.
 */
public class ChequeScannerInstance {
}
