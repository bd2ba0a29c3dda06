/*
 * Stand-in for the CWAC camera library's CameraHost (the library is not served): what the camera
 * view asks of its host about sizes, parameters, focus, the shutter and the taken image. Only the
 * members that the SDK calls.
 */
package com.commonsware.cwac.camera;

import android.hardware.Camera;

public interface CameraHost {

    enum RecordingHint {
        STILL_ONLY
    }

    Camera.Parameters adjustPreviewParameters(Camera.Parameters parameters);

    Camera.Size getPictureSize(PictureTransaction xact, Camera.Parameters parameters);

    Camera.Size getPreviewSize(int displayWidth, int displayHeight, int deviceOrientation, Camera.Parameters parameters);

    RecordingHint getRecordingHint();

    Camera.ShutterCallback getShutterCallback();

    void onAutoFocus(boolean success, Camera camera);

    /**
     * @param rotation degrees to rotate the image clockwise to show it upright
     */
    void saveImage(PictureTransaction xact, byte[] image, int rotation);

    /**
     * True: the preview fills the view and is cropped; false: it fits inside the view.
     */
    boolean useFullBleedPreview();
}
