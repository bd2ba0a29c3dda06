package net.syvodor.snap.camera.sensor;

public interface SignificantMoveListener {

    void onSignificantMove();

    /**
     * The change in acceleration (m/s², summed over the three axes) between two readings that
     * counts as a significant move.
     */
    float getSignificantMoveThreshold();
}
