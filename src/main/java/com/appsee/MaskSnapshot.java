/*
 * Copies the SensitiveViewMasker's marked and unmarked id sets and view lists into new
 * collections, so a caller can iterate them without holding the masker's locks while the masker
 * keeps changing.
 */
package com.appsee;

import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

// A copy of the masker's marked and unmarked views and ids, taken under their locks for one refresh
class MaskSnapshot {
    final SensitiveViewMasker owner;
    Set<Integer> maskedIds = new HashSet<>();
    Set<Integer> unmaskedIds = new HashSet<>();
    List<WeakReference<View>> maskedViews = new ArrayList<>();
    List<WeakReference<View>> unmaskedViews = new ArrayList<>();

    MaskSnapshot(SensitiveViewMasker owner) {
        this.owner = owner;
    }

    /**
     * Each source is copied under its own lock in turn, so the four copies can come from slightly
     * different moments; fields are replaced, not cleared, so copies handed out before stay
     * unchanged.
     */
    void refresh() {
        synchronized (owner.maskedIds) {
            maskedIds = new HashSet<>(owner.maskedIds);
        }
        synchronized (owner.unmaskedIds) {
            unmaskedIds = new HashSet<>(owner.unmaskedIds);
        }
        synchronized (owner.maskedViews) {
            maskedViews = new ArrayList<>(owner.maskedViews);
        }
        synchronized (owner.unmaskedViews) {
            unmaskedViews = new ArrayList<>(owner.unmaskedViews);
        }
    }
}
