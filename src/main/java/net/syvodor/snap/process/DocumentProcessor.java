package net.syvodor.snap.process;

/**
 * Turns pages into a document.
 */
public class DocumentProcessor {
}
