/*
 * Encodes a short test video of colour bars into a file whose name is formatted with the app name,
 * through a singleton that skips record() while a recording is running. record() reads size, bit
 * rate and frame rate from ConfigManager, starts a ScreenRecorder, paints four vertical bars into
 * a BitmapCanvasHolder with drawColorBars and encodes that same bitmap for every frame. The bitmap
 * is repainted only when the palette switches. On any exception it logs, stops the recorder,
 * finishes the bitmap holder and deletes the partial file.
 */
package com.appsee;

import android.graphics.Color;
import android.graphics.Paint;

import java.io.File;

class ColorBarsRecorder {
    private final int[] barColorsA = {Color.WHITE, Color.YELLOW, Color.CYAN, Color.GREEN};
    private final int[] barColorsB = {Color.MAGENTA, Color.RED, Color.BLUE, Color.BLACK};
    static final String EMPTY = "";
    private static ColorBarsRecorder instance;
    private boolean running;

    private void drawColorBars(BitmapCanvasHolder bitmapCanvasHolder, Dimension dimension, Paint paint, int[] colors) {
        // Bar edges are truncated to whole pixels: a width of 1082 gives edges at 270, 541 and
        // 811, and the last bar runs to the full width so truncation leaves no gap.
        float quarter = (float) ((int) (((float) dimension.getWidth()) * 0.25f));
        float half = (float) ((int) (((float) dimension.getWidth()) * 0.5f));
        float threeQuarters = (float) ((int) (((float) dimension.getWidth()) * 0.75f));
        bitmapCanvasHolder.getCanvas().drawColor(Color.BLACK);
        paint.setColor(colors[0]);
        bitmapCanvasHolder.getCanvas().drawRect(0.0f, 0.0f, quarter, (float) dimension.getHeight(), paint);
        paint.setColor(colors[1]);
        bitmapCanvasHolder.getCanvas().drawRect(quarter, 0.0f, half, (float) dimension.getHeight(), paint);
        paint.setColor(colors[2]);
        bitmapCanvasHolder.getCanvas().drawRect(half, 0.0f, threeQuarters, (float) dimension.getHeight(), paint);
        paint.setColor(colors[3]);
        bitmapCanvasHolder.getCanvas().drawRect(threeQuarters, 0.0f, (float) dimension.getWidth(), (float) dimension.getHeight(), paint);
    }

    void record() throws Exception {
        // The flag makes a call made while a recording is in progress return at once without doing
        // anything.
        if (!this.running) {
            this.running = true;
            File outputFile = ErrorReporter.createOutputFile(String.format(BitmapCanvasHolder.decodeString(""), new Object[]{"", ConfigManager.getInstance().getAppName(), ""}));
            ScreenRecorder screenRecorder = null;
            BitmapCanvasHolder bitmapCanvasHolder = null;
            try {
                Dimension dimension = new Dimension(ConfigManager.getInstance().getColorBarsWidth(), ConfigManager.getInstance().getColorBarsHeight());
                // The configured bit rate is multiplied by 1024, so a value of 512 passes 524288
                // to the encoder.
                int bitRate = ConfigManager.getInstance().getVideoBitRate() * 1024;
                int framesPerSecond = (int) ConfigManager.getInstance().getVideoFrameRate();
                long startTime = DeviceInfo.getElapsedRealtime();
                Logger.logFormatted(Logger.LEVEL_INFO, SensitiveViewMasker.decodeString(""), new Object[]{Integer.valueOf(dimension.getWidth()), Integer.valueOf(dimension.getHeight()), Integer.valueOf(framesPerSecond), outputFile.getAbsolutePath()});
                screenRecorder = new ScreenRecorder();
                screenRecorder.start(dimension.getWidth(), dimension.getHeight(), bitRate, framesPerSecond, outputFile.getAbsolutePath(), ConfigManager.getInstance().getCaptureModes().contains(CaptureMode.ENCODER_OPTION));
                bitmapCanvasHolder = new BitmapCanvasHolder(dimension.getWidth(), dimension.getHeight());
                Paint paint = new Paint();
                paint.setStrokeWidth(0.0f);
                drawColorBars(bitmapCanvasHolder, dimension, paint, this.barColorsA);
                // At 30 fps the loop encodes frames 0 to 120, which is 4 * fps + 1 frames: palette
                // A for frames 0 to 29, B from 30, A from 60 and B from 90 to 120.
                int frame = 0;
                long timestamp = 0L;
                // Switch the bar colours every framesPerSecond frames
                while (frame <= framesPerSecond * 4) {
                    if (frame == framesPerSecond || frame == framesPerSecond * 3) {
                        drawColorBars(bitmapCanvasHolder, dimension, paint, this.barColorsB);
                    }
                    if (frame == framesPerSecond * 2) {
                        drawColorBars(bitmapCanvasHolder, dimension, paint, this.barColorsA);
                    }
                    Logger.logFormatted(Logger.LEVEL_INFO, BitmapCanvasHolder.decodeString(""), new Object[]{Integer.valueOf(frame), Long.valueOf(timestamp)});
                    // The same bitmap is passed each time, so its contents change only at the
                    // palette switches above.
                    screenRecorder.encodeFrame(bitmapCanvasHolder, timestamp);
                    frame++;
                    // Integer division gives 33333 per frame at 30 fps, so frame 120 carries
                    // 3999960. A frame rate of 0 makes this division throw ArithmeticException,
                    // which the catch below handles like any other failure.
                    timestamp += 1000000 / framesPerSecond;
                }
                Logger.logMessage(Logger.LEVEL_INFO, SensitiveViewMasker.decodeString(""));
                screenRecorder.stop();
                Logger.logFormatted(Logger.LEVEL_INFO, BitmapCanvasHolder.decodeString(""), new Object[]{Long.valueOf(DeviceInfo.getElapsedRealtime() - startTime)});
                // On the success path the bitmap holder is finished only after the recorder has
                // stopped.
                bitmapCanvasHolder.finish();
            } catch (Exception e) {
                ErrorLogger.logException(e, SensitiveViewMasker.decodeString(""));
                // A failure while stopping is swallowed so the bitmap holder is still finished and
                // the partial file still deleted.
                try {
                    if (screenRecorder != null) {
                        screenRecorder.stop();
                    }
                } catch (Exception stopError) {
                    // the first error is the one logged
                }
                if (bitmapCanvasHolder != null) {
                    bitmapCanvasHolder.finish();
                }
                ErrorReporter.deleteFile(outputFile);
            } finally {
                // Reset even after a failure so a later call can record again.
                this.running = false;
            }
        }
    }

    static boolean isPrefixMatch(String value) {
        return value.startsWith("");
    }

    private ColorBarsRecorder() {
    }

    /**
     * The static synchronized method already holds the class monitor, so the inner block re-enters
     * the same lock. Only one instance is ever created, lazily on the first call.
     */
    public static synchronized ColorBarsRecorder getInstance() {
        ColorBarsRecorder colorBarsRecorder;
        synchronized (ColorBarsRecorder.class) {
            if (instance == null) {
                instance = new ColorBarsRecorder();
            }
            colorBarsRecorder = instance;
        }
        return colorBarsRecorder;
    }
}
