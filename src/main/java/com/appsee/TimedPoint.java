/*
 * Stores a mutable x, y position with a timestamp, tied to an owning TouchTracker.
 */
package com.appsee;

class TimedPoint {
    final TouchTracker owner;

    public TimedPoint(TouchTracker owner, float x, float y, long timestamp) {
        this.owner = owner;
        this.x = x;
        this.y = y;
        this.timestamp = timestamp;
    }

    public float x;
    public float y;
    public long timestamp;
}
