/*
 * Tests the SDK's window handling on a session started through Sessions. Each test clears the
 * SDK's static singletons, starts a session on Sessions.Screen, advances the main looper so the
 * SDK's periodic work runs, then reads state back from the tracker, recorder and masker
 * singletons. Order matters: a listener or offline config must be in place before the start, and
 * looper time must pass before asserting on windows, screens or masks.
 */
package com.appsee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Windows on a started session: hooking, touches, UI events, screens, masking and display info, and the masking rules. */
@RunWith(RobolectricTestRunner.class)
public class WindowsTest {
    /**
     * A fresh listener per test, since JUnit builds a new instance for each test; only the first
     * test hands it to the start.
     */
    final Sessions.Heard heard = new Sessions.Heard();

    @Before
    public void reset() throws Exception {
        // Clears the static singletons, the preference migration flag and the dispatcher's
        // listeners, so no test sees state left by an earlier one.
        Sessions.reset();
    }

    @Test
    public void dialogIsFoundHookedAndDetectedAsListScreen() throws Exception {
        Sessions.Screen screen = Sessions.start(Sessions.Screen.class, heard).get();
        AlertDialog dialog = new AlertDialog.Builder(screen).setItems(new String[] {"one", "two"}, null).show();
        // Advancing the looper lets the periodic work find and hook the dialog's window; without
        // it the tracker would still hold only the activity's window.
        Sessions.run(1100);
        assertEquals(2, WindowTracker.getInstance().getWindows().size());
        assertTrue(screen.getWindow().getCallback() instanceof WindowCallbackWrapper);
        assertTrue(dialog.getWindow().getCallback() instanceof WindowCallbackWrapper);
        // The dialog, shown last, holds focus, so the tracked focused window wraps its window.
        assertEquals(dialog.getWindow(), WindowTracker.getInstance().getFocusedWindow().getWindow());
        // The list's name is a hidden format, so the screen and what the listener hears are unnamed
        assertEquals(ScreenType.LIST, EventRecorder.getInstance().getLastEvent().getType());
        // The listener hears the session start in two steps and then one screen with an empty
        // name.
        assertEquals(Arrays.asList("starting", "started", "screen:"), heard.events);
    }

    @Test
    public void touchesKeysAndSeekBarBecomeSessionEvents() throws Exception {
        // Saved before the start so that the session picks this offline config up.
        Sessions.offlineConfig("{\"\": true}");
        Sessions.Screen screen = Sessions.start(Sessions.Screen.class, null).get();
        Sessions.run(1100);
        int[] at = new int[2];
        screen.seekBar.getLocationOnScreen(at);
        // Down and up 5 px inside the seek bar's top-left corner, so both land on the seek bar.
        Sessions.touch(screen, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5);
        Sessions.touch(screen, MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5);
        screen.getWindow().getCallback().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        List<EventRecord> touches = TouchRecorder.getInstance().getTouches();
        // One record per dispatched touch: the down and the up.
        assertEquals(2, touches.size());
        // No looper time passes between the up touch and this read, so its time equals the clock's
        // current elapsed time.
        assertEquals(SessionClock.getInstance().getElapsedTime(), touches.get(1).getTime());
        List<ViewEventData> views = SessionController.getInstance().drainEvents(false);
        assertEquals(EventKind.SEEKBAR, views.get(0).getKind());
        // The seek bar event's category is its progress as text, "30" as set in Sessions.Screen.
        assertEquals(String.valueOf(screen.seekBar.getProgress()), views.get(0).getCategory());
        // The back key, dispatched after the touches, comes second.
        assertEquals(EventKind.BACK, views.get(1).getKind());
        // The display as the window's own display shows it, in portrait
        Dimension size = DeviceInfo.getMetricsCache().getScreenSize(true);
        assertEquals(screen.getWindow().getDecorView().getWidth(), size.getWidth());
        assertEquals(Orientation.PORTRAIT, DeviceInfo.getMetricsCache().getRotation());
        assertFalse(DeviceInfo.isTablet());
    }

    @Test
    public void viewsFoundLaterGetTheTouchDelegateToo() throws Exception {
        Sessions.Screen screen = Sessions.start(Sessions.Screen.class, null).get();
        WindowContext window = new WindowContext(screen.getWindow(), screen.getWindow().getDecorView(), WindowTracker.getInstance());
        Button later = new Button(screen);
        // The second call repeats the first view and adds one more; the new view must still get a
        // delegate.
        window.installTouchDelegates(Arrays.asList(screen.button));
        window.installTouchDelegates(Arrays.asList(screen.button, later));
        assertTrue(later.getTouchDelegate() instanceof TouchInterceptor);
    }

    @Test
    public void markedViewsIdsAndSecureWindowsAreMasked() throws Exception {
        Sessions.Screen screen = Sessions.start(Sessions.Screen.class, null).get();
        // This view is marked below by its id rather than by the view itself.
        screen.seekBar.setId(77);
        Appsee.markViewAsSensitive(screen.button);
        Appsee.markViewAsSensitive(77);
        Sessions.run(2100);
        Map<View, Rect> masks = masks(screen.getWindow().getDecorView());
        assertEquals(ViewUtils.getScreenRect(screen.button), masks.get(screen.button));
        assertEquals(ViewUtils.getScreenRect(screen.seekBar), masks.get(screen.seekBar));
        // With no config applied, the password field gets no mask.
        assertFalse(masks.containsKey(screen.password));
        // A secure window is masked whole, and the cache then holds that rect under a null key.
        screen.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        Sessions.run(1100);
        assertEquals(new Rect(0, 0, 320, 470), masks(screen.getWindow().getDecorView()).get(null));
    }

    @Test
    public void passwordsAreMaskedWhenConfigSaysAndUnmarkingWins() throws Exception {
        Sessions.offlineConfig("{\"\": true}");
        Sessions.Screen screen = Sessions.start(Sessions.Screen.class, null).get();
        Sessions.run(1100);
        Map<View, Rect> masks = masks(screen.getWindow().getDecorView());
        assertTrue(masks.containsKey(screen.password));
        Appsee.unmarkViewAsSensitive(screen.password);
        Sessions.run(1100);
        // Unmarking takes precedence over the config, so after the next pass the password has no
        // mask rect.
        assertNull(masks(screen.getWindow().getDecorView()).get(screen.password));
    }

    static Map<View, Rect> masks(View root) {
        Map<View, Rect> masks = new HashMap<>();
        // The masker's cache is keyed by root view, then by weak references to views; a root with
        // no cache entry gives an empty map.
        Map<WeakReference<View>, Rect> cached = SensitiveViewMasker.getInstance().getRectCache().get(root);
        // A null reference key (the whole-window mask) and a cleared reference both become a null
        // view key, which HashMap accepts.
        if (cached != null) for (Map.Entry<WeakReference<View>, Rect> e : cached.entrySet()) masks.put(e.getKey() == null ? null : e.getKey().get(), e.getValue());
        return masks;
    }
}
