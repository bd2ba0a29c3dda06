/*
 * Lists the OCR processing states, each with a fixed integer id for database storage.
 * getByDatabaseId maps a stored id back to its state and falls back to NOT_SCHEDULED for ids it
 * does not recognise.
 */
package net.syvodor.snap.entity;

import org.jetbrains.annotations.NotNull;

public enum OcrStatus {

    NOT_SCHEDULED(0),
    DONE(1),
    RUNNING(2),
    PENDING(3),
    PENDING_FORCED(4),
    PENDING_ON_CHARGER(5);

    private final int databaseId;

    OcrStatus(int id) {
        this.databaseId = id;
    }

    @NotNull
    public static OcrStatus getByDatabaseId(int id) {
        // A linear scan is used, and any id outside 0..5 (for example 9) gives NOT_SCHEDULED. The
        // ids must stay unchanged, because stored rows depend on them.
        for (OcrStatus status : OcrStatus.values()) {
            if (status.getDatabaseId() == id) {
                return status;
            }
        }
        return NOT_SCHEDULED;
    }

    public int getDatabaseId() {
        return databaseId;
    }
}
