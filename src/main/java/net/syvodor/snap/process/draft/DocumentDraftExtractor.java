package net.syvodor.snap.process.draft;

/**
 * Takes the draft documents out of the snapped pages.
 */
public class DocumentDraftExtractor {
}
