/*
 * Encodes bitmap frames into an MPEG-4 file using a MediaCodec encoder fed through its input
 * Surface, plus a MediaMuxer. start stores the settings and builds the codec. Each encodeFrame
 * call draws a bitmap onto the surface, saves the caller's timestamp under a running frame number,
 * and drains any output that is ready. drain writes each encoded buffer with the timestamp saved
 * for the same ordinal, so input and output are matched purely by count. flush ends the stream and
 * releases everything, so start must run again before the next encodeFrame.
 */
package com.appsee;

import android.annotation.TargetApi;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.HashMap;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
class VideoEncoder implements FrameEncoder {

	/**
	 * These timers measure encodeFrame overall and its draw and drain phases; flush logs their
	 * statistics.
	 */
	private DurationTracker encodeTimer = Registry.getInstance().getTimer(HandlerTaskScheduler.decodeString(""));
	private DurationTracker drawTimer = Registry.getInstance().getTimer(HandlerTaskScheduler.decodeString(""));
	private DurationTracker drainTimer = Registry.getInstance().getTimer(HandlerTaskScheduler.decodeString(""));

	/**
	 * Maps each posted frame's ordinal to its caller timestamp. An entry is removed once its
	 * output buffer is written, so any entries left after flush belong to frames with no written
	 * output.
	 */
	private HashMap<Long, Long> pendingTimestamps = new HashMap<Long, Long>();
	/**
	 * framesWritten counts output buffers that carry data, and frameCount counts posted frames.
	 * start resets both to zero.
	 */
	private long framesWritten;
	private long frameCount;

    private int height;

    private MediaCodec.BufferInfo bufferInfo;
    private boolean debugEnabled;
    private MediaCodec codec;
    private MediaFormat format;
    private Surface inputSurface;
    private int frameRate;
    private Rect bounds;
    private int width;
    private String outputPath;
    private MediaMuxer muxer;
    private int trackIndex;
    private int bitRate;
    
    private ByteBuffer[] outputBuffers;

	@Override
	public boolean isActive() {
		return false;
	}
    
    @Override
    public void start(int width, int height, int bitRate, int frameRate, String outputPath, boolean debugEnabled) throws Exception {
    	Logger.logMessage(Logger.LEVEL_INFO, HandlerTaskScheduler.decodeString(""));
    	this.width = width;
		this.height = height;
    	this.bounds = new Rect(0, 0, width, height);

		this.bitRate = bitRate;
    	this.frameRate = frameRate;

    	this.outputPath = outputPath;
    	this.debugEnabled = debugEnabled;

		// A new BufferInfo is needed for each session, because flush sets this field to null.
		this.bufferInfo = new MediaCodec.BufferInfo();

    	pendingTimestamps.clear();
    	framesWritten = 0;
    	frameCount = 0;

    	setupCodec();
    }

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void setupCodec() throws Exception {
		this.format = MediaFormat.createVideoFormat
				("", width, height);

		// Surface colour format means input comes from inputSurface rather than from input
		// buffers. The next two calls pass bitRate and frameRate.
		format.setInteger(HandlerTaskScheduler.decodeString(""), MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
		format.setInteger(HandlerTaskScheduler.decodeString(""), bitRate);
		format.setInteger(HandlerTaskScheduler.decodeString(""), frameRate);
		format.setInteger(HandlerTaskScheduler.decodeString(""), 1);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT){
			// This is two frame periods in microseconds. At 30 fps, 1000000/30 = 33333, and
			// doubling gives 66666. frameRate must be nonzero.
			format.setInteger(HandlerTaskScheduler.decodeString(""), 1000000/frameRate*2);
		}


		this.codec = MediaCodec.createEncoderByType("");
		if (codec == null) {
			throw new Exception(HandlerTaskScheduler.decodeString(""));
		}

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !ConfigManager.getInstance().isLazyLoad() ) {
            codec.reset();
        }
		codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

		// MediaCodec requires the input surface to be created after configure and before start.
		this.inputSurface = codec.createInputSurface();

		codec.start();

        // These are legacy output buffers, refetched whenever dequeue reports
        // INFO_OUTPUT_BUFFERS_CHANGED.
        this.outputBuffers = codec.getOutputBuffers();
	}

	/**
	 * Polls output with a zero timeout. With endOfStream false, the loop stops as soon as no
	 * output is ready. With endOfStream true, it keeps polling through INFO_TRY_AGAIN_LATER until
	 * it releases a buffer flagged end-of-stream.
	 */
	private void drain(boolean endOfStream) throws Exception {
		int outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, 0);
		if (debugEnabled) {
			Logger.logFormatted(Logger.LEVEL_INFO, HandlerTaskScheduler.decodeString(""), outputBufferIndex);
		}

		while (outputBufferIndex != MediaCodec.INFO_TRY_AGAIN_LATER || endOfStream) {

			if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
				// startMuxer builds the track from codec.getOutputFormat(), replacing any muxer
				// already open.
				startMuxer();
			} else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                outputBuffers = codec.getOutputBuffers();

			} else if (outputBufferIndex >= 0) {
				ByteBuffer encodedData = outputBuffers[outputBufferIndex].duplicate();

				// Limits the view to offset..offset+size when the duplicate does not start at
				// bufferInfo.offset.
				if (encodedData.position() != bufferInfo.offset) {
					Logger.logMessage(Logger.LEVEL_INFO, HandlerTaskScheduler.decodeString(""));
					encodedData.position(bufferInfo.offset);
					encodedData.limit(bufferInfo.offset + bufferInfo.size);
				}

				// Codec config data is given size zero so it is not written as a sample.
				if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
					if (debugEnabled) {
						Logger.logMessage(Logger.LEVEL_INFO, HandlerTaskScheduler.decodeString(""));
					}
					bufferInfo.size = 0;
				}

				if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
					if (debugEnabled){
						Logger.logMessage(Logger.LEVEL_INFO, HandlerTaskScheduler.decodeString(""));
					}
					bufferInfo.size = 0;
				}

				// Opens a muxer if data arrives before any format-change event.
				if (bufferInfo.size != 0) {
					if (muxer == null) {
						Logger.logMessage(Logger.LEVEL_INFO, HandlerTaskScheduler.decodeString(""));
						startMuxer();
					}

					// The n-th data buffer, counting from 0, uses the timestamp of the n-th posted
					// frame, so the third buffer reads key 2. With no entry, the buffer is logged
					// and not written, but the counter still advances.
					long currentWritten = framesWritten++;
					if (pendingTimestamps.containsKey(currentWritten)) {
						Long time = pendingTimestamps.get(currentWritten);
						if (debugEnabled) {
							Logger.logFormatted(Logger.LEVEL_INFO, HandlerTaskScheduler.decodeString(""), time);
						}

						bufferInfo.presentationTimeUs = time;

						muxer.writeSampleData(trackIndex, encodedData, bufferInfo);
						pendingTimestamps.remove(currentWritten);

					} else {
						Logger.logFormatted(Logger.LEVEL_INFO, HandlerTaskScheduler.decodeString(""), framesWritten - 1);
					}
				}

				// Every dequeued buffer is released, whether or not it was written, so the codec
				// can reuse it.
				codec.releaseOutputBuffer(outputBufferIndex, false);

				if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
					break;
				}
			}

			outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, 0);
			if (debugEnabled){
				Logger.logFormatted(Logger.LEVEL_INFO, HandlerTaskScheduler.decodeString(""), outputBufferIndex);
			}
		}
	}

	@Override
	public void encodeFrame(BitmapCanvasHolder frame, long timestamp) throws Exception {
		encodeTimer.start();

		if (debugEnabled) {
			Logger.logMessage(Logger.LEVEL_INFO, HandlerTaskScheduler.decodeString(""));
		}

		// An invalid surface skips the frame without storing a timestamp.
		if (!inputSurface.isValid()){
			return;
		}

		Canvas canvas = null;
		try {
			canvas = inputSurface.lockCanvas(bounds);
			if (debugEnabled) {
				Logger.logMessage(Logger.LEVEL_INFO, HandlerTaskScheduler.decodeString(""));
			}

			drawTimer.start();
			// Clears to black before drawing the bitmap unscaled at 0,0, so any uncovered area is
			// black.
			canvas.drawColor(Color.BLACK);
			canvas.drawBitmap(frame.getBitmap(), 0, 0, null);
			drawTimer.stop();
		} finally {
			// The timestamp is stored whenever a canvas was locked, even if drawing threw, and
			// before posting. The first frame uses key 0.
			if (canvas != null) {
				pendingTimestamps.put(frameCount++, timestamp);

				inputSurface.unlockCanvasAndPost(canvas);
			}
		}

		if (debugEnabled) {
			Logger.logMessage(Logger.LEVEL_INFO, HandlerTaskScheduler.decodeString(""));
		}
		drainTimer.start();
		// Collects ready output without waiting; the output for this frame may only appear in a
		// later call.
		drain(false);
		drainTimer.stop();

		encodeTimer.stop();
	}
	
	private void startMuxer() throws Exception {

		// Any open muxer is stopped and released before a new one is created at outputPath with a
		// single track.
		if (muxer != null) {
			Logger.logMessage(Logger.LEVEL_WARN, HandlerTaskScheduler.decodeString(""));
			muxer.stop();
			muxer.release();
			muxer = null;
		}

		Logger.logFormatted(Logger.LEVEL_INFO, HandlerTaskScheduler.decodeString(""), outputPath, codec.getOutputFormat().toString());


		this.muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
		this.trackIndex = muxer.addTrack(codec.getOutputFormat());

		muxer.start();
	}

	@Override
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void flush() throws Exception {
		// Statistics are logged first, even when there is no codec.
		drawTimer.logStats();
		drainTimer.logStats();
		encodeTimer.logStats();
		
		try {
			if (codec != null) {
				Logger.logMessage(Logger.LEVEL_INFO, HandlerTaskScheduler.decodeString(""));
				// With surface input, end of stream is signalled here, and drain(true) then runs
				// until the flagged buffer arrives.
				codec.signalEndOfInputStream();

				drain(true);

				Logger.logFormatted(Logger.LEVEL_INFO, HandlerTaskScheduler.decodeString(""), pendingTimestamps.size());

				if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP&& !ConfigManager.getInstance().isLazyLoad()){
					codec.reset();
				}

				codec.stop();
			}

			if (muxer != null) {
				muxer.stop();
			}
		} finally {
			// Releases the codec, muxer and surface and clears the fields even if stopping threw,
			// so a later start begins from nothing.
			if (codec != null) {
				codec.release();
			}
			if (muxer != null) {
				muxer.release();
			}

			if (inputSurface != null){
				inputSurface.release();
			}

			this.outputBuffers = null;
			this.codec = null;
			this.format = null;
			this.inputSurface = null;
			this.muxer = null;
			this.bufferInfo = null;
		}
    }

}
