/*
 * Holds one captured frame: its timestamp, the rectangles of tracked views, the orientation and
 * the bitmap holder it was drawn into.
 */
package com.appsee;

import android.graphics.Rect;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class FrameState {
    private long timestamp;
    private List<Rect> viewRects;
    private Orientation layout;
    private BitmapCanvasHolder frame;

    public FrameState() {
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }


    /**
     * Keeps only the map's Rect values, in a new list. A null or empty map leaves the previous
     * list, or null, in place.
     */
    public void setViewRects(HashMap<View, Rect> viewRects) {
        if (viewRects != null && !viewRects.isEmpty()) {
            this.viewRects = new ArrayList<Rect>(viewRects.values());
        }
    }

    public List<Rect> getViewRects() {
        return viewRects;
    }



    public Orientation getLayout() {
        return layout;
    }

    public void setLayout(Orientation layout) {
        this.layout = layout;
    }

    public void setFrame(BitmapCanvasHolder frame) {
        this.frame = frame;
    }

    public BitmapCanvasHolder getFrame() {
        return frame;
    }
}
