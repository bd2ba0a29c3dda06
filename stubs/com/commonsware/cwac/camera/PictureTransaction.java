/*
 * Stand-in for the CWAC camera library's PictureTransaction (the library is not served): one
 * picture request and what it asks for. Only the members that the SDK calls, and the getters its
 * camera view reads; the camera view always hands on the JPEG bytes.
 */
package com.commonsware.cwac.camera;

public class PictureTransaction {

    private boolean useSingleShotMode = false;
    private String flashMode;

    public PictureTransaction(CameraHost host) {
    }

    public PictureTransaction needBitmap(boolean needBitmap) {
        return this;
    }

    public PictureTransaction needByteArray(boolean needByteArray) {
        return this;
    }

    /**
     * In single-shot mode the preview is not restarted after the picture.
     */
    public PictureTransaction useSingleShotMode(boolean useSingleShotMode) {
        this.useSingleShotMode = useSingleShotMode;
        return this;
    }

    public PictureTransaction flashMode(String flashMode) {
        this.flashMode = flashMode;
        return this;
    }

    public boolean isSingleShotMode() {
        return useSingleShotMode;
    }

    public String getFlashMode() {
        return flashMode;
    }
}
