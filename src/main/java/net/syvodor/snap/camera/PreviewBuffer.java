package net.syvodor.snap.camera;

import android.graphics.Rect;
import android.graphics.RectF;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The frame handlers that each preview frame of a CameraView is handed to. Insertion-ordered and
 * duplicate-free, so a handler added twice still sees each frame once; safe to add to while frames
 * are dispatched.
 */
public class PreviewBuffer {

    private final Set<FrameHandler> frameHandlers = new CopyOnWriteArraySet<>();

    public void addFrameHandler(FrameHandler frameHandler) {
        frameHandlers.add(frameHandler);
    }

    Set<FrameHandler> getFrameHandlers() {
        return frameHandlers;
    }

    public interface FrameHandler {

        /**
         * Runs on a frame dispatcher thread. Returning true claims the frame: its buffer is then
         * not handed back to the camera.
         */
        boolean handleFrame(Frame frame);

        /**
         * One NV21 preview frame as the camera delivered it, with the finder rect (may be null)
         * and the visible part of the frame normalised to 0..1.
         */
        class Frame {
            public final byte[] frame;
            public final int width;
            public final int height;
            public final int frameOrientation;
            public final Rect finderRect;
            public final RectF visibleRect;
            public final int previewWidth;
            public final int previewHeight;

            public Frame(byte[] frame, int width, int height, int frameOrientation, Rect finderRect,
                         RectF visibleRect, int previewWidth, int previewHeight) {
                this.frame = frame;
                this.width = width;
                this.height = height;
                this.frameOrientation = frameOrientation;
                this.finderRect = finderRect;
                this.visibleRect = visibleRect;
                this.previewWidth = previewWidth;
                this.previewHeight = previewHeight;
            }
        }
    }
}
