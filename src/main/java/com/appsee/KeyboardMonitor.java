/*
 * Tracks whether the soft keyboard is shown, using two sources. onEvent reacts to named events and
 * back-key releases, while checkKeyboard measures each tracked window's visible frame against the
 * display size. Both paths go through setKeyboardVisible, which updates keyboardVisible under lock
 * and tells the StateListener only on a real change. When the keyboard is shown, it also asks
 * scheduleCheck to post a FullscreenUpdater to the main thread after postDelayMs. Before
 * measuring, checkKeyboard swaps two InputMethodManager fields for reflective proxies built from
 * the static interface arrays that the singleton's constructor fills.
 */
package com.appsee;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Locale;

class KeyboardMonitor {
	private final static String windowProxyType = "";
	/**
	 * Debounce in milliseconds: checkKeyboard flips the state only when more than this has passed
	 * since lastChangeTime.
	 */
	private final static long minToggleIntervalMs = 500;
	private final static String imeProxyType = "";
	private final static String emptyText = "";
	private final static String blankText = "";
	private static KeyboardMonitor instance;
	private static Class<?>[] imeInterfaces;
	/**
	 * Delay in milliseconds before the FullscreenUpdater posted by scheduleCheck runs.
	 */
	final static long postDelayMs = 1000;
	private static Class<?>[] windowInterfaces;
	private final static String noText = "";
	private boolean keyboardVisible;
	/**
	 * Elapsed-realtime stamp of the last setKeyboardVisible call, including calls that return
	 * early in multi-window mode.
	 */
	private long lastChangeTime = 0;
	StateListener listener = null;
	/**
	 * True while a delayed FullscreenUpdater is posted; checkKeyboard skips measuring while it is
	 * set, and hiding the keyboard clears it.
	 */
	boolean checkPending = false;
	InputMethodManager inputMethodManager = (InputMethodManager)ApplicationHolder.getApplication().getSystemService(NamedStringList.decodeString(""));
	private WindowManager windowManager = (WindowManager)ApplicationHolder.getApplication().getSystemService(NamedStringList.decodeString(""));

	private final Object lock = new Object();
	private DisplayMetrics displayMetrics = new DisplayMetrics();
	private Rect visibleFrame = new Rect();
	
	/**
	 * Does nothing on API 28 and above. Otherwise it reads the named field of inputMethodManager
	 * and, only if its runtime class is exactly typeName, replaces it with a dynamic proxy whose
	 * ProxyHandler wraps the original. Afterwards the field holds a generated proxy class, so
	 * later calls do not wrap it twice.
	 */
	private void installProxy(Class<?>[] interfaces,
			String typeName, String fieldName) throws Exception {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			return;
		}
		Context context = ApplicationHolder.getApplication();
		Object manager = ReflectionUtils.readField(inputMethodManager, fieldName);
		if (manager != null && manager.getClass().equals(Class.forName(typeName))) {
			Object proxy = Proxy.newProxyInstance(context.getClassLoader(), interfaces, new ProxyHandler(this, manager));
			ReflectionUtils.setField(inputMethodManager, fieldName, proxy);	
		}
	}

	/**
	 * Runs only when the session clock has started, the config is expanded and touch handling is
	 * on.
	 */
	void checkKeyboard() throws Exception {
		if (!(SessionClock.getInstance().isStarted() && ConfigManager.getInstance().isExpanded())) {
			return;
		}
		if (!ConfigManager.getInstance().isHandleTouch()) {
			return;
		}		
		
		installProxy(windowInterfaces, windowProxyType, NamedStringList.decodeString(""));
		installProxy(imeInterfaces, imeProxyType, NamedStringList.decodeString(""));		
		
		// The proxies are installed before this check, so they go in even while a delayed check is
		// pending.
		if (checkPending) {
			return;
		}
		if (WindowTracker.getInstance().isMultiWindowActive()) {
			return;
		}
		List<WindowContext> windows = WindowTracker.getInstance().getWindows();
		if (windows == null || windows.isEmpty()) {
			return;
		}
		boolean isKeyboardVisible = false;
		long keyboardHeight = 0;
		int count = 0;
		// A tracked window with a null window or view aborts the whole check without changing
		// state.
		while (count < windows.size()) {
			WindowContext windowContext = windows.get(count);
					
			if (windowContext.getWindow() == null) {
				return;
			}
			
			View view = windowContext.getView();
			if (view == null) {
				return;
			}
			windowManager.getDefaultDisplay().getMetrics(displayMetrics);
			view.getWindowVisibleDisplayFrame(visibleFrame);

			// Only windows whose visible frame spans the full display width are measured. Example:
			// a display height of 2000, a frame bottom of 1200 and a sample ratio of 0.15 give a
			// gap of 800. That is over the 300 threshold, so the keyboard counts as visible and
			// keyboardHeight becomes 800.
			if (visibleFrame.width() == displayMetrics.widthPixels) {
				isKeyboardVisible |= Math
						.abs(displayMetrics.heightPixels - visibleFrame.bottom) > displayMetrics.heightPixels
						* ConfigManager.getInstance().getSampleRatio();
				// keyboardHeight keeps the gap from the last full-width window whose bottom
				// differs from the display height, even when that gap is under the threshold.
				if (visibleFrame.bottom != displayMetrics.heightPixels) {
					keyboardHeight = Math.abs(displayMetrics.heightPixels - visibleFrame.bottom);
				}
			}
			++count;
		}
		long now = DeviceInfo.getElapsedRealtime();
		long toggleInterval = now - lastChangeTime;
		// The state changes only on a real flip after the debounce: with the last change at 10000
		// ms and now at 10400 ms, 400 is not above 500, so nothing happens.
		if (isKeyboardVisible() != isKeyboardVisible && toggleInterval > minToggleIntervalMs) {
			setKeyboardVisible(isKeyboardVisible, String.format(Locale.US, NamedStringList.decodeString(""),
					keyboardHeight), true);
		}
	}
	
	/**
	 * Fills the static interface arrays used by installProxy; if a class lookup fails, the error
	 * is logged and that array, and any array after it, stays unassigned.
	 */
	private KeyboardMonitor() {
		try
		{
			windowInterfaces = new Class<?>[] {
					Class.forName("") 
			};
			imeInterfaces = new Class<?>[] {
					Class.forName("") 
			};
		}
		catch (ClassNotFoundException e) {
			ErrorLogger.logException(e, NamedStringList.decodeString(""));
		}
	}
	
	void setListener(StateListener listener) {
		this.listener = listener;
	}
	
	boolean isCheckPending() {
		synchronized (lock) {
			return checkPending;
		}
	}

	public static synchronized KeyboardMonitor getInstance() {
		if (instance == null) {
			instance = new KeyboardMonitor();
		}
		return instance;
	}

	/**
	 * The flag is true for PORTRAIT or LANDSCAPE; scheduleCheck posts a delayed update only if the
	 * keyboard is already visible.
	 */
	void onWindowEvent(Orientation layout) {
		boolean isKeyboardVisible = layout == Orientation.PORTRAIT ||  
				layout == Orientation.LANDSCAPE;
		scheduleCheck(isKeyboardVisible, true);
	}
	
	
	
	boolean isKeyboardVisible() {
		synchronized (lock) {
			return keyboardVisible;	
		}
		
	}
	
	
	/**
	 * Two event names mark the keyboard shown and two mark it hidden. A back-key release in
	 * args[1] while the keyboard is visible marks it hidden, and one more event records the app
	 * going to the background. Changes made here pass schedule=false.
	 */
	void onEvent(String event, Object[] args) throws Exception {
		if (event.equals(NamedStringList.decodeString(""))
				|| event.equals(
						NamedStringList.decodeString(""))) {
			setKeyboardVisible(true, NamedStringList.decodeString(""),
					false);
		} else if (event.equals(NamedStringList.decodeString(""))
				|| event.equals(
						NamedStringList.decodeString(""))) {

			setKeyboardVisible(false, NamedStringList.decodeString(""),
					false);
		} else if (event.equals(NamedStringList.decodeString(""))) {
			if (args != null && args.length >= 2 && args[1] instanceof KeyEvent) {
				KeyEvent keyEvent = (KeyEvent) args[1];
				if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK
						&& keyEvent.getAction() == KeyEvent.ACTION_UP
						&& isKeyboardVisible()) {
					setKeyboardVisible(false,
							NamedStringList
									.decodeString(""),
							false);
				}
			}
		} else if (event.equals(NamedStringList.decodeString(""))) {
			SessionController.getInstance().recordBackground();
		}
	}

	/**
	 * Stamps lastChangeTime first, so even an ignored show request restarts the debounce. A show
	 * request is dropped while multi-window is active; a hide is always applied.
	 */
	private void setKeyboardVisible(boolean visible, String desc, boolean schedule) throws Exception {

		lastChangeTime = DeviceInfo.getElapsedRealtime();
		
		if (visible && WindowTracker.getInstance().isMultiWindowActive()) {
			return;
		}
		synchronized (lock) {
			Logger.logFormatted(Logger.LEVEL_INFO,
					NamedStringList.decodeString(
							""),
					visible, desc);
	
			boolean prevState = keyboardVisible;
			keyboardVisible = visible;
	
			if (keyboardVisible) {
				// Showing asks for a delayed check, passing isLandscape(!schedule).
				scheduleCheck(DeviceInfo.getMetricsCache().isLandscape(schedule ? false : true), schedule);
			} else {
				// Clears only the flag; an updater that is already posted stays queued.
				checkPending = false;
			}
	
			// The listener hears only real changes and receives checkPending as left by the step
			// above.
			if (listener != null && visible != prevState) {
				listener.onStateChanged(visible, checkPending);
			}
		}
	}
	
	/**
	 * Posts only when delayedOrientation is true and the keyboard is currently visible; otherwise
	 * it clears checkPending. Each call posts a new runnable on the main looper.
	 */
	private void scheduleCheck(boolean delayedOrientation, boolean postDelayed) {
		if (!(delayedOrientation && isKeyboardVisible())) {
			checkPending = false;
			return;
		}

		checkPending = true;

		(new Handler(Looper.getMainLooper())).postDelayed(
				new FullscreenUpdater(this, postDelayed), postDelayMs);
	}
}
