package net.syvodor.snap.process;

/**
 * Text recognition (OCR) of a page's image.
 */
public class TextRecognition {
}
