package com.appsee;

import android.view.Display;

public class DisplayMetricsCache {
    private long sizeTime;
    private Layout rotation;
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
        Display display = DeviceInfo.getDisplay();
        this.rotation = DeviceInfo.access$3200(display);
        DeviceInfo.loadDimensions(this.dimensions, display, this.rotation);
        long l = DeviceInfo.getTimestamp();
        this.sizeTime = l;
        this.dimensionsTime = l;
        this.rotationTime = l;
    }

    void refreshRotation() {
        Display display = DeviceInfo.getDisplay();
        this.rotation = DeviceInfo.access$3200(display);
        this.rotationTime = DeviceInfo.getTimestamp();
    }

    Dimension[] getDimensions() {
        return this.getDimensions(false);
    }

    Dimension getCachedScreenSize() {
        return this.getScreenSize(false);
    }

    public Layout getRotation() {
        return this.getRotation(false);
    }

    boolean isLandscape(boolean bl) {
        return DeviceInfo.access$3300(this.getRotation(bl));
    }

    public Layout getRotation(boolean bl) {
        if (bl || DeviceInfo.getTimestamp() - this.rotationTime > 500L) {
            this.refreshRotation();
        }
        return this.rotation;
    }

    Dimension getScreenSize(boolean bl) {
        if (bl || DeviceInfo.getTimestamp() - this.sizeTime > 500L) {
            this.refreshSize();
        }
        return this.dimensions[1];
    }

    private void refreshSize() {
        Display display = DeviceInfo.getDisplay();
        this.rotation = DeviceInfo.access$3200(display);
        DeviceInfo.loadScreenSize(this.dimensions[1], display, DeviceInfo.access$3300(this.rotation));
        this.rotationTime = DeviceInfo.getTimestamp();
        this.sizeTime = this.rotationTime;
    }

    Dimension[] getDimensions(boolean bl) {
        if (bl || DeviceInfo.getTimestamp() - this.dimensionsTime > 500L) {
            this.refreshDimensions();
        }
        return this.dimensions;
    }
}
