package io.gallero.sdk.ui.camera

import net.syvodor.snap.camera.CameraPreviewMode

/**
 * For views that need the camera preview frame size and preview mode to size themselves.
 */
interface IFinderView {

    /**
     * Sets camera parameters
     *
     * @param previewWidth  Camera preview frame width
     * @param previewHeight Camera preview frame height
     * @param cameraPreviewMode Camera preview mode
     */
    fun setCameraParameters(previewWidth: Int, previewHeight: Int, cameraPreviewMode: CameraPreviewMode)

}
