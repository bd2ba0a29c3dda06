/*
 * Records frames into an MPEG-4 file through a MediaCodec encoder running in asynchronous mode,
 * drawing each bitmap onto the codec's input surface. start stores the size, rates and output
 * path, resets the counters, and has a CallbackThread prepare the encoder. encodeFrame draws one
 * frame and stores its timestamp under its frame index. flush signals end of stream, waits up to
 * 10 seconds on endOfStreamLatch, and releases the codec, muxer and surface. startMuxer opens the
 * muxer for a track format, and releaseResources abandons the recording and deletes its file;
 * after stopped is set, encodeFrame and flush do nothing.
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

import java.io.File;
import java.io.IOException;
import java.io.InvalidObjectException;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * start throws below this API level, so the code that follows relies on the Lollipop media APIs.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class AsyncVideoEncoder
  implements FrameEncoder
{
  private static final String EMPTY = "";
  /**
   * Compared with a post-incremented count, so the sixth miss in a row (counts 0 to 4 pass, 5
   * triggers) releases everything.
   */
  private static final int MAX_STALLED_FRAMES = 5;
  long startTime;
  MediaMuxer muxer;
  MediaCodec encoder;
  int trackIndex;
  boolean verbose;
  /**
   * Created with a count of 1 in every prepareEncoder; flush waits on it after signalling end of
   * stream.
   */
  CountDownLatch endOfStreamLatch;
  private long frameIndex;
  private int height;
  private String outputPath;
  private DurationTracker frameTimer = Registry.getInstance().getTimer(ResourceKeys.decodeXorString(""));
  private DurationTracker drawTimer = Registry.getInstance().getTimer(ResourceStrings.decodeString(""));
  DurationTracker stopTimer = Registry.getInstance().getTimer(ResourceKeys.decodeXorString(""));
  private EncoderCallback codecCallback;
  private int width;
  private Surface inputSurface;
  private int frameRate;
  /**
   * Consecutive frames that got no canvas; each successful post resets it to 0.
   */
  private long stalledCount;
  /**
   * Covers the whole frame and is passed to the software lockCanvas.
   */
  private Rect clipRect;
  /**
   * Set only by releaseResources; once true, encodeFrame and flush return at once.
   */
  boolean stopped = false;
  /**
   * Maps each frame index to the timestamp the caller gave with that frame; start clears it and
   * flush logs its size.
   */
  HashMap<Long, Long> frameTimestamps = new HashMap<>();
  private int bitRate;
  private CallbackThread callbackThread;
  
  final void prepareEncoder()
    throws Exception
  {
    try
    {
      MediaFormat format = MediaFormat.createVideoFormat("", this.width, this.height);
      // Surface colour format, because frames arrive by drawing on the input surface rather than
      // through input buffers.
      format.setInteger(ResourceStrings.decodeString(""), MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
      format.setInteger(ResourceKeys.decodeXorString(""), this.bitRate);
      format.setInteger(ResourceStrings.decodeString(""), this.frameRate);
      format.setInteger(ResourceKeys.decodeXorString(""), 1);
      // Integer division comes first, so at 30 fps the value is 1000000 / 30 = 33333, times 2 =
      // 66666; a frame rate of 0 throws ArithmeticException here.
      format.setInteger(ResourceStrings.decodeString(""), 1000000 / this.frameRate * 2);
      this.encoder = MediaCodec.createEncoderByType("");
      if (this.encoder == null) {
        throw new Exception(ResourceKeys.decodeXorString(""));
      }
      // The reset is skipped when lazy loading is configured, and the same check guards the resets
      // in flush and releaseResources.
      if (!ConfigManager.getInstance().isLazyLoad()) {
        this.encoder.reset();
      }
      this.codecCallback = new EncoderCallback(this);
      // The callback must be set before configure for MediaCodec to run in asynchronous mode.
      this.encoder.setCallback(this.codecCallback);
      this.encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
      // The input surface can only be created after configure and before start, which is why these
      // three calls come in this order.
      this.inputSurface = this.encoder.createInputSurface();
      this.encoder.start();
      // A new latch for every preparation, so a countdown from an earlier run does not let flush
      // return early.
      this.endOfStreamLatch = new CountDownLatch(1);
    }
    catch (LinkageError linkageError)
    {
      // A LinkageError from the media classes is handed to ErrorLogger.logAndThrow instead of
      // propagating as an Error.
      ErrorLogger.logAndThrow(ResourceStrings.decodeString(""));
    }
  }
  
  @Override
  public void flush()
    throws Exception
  {
    // A recording that releaseResources has already abandoned has nothing to flush.
    if (!this.stopped)
    {
      try
      {
        this.drawTimer.logStats();
        this.stopTimer.logStats();
        this.frameTimer.logStats();
        if (this.encoder != null)
        {
          Logger.logMessage(Logger.LEVEL_INFO, ResourceStrings.decodeString(""));
          // With surface input, end of stream is signalled on the codec rather than through an
          // input buffer.
          this.encoder.signalEndOfInputStream();
          // Wait up to 10 seconds for the encoder to reach end of stream
          if (!this.endOfStreamLatch.await(10L, TimeUnit.SECONDS)) {
            // A timeout only logs a warning, and flush goes on to stop and release the codec
            // anyway.
            Logger.logError(Logger.LEVEL_WARN, ResourceKeys.decodeXorString(""));
          }
          Logger.logFormatted(Logger.LEVEL_INFO, ResourceStrings.decodeString(""), new Object[] { Integer.valueOf(this.frameTimestamps.size()) });
          if (!ConfigManager.getInstance().isLazyLoad())
          {
            // When lazy loading is off, the callback is drained before the codec is reset and
            // stopped.
            this.codecCallback.drain();
            this.encoder.reset();
          }
          this.encoder.stop();
        }
        // The muxer stays null until startMuxer has run, so a recording with no muxer skips this
        // stop.
        if (this.muxer != null) {
          this.muxer.stop();
        }
      }
      finally
      {
        // Releases everything even if a stop above threw, and nulls the references so later calls
        // find nothing to release.
        if (this.encoder != null)
        {
          this.encoder.release();
          this.codecCallback = null;
        }
        if (this.muxer != null) {
          this.muxer.release();
        }
        if (this.inputSurface != null) {
          this.inputSurface.release();
        }
        if (this.callbackThread != null)
        {
          this.callbackThread.shutdown();
          this.callbackThread = null;
        }
        this.inputSurface = null;
        this.muxer = null;
        this.encoder = null;
      }
    }
  }
  
  @Override
  @TargetApi(Build.VERSION_CODES.M)
  public void encodeFrame(BitmapCanvasHolder frame, long timestamp)
    throws Exception
  {
    // Frames after releaseResources are dropped without being timed or recorded.
    if (!this.stopped)
    {
      this.frameTimer.start();
      if (this.verbose) {
        Logger.logMessage(Logger.LEVEL_INFO, ResourceKeys.decodeXorString(""));
      }
      Canvas canvas = null;
      // On an invalid surface the frame is skipped, and it gets no index or timestamp.
      if (this.inputSurface.isValid())
      {
        try
        {
          // The hardware canvas needs API 23, so it is used only there and only when the
          // session-timer setting is on; otherwise the clipped software canvas is used.
          boolean useHardwareCanvas = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (ConfigManager.getInstance().isSessionTimer());
          if (useHardwareCanvas) {
            canvas = this.inputSurface.lockHardwareCanvas();
          } else {
            canvas = this.inputSurface.lockCanvas(this.clipRect);
          }
          if (this.verbose) {
            Logger.logFormatted(Logger.LEVEL_INFO, ResourceStrings.decodeString(""), new Object[] { useHardwareCanvas ? ResourceKeys.decodeXorString("") : ResourceStrings.decodeString("") });
          }
          this.drawTimer.start();
          // Clearing to black first means any area the bitmap does not cover holds black rather
          // than the previous frame.
          canvas.drawColor(Color.BLACK);
          canvas.drawBitmap(frame.getBitmap(), 0.0F, 0.0F, null);
          this.drawTimer.stop();
        }
        catch (Throwable t)
        {
          // The failure path does the same bookkeeping as the normal path, so the frame index
          // still advances and a locked canvas is posted before the Throwable is rethrown.
          this.frameTimestamps.put(Long.valueOf(this.frameIndex++), Long.valueOf(timestamp));
          if (canvas != null)
          {
            this.inputSurface.unlockCanvasAndPost(canvas);
            this.stalledCount = 0L;
          }
          else
          {
            Logger.logFormatted(Logger.LEVEL_WARN, ResourceStrings.decodeString(""), new Object[] { Long.valueOf(this.stalledCount) });
            if (this.stalledCount++ >= MAX_STALLED_FRAMES) {
              releaseResources();
            }
          }
          throw t;
        }
        // The key is the running frame index, so the first frame is stored under 0 and the third
        // under 2, each with the caller's timestamp.
        this.frameTimestamps.put(Long.valueOf(this.frameIndex++), Long.valueOf(timestamp));
        if (canvas != null)
        {
          // Posting sends the drawn frame to the encoder, and the stall count goes back to 0.
          this.inputSurface.unlockCanvasAndPost(canvas);
          this.stalledCount = 0L;
        }
        else
        {
          Logger.logFormatted(Logger.LEVEL_WARN, ResourceKeys.decodeXorString(""), new Object[] { Long.valueOf(this.stalledCount) });
          // Give up on recording after too many frames without a canvas
          if (this.stalledCount++ >= MAX_STALLED_FRAMES) {
            releaseResources();
          }
        }
        // Only the normal path stops the frame timer; the failure path rethrows before reaching
        // this line.
        this.frameTimer.stop();
      }
    }
  }
  
  @Override
  public void start(int width, int height, int bitRate, int frameRate, String outputPath, boolean verbose)
    throws Exception
  {
    Logger.logMessage(Logger.LEVEL_INFO, ResourceStrings.decodeString(""));
    // The encoder needs Lollipop media APIs, so older devices are refused before any state
    // changes.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      throw new InvalidObjectException(ResourceKeys.decodeXorString(""));
    }
    this.width = width;
    this.height = height;
    this.clipRect = new Rect(0, 0, this.width, this.height);
    this.bitRate = bitRate;
    this.frameRate = frameRate;
    this.outputPath = outputPath;
    this.verbose = verbose;
    // Counters and timestamps are reset so the same object can record a fresh file after an
    // earlier run.
    this.frameTimestamps.clear();
    this.stalledCount = 0L;
    this.startTime = 0L;
    this.frameIndex = 0L;
    // The thread is started before prepareEncoder is called on it.
    this.callbackThread = new CallbackThread(this);
    this.callbackThread.start();
    this.callbackThread.prepareEncoder();
  }
  
  final void startMuxer(MediaFormat format)
    throws IOException
  {
    // A muxer left over from earlier is stopped and released before a new one takes over the same
    // output path.
    if (this.muxer != null)
    {
      Logger.logMessage(Logger.LEVEL_WARN, ResourceStrings.decodeString(""));
      this.muxer.stop();
      this.muxer.release();
      this.muxer = null;
    }
    Logger.logFormatted(Logger.LEVEL_INFO, ResourceKeys.decodeXorString(""), new Object[] { this.outputPath, format.toString() });
    this.muxer = new MediaMuxer(this.outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    // The track must be added before start, and its index is kept in trackIndex.
    this.trackIndex = this.muxer.addTrack(format);
    this.muxer.start();
  }
  
  // Stops recording for good, releasing everything and deleting the output file; each step is best effort
  final void releaseResources()
  {
    // Set first so that encodeFrame and flush turn into no-ops, even if one of the releases below
    // fails.
    this.stopped = true;
    try
    {
      if (this.encoder != null)
      {
        // Each release step has its own try block, so one failure does not stop the others.
        if (!ConfigManager.getInstance().isLazyLoad()) {
          this.encoder.reset();
        }
        this.encoder.stop();
        this.encoder.release();
        this.codecCallback = null;
      }
    }
    catch (Exception ignored) {}
    try
    {
      if (this.muxer != null)
      {
        this.muxer.stop();
        this.muxer.release();
      }
    }
    catch (Exception ignored) {}
    try
    {
      if (this.inputSurface != null) {
        this.inputSurface.release();
      }
    }
    catch (Exception ignored) {}
    try
    {
      if (this.callbackThread != null)
      {
        this.callbackThread.shutdown();
        this.callbackThread = null;
      }
    }
    catch (Exception ignored) {}
    // References are nulled even if their release threw, so nothing tries to use them again.
    this.inputSurface = null;
    this.muxer = null;
    this.encoder = null;
    try
    {
      // The partial output file is deleted, and any error while deleting is ignored.
      ErrorReporter.deleteFile(new File(this.outputPath));
    }
    catch (Exception ignored) {}
  }
  
  @Override
  public boolean isActive()
  {
    return false;
  }
}
