/*
 * Stand-in for Google Play services vision's Frame (not served on Maven Central): one camera image
 * handed to a detector. Only the members the SDK calls, plus what the stand-in detector reads.
 */
package com.google.android.gms.vision;

import java.nio.ByteBuffer;

public class Frame {

    private ByteBuffer imageData;
    private int width;
    private int height;

    private Frame() {
    }

    /**
     * The image's bytes; for NV21 and the other YUV formats the first width x height of them are
     * the luminance plane.
     */
    public ByteBuffer getGrayscaleImageData() {
        return imageData;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public static class Builder {

        private final Frame frame = new Frame();

        public Builder setImageData(ByteBuffer data, int width, int height, int format) {
            frame.imageData = data;
            frame.width = width;
            frame.height = height;
            return this;
        }

        public Frame build() {
            return frame;
        }
    }
}
