/*
 * Stand-in for the CWAC camera library's PictureTransaction (the library is not served): one
 * picture request, with the host that receives the image and what it asks for. Only the members
 * that the SDK calls, and the getters its camera view reads.
 */
package com.commonsware.cwac.camera;

public class PictureTransaction {

    private final CameraHost host;
    private boolean needBitmap = false;
    private boolean needByteArray = true;
    private boolean useSingleShotMode = false;
    private String flashMode;

    public PictureTransaction(CameraHost host) {
        this.host = host;
    }

    public PictureTransaction needBitmap(boolean needBitmap) {
        this.needBitmap = needBitmap;
        return this;
    }

    public PictureTransaction needByteArray(boolean needByteArray) {
        this.needByteArray = needByteArray;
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

    public CameraHost getHost() {
        return host;
    }

    public boolean isSingleShotMode() {
        return useSingleShotMode;
    }

    public String getFlashMode() {
        return flashMode;
    }
}
