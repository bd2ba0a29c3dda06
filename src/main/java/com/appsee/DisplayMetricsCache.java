/*
 * Caches the display rotation and measured sizes, re-reading each from the default display only
 * when asked or when its timestamp is over 500 ms old. Three timestamps track the dimension pair,
 * the single screen size and the rotation separately. Every refresh path re-reads rotation and
 * resets its timestamp, so reading sizes also keeps the rotation fresh.
 */
package com.appsee;

import android.view.Display;

public class DisplayMetricsCache {
    private long sizeTime;
    private Orientation rotation;
    /**
     * Two-slot array filled in place by measurement; slot 1 is also what getScreenSize returns, so
     * callers receive these same objects and see later refreshes.
     */
    private Dimension[] dimensions;
    private long dimensionsTime;
    private long rotationTime;
    private static final int CACHE_TTL_MS = 500;

    DisplayMetricsCache() {
        this.dimensions = new Dimension[2];
        this.dimensions[0] = new Dimension();
        this.dimensions[1] = new Dimension();
    }

    void refreshDimensions() {
        Display display = DeviceInfo.getDefaultDisplay();
        this.rotation = DeviceInfo.getOrientation(display);
        DeviceInfo.measureDisplay(this.dimensions, display, this.rotation);
        // One timestamp stamps all three caches, because this path re-reads rotation and measures
        // both slots.
        long now = DeviceInfo.getElapsedRealtime();
        this.sizeTime = now;
        this.dimensionsTime = now;
        this.rotationTime = now;
    }

    void refreshRotation() {
        Display display = DeviceInfo.getDefaultDisplay();
        this.rotation = DeviceInfo.getOrientation(display);
        this.rotationTime = DeviceInfo.getElapsedRealtime();
    }

    Dimension[] getDimensions() {
        return this.getDimensions(false);
    }

    Dimension getCachedScreenSize() {
        return this.getScreenSize(false);
    }

    public Orientation getRotation() {
        return this.getRotation(false);
    }

    boolean isLandscape(boolean refresh) {
        return DeviceInfo.isLandscape(this.getRotation(refresh));
    }

    public Orientation getRotation(boolean refresh) {
        // Example: a rotation read at 1000 ms is reused through 1500 ms, since 500 is not above
        // the limit, and is re-read at 1501 ms.
        if (refresh || DeviceInfo.getElapsedRealtime() - this.rotationTime > CACHE_TTL_MS) {
            this.refreshRotation();
        }
        return this.rotation;
    }

    Dimension getScreenSize(boolean refresh) {
        if (refresh || DeviceInfo.getElapsedRealtime() - this.sizeTime > CACHE_TTL_MS) {
            this.refreshSize();
        }
        return this.dimensions[1];
    }

    private void refreshSize() {
        Display display = DeviceInfo.getDefaultDisplay();
        this.rotation = DeviceInfo.getOrientation(display);
        // Only slot 1 is measured here; slot 0 keeps its value from the last refreshDimensions,
        // and dimensionsTime is left unchanged.
        DeviceInfo.measureRealSize(this.dimensions[1], display, DeviceInfo.isLandscape(this.rotation));
        this.rotationTime = DeviceInfo.getElapsedRealtime();
        this.sizeTime = this.rotationTime;
    }

    Dimension[] getDimensions(boolean refresh) {
        if (refresh || DeviceInfo.getElapsedRealtime() - this.dimensionsTime > CACHE_TTL_MS) {
            this.refreshDimensions();
        }
        return this.dimensions;
    }
}
