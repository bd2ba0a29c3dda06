/*
 * Works out which screen the user is on and records a screen event when it changes. checkAndReport
 * takes the focused window, prefers its menu, classifies it as list, dialog, form or other, and
 * hands it to a type-specific reporter gated by its own ConfigManager flag. Each reporter builds a
 * signature, either a class name or a digest of visible text, and calls setTarget. setTarget keeps
 * a weak reference to the last target plus its signature and reports whether anything changed; an
 * event is recorded only then, and dialogShown follows the last accepted target.
 */
package com.appsee;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.MediaController;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

class ScreenReporter {
	private static ScreenReporter instance;

	/**
	 * Walks from the last character to the first, XORing characters alternately with 72 and 84,
	 * starting with 72 at the end. For a three-character input, index 2 uses 72, index 1 uses 84
	 * and index 0 uses 72; the output has the input's length.
	 */
	public static String xorDecode(String encoded) {
		int aChar = encoded.length();
		char[] ret = new char[aChar];
		while(--aChar >= 0) {
			char c = encoded.charAt(aChar);
			ret[aChar] = (char)(c ^ 72);
			if(--aChar < 0) {
				break;
			}
			c = encoded.charAt(aChar);
			ret[aChar] = (char)(c ^ 84);
		}
		return new String(ret);
	}
	
	/**
	 * A weak reference, so a window or menu is not kept reachable through it; getTarget returns
	 * null once it is collected.
	 */
	private WeakReference<Object> target;
	private String signature;
	
	private boolean dialogShown = false;
	
	/**
	 * Returns early unless the session clock has started and at least one of the three config
	 * flags is on. With no focused window it throws, unless the session is ending or stopped.
	 */
	void checkAndReport() throws Exception {
		if (!SessionClock.getInstance().isStarted()) {
			return;
		}
		if (!(ConfigManager.getInstance().isSessionStarted() || 
				ConfigManager.getInstance().isPaused() || ConfigManager.getInstance().isAutoStart())) {
			return;
		}
		
		WindowContext hook = WindowTracker.getInstance().getFocusedWindow();
		
		if (hook == null) {
			if (!SessionTracker.getInstance().isEndPending() && !SessionTracker.getInstance().isSessionStopped()) {
				throw new Exception(LabelStrings.decodeString(""));
			}
			
			return;
		}
		
	
		// An open menu takes precedence over its window.
		Object current = hook.getMenu();
		if (current == null) {
			current = hook;
		}
		ScreenType type = classifyTarget(current);
		
		
		Object oldTarget = getTarget();
		
		// Only format the message when debug logging is enabled
		if (Logger.isLoggable(Logger.LEVEL_DEBUG)) {
			java.lang.String format = ResourceStrings.decodeString("");
			java.lang.Object[] array = new Object[3];
			array[0] = type;
			array[1] = signature != null ? signature : LabelStrings.decodeString("");
			array[2] = oldTarget != null ? oldTarget.toString() : ResourceStrings.decodeString("");
			Logger.logFormatted(Logger.LEVEL_DEBUG,
					format,
					array);
		}
		
		// LIST needs isAutoStart and DIALOG needs isPaused. FORM and every other type need
		// isSessionStarted and are named by class through getTargetName.
		switch (type) {
			case LIST:
				if (ConfigManager.getInstance().isAutoStart()) {
					if (current instanceof Menu) {
						reportMenu(hook, (Menu)current);
					}
					else {
						reportListView((WindowContext)current);
					}
				}
				break;
			case DIALOG:
				if (ConfigManager.getInstance().isPaused()) {
					reportButtons((WindowContext)current);	
				}
								
				break;
			case FORM:
			default:
				if (ConfigManager.getInstance().isSessionStarted()) {
					oldTarget = getTargetName((WindowContext)current);
					if (setTargetNoForce(current, (String)oldTarget)) {
						EventRecorder.getInstance().record((String)oldTarget, type, true);
						Logger.logFormatted(Logger.LEVEL_INFO, LabelStrings.decodeString(""), (String)oldTarget);
					}
				}
				
				return;
		}					
	}


	


	/**
	 * Requires at least one visible AbsListView, then gathers the text of every TextView under the
	 * children of each shown list view with non-zero size. The signature digests the text count
	 * followed by all texts, so "A", "B" and "C" hash the string "3ABC".
	 */
	private void reportListView(WindowContext window) throws Exception {
		if (SessionClock.getInstance().isStarted() && ConfigManager.getInstance().isAutoStart()) {
			List<View> candidates = ViewUtils.findViewsOfClass(window.getView(), AbsListView.class);
			AbsListView listView = (AbsListView) ViewUtils.findFirstVisible(candidates);
			if (listView == null) {
				Logger.logMessage(Logger.LEVEL_DEBUG, LabelStrings.decodeString(""));
			}
			else {
			
				List<String> texts = new ArrayList<String>();
				for (View child : candidates) {
					if (!child.isShown() || child.getWidth() <= 0 || child.getHeight() <= 0) {
						continue;
					} 
					listView = (AbsListView) child;
		
					for (int i = 0; i < listView.getChildCount(); ++i) {
						List<View> childViews = ViewUtils.findViewsOfClass(listView.getChildAt(i), TextView.class);
						for (View childView : childViews) {
							TextView tv = (TextView) childView;
							texts.add(tv.getText().toString());
						}
					}
				}
				StringBuilder text = new StringBuilder(texts.size() * 50);
				text.append(texts.size());
				for (String s : texts) {
					text.append(s);
				}
				String signature = String.format(ResourceStrings.decodeString(""), Hex.digest(text.toString()));
				// With force=true, the same window object never re-reports, even if the list
				// contents changed.
				if (setTarget(window, signature, true)) {
					EventRecorder.getInstance().record(signature, ScreenType.LIST, true);
				}
			}
		}
		
	}
	
	boolean isDialogShown() {
		return dialogShown;
	}

	
	/**
	 * dialogShown is true only for a WindowContext whose resolved callback class name matches the
	 * decoded name, ignoring case; null and other targets clear it.
	 */
	private void updateDialogFlag(Object target) throws Exception {
		if (target == null || !(target instanceof WindowContext)) {
			dialogShown = false;
			return;
		}
		
		WindowContext hook = (WindowContext)target;
		Window.Callback callback = hook.resolveCallback();

		
		dialogShown = (callback != null && 
				callback.getClass().getName().equalsIgnoreCase(ResourceStrings.decodeString("")));
		
	}
	
	public static synchronized ScreenReporter getInstance() {
		if (instance == null) {
			instance = new ScreenReporter();
		}
		return instance;
	}

	private ScreenReporter() {
	}

	/**
	 * Clears the target and signature, unless the signature is already null, in which case
	 * setTarget reports no change.
	 */
	public void refresh() throws Exception {
		setTargetNoForce(null, null);
	}

	private Object getTarget() {
		return (target != null ? target.get() : null);
	}
	
	/**
	 * Menus and popup windows are lists. For a Window, an Activity callback gives FORM when at
	 * least two EditTexts and one Button are shown, else OTHER. A dialog callback gives OTHER for
	 * time or date pickers, LIST when a list view is shown, else DIALOG. Everything else is OTHER;
	 * for example, an activity with one shown EditText is OTHER.
	 */
	private ScreenType classifyTarget(Object target) throws Exception {
		if (target == null) {
			return ScreenType.OTHER;
		}
		
		if (target instanceof Menu) {
			return ScreenType.LIST;
		}
		
		WindowContext hook = (WindowContext)target;
		Object windowTarget = hook.getTarget();		
		boolean isWindow = windowTarget instanceof Window;
		boolean isPopup = windowTarget instanceof PopupWindow;
		if (isWindow) {
			Window.Callback callback = hook.resolveCallback();
			boolean isActivity = callback instanceof Activity;	
			
	        if (isActivity) {
	            return (ViewUtils.countShownInstances(hook.getView(), EditText.class) >= 2 &&
	                    ViewUtils.countShownInstances(hook.getView(), Button.class) > 0) ? ScreenType.FORM : ScreenType.OTHER;
	        }
			
			if (ViewUtils.isDialogCallback(callback)) {
				boolean isTimePicker = callback instanceof TimePickerDialog;
				boolean isDatePicker = callback instanceof DatePickerDialog;
				if (isTimePicker || isDatePicker) {
					return ScreenType.OTHER;
				}
	
				return (ViewUtils.countShownInstances(hook.getView(), AbsListView.class) > 0) ? ScreenType.LIST : ScreenType.DIALOG;
				
			}
		}
		else if (isPopup) {
			return ScreenType.LIST;
		}
		return ScreenType.OTHER;
	}

	/**
	 * Works only for hooked windows with a dialog callback and at least one visible button. The
	 * title comes from two nested reflective reads and counts only as a CharSequence. The message
	 * comes from android.R.id.message, and labels come from each shown button with non-zero size.
	 * HashedBatch hashes these, and on a change both the screen event and the batch are recorded.
	 */
	private void reportButtons(WindowContext hook) throws Exception {
		if (!(SessionClock.getInstance().isStarted() && ConfigManager.getInstance().isPaused())) {
			return;
		}
		Window.Callback callback = hook.resolveCallback();
		if (!(hook.isWindowHooked() && ViewUtils.isDialogCallback(callback))) {
			Logger.logMessage(Logger.LEVEL_DEBUG, LabelStrings.decodeString(""));
			return;
		}
		List<View> candidates = ViewUtils.findViewsOfClass(hook.getView(), Button.class);
		View firstButton = ViewUtils.findFirstVisible(candidates);
		if (firstButton == null) {
			Logger.logMessage(Logger.LEVEL_DEBUG, ResourceStrings.decodeString(""));
			return;
		}
		
		Object title = ReflectionUtils.readField(ReflectionUtils.readField(callback, LabelStrings.decodeString("")), ResourceStrings.decodeString(""));
		String dialogTitle = (title != null && title instanceof CharSequence) ? title.toString() : "";
		
		String dialogMessage = "";
		
			
			TextView dialogMessageTextView = (TextView) hook.getWindow().findViewById(android.R.id.message);
			if (dialogMessageTextView != null) {
				dialogMessage = dialogMessageTextView.getText().toString();
			}
			
			
		
				
		List<String> buttons = new ArrayList<String>();
		for (View v : candidates) {
			if ((v != null && v instanceof Button && v.isShown() && v.getWidth() > 0 && v.getHeight() > 0)) {
				buttons.add(((Button)v).getText().toString());
			}
		}
		HashedBatch ordered = new HashedBatch(dialogTitle, dialogMessage, buttons);
		String hash = ordered.getHash();
		
		if (setTargetNoForce(hook, hash)) {
			EventRecorder.getInstance().record(hash, ScreenType.DIALOG, true);
			EventRecorder.getInstance().record(ordered, hash);
			Logger.logFormatted(Logger.LEVEL_INFO, LabelStrings.decodeString(""), hash);
		}
	}

	/**
	 * Returns false with no update when force is set and the target is the same object, when both
	 * signatures are null, or when the signatures are equal. For example, current "x" and new "x"
	 * is no change whatever the target. Otherwise it stores both and recomputes dialogShown.
	 */
	private boolean setTarget(Object newTarget, String newSignature, boolean force) throws Exception {
		if ((force && newTarget == getTarget()) ||
			(signature == null && newSignature == null) ||
			(signature != null && signature.equals(newSignature))) {
			return false;
		}
		target = new WeakReference<Object>(newTarget);
		signature = newSignature;
		updateDialogFlag(newTarget);
		return true;
	}

	private boolean setTargetNoForce(Object newTarget, String newSignature) throws Exception {
		return setTarget(newTarget, newSignature, false);
	}
	/**
	 * No target gives an empty name. A Window with a callback is named by the callback's class:
	 * the name is replaced by a fixed decoded name when the Hex check holds, or cut to the text
	 * after the last decoded separator when that separator appears past index 0. A callback-less
	 * Window containing a MediaController is named MediaController; anything else uses the
	 * target's full class name.
	 */
	private String getTargetName(WindowContext hook) throws Exception {
		Object windowTarget = hook.getTarget();
		
		if (windowTarget == null) {
			return "";
		}
		Window.Callback callback = hook.resolveCallback();
		
		if ((windowTarget instanceof Window)) {
			if (callback != null) {
				String className = callback.getClass().getName();
				if (Hex.isObfuscated(className)) {
					className = ResourceStrings.decodeString("");
				}
				else if (className.lastIndexOf(LabelStrings.decodeString("")) > 0) {
					className = className.substring(className.lastIndexOf(ResourceStrings.decodeString("")) + 1);
				}
				return className;
			}
			else if (hook.getView() != null && ViewUtils.containsInstanceOf(hook.getView(), MediaController.class)) {
				return MediaController.class.getSimpleName();
			}
		}
		
		return windowTarget.getClass().getName();
	}

	/**
	 * Needs the auto-start config and at least one view in the window. The signature digests the
	 * view count followed by each menu item title found, and the menu itself becomes the target.
	 */
	private void reportMenu(WindowContext window, Menu menu) throws Exception {
		if (menu == null) {
			return;
		}
		if ((!SessionClock.getInstance().isStarted() || !ConfigManager.getInstance().isAutoStart())) {
			return;
		}
		List<View> views = window.getViews();
		if ((views == null || views.isEmpty())) {
			Logger.logMessage(Logger.LEVEL_DEBUG, LabelStrings.decodeString(""));
			return;
		}
		
			
			StringBuilder text = new StringBuilder(views.size() * 50);
			text.append(views.size());
			for (View child : views) {
				MenuItem item = ViewUtils.getMenuItem(child);
				if (item != null && item.getTitle() != null) {
					text.append(item.getTitle().toString());
				}
			}
			String signature = String.format(ResourceStrings.decodeString(""), Hex.digest(text.toString()));
			if (setTargetNoForce(menu, signature)) {
					EventRecorder.getInstance().record(signature, ScreenType.LIST, true);
			}			
	}
}
