/*
 * Auto-snapping callback whose onAutoSnapping always returns false.
 */
package net.syvodor.snap.camera;

final class NoAutoSnappingCallback implements AutoSnappingController.AutoSnappingCallback {
    @Override
    public boolean onAutoSnapping() {
        return false;
    }
}
