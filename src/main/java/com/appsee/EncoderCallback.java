package com.appsee;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;

import java.nio.ByteBuffer;

// Takes AsyncVideoEncoder's encoded output on its CallbackThread and writes each frame into the muxer
// at the time the frame was drawn.
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class EncoderCallback extends MediaCodec.Callback {
    final AsyncVideoEncoder owner;
    private long framesWritten;
    private boolean drained;

    EncoderCallback(AsyncVideoEncoder owner) {
        this.owner = owner;
    }

    @Override
    public void onInputBufferAvailable(MediaCodec codec, int index) {
        // frames come in through the input surface
    }

    @Override
    public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
        if (this.drained) {
            return;
        }
        try {
            ByteBuffer data = codec.getOutputBuffer(index);
            if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                info.size = 0;
            }
            if (info.size != 0 && this.owner.muxer != null) {
                Long time = this.owner.frameTimestamps.remove(this.framesWritten++);
                if (time != null) {
                    info.presentationTimeUs = time;
                    data.position(info.offset);
                    data.limit(info.offset + info.size);
                    this.owner.muxer.writeSampleData(this.owner.trackIndex, data, info);
                }
            }
            codec.releaseOutputBuffer(index, false);
        } catch (Exception e) {
            ErrorLogger.logException(e, ScreenRecorder.xorDecode(""));
        }
        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            this.owner.endOfStreamLatch.countDown();
        }
    }

    @Override
    public void onError(MediaCodec codec, MediaCodec.CodecException e) {
        ErrorLogger.logException(e, ScreenRecorder.xorDecode(""));
    }

    @Override
    public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
        try {
            this.owner.startMuxer(format);
        } catch (Exception e) {
            ErrorLogger.logException(e, ScreenRecorder.xorDecode(""));
        }
    }

    // Called before the encoder is reset: later buffers are no longer handed to the muxer.
    void drain() {
        this.drained = true;
    }
}
