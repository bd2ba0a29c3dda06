/*
 * Turns user interaction with views into a time-ordered list of ViewEventData for the current
 * session. recordTouch chooses a recorder by the kind of view tapped: lists, tabs, spinner groups,
 * filtered widgets or text fields. Each recorder builds a payload and a view path and passes them
 * to addEvent, which stamps the elapsed session time and appends the event under a lock on the
 * list. Views without text are identified by a Base64 image hash from computeImageHash.
 * drainEvents and clearEvents hand over or reset the list, and a single shared instance comes from
 * getInstance.
 */
package com.appsee;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Base64;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class SessionController {
    /**
     * A SCREEN event is dropped when the last recorded event is a SCREEN no more than this many
     * milliseconds old.
     */
    private static final int DUPLICATE_WINDOW_MS = 4000;
    private static SessionController instance;
    /**
     * Writes, copies and clears synchronize on the list itself, but recordScreen and
     * recordBackground read its tail without the lock.
     */
    private List<ViewEventData> events = new ArrayList<>();

    /**
     * Does nothing unless the session clock has started and the config is expanded. The first
     * matching branch wins, so lists, tab widgets and spinner groups are handled before the
     * general filter list and text fields.
     */
    void recordTouch(View tap, View touched, ScreenEventData screenEvent, MotionEvent event) throws Exception {
        if (tap != null && SessionClock.getInstance().isStarted()) {
            if (ConfigManager.getInstance().isExpanded()) {
                if (tap instanceof AbsListView) {
                    recordListInput((AbsListView) tap, event, screenEvent);
                } else if (tap instanceof TabWidget) {
                    recordTabInput((TabWidget) tap, touched, screenEvent);
                } else if (ViewUtils.matchesGroup(ViewGroupKind.SPINNER, tap)) {
                    recordImageInput((ViewGroup) tap, touched, screenEvent);
                } else if (ViewUtils.isInFilterList(tap)) {
                    recordView(tap, screenEvent);
                } else if (!(tap instanceof SeekBar) && tap instanceof EditText) {
                    String formatIds = ViewUtils.describeViewHierarchy(tap, false, ViewUtils.toDistinctList(EditText.class));
                    // Text fields record no payload text. The event carries only the path built
                    // with EditText as a distinct class, the view id, the uniqueness flag and the
                    // screen rectangle.
                    addEvent(EventKind.TEXT_INPUT, null, formatIds, screenEvent, tap.getId(), ViewUtils.isUniqueClassInRoot(touched, EditText.class), ViewUtils.getScreenRect(tap));
                }
            }
        }
    }

    /**
     * Drops the event when the clock has not started or reports -1. A FOCUS or TOUCH event is also
     * dropped when it would directly follow another event of the same kind, so runs of them
     * collapse. For example, TOUCH then TOUCH records one event, while TOUCH, CLICK, TOUCH records
     * all three.
     */
    void addEvent(EventKind kind, String payload, String viewHierarchy, ScreenEventData screenEvent, int id, boolean uniqueIdInClassOnScreen, Rect rect) {
        if (SessionClock.getInstance().isStarted()) {
            if (SessionClock.getInstance().getElapsedTime() != -1 && (!(kind == EventKind.FOCUS || kind == EventKind.TOUCH) || events.isEmpty() || events.get(events.size() - 1).getKind() != kind)) {
                ViewEventData event = new ViewEventData(kind, payload, viewHierarchy, SessionClock.getInstance().getElapsedTime(), ViewUtils.rotateRectForOrientation(rect));
                // A positive view id replaces the given payload and stores the uniqueness flag as
                // success. addSimpleEvent passes -1, so its text stays the payload.
                if (id > 0) {
                    event.setPayload(String.valueOf(id));
                    event.setSuccess(uniqueIdInClassOnScreen);
                }

                // When a screen event is given, its end time replaces the elapsed time taken when
                // the event was built.
                if (screenEvent != null) {
                    event.setTimestamp(screenEvent.getEndTime());
                }
                Logger.logFormatted(Logger.LEVEL_INFO, ViewBounds.decodeString(""), kind.toString(), payload, viewHierarchy,  event.getTimestamp());
                synchronized (events) {
                    events.add(event);
                }
            }
        }
    }

    /**
     * With full false, the live list itself is returned, so the caller sees later additions. With
     * full true, the copy and the clear happen inside one locked block, so no event added between
     * them is lost.
     */
    List<ViewEventData> drainEvents(boolean full) {
        List<ViewEventData> clone = events;
        if (full) {
            synchronized (events) {
                clone = new ArrayList<>(events);
                events.clear();
            }
        }
        return clone;
    }

    void recordScreen(String title) {
        if (SessionClock.getInstance().isStarted()) {
            if (ConfigManager.getInstance().isExpanded()) {
                ViewEventData event;
                if (events.isEmpty()) {
                    event = null;
                } else {
                    event = events.get(events.size() - 1);
                }
                // Records a SCREEN event unless the last event is a SCREEN at most 4000 ms old.
                // For example, with a SCREEN at 10000, a call at elapsed time 14000 is skipped
                // (difference 4000) and a call at 14001 is recorded.
                if (event == null || event.getKind() != EventKind.SCREEN || SessionClock.getInstance().getElapsedTime() - event.getTimestamp() > DUPLICATE_WINDOW_MS) {
                    addSimpleEvent(EventKind.SCREEN, title, null, null);
                }
            }
        }
    }

    /**
     * Only records when the touched view is a text field or an image. The path treats ImageView as
     * a distinct class in addition to the filter list. If the touched view yields no text or image
     * hash, the second ImageView in the group is hashed instead, provided there are at least two.
     */
    void recordImageInput(ViewGroup spinner, View touched, ScreenEventData screenEvent) throws Exception {
        if (spinner != null && touched != null && ((touched instanceof EditText) || (touched instanceof ImageView))) {
            List<Object> imagePath = new ArrayList<>(ViewUtils.getFilterList());
            imagePath.add(ImageView.class);
            String formatIds = ViewUtils.describeViewHierarchy(touched, true, imagePath);
            String content = getViewText(touched);
            if (Hex.isBlank(content)) {
                List images = ViewUtils.findViewsOfClass(spinner, ImageView.class);
                if (images.size() > 1) {
                    content = encodeDrawable(((ImageView) images.get(1)).getDrawable());
                }
            }
            addEvent(EventKind.CLICK, content, formatIds, screenEvent, touched.getId(), ViewUtils.isUniqueClassInRoot(touched, touched.getClass()), ViewUtils.getScreenRect(touched));
        }
    }

    /**
     * Scans from the newest event backwards under the lock, so it returns the most recent event of
     * that kind, or null if there is none.
     */
    ViewEventData findLastEvent(EventKind kind) {
        ViewEventData item;
        synchronized (events) {
            for (int i = events.size() - 1; i >= 0; i--) {
                item = events.get(i);
                if (item != null && item.getKind() == kind) {
                    return item;
                }
            }
            item = null;
        }
        return item;
    }

    /**
     * Passes id -1 and no rectangle, so the given text is always kept as the payload.
     */
    void addSimpleEvent(EventKind event, String textValue, String viewPath, ScreenEventData parentEvent) {
        addEvent(event, textValue, viewPath, parentEvent, -1, false, null);
    }

    /**
     * Lazily creates the single instance. The method is already synchronized on the class, so the
     * inner block takes the same monitor again.
     */
    public static synchronized SessionController getInstance() {
        SessionController controller;
        synchronized (SessionController.class) {
            if (instance == null) {
                instance = new SessionController();
            }
            controller = instance;
        }
        return controller;
    }

    private SessionController() {
    }

    void clearEvents() {
        synchronized (events) {
            events.clear();
        }
    }

    // 64 bytes of grayscale values followed by 8 bytes of transparency bits
    private static byte[] computeImageHash(Drawable drawable) throws Exception {
        // A null drawable yields null, but a drawable that gives no bitmap, or one with zero width
        // or height, throws.
        if (drawable == null) {
            return null;
        }
        Bitmap bitmap = ViewUtils.drawableToBitmap(drawable);
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            throw new Exception(ScreenReporter.xorDecode(""));
        }

        Dimension dim;
        double ratio = (double) bitmap.getWidth() / bitmap.getHeight();
        Dimension square = new Dimension(8, 8);
        Dimension wide = new Dimension(16, 4);
        // Picks whichever grid, 8x8 or 16x4, has a ratio closer to the bitmap's width over height.
        // Both grids hold 64 pixels, so either fills the grayscale section exactly.
        if (Math.abs(ratio - square.getRatio()) < Math.abs(ratio - wide.getRatio())) {
            dim = square;
        } else {
            dim = wide;
        }

        // grayscale part of hash
        Bitmap resizedGrayscale = scaleBitmap(bitmap, dim, true);
        // Indices 0 to 63 hold one grayscale byte per pixel in row-major order, and indices 64 to
        // 71 hold one bit per pixel.
        byte[] byte64 = new byte[72];
        for (int y = 0; y < resizedGrayscale.getHeight(); y++) {
            for (int x = 0; x < resizedGrayscale.getWidth(); x++) {
                // After desaturation, red, green and blue are equal, so the red channel alone
                // gives the gray level; the int is truncated to a signed byte.
                byte64[(resizedGrayscale.getWidth() * y) + x] = (byte) Color.red(resizedGrayscale.getPixel(x, y));
            }
        }

        // transparency part of hash
        Bitmap resized = scaleBitmap(bitmap, dim, false);
        for (int y = 0; y < resized.getHeight(); y++) {
            for (int x = 0; x < resized.getWidth(); x++) {
                if (Color.alpha(resized.getPixel(x, y)) == 0) {
                    int pixelIndex = (resized.getWidth() * y) + x;
                    // Each fully transparent pixel sets one bit, most significant bit first. For
                    // pixel 10, byte 64 + 10/8 = 65 gets bit 7 - 10%8 = 5, which is 0x20.
                    int byteIndex = (pixelIndex / 8) + 64;
                    byte64[byteIndex] = (byte) ((1 << (7 - (pixelIndex % 8))) | byte64[byteIndex]);
                }
            }
        }
        return byte64;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void recordView(View tap, ScreenEventData screenEvent) throws Exception {
        String viewPayload;
        EventKind viewEvent = null;
        String content = ViewUtils.describeWithFilter(tap);
        boolean uniqueIdInClassOnScreen = ViewUtils.isUniqueIdInRoot(tap, ViewUtils.getFilterList());
        Rect tapLocation = ViewUtils.getScreenRect(tap);
        AbsListView listView = (AbsListView) ViewUtils.findAncestorOfClass(tap, AbsListView.class);
        if (listView != null) {
            Rect listLocation = ViewUtils.getScreenRect(listView);
            Logger.logMessage(Logger.LEVEL_INFO, ScreenReporter.xorDecode(""));
            tapLocation.offsetTo(tapLocation.left - listLocation.left, tapLocation.top - listLocation.top);
        }
        if (tap instanceof CheckBox) {
            viewEvent = EventKind.CHECK;
            // Records the inverse of the current checked state, that is, the state this tap
            // switches to.
            viewPayload = Boolean.toString(!((CheckBox) tap).isChecked());
            content = ViewUtils.describeViewHierarchy(tap, false, ViewUtils.toDistinctList(CheckBox.class));
        } else if (tap instanceof RadioButton) {
            viewEvent = EventKind.CLICK;
            viewPayload = ((RadioButton) tap).getText().toString();
        } else if (tap instanceof ToggleButton) {
            viewEvent = EventKind.CLICK;
            viewPayload = ((Button) tap).getText().toString();
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH && (tap instanceof Switch)) {
            viewEvent = EventKind.CHECK;
            viewPayload = Boolean.toString(!((Switch) tap).isChecked());
            content = ViewUtils.describeViewHierarchy(tap, false, ViewUtils.toDistinctList(Switch.class));
        } else if ((tap instanceof ImageButton)) {
            viewEvent = EventKind.CLICK;
            viewPayload = encodeDrawable(((ImageButton) tap).getDrawable());
        } else if (ViewUtils.matchesGroup(ViewGroupKind.IMAGE_VIEW, tap)) {
            viewEvent = EventKind.CLICK;
            viewPayload = encodeDrawable(((ImageView) tap).getDrawable());
        } else if (ViewUtils.matchesGroup(ViewGroupKind.MENU_ITEM, tap)) {
            viewEvent = EventKind.CLICK;
            MenuItem menuItem = ViewUtils.getMenuItem(tap);
            // A menu item uses its non-empty title first, then its icon hash, and an empty payload
            // when no menu item is found.
            if (menuItem != null && !Hex.isEmpty(menuItem.getTitle())) {
                viewPayload = menuItem.getTitle().toString();
            } else if (menuItem != null) {
                viewPayload = encodeDrawable(menuItem.getIcon());
            } else {
                viewPayload = "";
            }
        } else if (ViewUtils.matchesGroup(ViewGroupKind.IMAGE_PAIR, tap)) {
            viewEvent = EventKind.CLICK;
            List<View> children = ViewUtils.findViewsOfClass(tap, ImageView.class);
            // Only an exact pair of images uses the second one; any other count leaves an empty
            // payload for the fallback below.
            if (children.size() == 2) {
                viewPayload = encodeDrawable(((ImageView) children.get(1)).getDrawable());
            } else {
                viewPayload = "";
            }
        } else if (ViewUtils.matchesGroup(ViewGroupKind.IMAGE_CONTAINER, tap)) {
            viewEvent = EventKind.CLICK;
            viewPayload = encodeImageView(ViewUtils.findVisibleImage(tap));
            // When no visible image hash is found, a fixed placeholder string is used instead.
            if (Hex.isBlank(viewPayload)) {
                viewPayload = ViewBounds.decodeString("");
            }
        } else if (ViewUtils.matchesGroup(ViewGroupKind.TEXT_CONTAINER, tap)) {
            viewEvent = EventKind.CLICK;
            viewPayload = getViewText(tap);
        } else {
            viewEvent = EventKind.CLICK;
            viewPayload = ((Button) tap).getText().toString();
        }
        // A blank payload falls back to compound drawables or the background, and the result can
        // still be null.
        if (Hex.isBlank(viewPayload)) {
            viewPayload = getFallbackText(tap);
        }
        addEvent(viewEvent, viewPayload, content, screenEvent, tap.getId(), uniqueIdInClassOnScreen, tapLocation);
    }

    /**
     * Uses visible text first and falls back to the hash of a visible image; the result can be
     * null when neither exists.
     */
    private String getViewText(View view) throws Exception {
        String payload = ViewUtils.findVisibleText(view);
        if (Hex.isBlank(payload)) {
            payload = encodeImageView(ViewUtils.findVisibleImage(view));
        }
        return payload;
    }

    /**
     * Returns the hash of the first visible compound drawable of a TextView, else of a visible
     * background, else null.
     */
    private String getFallbackText(View tap) throws Exception {
        if (tap instanceof TextView) {
            for (Drawable drawable : ((TextView) tap).getCompoundDrawables()) {
                if (ViewUtils.isDrawableVisible(drawable)) {
                    return encodeDrawable(drawable);
                }
            }
        }
        Drawable background = tap.getBackground();
        return ViewUtils.isDrawableVisible(background) ? encodeDrawable(background) : null;
    }

    /**
     * Draws the whole source into an ARGB bitmap of the grid size with filtering, so each target
     * pixel blends many source pixels. Density is disabled so the canvas does not rescale for
     * screen density. In gray mode the target is first filled white, so transparent areas read as
     * white in the gray bytes.
     */
    private static Bitmap scaleBitmap(Bitmap src, Dimension dim, boolean grayscale) {
        Bitmap dest = Bitmap.createBitmap(dim.getWidth(), dim.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dest);
        canvas.setDensity(Bitmap.DENSITY_NONE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        if (grayscale) {
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0.0f);
            paint.setColorFilter(new ColorMatrixColorFilter(matrix));
            canvas.drawColor(Color.WHITE);
        }
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        canvas.drawBitmap(src, new Rect(0, 0, src.getWidth(), src.getHeight()), new Rect(0, 0, dim.getWidth(), dim.getHeight()), paint);
        return dest;
    }

    /**
     * Hashes the drawable, logs the hash and wraps it in a format string to form the payload. If
     * the most recent EventRecorder event's name matches a config rule whose items contain this
     * hash, the drawable is saved through ErrorReporter under a name built from the app name and
     * the rule tag.
     */
    private String encodeDrawable(Drawable drawable) throws Exception {
        if (drawable == null) {
            return null;
        }
        byte[] hashBytes = computeImageHash(drawable);
        if (hashBytes == null) {
            return null;
        }
        // Base64.DEFAULT inserts line breaks: 72 bytes give 96 characters, broken after 76 and at
        // the end, and rule items are compared against this exact string.
        String hash = Base64.encodeToString(hashBytes, Base64.DEFAULT);
        Logger.logFormatted(Logger.LEVEL_INFO, ViewBounds.decodeString(""), hash);
        TimedEvent timedEvent = EventRecorder.getInstance().getLastEvent();
        if (timedEvent != null) {
            for (NamedStringList rule : ConfigManager.getInstance().getRules()) {
                if (timedEvent.getName().equalsIgnoreCase(rule.getName()) && rule.getItems().contains(hash)) {
                    ErrorReporter.save(String.format(Locale.US, ScreenReporter.xorDecode(""), ConfigManager.getInstance().getAppName(), rule.getTag(), "png"), drawable);
                }
            }
        }
        return String.format(ViewBounds.decodeString(""), hash);
    }

    /**
     * Finds the tab widget's direct child that contains the touched view and takes its text or
     * image hash. When that child's index is found, it is appended to the widget's path.
     */
    void recordTabInput(TabWidget tabWidget, View tab, ScreenEventData screenEvent) throws Exception {
        View tabView = ViewUtils.findChildContaining(tabWidget, tab);
        String textValue = getViewText(tabView);
        String viewHierarchy = ViewUtils.describeViewHierarchy(tabWidget, false, ViewUtils.toDistinctList(TabWidget.class));
        int tabIndex = ViewUtils.indexOfChild(tabWidget, tabView);
        if (tabIndex != -1) {
            viewHierarchy = String.format(Locale.US, ScreenReporter.xorDecode(""), viewHierarchy, tabIndex);
        }
        addEvent(EventKind.CLICK, textValue, viewHierarchy, screenEvent, tabView.getId(), ViewUtils.isUniqueClassInRoot(tabView, tabView.getClass()), ViewUtils.getScreenRect(tabView));
    }

    /**
     * Maps the touch y of the active pointer to a list position. A negative position marks the
     * screen event inactive and records nothing; otherwise a LIST_SCROLL event carries the
     * position.
     */
    void recordListInput(AbsListView listView, MotionEvent event, ScreenEventData screenEvent) {
        int offsetInList = ViewUtils.getPositionAtY(listView, (short) event.getY(event.getActionIndex()));
        if (offsetInList < 0) {
            screenEvent.setActive(false);
            return;
        }
        String viewPayload = String.format(Locale.US, ViewBounds.decodeString(""), offsetInList);
        addSimpleEvent(EventKind.LIST_SCROLL, viewPayload, ViewUtils.describeViewHierarchy(listView, false, ViewUtils.toDistinctList(AbsListView.class)), screenEvent);
    }

    void recordBackground() {
        if (SessionClock.getInstance().isStarted()) {
            if (ConfigManager.getInstance().isExpanded()) {
                ViewEventData event;
                if (events.isEmpty()) {
                    event = null;
                } else {
                    event = events.get(events.size() - 1);
                }
                // BACKGROUND is added only when the last event is not already BACKGROUND, so
                // repeated backgrounding with no activity in between records once.
                if (event == null || event.getKind() != EventKind.BACKGROUND) {
                    addSimpleEvent(EventKind.BACKGROUND, null, "", null);
                }
            }
        }
    }

    private String encodeImageView(ImageView imageView) throws Exception {
        if (imageView == null) {
            return null;
        }
        return encodeDrawable(imageView.getDrawable());
    }

    /**
     * Records a SeekBar's current progress as a SEEKBAR event and ignores other views. It skips
     * the config check of the other recorders, but addEvent still requires a started clock.
     */
    void recordSeekBar(View tap) {
        if (tap instanceof SeekBar) {
            String viewHierarchy = ViewUtils.describeViewHierarchy(tap, false, ViewUtils.toDistinctList(SeekBar.class));
            addEvent(EventKind.SEEKBAR, Integer.toString(((SeekBar)tap).getProgress()), viewHierarchy, null, tap.getId(), ViewUtils.isUniqueClassInRoot(tap, SeekBar.class), ViewUtils.getScreenRect(tap));
        }
    }
}
