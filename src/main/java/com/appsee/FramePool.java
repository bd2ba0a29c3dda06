/*
 * Keeps a reusable set of BitmapCanvasHolder frames, all of one size. allFrames owns every frame
 * created, and available lists the ones free to hand out. acquire takes frames from the front of
 * available. recycle clears a frame to black, unlocks it and returns it. close empties available,
 * so acquire yields null until resize reopens the pool. resize either rebuilds everything for a
 * new size or refills available from allFrames and adjusts the frame count.
 */
package com.appsee;

import android.graphics.Canvas;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

class FramePool {

    private final List<BitmapCanvasHolder> available = new ArrayList<BitmapCanvasHolder>();
    private final List<BitmapCanvasHolder> allFrames = new ArrayList<BitmapCanvasHolder>();

    private int height;
    private int width;
    private boolean closed = false;
    /**
     * Tracks the size of allFrames. addFrame raises it, the shrink loop in resize lowers it, and
     * dispose and init reset it to zero.
     */
    private int frameCount;
    
    FramePool(int frameRate, int width, int height) {
        init(frameRate, width, height);
    }

    /**
     * Calls finish on every frame ever created, including frames callers still hold.
     */
    private synchronized void dispose() {
        close();

        for (int i = 0; i < allFrames.size(); i++) {
            allFrames.get(i).finish();
        }

        allFrames.clear();
        frameCount = 0;
    }

    /**
     * Returns null with a warning when the pool is closed or every frame is out, so callers must
     * check for null.
     */
    synchronized BitmapCanvasHolder acquire() throws Exception {
        BitmapCanvasHolder frame = null;

        if (closed) {
            Logger.logMessage(Logger.LEVEL_WARN, NamedStringList.decodeString(""));
        } else if (available.isEmpty()) {
            Logger.logMessage(Logger.LEVEL_WARN, ErrorLogger.decodeString(""));
        } else {
            frame = available.remove(0);
        }

        return frame;
    }

    synchronized void resize(int frameRate, int width, int height) {
        if (width != this.width || height != this.height) {
            Logger.logMessage(Logger.LEVEL_INFO, ErrorLogger.decodeString(""));
            
            dispose();
            init(frameRate, width, height);
        } else {
            // Same size: every frame, including any still held by callers, goes back into
            // available and the pool reopens.
            available.clear();
            closed = false;
            available.addAll(allFrames);

            if (frameRate != frameCount) {
                if (frameRate > frameCount) {
                    // Growing from 5 to 8 adds 3 frames of the current size.
                    int toAdd = frameRate - frameCount;
                    Logger.logFormatted(Logger.LEVEL_INFO, NamedStringList.decodeString(""), toAdd);
                    for (int i = 0; i < toAdd; i++) {
                        addFrame(this.width, this.height);
                    }
                } else {
                    // Removes the frames at available indices toRemove down to 1. Going from 8 to
                    // 5 removes indices 3, 2 and 1 and leaves frameCount at 5.
                    int toRemove = frameCount - frameRate;
                    Logger.logFormatted(Logger.LEVEL_INFO, ErrorLogger.decodeString(""), toRemove);
                    for (int i = toRemove; i > 0; i--) {
                        BitmapCanvasHolder frame = available.get(i);
                        available.remove(frame);
                        allFrames.remove(frame);
                        frame.finish();
                        frameCount--;
                    }
                }
            }
        }
    }

    private synchronized void init(int frameRate, int width, int height) {
        // Only the count is reset here. The lists are already empty, either from construction or
        // from dispose.
        this.frameCount = 0;
        this.closed = false;
        this.width = width;
        this.height = height;

        for (int i = 0; i < frameRate; i++) {
            addFrame(this.width, this.height);
        }
    }

    void refill() {
        addFrame(width, height);
    }
    
    private synchronized void addFrame(int width, int height) {
        BitmapCanvasHolder frame = new BitmapCanvasHolder(width, height);
        available.add(frame);
        allFrames.add(frame);
        frameCount++;
    }

    synchronized void recycle(BitmapCanvasHolder frame) {
        // Recycling into a closed pool does nothing: the frame is neither cleared nor unlocked.
        if (frame == null || closed) {
            return;
        }

        Canvas canvas = frame.getCanvas();

        canvas.drawColor(Color.BLACK);
        frame.unlock();

        // This check stops a frame from being listed twice when resize has already put it back.
        if (!available.contains(frame)) {
            available.add(frame);
        }
    }

    synchronized void close() {
        // A mismatch here means some frames are still out. It is only logged, and recycle ignores
        // those frames once the pool is closed.
        if (frameCount != available.size() && !closed) {
            Logger.logMessage(Logger.LEVEL_INFO, NamedStringList.decodeString(""));
        }

        available.clear();
        closed = true;
    }

    // Walks from the end, XOR-ing characters alternately with 0x55 and 7.
    public static String decodeString(String encoded) {
        int length = encoded.length();
        char[] chars = new char[length];
        // For length 4, indices 3 and 1 use 0x55 and indices 2 and 0 use 7. For length 3, indices
        // 2 and 0 use 0x55.
        int i = length - 1;
        while (i >= 0) {
            char current = encoded.charAt(i);
            int next = i - 1;
            chars[i] = (char) (current ^ 0x55);
            if (next < 0) {
                break;
            }
            i = next - 1;
            chars[next] = (char) (encoded.charAt(next) ^ 7);
        }
        return new String(chars);
    }

}
