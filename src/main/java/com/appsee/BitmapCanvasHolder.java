/*
 * Owns an ARGB_8888 bitmap and a canvas that draws into it, and delays recycling the bitmap while
 * someone holds the lock. lock or tryLock claim exclusive use, unlock releases it, and finish
 * marks the holder done. Whichever of unlock and finish runs last recycles the bitmap. After that,
 * both getters return null.
 */
package com.appsee;

import android.graphics.Bitmap;
import android.graphics.Canvas;

class BitmapCanvasHolder {
    /**
     * Set while a caller is drawing. It blocks a second lock and makes finish defer recycling to
     * unlock.
     */
    private boolean locked = false;
    private boolean finished = false;
    private Bitmap bitmap;
    private Canvas canvas;

    public synchronized void unlock() {
        this.locked = false;
        if (this.finished) {
            recycle();
        }
    }

    /**
     * Non-throwing form of lock: it returns false instead of failing when the holder is already
     * locked or finished.
     */
    public synchronized boolean tryLock() {
        boolean retval = true;
        synchronized (this) {
            if (this.locked || this.finished) {
                retval = false;
            } else {
                this.locked = true;
            }
        }
        return retval;
    }

    public synchronized void finish() {
        this.finished = true;
        if (!this.locked) {
            recycle();
        }
    }

    public BitmapCanvasHolder(int width, int height) {
        this.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        this.canvas = new Canvas(this.bitmap);
    }

    /**
     * Throws when the holder is already locked or finished, so callers that cannot rule those
     * states out should use tryLock.
     */
    public synchronized void lock() {
        if (this.locked) {
            throw new RuntimeException(ScreenRecorder.xorDecode(""));
        } else if (this.finished) {
            throw new RuntimeException(HandlerTaskScheduler.decodeString(""));
        } else {
            this.locked = true;
        }
    }

    private synchronized void recycle() {
        if (this.bitmap != null) {
            this.bitmap.recycle();
        }
        this.bitmap = null;
        this.canvas = null;
    }

    public synchronized Bitmap getBitmap() {
        return this.bitmap;
    }

    public synchronized Canvas getCanvas() {
        return this.canvas;
    }

    // Decodes an obfuscated string by XOR-ing characters with alternating keys, starting from the end.
    public static String decodeString(String str) {
        int len = str.length();
        char[] retval = new char[len];
        // Keys alternate from the last character backwards: for a length-3 string, index 2 uses
        // 115, index 1 uses 31 and index 0 uses 115 again.
        int key = 115;
        int i = len - 1;
        while (i >= 0) {
            retval[i] = (char) (str.charAt(i) ^ key);
            key = 31;
            i--;
            if (i < 0)
                break;
            retval[i] = (char) (str.charAt(i) ^ key);
            key = 115;
            i--;
        }
        return new String(retval);
    }
}
