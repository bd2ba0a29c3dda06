package net.syvodor.snap.persistence.cleanup;

/**
 * Removes files that are no longer needed.
 */
public class Cleaner {
}
