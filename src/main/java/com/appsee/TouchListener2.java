package com.appsee;

import android.view.MotionEvent;

interface TouchListener2 {
    public void onGesture(float f, short[] sArray, MotionEvent event);

    public void onGesture(int n, short[] sArray, MotionEvent event);
}
