package net.syvodor.snap.dcscanner;

/**
 * What DCScannerInstanceFactory provides; it holds nothing.
 */
public class DCScannerInstance {
}
