/*
 * start() launches a thread with CaptureTask, waits on a one-count latch handed to it, rethrows
 * any writer error, then schedules FrameCaptureTask every 1000 / frame rate ms. captureViews adds
 * FrameStates to pendingFrames and runLoop takes them off; that list is also the monitor for wait,
 * notify and the stopping flag. stop() cancels the schedule, sets stopping and joins the thread.
 * It then recycles leftover frames, closes the pool and moves the finished video into the upload
 * folder.
 */
package com.appsee;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.concurrent.CountDownLatch;

// Screen video: at the configured frame rate the main thread draws the hooked windows and their masks
// into a pooled bitmap, and the capture thread hands each frame with its session time to the writer.
class ScreenCapture {
    private static ScreenCapture instance;
    ScreenRecorder videoWriter;
    Dimension screenSize;
    int bitRate;
    int framesPerSecond;
    String outputPath;
    /**
     * Set by runLoop on a write failure; start clears it before each thread and rethrows it if it
     * is set once the latch opens.
     */
    Exception error;
    Thread thread;
    DurationTracker captureTimer = Registry.getInstance().getTimer(ScreenRecorder.xorDecode(""));
    private final LinkedList<FrameState> pendingFrames = new LinkedList<FrameState>();
    private final Paint maskPaint = new Paint();
    private FramePool framePool;
    private HandlerTaskScheduler captureScheduler;
    /**
     * Once true, runLoop drains what is queued and ends, and captureViews queues nothing more.
     */
    private boolean stopping;

    private ScreenCapture() {
    }

    static synchronized ScreenCapture getInstance() {
        if (instance == null) {
            instance = new ScreenCapture();
        }
        return instance;
    }

    // Starts the writer on the capture thread, then the captures; a config without a frame rate records nothing.
    synchronized void start() throws Exception {
        ConfigManager config = ConfigManager.getInstance();
        if (this.thread != null || config.getVideoFrameRate() <= 0) {
            return;
        }
        DisplayMetrics metrics = ApplicationHolder.getApplication().getResources().getDisplayMetrics();
        this.screenSize = new Dimension(metrics.widthPixels, metrics.heightPixels);
        // The configured bit rate is in units of 1024: 512 gives 524288.
        this.bitRate = config.getVideoBitRate() * 1024;
        // A fractional rate rounds up for pool and writer, 7.5 giving 8, while the capture period
        // below still uses 7.5.
        this.framesPerSecond = (int) Math.ceil(config.getVideoFrameRate());
        this.outputPath = ErrorReporter.createOutputFile(System.currentTimeMillis() + ".mp4").getAbsolutePath();
        this.error = null;
        this.stopping = false;
        if (this.framePool == null) {
            this.framePool = new FramePool(this.framesPerSecond, this.screenSize.getWidth(), this.screenSize.getHeight());
        } else {
            this.framePool.resize(this.framesPerSecond, this.screenSize.getWidth(), this.screenSize.getHeight());
        }
        CountDownLatch latch = new CountDownLatch(1);
        this.thread = new Thread(new CaptureTask(this, latch));
        this.thread.start();
        // Blocks until the latch handed to CaptureTask is counted down; only an error set by then
        // is rethrown here.
        latch.await();
        if (this.error != null) {
            throw this.error;
        }
        // Period in ms, cut to int: 15 fps gives 66, and 7.5 fps gives 133.
        this.captureScheduler = new HandlerTaskScheduler(new FrameCaptureTask(this), (int) (1000 / config.getVideoFrameRate()));
        this.captureScheduler.schedule();
    }

    // Stops the captures, waits until the writer has finished the file and leaves it for the upload.
    synchronized void stop() throws InterruptedException {
        // Read once so the join and the file move use the thread that was running when stop began.
        Thread captureThread = this.thread;
        if (this.captureScheduler != null) {
            this.captureScheduler.cancel();
            this.captureScheduler = null;
        }
        // Setting the flag under the queue's lock and notifying wakes runLoop from its wait so it
        // can drain and end.
        synchronized (this.pendingFrames) {
            this.stopping = true;
            this.pendingFrames.notifyAll();
        }
        if (captureThread != null) {
            captureThread.join();
        }
        synchronized (this.pendingFrames) {
            // Frames left queued, as when a write failure ended runLoop early, go back to the
            // pool.
            for (FrameState state : this.pendingFrames) {
                this.framePool.recycle(state.getFrame());
            }
            this.pendingFrames.clear();
        }
        if (this.framePool != null) {
            this.framePool.close();
        }
        if (captureThread != null) {
            File video = new File(this.outputPath);
            // A file deleted after a write failure is not moved.
            if (video.exists()) {
                video.renameTo(new File(FileUploader.getFolder(), video.getName()));
            }
        }
    }

    void runLoop() {
        try {
            while (true) {
                FrameState state;
                synchronized (this.pendingFrames) {
                    // Waits only while the queue is empty and no stop was asked; after a stop,
                    // queued frames are still written first.
                    while (this.pendingFrames.isEmpty() && !this.stopping) {
                        this.pendingFrames.wait();
                    }
                    if (this.pendingFrames.isEmpty()) {
                        break;
                    }
                    state = this.pendingFrames.removeFirst();
                }
                // Encoding happens outside the lock, so captureViews can queue frames meanwhile.
                this.videoWriter.encodeFrame(state.getFrame(), state.getTimestamp());
                this.framePool.recycle(state.getFrame());
            }
            this.videoWriter.stop();
        } catch (Exception e) {
            // The partial video is deleted and the error kept for start to rethrow.
            this.error = e;
            ErrorLogger.logException(e, ScreenRecorder.xorDecode(""));
            deleteOutput();
        }
    }

    // On the main thread: draws the shown windows bottom to top, then paints over them the whole frame when
    // the screen is blocked and the masked areas that the window tracker's last update found.
    void captureViews() throws Exception {
        if (this.thread == null || this.stopping) {
            return;
        }
        BitmapCanvasHolder frame = this.framePool.acquire();
        // A null frame from the pool skips this tick instead of waiting.
        if (frame == null) {
            return;
        }
        frame.lock();
        Canvas canvas = frame.getCanvas();
        int[] location = new int[2];
        for (WindowContext window : WindowTracker.getInstance().getWindows()) {
            View root = window.getView();
            if (root == null || !root.isShown()) {
                continue;
            }
            // Each root is drawn at its screen position, so windows with different origins line up
            // in one frame.
            root.getLocationOnScreen(location);
            canvas.save();
            canvas.translate(location[0], location[1]);
            root.draw(canvas);
            canvas.restore();
        }
        // The config colour is forced opaque: 0x336699 becomes 0xFF336699.
        this.maskPaint.setColor(0xFF000000 | ConfigManager.getInstance().getColor());
        SensitiveViewMasker masker = SensitiveViewMasker.getInstance();
        // A blocked screen is masked whole, as a secure window is
        if (masker.checkBlockedTags()) {
            canvas.drawPaint(this.maskPaint);
        }
        synchronized (masker.getRectCache()) {
            for (HashMap<WeakReference<View>, Rect> rects : masker.getRectCache().values()) {
                for (Rect rect : rects.values()) {
                    canvas.drawRect(rect, this.maskPaint);
                }
            }
        }
        FrameState state = new FrameState();
        state.setFrame(frame);
        // Session milliseconds times 1000 give the writer's microseconds: 2500 ms gives 2500000.
        state.setTimestamp(SessionClock.getInstance().getElapsedTime() * 1000);
        synchronized (this.pendingFrames) {
            this.pendingFrames.add(state);
            this.pendingFrames.notify();
        }
    }

    void deleteOutput() {
        ErrorReporter.deleteFile(new File(this.outputPath));
    }
}
