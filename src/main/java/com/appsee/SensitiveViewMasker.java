/*
 * Singleton that works out which on-screen views must be hidden and records their screen
 * rectangles for each root view. Callers mark views or view ids as masked or unmasked. refreshMask
 * refreshes a snapshot of those marks, then walks each shown root depth-first and stores a
 * rectangle for every view that shouldMask accepts and that passes the visibility checks. A secure
 * window's root is stored under a null key instead of being walked. getRectCache exposes the
 * result, which refreshMask and clearRectCache empty.
 */
package com.appsee;

import android.annotation.TargetApi;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

class SensitiveViewMasker {
    private static SensitiveViewMasker instance;
    private static final String EXCLUDE_PREFIX = "";
    private static final String ANY_TAG = "";
    /**
     * Weak references, so a marked view is not kept alive; entries whose view has been collected
     * are skipped by the comparisons.
     */
    List<WeakReference<View>> maskedViews = new ArrayList();
    List<WeakReference<View>> unmaskedViews = new ArrayList();
    /**
     * Each set is guarded by synchronizing on the set itself; addMaskedId and removeMaskedId move
     * an id from one set to the other, so the latest call decides.
     */
    final HashSet<Integer> maskedIds = new HashSet<Integer>();
    final HashSet<Integer> unmaskedIds = new HashSet<Integer>();
    /**
     * Maps a root view to rectangles keyed by weak references to masked views; a null key holds
     * the root's own rectangle, stored for secure windows.
     */
    private final HashMap<View, HashMap<WeakReference<View>, Rect>> rectCache = new HashMap();
    /**
     * Read by shouldMask instead of the live lists and sets; refreshMask calls its refresh before
     * each walk.
     */
    private MaskSnapshot viewState = new MaskSnapshot(this);

    private SensitiveViewMasker() {
    }

    public static synchronized SensitiveViewMasker getInstance() {
        return SensitiveViewMasker.instance == null ? (SensitiveViewMasker.instance = new SensitiveViewMasker()) : SensitiveViewMasker.instance;
    }

    void refreshMask(List<View> list) throws Exception {
        synchronized (this.rectCache) {
            this.rectCache.clear();
        }
        // The cache is already cleared, so a call before the session starts, or with a null or
        // empty list, leaves nothing cached.
        if (!SessionClock.getInstance().isStarted()) {
            return;
        }
        if (list != null) {
            if (list.isEmpty()) {
                return;
            }
            this.viewState.refresh();
            int count = list.size();
            for (int i = 0; i < count; ++i) {
                View view = list.get(i);
                // Secure windows are cached whole inside isSecureWindow and are not walked, and
                // roots that are not shown are skipped.
                if (this.isSecureWindow(view)) continue;
                if (!view.isShown()) continue;
                // The root is passed as both the first node to visit and the cache key for every
                // masked view found beneath it.
                this.collectViews(view, list, view);
            }
            return;
        }
    }

    void clearRectCache() {
        synchronized (this.rectCache) {
            this.rectCache.clear();
        }
    }

    /**
     * Visits children before the view itself, so a masked group and its masked descendants are all
     * cached under the same root.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void collectViews(View view, List<View> list, View root) {
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup)view;
            int count = viewGroup.getChildCount();
            for (int i = 0; i < count; ++i) {
                this.collectViews(viewGroup.getChildAt(i), list, root);
            }
        }
        // Cached only if it should be masked, is shown and, from Honeycomb on, has alpha above
        // zero; when recording is active the visibility and cover checks are skipped, otherwise it
        // must be sufficiently visible and not covered by a later root.
        if (this.shouldMask(view) && view.isShown() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB || !(view.getAlpha() <= 0.0f)) && (ConfigManager.getInstance().isRecordingActive() || ViewUtils.isSufficientlyVisible(view) && !this.isCoveredBy(view, list))) {
            this.cacheRect(root, view, ViewUtils.getScreenRect(view));
        }
    }

    /**
     * Removing from the unmasked set first keeps the id in the masked set only; removeMaskedId
     * does the reverse.
     */
    void addMaskedId(int id) {
        synchronized (this.unmaskedIds) {
            this.unmaskedIds.remove(id);
        }
        synchronized (this.maskedIds) {
            this.maskedIds.add(id);
        }
    }

    /**
     * Same move for a single view: the unmasked list loses it and the masked list gains it at most
     * once.
     */
    void addMaskedView(View view) {
        this.removeView(this.unmaskedViews, view);
        this.addIfAbsent(this.maskedViews, view);
    }

    /**
     * Compares against live referents with equals, so repeating a call for the same view adds only
     * one entry.
     */
    private void addIfAbsent(List<WeakReference<View>> list, View view) {
        synchronized (list) {
            int count = list.size();
            for (int i = 0; i < count; ++i) {
                WeakReference<View> weakReference = list.get(i);
                if (weakReference.get() == null || !weakReference.get().equals(view)) continue;
                return;
            }
            list.add(new WeakReference<View>(view));
        }
    }

    /**
     * Besides moving the id, this drops every masked view reference whose live view has that id,
     * while the maskedIds lock is held.
     */
    void removeMaskedId(int id) {
        synchronized (this.maskedIds) {
            this.maskedIds.remove(id);
            this.removeViewsById(this.maskedViews, id);
        }
        synchronized (this.unmaskedIds) {
            this.unmaskedIds.add(id);
        }
    }

    void removeMaskedView(View view) {
        this.removeView(this.maskedViews, view);
        this.addIfAbsent(this.unmaskedViews, view);
    }

    private void removeView(List<WeakReference<View>> list, View view) {
        this.removeMatching(list, view, null);
    }

    private void removeViewsById(List<WeakReference<View>> list, int id) {
        this.removeMatching(list, null, id);
    }

    // Removes entries matching the given id, or the given view when no id is passed.
    private void removeMatching(List<WeakReference<View>> list, View view, Integer id) {
        WeakReference<View> reference;
        synchronized (list) {
            // Walks backward so removing index i does not shift the entries still to be visited.
            for (int i = list.size() - 1; i >= 0; --i) {
                reference = list.get(i);
                // With an id and a live view, an entry is removed only when the view's id equals
                // it; otherwise it is removed only when the live view equals the given view, so
                // cleared references are always kept.
                if (reference.get() != null && id != null ? reference.get().getId() != id : reference.get() == null || !reference.get().equals(view)) continue;
                list.remove(i);
            }
        }
    }

    /**
     * Decides in a fixed order: explicit unmasks first, then configured EditText input types, then
     * text fields when frame tracking is on, then configured classes, then explicit masks;
     * anything unmatched is not masked.
     */
    private boolean shouldMask(View view) {
        int n;
        if (this.viewState.unmaskedIds.contains(view.getId())) {
            if (Logger.isLoggable(Logger.LEVEL_DEBUG)) {
                Logger.logFormatted(Logger.LEVEL_DEBUG, TouchTracker.xorDecode(""), ViewUtils.describeView(view));
            }
            return false;
        }
        int n2 = this.viewState.unmaskedViews.size();
        for (n = 0; n < n2; ++n) {
            WeakReference weakReference = this.viewState.unmaskedViews.get(n);
            if (weakReference.get() == null || !weakReference.get().equals(view)) continue;
            if (Logger.isLoggable(Logger.LEVEL_DEBUG)) {
                Logger.logFormatted(Logger.LEVEL_DEBUG, BitmapCanvasHolder.decodeString(""), ViewUtils.describeView(view));
            }
            return false;
        }
        // Password input types
        if (ConfigManager.getInstance().isDisabled() && EditText.class.isInstance(view) && (this.hasFlag(n = ((EditText)view).getInputType(), 129) || this.hasFlag(n, 145) || this.hasFlag(n, 18) || this.hasFlag(n, 225))) {
            if (Logger.isLoggable(Logger.LEVEL_DEBUG)) {
                Logger.logFormatted(Logger.LEVEL_DEBUG, TouchTracker.xorDecode(""), ViewUtils.describeView(view));
            }
            return true;
        }
        // Any EditText or AutoCompleteTextView is masked here, whatever its input type.
        if (ConfigManager.getInstance().isFrameTracking()) {
            if (EditText.class.isInstance(view) || AutoCompleteTextView.class.isInstance(view)) {
                if (Logger.isLoggable(Logger.LEVEL_DEBUG)) {
                    Logger.logFormatted(Logger.LEVEL_DEBUG, BitmapCanvasHolder.decodeString(""), ViewUtils.describeView(view));
                }
                return true;
            }
        }
        // Entries that are not Class objects are ignored; the view is masked by the first listed
        // class it is an instance of.
        List<Object> list = ConfigManager.getInstance().getEntries("");
        if (list != null) {
            if (!list.isEmpty()) {
                n2 = list.size();
                for (n = 0; n < n2; ++n) {
                    Object e = list.get(n);
                    if (e == null) continue;
                    if (!(e instanceof Class)) continue;
                    if (!((Class)e).isInstance(view)) continue;
                    if (!Logger.isLoggable(Logger.LEVEL_DEBUG)) return true;
                    Logger.logFormatted(Logger.LEVEL_DEBUG, TouchTracker.xorDecode(""), ((Class)e).getName(), ViewUtils.describeView(view));
                    return true;
                }
            }
        }
        // An id match does not return here; it adds the view to the shared masked list, and the
        // result still depends on the snapshot's view list below.
        if (this.viewState.maskedIds.contains(view.getId())) {
            this.addMaskedView(view);
        }
        n2 = this.viewState.maskedViews.size();
        for (n = 0; n < n2; ++n) {
            WeakReference weakReference = this.viewState.maskedViews.get(n);
            if (weakReference.get() == null || !weakReference.get().equals(view)) continue;
            if (Logger.isLoggable(Logger.LEVEL_DEBUG)) {
                Logger.logFormatted(Logger.LEVEL_DEBUG, BitmapCanvasHolder.decodeString(""), ViewUtils.describeView(view));
            }
            return true;
        }
        return false;
    }

    /**
     * Checks roots from the end of the list back to the view's own root and counts the view as
     * covered if one of them fully contains its screen rectangle; with the session-check setting
     * on, no root is checked.
     */
    private boolean isCoveredBy(View view, List<View> list) {
        boolean bl = ConfigManager.getInstance().isSessionCheck();
        if (bl) {
            return false;
        }
        int n = list.size() - 1;
        while (n >= 0) {
            View view2 = list.get(n);
            // Stopping at the view's own root means only roots listed after it can cover it; if
            // that root is absent, every root is checked.
            if (view.getRootView() == view2) break;
            bl = ViewUtils.getScreenRect(view2).contains(ViewUtils.getScreenRect(view));
            if (bl) {
                return true;
            }
            --n;
        }
        return false;
    }

    /**
     * For a window flagged FLAG_SECURE, unless strict mode is on, caches the root's full screen
     * rectangle under a null key and returns true, so refreshMask skips walking it.
     */
    private boolean isSecureWindow(View view) {
        WindowContext windowHook = WindowTracker.getInstance().getWindowForView(view);
        if (windowHook != null) {
            Window window = windowHook.getWindow();
            if (window != null) {
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                if (layoutParams != null && (layoutParams.flags & WindowManager.LayoutParams.FLAG_SECURE) != 0 && !ConfigManager.getInstance().isStrictMode()) {
                    if (Logger.isLoggable(Logger.LEVEL_DEBUG)) {
                        Logger.logFormatted(Logger.LEVEL_DEBUG, TouchTracker.xorDecode(""), ViewUtils.describeView(view));
                    }
                    this.cacheRect(view, null, ViewUtils.getScreenRect(view));
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Creates the inner map the first time a root is seen; because a fresh weak reference never
     * equals an earlier one, each masked view adds an entry, while a repeated null key replaces
     * the earlier rectangle.
     */
    private void cacheRect(View view, View view2, Rect rect) {
        synchronized (this.rectCache) {
            if (!this.rectCache.containsKey(view)) {
                this.rectCache.put(view, new HashMap());
            }
            HashMap<WeakReference<View>, Rect> hashMap = this.rectCache.get(view);
            WeakReference<View> weakReference = view2 != null ? new WeakReference<View>(view2) : null;
            hashMap.put(weakReference, rect);
        }
    }

    /**
     * Returns the live map itself, which this class changes only while synchronized on it.
     */
    HashMap<View, HashMap<WeakReference<View>, Rect>> getRectCache() {
        return this.rectCache;
    }

    /**
     * Goes through the configured entries in order and returns at the first decisive one: an
     * exclusion entry for the last event returns false, the fixed marker entry returns true, and
     * an entry equal to the last event's name, ignoring case, returns true; otherwise false.
     */
    boolean checkBlockedTags() {
        int n;
        List<Object> list = ConfigManager.getInstance().getEntries("");
        if (list != null) {
            if (!list.isEmpty()) {
                TimedEvent timedEvent = EventRecorder.getInstance().getLastEvent();
                int n2 = list.size();
                for (n = 0; n < n2; ++n) {
                    String string = list.get(n).toString();
                    // An entry made of the prefix and the event name excludes that event
                    if (timedEvent != null && string.startsWith("") && string.endsWith(timedEvent.getName()) && string.length() == timedEvent.getName().length() + "".length()) {
                        Logger.logFormatted(Logger.LEVEL_DEBUG, TouchTracker.xorDecode(""), timedEvent.getName());
                        return false;
                    }
                    if (string.compareTo("") == 0) {
                        Logger.logMessage(Logger.LEVEL_DEBUG, BitmapCanvasHolder.decodeString(""));
                        return true;
                    }
                    // With no last event, only the fixed marker entry can return true.
                    if (timedEvent == null) continue;
                    if (!timedEvent.getName().equalsIgnoreCase(string)) continue;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True only when every bit of the mask is set in the value; for example, 145 & 129 is 129, so
     * 145 has flag 129.
     */
    private boolean hasFlag(int n, int n2) {
        if ((n & n2) != n2) return false;
        return true;
    }

    // Decodes a string obfuscated with an alternating XOR key, working from the end.
    public static String decodeString(String string) {
        // Characters are handled in pairs from the end: the last index uses key 0x1f and the one
        // before it 0x4c, alternating, so with an odd length the first character gets 0x1f, and an
        // empty input returns an empty string.
        int length = string.length();
        char[] chars = new char[length];
        int i = length - 1;
        while (i >= 0) {
            char c = string.charAt(i);
            int j = i - 1;
            chars[i] = (char) (c ^ 0x1f);
            if (j < 0) {
                break;
            }
            i = j - 1;
            chars[j] = (char) (string.charAt(j) ^ 0x4c);
        }
        return new String(chars);
    }
}
