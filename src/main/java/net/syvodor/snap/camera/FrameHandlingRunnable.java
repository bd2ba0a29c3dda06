/*
 * Delivers one preview frame to a PreviewBuffer.FrameHandler. It packages the raw bytes, size,
 * rotation, finder and visible rectangles together with CameraView's preview dimensions. An
 * AtomicBoolean records whether the handler accepted the frame; once it is true, later runs
 * sharing that flag skip the handler entirely.
 */
package net.syvodor.snap.camera;

import android.graphics.Rect;
import android.graphics.RectF;

import java.util.concurrent.atomic.AtomicBoolean;

class FrameHandlingRunnable implements Runnable {

    final CameraView.FrameDispatcher frameDispatcher;
    final AtomicBoolean frameHandled;
    final PreviewBuffer.FrameHandler frameHandler;
    final byte[] frameData;
    final int width;
    final int height;
    final int rotation;
    final Rect finderRect;
    final RectF visibleRect;

    FrameHandlingRunnable(CameraView.FrameDispatcher frameDispatcher, AtomicBoolean frameHandled, PreviewBuffer.FrameHandler frameHandler, byte[] frameData, int width, int height, int rotation, Rect finderRect, RectF visibleRect) {
        this.frameDispatcher = frameDispatcher;
        this.frameHandled = frameHandled;
        this.frameHandler = frameHandler;
        this.frameData = frameData;
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        this.finderRect = finderRect;
        this.visibleRect = visibleRect;
    }

    @Override
    public void run() {
        frameDispatcher.cameraView.logger.logMethod();
        if (!frameHandled.get()) {
            // previewWidth and previewHeight are read from cameraView when this runs, not when the
            // runnable was built, so they reflect any change in between.
            boolean handled = frameHandler.handleFrame(
                    new PreviewBuffer.FrameHandler.Frame(
                            frameData,
                            width,
                            height,
                            rotation,
                            finderRect,
                            visibleRect,
                            frameDispatcher.cameraView.previewWidth,
                            frameDispatcher.cameraView.previewHeight)
            );
            // A false result leaves the flag false, so a RecycleBufferRunnable holding the same
            // flag may still return the buffer to the camera.
            frameHandled.set(handled);
        }
    }

}
