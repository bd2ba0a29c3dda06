/*
 * Encodes screen snapshots to H.264 with Android MediaCodec, then muxes the stream into an MP4
 * file. start stores the size and rates and calls startCodec, which configures the first
 * configured codec for encoding and opens a channel to a raw output file. Each encodeFrame
 * converts the bitmap to YUV natively, queues it with the frame time, and writes any ready output
 * to the file while recording presentation times. flush sends end-of-stream, drains the rest,
 * releases the codec and closes the file, then muxes the raw stream with the recorded times into
 * outputPath and deletes the raw file. The call order must be start, then encodeFrame repeatedly,
 * then flush.
 */
package com.appsee;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

import org.jcodec.AVCMP4Mux;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
class H264Encoder implements FrameEncoder {

	/**
	 * One second in microseconds: how long to wait for a free input buffer before failing.
	 */
	private static final int DEQUEUE_TIMEOUT_US = 1_000_000;
	private static final String EMPTY = "";
	private boolean verbose;
	private MediaCodec codec;
	/**
	 * fillTimer covers the YUV conversion, queueTimer covers queueing plus draining, and
	 * encodeTimer covers the whole frame. flush logs all three.
	 */
	private DurationTracker encodeTimer = Registry.getInstance().getTimer(BitmapCanvasHolder.decodeString(""));
	private DurationTracker fillTimer = Registry.getInstance().getTimer(SensitiveViewMasker.decodeString(""));
	private DurationTracker queueTimer = Registry.getInstance().getTimer(BitmapCanvasHolder.decodeString(""));
	private ByteBuffer[] inputBuffers;
	private ByteBuffer[] outputBuffers;
	private int height, width, bitRate, frameRate;
	private MediaCodec.BufferInfo bufferInfo;
	/**
	 * Presentation times of output buffers that hold frames, in output order. The muxer uses them
	 * as frame times.
	 */
	private List<Long> frameTimestamps = new ArrayList<Long>();
	private FileChannel outputChannel;
	private String fileName, outputPath;
	/**
	 * A direct buffer reused for every frame and allocated on the first fill.
	 */
	private ByteBuffer frameBuffer;
	private boolean planar = false;
	/**
	 * Reused as the timestamp of the empty end-of-stream buffer.
	 */
	private long lastPresentationTimeUs;
	/**
	 * True only while muxToFile runs, and read by isActive.
	 */
	private boolean muxing;

	private void startCodec() throws Exception {
		List<CodecEntry> list = ConfigManager.getInstance().getCodecs();
		// Encoding cannot start when the config lists no codec.
		if (list == null || list.isEmpty())
			throw new Exception(BitmapCanvasHolder.decodeString(""));
		// Only the first entry is used, and its colorFormat also sets planar, which the native
		// conversion receives.
		codec = MediaCodec.createByCodecName(list.get(0).codecName);
		int colorFormat = list.get(0).colorFormat;
		planar = colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar || colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar;
		MediaFormat mediaFormat = MediaFormat.createVideoFormat("", width, height);
		mediaFormat.setInteger(SensitiveViewMasker.decodeString(""), colorFormat);
		mediaFormat.setInteger(BitmapCanvasHolder.decodeString(""), bitRate);
		mediaFormat.setInteger(SensitiveViewMasker.decodeString(""), frameRate);
		mediaFormat.setInteger(BitmapCanvasHolder.decodeString(""), 1);
		codec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		codec.start();
		// These arrays are cached here. drainOutput refreshes outputBuffers when the codec reports
		// INFO_OUTPUT_BUFFERS_CHANGED.
		inputBuffers = codec.getInputBuffers();
		outputBuffers = codec.getOutputBuffers();
		// muxToFile later opens the raw stream again by this same fileName.
		File file = ErrorReporter.createOutputFile(fileName);
		Logger.logFormatted(Logger.LEVEL_INFO, SensitiveViewMasker.decodeString(""), file.getAbsolutePath()); 
		outputChannel = new FileOutputStream(file).getChannel();
	}

	@Override
	public void encodeFrame(BitmapCanvasHolder snapshot, long frameTime) throws Exception {
		// Filling must come before queueing because queueInput copies frameBuffer. Draining
		// without waiting can leave output behind, and flush collects whatever remains.
		encodeTimer.start();
		if (verbose)
			Logger.logMessage(Logger.LEVEL_INFO, SensitiveViewMasker.decodeString(""));
		fillFrame(snapshot);
		queueTimer.start();
		queueInput(frameTime);
		if (verbose)
			Logger.logMessage(Logger.LEVEL_INFO, BitmapCanvasHolder.decodeString(""));
		drainOutput(false);
		queueTimer.stop();
		encodeTimer.stop();
	}

	@Override
	public void start(int width, int height, int bitrate, int frameRate, String outputPath, boolean verbose) throws Exception {
		Logger.logMessage(Logger.LEVEL_INFO, SensitiveViewMasker.decodeString(""));
		this.width = width;
		this.height = height;
		this.bitRate = bitrate;
		this.frameRate = frameRate;
		this.outputPath = outputPath;
		// start must run before encodeFrame, because fillFrame sizes its buffer from width and
		// height.
		this.fileName = String.format(BitmapCanvasHolder.decodeString(""), ConfigManager.getInstance().getAppName(), EMPTY);
		this.verbose = verbose;
		bufferInfo = new MediaCodec.BufferInfo();
		// Cleared so times from an earlier run are not passed to the next mux.
		frameTimestamps.clear();
		startCodec();
	}

	private void queueInput(long presentationTimeUs) throws Exception {
		int index = codec.dequeueInputBuffer(DEQUEUE_TIMEOUT_US);
		// No free buffer within one second throws instead of dropping the frame.
		if (index < 0)
			throw new Exception(BitmapCanvasHolder.decodeString(""));
		ByteBuffer buffer = inputBuffers[index];
		buffer.clear();
		buffer.put(frameBuffer);
		lastPresentationTimeUs = presentationTimeUs;
		// The size is the whole buffer, width*height*3/2 bytes: 230400 for 320x480.
		codec.queueInputBuffer(index, 0, frameBuffer.capacity(), presentationTimeUs, 0);
	}

	private void drainOutput(boolean endOfStream) throws Exception {
		// Polls with a zero timeout. Without end of stream, the loop exits at the first
		// INFO_TRY_AGAIN_LATER. With end of stream it keeps polling until a buffer carries
		// BUFFER_FLAG_END_OF_STREAM.
		int index = codec.dequeueOutputBuffer(bufferInfo, 0);
		if (verbose)
			Logger.logFormatted(Logger.LEVEL_INFO, SensitiveViewMasker.decodeString(""), index); 
		while (true) {
			if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
				if (!endOfStream)
					break;
			} else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
				// output format changed, nothing to do
			} else if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
				outputBuffers = codec.getOutputBuffers();
			} else if (index >= 0) {
				// The duplicate lets position and limit change without touching the codec's own
				// buffer.
				ByteBuffer buffer = outputBuffers[index].duplicate();
				if (buffer.position() != bufferInfo.offset)
					Logger.logFormatted(Logger.LEVEL_INFO, BitmapCanvasHolder.decodeString(""), buffer.position());
				// Restricts the write to the bytes the codec reported for this buffer.
				buffer.position(bufferInfo.offset);
				buffer.limit(bufferInfo.offset + bufferInfo.size);
				// Every buffer, codec config data included, goes into the raw file.
				outputChannel.write(buffer.slice());
				if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
					if (verbose)
						Logger.logFormatted(Logger.LEVEL_INFO, SensitiveViewMasker.decodeString(""), bufferInfo.size);
					// Config data is not a frame, so no timestamp is recorded for it.
					bufferInfo.size = 0;
				} else if (bufferInfo.size > 0) {
					// Empty buffers are also skipped, so the timestamp list has one entry per
					// frame written.
					frameTimestamps.add(bufferInfo.presentationTimeUs);
				}
				// Must come after the write, since the codec may refill the buffer once released.
				codec.releaseOutputBuffer(index, false);
				if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
					if (verbose)
						Logger.logMessage(Logger.LEVEL_INFO, BitmapCanvasHolder.decodeString(""));
					break;
				}
			}
			index = codec.dequeueOutputBuffer(bufferInfo, 0);
			if (verbose) {
				Logger.logFormatted(Logger.LEVEL_INFO, SensitiveViewMasker.decodeString(""), index);
			}
		}
	}

	private void fillFrame(BitmapCanvasHolder screenshot) {
		fillTimer.start();
		if (frameBuffer == null) {
			Logger.logMessage(Logger.LEVEL_INFO, SensitiveViewMasker.decodeString("")); 
			// 4:2:0 YUV uses a full-size luma plane plus two quarter-size chroma planes, which is
			// 1.5 bytes per pixel: 320x480 gives 153600 + 76800 = 230400 bytes.
			frameBuffer = ByteBuffer.allocateDirect(width * height * 3 / 2);
		}
		frameBuffer.clear();
		AppseeNativeExtensions.encodeFrame(width, height, screenshot.getBitmap(), frameBuffer, planar, ConfigManager.getInstance().isRecording(), verbose);
		fillTimer.stop();
	}

	private void muxToFile() throws Exception {
		File file = ErrorReporter.createOutputFile(fileName);
		// If muxing throws, the delete below is skipped and the raw file stays.
		new AVCMP4Mux().muxH264File(file, outputPath, frameTimestamps);
		ErrorReporter.deleteFile(file);
	}

	/**
	 * Returns the names of the encoders that support the encoder MIME type,
	 * skipping excluded encoder names.
	 */
	static List<String> listEncoders() {
		final int codecsCount = MediaCodecList.getCodecCount();
		final List<String> encoders = new ArrayList<String>(codecsCount);
		final String mimeType = "";
		for (int i = 0; i < codecsCount; ++i) {
			final MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
			// Non-encoders and excluded names are dropped before the supported types are checked.
			if (codecInfo.isEncoder() && !isExcludedEncoder(codecInfo.getName())) {
				String[] mimes = codecInfo.getSupportedTypes();
				for (String mime : mimes) {
					if (mime.equalsIgnoreCase(mimeType)) {
						encoders.add(codecInfo.getName());
						// The break lists each codec once, even if it names the type more than
						// once.
						break;
					}
				}
			}
		}
		return encoders;
	}

	@Override
	public void flush() throws Exception {
		// flush before start has no codec to end.
		if (codec == null)
			throw new Exception( SensitiveViewMasker.decodeString(""));
		try {
			// If this throws, the finally still stops the codec and closes the file, and the
			// exception then propagates, so the mux step never runs.
			signalEndOfStream();
			fillTimer.logStats();
			queueTimer.logStats();
			encodeTimer.logStats();
			Logger.logMessage(Logger.LEVEL_INFO, BitmapCanvasHolder.decodeString(""));
		} finally {
			codec.stop();
			codec.release();
			if (outputChannel != null) {
				Logger.logMessage(Logger.LEVEL_INFO, SensitiveViewMasker.decodeString(""));
				outputChannel.close();
			}
		}
		try {
			// Reset in the finally, so isActive turns false even when muxing fails.
			muxing = true;
			DurationTracker muxTimer = Registry.getInstance().getTimer(BitmapCanvasHolder.decodeString(""));
			muxTimer.start();
			muxToFile();
			muxTimer.stop();
			muxTimer.logStats();
		} finally {
			muxing = false;
		}
	}

	private void signalEndOfStream() throws Exception {
		int index = codec.dequeueInputBuffer(DEQUEUE_TIMEOUT_US);
		if (index < 0)
			throw new Exception(BitmapCanvasHolder.decodeString(""));
		ByteBuffer buffer = inputBuffers[index];
		buffer.clear();
		// Zero length with the last frame's time, so the stream ends on a known timestamp.
		codec.queueInputBuffer(index, 0, 0, lastPresentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
		if (verbose)
			Logger.logMessage(Logger.LEVEL_INFO, SensitiveViewMasker.decodeString(""));
		// Blocks until the codec hands back the buffer marked end-of-stream.
		drainOutput(true);
	}

	@Override
	public boolean isActive() {
		return muxing;
	}

	private static boolean isExcludedEncoder(String name) {

		// A name is kept only when it starts with the second prefix and not with the first. Both
		// checks are done in lower case.
		return (name.toLowerCase().startsWith(SensitiveViewMasker.decodeString(""))
				|| !name.toLowerCase().startsWith( BitmapCanvasHolder.decodeString("")));
	}
}
