/*
 * Callback that receives each MotionEvent passed to dispatchTouch.
 */
package com.appsee;

import android.view.MotionEvent;

interface TouchListener {
	public void dispatchTouch(MotionEvent ev);
}
