/*
 * Recomputes whether the keyboard is showing in fullscreen input mode while the metrics cache
 * reports landscape. Stores the result on the KeyboardMonitor and tells its listener only when the
 * value changes.
 */
package com.appsee;

class FullscreenUpdater implements Runnable {
	final KeyboardMonitor owner;
	final boolean fullscreen;

	@Override
	public void run() {
		boolean oldValue = owner.checkPending;
		owner.checkPending = DeviceInfo.getMetricsCache().isLandscape(!fullscreen) && owner.isKeyboardVisible() && owner.inputMethodManager.isFullscreenMode();
		if (oldValue != owner.checkPending && owner.listener != null)
			owner.listener.onFullscreenModeChanged(owner.checkPending);
	}

	FullscreenUpdater(KeyboardMonitor owner, boolean fullscreen) {
		this.owner = owner;
		this.fullscreen = fullscreen;
	}
}
