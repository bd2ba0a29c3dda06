/*
 * Receives two-finger gestures: one overload gets an angle, the other an int change in distance,
 * each with the pointer ids and event.
 */
package com.appsee;

import android.view.MotionEvent;

interface TwoFingerGestureListener {
    public void onGesture(float angle, short[] pointerIds, MotionEvent event);

    public void onGesture(int distanceChange, short[] pointerIds, MotionEvent event);
}
