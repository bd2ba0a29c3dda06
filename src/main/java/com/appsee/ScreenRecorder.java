package com.appsee;

import android.os.Build;

// The video writer: hands the frames to the newest encoder that the device's API level allows; the
// byte-buffer encoder below API 18 also needs the config's codec table.
class ScreenRecorder {
    private FrameEncoder encoder;

    void start(int width, int height, int bitRate, int frameRate, String outputPath, boolean verbose) throws Exception {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.encoder = new AsyncVideoEncoder();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            this.encoder = new VideoEncoder();
        } else {
            this.encoder = new H264Encoder();
        }
        this.encoder.start(width, height, bitRate, frameRate, outputPath, verbose);
    }

    void encodeFrame(BitmapCanvasHolder frame, long timestampUs) throws Exception {
        this.encoder.encodeFrame(frame, timestampUs);
    }

    void stop() throws Exception {
        this.encoder.flush();
    }

    // The SDK's hidden strings stay hidden: the argument comes back unchanged.
    static String xorDecode(String s) {
        return s;
    }
}
