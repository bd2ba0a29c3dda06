/*
 * Helpers for walking Android view trees: finding views by class, by a hit point on screen, up the
 * ancestor chain or by a filter object, describing views as text, and mapping rects and points
 * between screen orientations. The static initializer fills several class lists (scrollable,
 * interactive, filter, known, and one list per ViewGroupKind, partly by loading classes by name),
 * and most lookups test views against those lists through matchesAny. Scratch arrays and rects and
 * the focused/unfocused reference lists are static fields, so two calls running at once on
 * different threads would share them. sortAndCollectViews rebuilds one of those lists on every
 * call and hands out a read-only view of it.
 */
package com.appsee;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TabWidget;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

class ViewUtils {

    /**
     * Returned by the describe helpers for a null view and used as the Logcat tag in
     * describeViewTree.
     */
    static final String EMPTY = "";
    /**
     * Window type given to views whose window cannot be resolved; sortAndCollectViews always puts
     * views of this type in the focused group.
     */
    private static int DEFAULT_WINDOW_TYPE = 10000;
    /**
     * Scratch buffers reused by getScreenRect, getWindowBounds, isWebViewMostlyVisible and
     * computeWindowRect; each caller reads them right after filling them.
     */
    private static final int[] tmpLocation = new int[2];
    private static final int[] tmpWindowLocation = new int[2];
    private static final Rect tmpDisplayFrame = new Rect();
    /**
     * Both lists are cleared and refilled by sortAndCollectViews; they hold weak references, so a
     * listed view can still be garbage collected.
     */
    private static final ArrayList<WeakReference<View>> focusedViews = new ArrayList<WeakReference<View>>();
    private static final ArrayList<WeakReference<View>> unfocusedViews = new ArrayList<WeakReference<View>>();
    /**
     * Read-only wrapper over unfocusedViews, so it always shows the list as it was left by the
     * latest sortAndCollectViews call.
     */
    private static final List<WeakReference<View>> unfocusedViewsReadOnly = Collections.unmodifiableList(unfocusedViews);
    /**
     * Shared filter instances passed to findFirstMatchingInList by the findXxxView(List) wrappers.
     */
    private static ViewFilter animatingFilter = new AnimatingViewFilter();
    private static ViewFilter activeRippleFilter = new ActiveRippleViewFilter();
    private static ViewFilter swipeEnabledFilter = new SwipeEnabledViewFilter();
    private static ViewFilter flaggedFilter = new FlaggedViewFilter();
    /**
     * Entries are Class objects; matchesAny would also accept String class names. All five are
     * created and filled in the static block at the end of the class.
     */
    private static List<Object> interactiveClasses;
    private static List<Object> scrollableClasses;
    private static List<Object> filterClasses;
    private static HashMap<ViewGroupKind, List<Object>> groupClasses;
    private static List<Object> knownClasses;

    /**
     * For every ViewGroupKind, loads the class names listed for it and stores the classes that
     * were found in groupClasses. groupClasses must already be allocated, which the static block
     * does before calling this.
     */
    private static void loadGroupClasses() {
        HashMap<ViewGroupKind, String[]> descriptionMap = new HashMap<ViewGroupKind, String[]>();
        descriptionMap.put(ViewGroupKind.CLICKABLE_WIDGET, new String[]{ErrorLogger.decodeString("")
                                                    , ResourceKeys.decodeXorString("")
                                                    , ErrorLogger.decodeString("")
                                                    , ResourceKeys.decodeXorString("")});
        descriptionMap.put(ViewGroupKind.PRESSABLE_WIDGET, new String[]{ErrorLogger.decodeString("")
                                                    , ResourceKeys.decodeXorString("")
                                                    , ErrorLogger.decodeString("")
                                                    , ResourceKeys.decodeXorString("")});
        descriptionMap.put(ViewGroupKind.TAPPABLE_WIDGET, new String[]{ErrorLogger.decodeString("")});
        descriptionMap.put(ViewGroupKind.SCROLLING_CONTAINER, new String[]{ResourceKeys.decodeXorString("")});
        descriptionMap.put(ViewGroupKind.KNOWN_CLICKABLE, new String[]{ErrorLogger.decodeString("")
                                                    , ResourceKeys.decodeXorString("")
                                                    , ErrorLogger.decodeString("")
                                                    , ResourceKeys.decodeXorString("")});
        descriptionMap.put(ViewGroupKind.KNOWN_INTERACTIVE, new String[]{ErrorLogger.decodeString("")
                                                    , ResourceKeys.decodeXorString("")
                                                    , ErrorLogger.decodeString("")
                                                    , ResourceKeys.decodeXorString("")
                                                    , ErrorLogger.decodeString("")
                                                    , ResourceKeys.decodeXorString("")
                                                    , ErrorLogger.decodeString("")});
        descriptionMap.put(ViewGroupKind.NESTING_CONTAINER, new String[]{ResourceKeys.decodeXorString("")
                , ErrorLogger.decodeString("")
                , ResourceKeys.decodeXorString("")
                , ErrorLogger.decodeString("")});
        descriptionMap.put(ViewGroupKind.SELECTABLE_WIDGET, new String[]{ResourceKeys.decodeXorString("")
                , ErrorLogger.decodeString("")
                , ResourceKeys.decodeXorString("")});
        descriptionMap.put(ViewGroupKind.SWIPE_LAYOUT, new String[]{ErrorLogger.decodeString("")
                , ResourceKeys.decodeXorString("")});

        // Kinds with no names get an empty array, so after this method groupClasses.get returns a
        // list, never null, for every kind; matchesGroup and the static block rely on that.
        for (ViewGroupKind viewGroupKind : ViewGroupKind.values()) {
            if (!descriptionMap.containsKey(viewGroupKind)) {
                descriptionMap.put(viewGroupKind, new String[0]);
            }
        }

        for (ViewGroupKind viewGroupKind : descriptionMap.keySet()) {
            // A kind that already has a list is left as it is, so running this again would not
            // replace or duplicate entries.
            if (!groupClasses.containsKey(viewGroupKind)) {
                List<Object> classList = new ArrayList<Object>();
                for (String name : descriptionMap.get(viewGroupKind)) {
                    Class<?> loadedClass = loadClass(name);
                    // Names that failed to load come back as FallbackViewClass and are dropped, so
                    // a kind's list can be shorter than its name array or empty.
                    if (loadedClass != null && loadedClass != FallbackViewClass.class) {
                        classList.add(loadedClass);
                    }
                }
                groupClasses.put(viewGroupKind, classList);
            }
        }
    }

    /**
     * Class.forName loads and initializes the class through this class's loader. A missing class
     * is logged at info level and reported with the FallbackViewClass sentinel rather than null;
     * other throwables are not caught here.
     */
    private static Class<?> loadClass(String name) {
        Class<?> loadedClass;
        try {
            loadedClass = Class.forName(name);
        } catch (ClassNotFoundException ex) {
            Logger.logMessage(Logger.LEVEL_INFO, ResourceKeys.decodeXorString("").concat(name));
            loadedClass = FallbackViewClass.class;
        }

        return loadedClass;
    }


    static Rect getScreenRect(View view) // Describes the view's location on-screen
    {
        // getGlobalVisibleRect gives the visible part in root-view coordinates; shifting by the
        // root's screen position turns it into screen coordinates. Example: visible (10,20,110,70)
        // under a root at (0,63) gives (10,83,110,133). A null view gives an empty rect at the
        // origin.
        Rect r = new Rect();
        if (view != null) {
            view.getGlobalVisibleRect(r);
            view.getRootView().getLocationOnScreen(tmpLocation);
            r.offset(tmpLocation[0], tmpLocation[1]);
        }
        return r;
    }

    /**
     * Pre-order text dump: each view's line is prefix plus describeView, then a separator, then
     * each child's dump with the prefix extended by one indent unit, so depth shows as
     * indentation. With pLog each line is also written to Logcat at debug level as it is produced.
     */
    private static String describeViewTree(View view, String prefix, boolean pLog) {
        if (view == null) {
            return EMPTY;
        }

        StringBuilder stringBuilder = new StringBuilder(prefix + describeView(view));
        if (pLog) {
            Log.d(EMPTY, stringBuilder.toString());
        }
        stringBuilder.append(ErrorLogger.decodeString(""));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                stringBuilder.append(describeViewTree(group.getChildAt(i), prefix + ResourceKeys.decodeXorString(""), pLog));
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Depth-first search by equals, including pRoot itself; stops at the first hit. A null pRoot
     * gives false.
     */
    static boolean containsView(View pRoot, View pViewToFind) {
        if (pRoot == null) {
            return false;
        }

        if (pRoot.equals(pViewToFind)) {
            return true;
        }

        if (pRoot instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) pRoot;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (containsView(group.getChildAt(i), pViewToFind))
                    return true;
            }
        }

        return false;
    }

    /**
     * Compares the view's exact runtime class name, ignoring case, so subclasses of a listed class
     * do not match here, unlike Class entries in matchesAny.
     */
    private static boolean matchesClassName(List<String> names, View view) {
        for (String name : names) {
            if (name.equalsIgnoreCase(view.getClass().getName()))
                return true;
        }

        return false;
    }

    /**
     * Builds one line with class name, id, hash code, screen rect, shown, clickable, enabled and
     * animating flags, plus the text of a TextView after two string replacements. Any exception
     * leaves desc null, so a failure returns null while a null view returns EMPTY.
     */
    static String describeView(View view) {
        if (view == null)
            return EMPTY;

        String desc = null;

        try {
            String text = null;
            if (view instanceof TextView)
                text = String.format(ErrorLogger.decodeString(""), ((TextView) view).getText().toString()).replace(ResourceKeys.decodeXorString(""), ErrorLogger.decodeString("")).replace(ResourceKeys.decodeXorString(""), ErrorLogger.decodeString(""));

            // Locale.US keeps number formatting the same whatever the device locale is.
            desc = String.format(Locale.US, ResourceKeys.decodeXorString("")
                    , view.getClass().getName()
                    , view.getId()
                    , view.hashCode()
                    , formatRect(getScreenRect(view))
                    , view.isShown()
                    , view.isClickable()
                    , view.isEnabled()
                    , isAnimating(view)
                    , (text == null) ? EMPTY : ErrorLogger.decodeString("") + text);
        } catch (Exception ex) {
        }

        return desc;
    }

    /**
     * A BitmapDrawable yields its own Bitmap object. Any other drawable is first replaced by its
     * current state drawable via getCurrent, then drawn into a new ARGB_8888 bitmap the size of
     * its bounds. Zero-width or zero-height bounds, or a null current drawable, give null.
     */
    static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap result = null;
        if (drawable == null)
            return result;
        if (!(drawable instanceof BitmapDrawable))
            drawable = drawable.getCurrent();
        if (drawable != null) {
            Rect dims = drawable.getBounds();
            if (!(drawable instanceof BitmapDrawable) && dims.width() > 0 && dims.height() > 0) {
                int w = dims.width();
                int h = dims.height();
                result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(result);
                // Image might be scaled when drawn to the screen
                if (w != dims.width() || h != dims.height()) {
                    float scaleX = (float) w / dims.width();
                    float scaleY = (float) h / dims.height();
                    canvas.scale(scaleX, scaleY);
                }
                drawable.draw(canvas);
            } else if (drawable instanceof BitmapDrawable)
                result = ((BitmapDrawable) drawable).getBitmap();
        }
        return result;
    }

    static View findViewAtEvent(MotionEvent e, View v)// Finds the deepest view under the event's screen position, preferring interactive ones
    {
        // Event coordinates are relative to v; they are truncated to whole pixels by the short
        // cast, and values beyond the short range would wrap.
        short x = (short) e.getX(e.getActionIndex());
        short y = (short) e.getY(e.getActionIndex());
        Rect screenRect = getScreenRect(v);

        // Example: a touch at (40.7, 12.2) in a view whose screen rect starts at (0, 75) is
        // searched at (40, 87).
        return findTouchableAt(v, (short) (x + screenRect.left), (short) (y + screenRect.top));// Use screen coordinates
    }

    private static boolean isListAtTop(AbsListView list) {            // Whether the list is empty or its first item is shown and not scrolled past the top
        // A null list also counts as at top, and isListScrollable then reports it as not
        // scrollable.
        return list == null || list.getCount() == 0 || (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= 0);
    }

    static boolean isViewFlagged(View v)// Reads a boolean flag from the view's internal state by reflection
    {
        boolean flagged = false;

        // On older SDKs, or for a null view, the method returns false without reading anything.
        if (v != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            try {
                // Reads a field declared on View from v, then a field of that object; only
                // Boolean.TRUE sets the flag. Any reflection failure is logged and the result
                // stays false.
                Object viewRefField = ReflectionUtils.readFieldFrom(v, View.class, ResourceKeys.decodeXorString(""));
                if (viewRefField != null)
                    flagged = Boolean.TRUE.equals(ReflectionUtils.readField(viewRefField, ErrorLogger.decodeString("")));
            } catch (Exception ex) {
                ErrorLogger.logException(ex, ResourceKeys.decodeXorString(""));
            }
        }

        return flagged;
    }

    static int countShownInstances(View v, Class<?> cls) { // How many shown instances of the class there are in this UI object
        int count = 0;

        // Searches v's subtree including v itself; instances of subclasses count. Only isShown is
        // checked, not size, unlike hasVisibleInstance.
        List<View> found = findViewsOfClass(v, cls);
        if (found != null && !found.isEmpty()) {
            count = 0;
            for (View match : found)
                if (match.isShown())
                    count++;
        }

        return count;
    }

    /**
     * Maps a rect between the current orientation and portrait using the screen size from the
     * metrics cache. Example in LANDSCAPE with width W=1080: (100,200,400,300), which is 300 by
     * 100, becomes (780,100,880,400), which is 100 by 300. Null or empty rects give null; PORTRAIT
     * and unknown orientations return the same Rect object.
     */
    static Rect rotateRectForOrientation(Rect rect) {
        if (rect == null || rect.width() < 1 || rect.height() < 1)
            return null;

        Dimension sSize = DeviceInfo.getMetricsCache().getScreenSize(true);
        Orientation orientation = DeviceInfo.getMetricsCache().getRotation();

        if (orientation == Orientation.PORTRAIT)
            return rect;
        if (orientation == Orientation.REVERSE_PORTRAIT)
            return new Rect(sSize.getWidth() - rect.right, sSize.getHeight() - rect.bottom, sSize.getWidth() - rect.left, sSize.getHeight() - rect.top);
        if (orientation == Orientation.LANDSCAPE)
            return new Rect(sSize.getWidth() - rect.bottom, rect.left, sSize.getWidth() - rect.top, rect.right);
        if (orientation == Orientation.REVERSE_LANDSCAPE)
            return new Rect(rect.top, sSize.getHeight() - rect.right, rect.bottom, sSize.getHeight() - rect.left);

        return rect;
    }

    static <T extends View> List<T> findViewsOfClass(View root, Class<?> cls) { // cls is a class derived from View
        // Wraps cls as a one-entry criteria list for collectMatching. The result is in pre-order,
        // includes root when it matches, and is cast unchecked to T, so cls must be T or a subtype
        // of it.
        List<Object> classes = new ArrayList<Object>(1);
        List<T> result = new ArrayList<T>();
        classes.add(cls);
        collectMatching(root, classes, result);
        return result;
    }

    private static View findFirstMatching(View view, ViewFilter criterion) { // Depth-first search for the first shown view in the subtree that satisfies the given criterion
        // A hidden view ends the search for its whole subtree, and a matching view is returned
        // before any of its children are tried.
        if (view == null || !view.isShown())
            return null;

        if (criterion.matches(view))
            return view;

        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View result = findFirstMatching(group.getChildAt(i), criterion);
                if (result != null)
                    return result;
            }
        }

        return null;
    }

    /**
     * Returns the nearest match, starting at view and climbing through parents; returns null when
     * it reaches a parent that is not a View, as at the top of a window.
     */
    private static View findAncestorMatching(View view, List<Object> classes) {
        if (view == null)
            return null;

        if (matchesAny(classes, view)) // The view itself is checked before its ancestors
            return view;

        ViewParent parent = view.getParent();
        if (parent == null || !(parent instanceof View))
            return null;
        return findAncestorMatching((View) parent, classes); // Using recursion on ancestors rather than loop
    }

    static boolean hasRippleActive(View v) // Determines whether any of the ripple's internal layers are set to "active"
    {
        if (v == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) // The approach is to scan the ripple's internal state, but this only exists in newer SDKs
            return false;

        Drawable background = v.getBackground(); // This approach should return false on incompatible devices (e.g. with no ripple)
        if (background == null || !(background instanceof RippleDrawable))
            return false;

        boolean isStateActive = false;
        try {
            // Active if the first internal field is non-null or the second is Boolean.TRUE;
            // otherwise the decision falls to the layer count below.
            Object primaryState = ReflectionUtils.readField(background, ErrorLogger.decodeString(""));
            isStateActive = (primaryState != null) || Boolean.TRUE.equals(ReflectionUtils.readField(background, ResourceKeys.decodeXorString("")));
            if (!isStateActive) {
                Integer layerCount = (Integer) ReflectionUtils.readField(background, ErrorLogger.decodeString(""));
                // A missing count is logged and thrown; the catch at the end swallows it, so the
                // method returns false.
                if (layerCount == null) {
                    String errorMessage = ResourceKeys.decodeXorString("");
                    Logger.logMessage(Logger.LEVEL_WARN, ErrorLogger.decodeString(""));
                    throw new IllegalStateException(errorMessage);
                }

                // Before M any positive layer count means active. From M on, the first layers up
                // to the count are each asked through a no-arg method, and the first one answering
                // false makes the ripple active.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    isStateActive = (layerCount > 0);
                } else {
                    if (layerCount > 0) {
                        Object[] layers = (Object[]) ReflectionUtils.readField(background, ErrorLogger.decodeString(""));
                        if (layers == null) {
                            String errorMessage = ResourceKeys.decodeXorString("");
                            Logger.logMessage(Logger.LEVEL_WARN, ErrorLogger.decodeString(""));
                            throw new IllegalStateException(errorMessage);
                        }
                        for (int i = 0; i < layerCount; i++) {
                            Object layer = layers[i];
                            // A null answer fails on unboxing and a wrong type fails on the cast;
                            // both are caught below and leave the result false.
                            boolean inactive = (Boolean) ReflectionUtils.invokeMethod(layer, ErrorLogger.decodeString(""), null, new Object[0]);
                            if (!inactive) {
                                isStateActive = true;
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

        return isStateActive;
    }

    private static View findViewAtPoint(View view, int x, int y, boolean acceptAny) { // Depth-first search that finds the deepest leaf that slides under x, y. Excludes non-clickable leafs unless acceptAny
        if (view == null || !view.isShown())
            return null;

        if (!rectContainsPoint(getScreenRect(view), x, y)) // Not if point is outside this view's region
            return null;

        if (view instanceof ViewGroup) // Recursively check children
        {
            ViewGroup group = (ViewGroup) view;
            // Because the first hit ends the loop, where children overlap the last child wins over
            // earlier siblings.
            for (int i = group.getChildCount() - 1; i >= 0; i--) // For a ViewGroup, check first the last child added, which will be on top
            {
                View found = findViewAtPoint(group.getChildAt(i), x, y, acceptAny);
                if (found != null)
                    return found;
            }
        }

        // A ViewGroup whose children all missed the point is tested itself, so a clickable
        // container can be returned when its children are not clickable.
        if (!acceptAny && (!view.isEnabled() || !view.isClickable())) // Unless any view is accepted, only enabled and clickable views count
            return null;

        return view;
    }

    private static View findTouchableAt(View view, int x, int y) // Finds the deepest enabled and clickable view hit by x, y and then the deepest view inside it. If none found, returns the deepest view that hits the coordinates. The first attempt is skipped when the configuration flag is set
    {
        // When isFirstRun is false, the first pass finds the deepest enabled clickable view hit,
        // and the second pass from that view returns the deepest view of any kind inside it, such
        // as a label inside a clickable row. With no clickable hit, or when isFirstRun is true,
        // any view under the point is accepted, starting at the root.
        if (!ConfigManager.getInstance().isFirstRun()) {
            View result = findViewAtPoint(view, x, y, false);
            if (result != null)
                return findViewAtPoint(result, x, y, true);
        }
        return findViewAtPoint(view, x, y, true);
    }

    /**
     * Roots are tried in list order, and the first root that has any match in its subtree decides
     * the result. views must not be null.
     */
    private static View findFirstMatchingInList(List<View> views, ViewFilter criterion) {
        View match;
        for (int i = 0, size = views.size(); i < size; i++) {
            if ((match = findFirstMatching(views.get(i), criterion)) != null)
                return match;
        }

        return null;
    }

    /**
     * Same mapping as rotateRectForOrientation applied to one point. Example with W=1080 in
     * LANDSCAPE: (300,100) becomes (980,300). PORTRAIT and unknown orientations return the same
     * Point object.
     */
    static Point rotatePoint(Point pointReference) {
        Dimension deviceSize = DeviceInfo.getMetricsCache().getScreenSize(true);
        Orientation orientation = DeviceInfo.getMetricsCache().getRotation();

        if (orientation == Orientation.PORTRAIT)
            return pointReference;
        if (orientation == Orientation.REVERSE_PORTRAIT)
            return new Point(deviceSize.getWidth() - pointReference.x, deviceSize.getHeight() - pointReference.y);
        if (orientation == Orientation.LANDSCAPE)
            return new Point(deviceSize.getWidth() - pointReference.y, pointReference.x);
        if (orientation == Orientation.REVERSE_LANDSCAPE)
            return new Point(pointReference.y, deviceSize.getHeight() - pointReference.x);

        return pointReference;
    }

    private static View findDeepestAncestorMatch(View view, List<Object> criteria, View deepestMatch) { // Walks up the ancestors and returns the outermost one (or the view itself) that matches the given criteria
        if (view == null)
            return deepestMatch;

        // Each match overwrites deepestMatch while climbing, so the last one seen, the outermost,
        // is kept. Example: starting from a row of a ListView inside a ScrollView, with both
        // classes listed, the ScrollView is returned.
        if (matchesAny(criteria, view))
            deepestMatch = view;

        ViewParent parent = view.getParent();
        if (parent != null && parent instanceof View) // All ViewParent objects are probably also Views, but this is explicit
            return findDeepestAncestorMatch((View) parent, criteria, deepestMatch);

        return deepestMatch;
    }

    /**
     * Returns true at the first matching entry. Class entries match by isInstance, so subclasses
     * count; String entries match the exact runtime class name ignoring case; any other entry type
     * is ignored. criteria must not be null.
     */
    private static boolean matchesAny(List<Object> criteria, View v) {
        for (int i = 0, size = criteria.size(); i < size; i++) {
            final Object criterion = criteria.get(i);

            if (criterion instanceof Class<?>) // A match is either a descendant of any class deriving from View, or a class whose name is identical to another View class' name
            {
                if (((Class<?>) criterion).isInstance(v))
                    return true;
            } else if (criterion instanceof String) {
                String testedClass = criterion.toString();
                if (testedClass.equalsIgnoreCase(v.getClass().getName()))
                    return true;
            }
        }

        return false;
    }

    /**
     * Pre-order collection by exact class name; the contains check skips views already present,
     * and each check scans the whole result list.
     */
    private static <T> void collectByClassName(View root, List<String> classNames, List<T> result) {
        if (root == null)
            return;

        if (!result.contains(root) && matchesClassName(classNames, root))
            result.add((T) root);

        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectByClassName(group.getChildAt(i), classNames, result);
            }
        }
    }

    /**
     * Nearest ancestor, or view itself, that is an instance of cls; null if none before the top of
     * the hierarchy.
     */
    static View findAncestorOfClass(View view, Class<?> cls) {
        List<Object> classes = new ArrayList<Object>(1);
        classes.add(cls);
        return findAncestorMatching(view, classes);
    }

    static boolean isAnimating(View view) {
        boolean animating = false;
        if (view != null) {
            Animation animation = view.getAnimation();
            // Only an animation that has started and not yet ended counts; one that is set but not
            // started, or already finished, does not.
            if (animation != null && animation.hasStarted() && !animation.hasEnded())
                animating = true;
        }

        return animating;
    }

    /**
     * Same pre-order walk as collectByClassName, but matching through matchesAny, so the result
     * can hold both a container and views inside it.
     */
    private static <T> void collectMatching(View root, List<Object> criteria, List<T> result) {
        if (root == null)
            return;

        if (!result.contains(root) && matchesAny(criteria, root))
            result.add((T) root);

        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectMatching(group.getChildAt(i), criteria, result);
            }
        }
    }

    /**
     * Depth-first, root included, stopping at the first instance of cls or a subclass; a null root
     * gives false.
     */
    static boolean containsInstanceOf(View root, Class<?> cls) {
        if (root == null)
            return false;

        if (cls.isInstance(root))
            return true;

        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (containsInstanceOf(group.getChildAt(i), cls))
                    return true;
            }
        }

        return false;
    }

    static <T extends View> T findFirstVisible(List<T> views) {
        if (views == null || views.isEmpty())
            return null;

        // Width and height are laid-out sizes, so a view that is shown but not yet laid out, or
        // collapsed to zero, is skipped.
        for (T view : views)
            if (view.isShown() && view.getWidth() > 0 && view.getHeight() > 0)
                return view;

        return null;
    }

    static View findClickableAncestor(View view) // Finds the closest ancestor (or the view itself) that is shown, enabled and clickable
    {
        if (view == null)
            return null;

        if (view.isShown() && view.isEnabled() && view.isClickable())
            return view;

        // Climbs until a parent that is not a View is reached, then returns null.
        ViewParent parent = view.getParent();
        if (parent == null || !(parent instanceof View))
            return null;
        return findClickableAncestor((View) parent);
    }

    static boolean isDialogCallback(Window.Callback callback) {
        // A null callback gives false: instanceof is false and equalsIgnoreCase returns false for
        // a null argument.
        String name = (callback != null) ? callback.getClass().getName() : null;

        // True for AlertDialog instances, or when the callback's class name equals one of two
        // fixed names, ignoring case.
        return callback instanceof AlertDialog
                || ErrorLogger.decodeString("").equalsIgnoreCase(name)
                || ResourceKeys.decodeXorString("").equalsIgnoreCase(name);
    }

    static View findAnimatingView(List<View> views) {
        // Returns the first view, searching each listed root and its shown subtree in order, that
        // animatingFilter accepts.
        return findFirstMatchingInList(views, animatingFilter);
    }

    static boolean isListScrollable(AbsListView list) {
        boolean atTop = isListAtTop(list);
        boolean atBottom = isListAtBottom(list);
        // A list is scrollable when its content runs past at least one edge. A null or empty list,
        // or one whose items all fit, gives false.
        return !atTop || !atBottom;
    }

    /**
     * Matches exact runtime class names ignoring case, not subclasses.
     */
    public static <T extends View> List<T> findViewsByClassName(View root, List<String> classNames) {
        List<T> result = new ArrayList<T>();
        collectByClassName(root, classNames, result);
        return result;
    }

    static int getPositionAtY(AbsListView list, int y) {
        int position;
        try {
            // y is taken in the list's window coordinates; subtracting the list's window top makes
            // it relative to the list. Example: list top 200, y 350 gives 150 to the reflected
            // call. Any failure is logged with the list's class name and gives -1.
            position = (Integer) ReflectionUtils.invokeWithArgs(list, ResourceKeys.decodeXorString(""), 1, new Object[]{y - getWindowBounds(list).top});
        } catch (Exception ex) {
            ErrorLogger.logFormattedException(ex, ErrorLogger.decodeString(""), new Object[]{list.getClass().getName()});
            position = -1;
        }

        return position;
    }

    static boolean isSwipeEnabled(View swipeLayout) {
        boolean isSwipeEnabled = false;

        // Only views in the SWIPE_LAYOUT group are queried; a reflected no-arg call returns an int
        // mode, and any non-zero mode means enabled. Any exception leaves the result false.
        if (swipeLayout != null && matchesGroup(ViewGroupKind.SWIPE_LAYOUT, swipeLayout)) {
            try {
                int swipeMode = (Integer) ReflectionUtils.invokeWithArgs(swipeLayout, ErrorLogger.decodeString(""), 0, new Object[0]);
                isSwipeEnabled = (swipeMode != 0);
            } catch (Exception e) {
            }
        }

        return isSwipeEnabled;
    }

    static View findInteractiveAncestor(View view) // Finds the closest ancestor (or the view itself) of an interactive class
    {
        // interactiveClasses is filled by the static block from the fixed widget classes and most
        // group lists.
        return (view == null) ? null : findAncestorMatching(view, interactiveClasses);
    }

    private static boolean isListAtBottom(AbsListView list) {
        // True when the last item is visible and its bottom lies within the list's height.
        // Example: 20 items, last visible position 19, last child bottom 980 in a list 1000 high
        // gives true. Null or empty lists count as at bottom.
        return list == null || list.getCount() == 0 || (list.getLastVisiblePosition() == list.getCount() - 1 && list.getChildAt(list.getChildCount() - 1).getBottom() <= list.getHeight());
    }

    private static String formatRect(Rect r) {
        // Locale.US keeps the coordinates in ASCII digits on every device.
        return String.format(Locale.US, ResourceKeys.decodeXorString(""), r.left, r.top, r.right, r.bottom);
    }

    static Object reflectViewValue(View v) throws Exception {
        // Reads one of two fields from the view by reflection, chosen by SDK level and the view's
        // class name; reflection failures reach the caller through the throws clause.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && v.getClass().getName().equals(EMPTY)) ? ReflectionUtils.readField(v, ErrorLogger.decodeString("")) : ReflectionUtils.readField(v, ResourceKeys.decodeXorString(""));
    }

    private static boolean isDescendantOf(View childView, View ancestor) {
        // Iterative walk up the parents; true also when childView equals ancestor itself. It stops
        // at the first parent that is not a View.
        while (childView != null) {
            if (childView.equals(ancestor))
                return true;

            ViewParent parent = childView.getParent();
            if (parent != null && parent instanceof View)
                childView = (View) parent;
            else
                break;
        }

        return false;
    }

    static void logViewTree(View view, boolean toClipboard, boolean toStdOut) {
        // The whole text is built even when neither output is requested; toStdOut in fact writes
        // each line to Logcat as it is built.
        String viewTree = describeViewTree(view, EMPTY, toStdOut);
        if (toClipboard)
            Clipboard.copyText(viewTree);
    }

    private static Rect getWindowBounds(View v) {
        Rect rect = new Rect();
        if (v != null) {
            // The origin comes from getLocationInWindow and the size from the visible part, so a
            // partly clipped view keeps its true top-left but gets a clipped width and height.
            // Example: at (0,300) in the window with 400 by 120 visible gives (0,300,400,420).
            v.getGlobalVisibleRect(rect);
            v.getLocationInWindow(tmpWindowLocation);
            rect.set(tmpWindowLocation[0], tmpWindowLocation[1], tmpWindowLocation[0] + rect.width(), tmpWindowLocation[1] + rect.height());
        }
        return rect;
    }

    private static boolean rectContainsPoint(Rect rect, int x, int y) {
        // An empty or inverted rect never contains a point. Example: (0,0,100,50) contains
        // (100,50) because edges count.
        return rect.left < rect.right && rect.top < rect.bottom && rect.left <= x && x <= rect.right && rect.top <= y && y <= rect.bottom; // Boundary points count
    }

    static <T extends View> List<T> findMatchingViews(View node, List<Object> criteria) {
        // Pre-order list of views under node that match any entry in criteria, node included, with
        // no duplicates.
        List<T> results = new ArrayList<T>();
        collectMatching(node, criteria, results);
        return results;
    }

    static MenuItem getMenuItem(View view) throws Exception {
        // Calls a no-arg method on the view by reflection and casts the result; any failure,
        // including a wrong result type, is thrown to the caller.
        return (view == null) ? null : (MenuItem) ReflectionUtils.invokeMethod(view, ErrorLogger.decodeString(""), null, new Object[0]);
    }

    static boolean matchesGroup(ViewGroupKind identifier, View view) {
        // Relies on the static block: after loadGroupClasses every kind has a list, possibly
        // empty, and an empty list never matches.
        return matchesAny(groupClasses.get(identifier), view);
    }

    static View findScrollableAncestor(View view) // Finds the outermost scrollable ancestor (or the view itself)
    {
        // Starts with no match, so the result is null when neither the view nor any ancestor is an
        // AbsListView or ScrollView.
        return findDeepestAncestorMatch(view, scrollableClasses, null);
    }

    static List<View> findAllKnownViews(View view) {
        // knownClasses holds only the KNOWN_CLICKABLE and KNOWN_INTERACTIVE group classes.
        return findMatchingViews(view, knownClasses);
    }

    static View findFlaggedView(List<View> views) {
        // Each filter wrapper searches the listed roots in order, skipping hidden subtrees, and
        // returns the first view the filter accepts.
        return findFirstMatchingInList(views, flaggedFilter);
    }

    static View findSwipeEnabledView(List<View> views) {
        return findFirstMatchingInList(views, swipeEnabledFilter);
    }

    static View findActiveRippleView(List<View> views) {
        return findFirstMatchingInList(views, activeRippleFilter);
    }

    static boolean isInKnownList(View subtree) //Finds whether a class is in the list of known classes
    {
        // Checks only the view itself, not its children.
        return matchesAny(knownClasses, subtree);
    }

    static boolean isUniqueIdInRoot(View tree, List<Object> criteria) {
        if (tree != null) {
            // Searches the whole window through getRootView, so views outside tree's own subtree
            // are compared too.
            for (View v : ViewUtils.<View>findMatchingViews(tree.getRootView(), criteria))
                if (!tree.equals(v) && v != null && tree.getId() == v.getId())
                    return false;

            return true;
        }

        // A null tree counts as not unique.
        return false;
    }

    static List<Object> toDistinctList(Class<?>... args) {
        List<Object> list = new ArrayList<Object>(args.length);
        // Keeps the first occurrence of each class in argument order; equality of Class objects is
        // identity.
        for (Class<?> c : args)
            if (!list.contains(c))
                list.add(c);

        return list;
    }

    static String describeViewHierarchy(View v, boolean compact, List<Object> nodes) {
        String position;

        // Non-compact: the 1-based z-order index among matching views under the whole root, or -1
        // when none contains v.
        if (!compact)
            position = String.valueOf(getZOrderIndex(v, v.getRootView(), nodes));
        else {
            // Compact: container classes (nesting and scrolling groups plus scrollableClasses) are
            // added to the criteria, so containers also take places in the ordering.
            List<Object> compactNodes = new ArrayList<Object>(2);
            compactNodes.addAll(groupClasses.get(ViewGroupKind.NESTING_CONTAINER));
            compactNodes.addAll(groupClasses.get(ViewGroupKind.SCROLLING_CONTAINER));
            compactNodes.addAll(scrollableClasses);
            List<Object> combinedNodes = new ArrayList<Object>(nodes);
            combinedNodes.addAll(compactNodes);

            position = String.valueOf(getZOrderIndex(v, v.getRootView(), combinedNodes));

            // Inside a list, the row holding v is found and v's index within that row is appended
            // through the fixed template, so the position stays tied to the row and not the list's
            // scroll state.
            AbsListView list = (AbsListView) findAncestorOfClass(v, AbsListView.class);
            if (list != null) // If it's in a list, add its index within the list item that contains it
            {
                Logger.logMessage(Logger.LEVEL_INFO, ResourceKeys.decodeXorString(""));
                View listChild = findChildContaining(list, v);
                if (listChild != null) {
                    int listIndex = getZOrderIndex(v, listChild, nodes);
                    position = String.format(Locale.US, ErrorLogger.decodeString(""), position, listIndex);
                }
            } else // Otherwise add its index within each container class it lies under
            {
                // Outside a list, each container class with an ancestor of v appends another
                // index, in compactNodes order, so deeper nesting gives a longer string.
                for (final Object criterion : compactNodes) {
                    Class<?> cls = (Class<?>) criterion;

                    View closestAncestor = findAncestorOfClass(v, cls);
                    if (closestAncestor != null) {
                        Logger.logFormatted(Logger.LEVEL_INFO, ResourceKeys.decodeXorString(""), cls.getName());
                        int listIndex = getZOrderIndex(v, closestAncestor, nodes);
                        position = String.format(Locale.US, ErrorLogger.decodeString(""), position, listIndex);
                    }
                }
            }
        }

        return position;
    }

    static ImageView findVisibleImage(View view) throws Exception {
        // Pre-order over the subtree, root included; ImageButtons count since they extend
        // ImageView. Returns the first one that is shown and has a non-zero laid-out size.
        final List<ImageView> images = findViewsOfClass(view, ImageView.class);
        if (!images.isEmpty()) {
            for (ImageView imageView : images)
                if (imageView.isShown() && imageView.getWidth() > 0 && imageView.getHeight() > 0)
                    return imageView;
        }

        return null;
    }

    /**
     * Returns the direct child of parent that is target or holds target somewhere below it, such
     * as the row of a list that contains a tapped view. Null when either argument is null or
     * target is not under parent.
     */
    static View findChildContaining(ViewGroup parent, View target) {
        if (parent == null || target == null)
            return null;

        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isDescendantOf(target, child))
                return child;
        }

        return null;
    }

    /**
     * Distinct runtime classes of the direct children, in child order; a null parent gives an
     * empty list.
     */
    private static List<Class<?>> collectChildClasses(ViewGroup parent) {
        List<Class<?>> classes = new ArrayList<Class<?>>();
        if (parent == null)
            return classes;

        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!classes.contains(child.getClass()))
                classes.add(child.getClass());
        }

        return classes;
    }

    static String findVisibleText(View view) {
        // TextView subclasses such as Button and EditText are included; the first one in pre-order
        // with text, shown and a non-zero size wins.
        final List<TextView> texts = findViewsOfClass(view, TextView.class);

        if (!texts.isEmpty()) {
            for (TextView tv : texts)
                if (!Hex.isNullOrEmpty(tv.getText()) && tv.isShown() && tv.getWidth() > 0 && tv.getHeight() > 0)
                    return tv.getText().toString();
        }

        return null;
    }

    static boolean isInFilterList(View subtree) //Finds whether a class is in the list of filterClasses
    {
        return matchesAny(filterClasses, subtree);
    }

    static int indexOfChild(ViewGroup group, View child) {
        // Compares by identity, not equals; -1 for null arguments or when child is not a direct
        // child.
        if (group == null || child == null)
            return -1;

        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) == child)
                return i;
        }

        return -1;
    }

    static List<Object> getFilterList() {
        // The wrapper is read-only but shows the live list, so later changes to filterClasses
        // would be visible through it.
        return Collections.unmodifiableList(filterClasses);
    }

    static String describeWithFilter(View v) {
        // Compact hierarchy description with filterClasses as the z-order criteria.
        return describeViewHierarchy(v, true, filterClasses);
    }

    private static int getZOrderIndex(View target, View viewRoot, List<Object> zOrderFilter) {
        // Candidates are all matching views under viewRoot, including containers of the target;
        // they are sorted by ZOrderComparator, which Collections.sort applies stably.
        List<View> zOrderedList = findMatchingViews(viewRoot, zOrderFilter);
        Collections.sort(zOrderedList, new ZOrderComparator());

        for (int i = 0; i < zOrderedList.size(); i++) {
            View current = zOrderedList.get(i);
            // The first sorted entry that is the target or holds it gives the 1-based index.
            // Example: sorted [A, B, C] with the target inside B gives 2; no match gives -1.
            if (target == current || isDescendantOf(target, current))
                return i + 1;
        }

        return -1;
    }

    static boolean isDrawableVisible(Drawable drawable) {
        // Needs a non-null drawable marked visible whose bounds are at least one pixel in each
        // direction.
        return drawable != null && drawable.isVisible() && drawable.getBounds().width() > 0 && drawable.getBounds().height() > 0;
    }

    static boolean isUniqueClassInRoot(View tree, Class<?> cls) // Whether no other instance of the class under the root shares the view's id
    {
        // Wraps cls as a one-entry criteria list for isUniqueIdInRoot.
        return isUniqueIdInRoot(tree, toDistinctList(cls));
    }

    private static HashMap<Integer, List<View>> groupViewsByWindowType(Object[] rawArrayOfViews) {
        HashMap<Integer, List<View>> groupedViews = new HashMap<Integer, List<View>>();

        // Each element is cast to View, so a non-View entry throws ClassCastException; hidden
        // views are left out of every group.
        for (Object rawView : rawArrayOfViews) {
            View view = (View) rawView;
            if (!view.isShown())
                continue;

            WindowContext wc = WindowTracker.getInstance().getWindowForView(view);
            // Views whose window cannot be resolved fall into the DEFAULT_WINDOW_TYPE bucket;
            // views keep their input order within a bucket.
            int windowType = DEFAULT_WINDOW_TYPE;
            if (wc != null && wc.getWindow() != null)
                windowType = wc.getWindow().getAttributes().type;

            if (!groupedViews.containsKey(windowType))
                groupedViews.put(windowType, new ArrayList<View>());
            groupedViews.get(windowType).add(view);
        }

        return groupedViews;
    }

    static boolean hasVisibleInstance(View view, Class<?> cls) {
        // Same subtree search as countShownInstances, but it stops at the first view that is both
        // shown and laid out with a non-zero size.
        List<View> found = findViewsOfClass(view, cls);
        if (found != null && !found.isEmpty()) {
            for (View v : found)
                if (v.isShown() && v.getWidth() > 0 && v.getHeight() > 0)
                    return true;
        }

        return false;
    }

    /**
     * Index 0 holds the current usable size and index 1 the full size. The usable area is placed
     * at the top-left or the bottom-right of the full screen depending on rotation and system bar
     * side. Example in REVERSE_PORTRAIT with full 1080x1920 and usable 1080x1776 gives
     * (0,144,1080,1920).
     */
    private static Rect getRectForRotation(Dimension[] deviceSizeByRotation) {
        Rect rect;
        Dimension currentDeviceSize = deviceSizeByRotation[0];
        Dimension fullDeviceSize = deviceSizeByRotation[1];

        switch (DeviceInfo.getMetricsCache().getRotation()) {
            case PORTRAIT: {
                rect = new Rect(0, 0, currentDeviceSize.getWidth(), currentDeviceSize.getHeight());
                break;
            }
            case REVERSE_PORTRAIT: {
                rect = new Rect(fullDeviceSize.getWidth() - currentDeviceSize.getWidth(), fullDeviceSize.getHeight() - currentDeviceSize.getHeight(), fullDeviceSize.getWidth(), fullDeviceSize.getHeight());
                break;
            }
            case LANDSCAPE: {
                if (DeviceInfo.isSystemBarReversed())
                    rect = new Rect(fullDeviceSize.getWidth() - currentDeviceSize.getWidth(), fullDeviceSize.getHeight() - currentDeviceSize.getHeight(), fullDeviceSize.getWidth(), fullDeviceSize.getHeight());
                else
                    rect = new Rect(0, 0, currentDeviceSize.getWidth(), currentDeviceSize.getHeight());
                break;
            }
            case REVERSE_LANDSCAPE: {
                if (DeviceInfo.isSystemBarReversed())
                    rect = new Rect(0, 0, currentDeviceSize.getWidth(), currentDeviceSize.getHeight());
                else
                    rect = new Rect(0, fullDeviceSize.getHeight() - currentDeviceSize.getHeight(), fullDeviceSize.getWidth(), fullDeviceSize.getHeight());
                break;
            }
            default: {
                rect = new Rect(0, 0, currentDeviceSize.getWidth(), currentDeviceSize.getHeight());
                break;
            }
        }

        return rect;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static boolean isPointOverlapped(View touchedView, int screenXPos, int screenYPos) {
        // Hit-tests from the root of touchedView's window with the same two-pass rules as taps.
        View result = findTouchableAt(touchedView.getRootView(), screenXPos, screenYPos);
        // True when the view hit at the point is touchedView itself, or when the view hit is
        // translucent (alpha below 1) on HONEYCOMB or later.
        return ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && result != null && result.getAlpha() < 1) || result == touchedView);
    }

    static String getDialogMessage(View view) {
        String message = null;

        // Only a LinearLayout is searched for the android.R.id.message view; a view with that id
        // that is not a TextView would fail the cast.
        if (view != null && view instanceof LinearLayout) {
            TextView textView = (TextView) view.findViewById(android.R.id.message);
            if (textView != null && !Hex.isNullOrEmpty(textView.getText()))
                message = textView.getText().toString();
        }

        return message;
    }

    static boolean isSufficientlyVisible(View view) {
        Rect r = getScreenRect(view);

        // The view must be at least 2 by 2; then four probes one pixel inside its corners are
        // tested, and one passing probe is enough. Example: screen rect (10,10,110,60) probes
        // (11,11), (109,11), (11,59) and (109,59).
        return view.getWidth() >= 2 && view.getHeight() >= 2 && (
                isPointOverlapped(view, r.left + 1, r.top + 1)
                        || isPointOverlapped(view, r.right - 1, r.top + 1)
                        || isPointOverlapped(view, r.left + 1, r.bottom - 1)
                        || isPointOverlapped(view, r.right - 1, r.bottom - 1)
        );
    }

    static List<WeakReference<View>> sortAndCollectViews(Object[] views) {
        // Null or empty input returns null and leaves the previous lists untouched.
        if (views == null || views.length == 0)
            return null;

        unfocusedViews.clear();
        focusedViews.clear();
        HashMap<Integer, List<View>> viewsByWindowTypes = groupViewsByWindowType(views);
        Integer[] divisions = viewsByWindowTypes.keySet().toArray(new Integer[]{});
        // Window types are visited in ascending order, so within each group views from lower types
        // come first.
        Arrays.sort(divisions);

        for (Integer division : divisions) {
            for (View v : viewsByWindowTypes.get(division)) {
                // Views whose window has focus, or whose window type is unknown, go to the focused
                // group; all others go to the unfocused group.
                if (v.hasWindowFocus() || division.equals(DEFAULT_WINDOW_TYPE))
                    focusedViews.add(new WeakReference<View>(v));
                else
                    unfocusedViews.add(new WeakReference<View>(v));
            }
        }

        // The focused group is appended after the unfocused one. Example: type 1 focused, type 2
        // unfocused and an unknown window give [type 2, type 1, unknown].
        unfocusedViews.addAll(focusedViews);
        // The same wrapper object is returned on every call, and its contents change when this
        // method runs again.
        return unfocusedViewsReadOnly;
    }

    static boolean isWebViewMostlyVisible(WebView view) {
        boolean visible = false;
        if (view != null && view.isShown()) {
            view.getRootView().getWindowVisibleDisplayFrame(tmpDisplayFrame);
            // The web view's laid-out area is compared with the window's visible frame area scaled
            // by the config factor. Example: frame 1080x1776 and factor 0.5 give a threshold of
            // 959040 pixels.
            visible = (view.getWidth() * view.getHeight()) >= tmpDisplayFrame.width() * tmpDisplayFrame.height() * ConfigManager.getInstance().getScaleFactor();
        }

        return visible;
    }

    static Rect getDisplayRect() {
        // Passes the sizes fetched with the true flag to getRectForRotation, so the display area
        // is placed for the current rotation.
        Dimension[] sizeByRotation = DeviceInfo.getMetricsCache().getDimensions(true);
        return getRectForRotation(sizeByRotation);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    static Rect computeWindowRect(WindowContext wc) throws Exception {
        Rect result;
        Window window = wc.getWindow();
        View view = wc.getView();
        // FLAG_LAYOUT_NO_LIMITS lets the window extend past the usable screen area, so the full
        // screen size is used for it below.
        boolean isLayoutNoLimits = window != null && window.getAttributes() != null && (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS) != 0;

        // Outside multi-window mode, windows use the usable area placed for the rotation, unless
        // they are no-limits or hide the navigation bar; then the full cached screen from the
        // origin is used.
        if (!WindowTracker.getInstance().isMultiWindowActive()) {
            boolean isNavigationHidden = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && view != null && (view.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0;
            if (!isLayoutNoLimits && !isNavigationHidden)
                result = getRectForRotation(DeviceInfo.getMetricsCache().getDimensions());
            else {
                Dimension deviceSize = DeviceInfo.getMetricsCache().getCachedScreenSize();
                result = new Rect(0, 0, deviceSize.getWidth(), deviceSize.getHeight());
            }
        } else {
            Rect windowRect;
            // In multi-window mode the window's visible display frame, or for no-limits windows
            // the view's screen rect, is mapped through rotateRectForOrientation, so an empty rect
            // gives null.
            if (!isLayoutNoLimits) {
                view.getWindowVisibleDisplayFrame(ViewUtils.tmpDisplayFrame);
                windowRect = ViewUtils.tmpDisplayFrame;
            } else
                windowRect = getScreenRect(view);
            result = rotateRectForOrientation(windowRect);
        }

        return result;
    }

    static {
        // Order matters: every list must exist before loadGroupClasses writes into groupClasses,
        // and the interactive, filter and known lists copy group lists, so they are filled after
        // it. Any Exception is logged and leaves the lists as far as they had been filled.
        try {
            interactiveClasses = new ArrayList<Object>();
            scrollableClasses = new ArrayList<Object>();
            filterClasses = new ArrayList<Object>();
            groupClasses = new HashMap<ViewGroupKind, List<Object>>();
            knownClasses = new ArrayList<Object>();

            // Only these two fixed classes count as scrollable; group classes are not added here.
            scrollableClasses.add(AbsListView.class);
            scrollableClasses.add(ScrollView.class);

            interactiveClasses.add(AbsListView.class);
            interactiveClasses.add(SeekBar.class);
            interactiveClasses.add(Button.class);
            interactiveClasses.add(ImageButton.class);
            interactiveClasses.add(EditText.class);
            interactiveClasses.add(TabWidget.class);

            loadGroupClasses();
            interactiveClasses.addAll(groupClasses.get(ViewGroupKind.KNOWN_CLICKABLE));
            interactiveClasses.addAll(groupClasses.get(ViewGroupKind.KNOWN_INTERACTIVE));
            interactiveClasses.addAll(groupClasses.get(ViewGroupKind.SCROLLING_CONTAINER));
            interactiveClasses.addAll(groupClasses.get(ViewGroupKind.CLICKABLE_WIDGET));
            interactiveClasses.addAll(groupClasses.get(ViewGroupKind.TAPPABLE_WIDGET));
            interactiveClasses.addAll(groupClasses.get(ViewGroupKind.PRESSABLE_WIDGET));
            interactiveClasses.addAll(groupClasses.get(ViewGroupKind.SELECTABLE_WIDGET));
            interactiveClasses.addAll(groupClasses.get(ViewGroupKind.SWIPE_LAYOUT));

            // The filter list holds only clickable-style widgets, so lists, seek bars, text fields
            // and swipe layouts do not take z-order places in describeWithFilter.
            filterClasses.add(Button.class);
            filterClasses.add(ImageButton.class);
            filterClasses.addAll(groupClasses.get(ViewGroupKind.KNOWN_CLICKABLE));
            filterClasses.addAll(groupClasses.get(ViewGroupKind.TAPPABLE_WIDGET));
            filterClasses.addAll(groupClasses.get(ViewGroupKind.PRESSABLE_WIDGET));
            filterClasses.addAll(groupClasses.get(ViewGroupKind.CLICKABLE_WIDGET));
            filterClasses.addAll(groupClasses.get(ViewGroupKind.SELECTABLE_WIDGET));

            knownClasses.addAll(groupClasses.get(ViewGroupKind.KNOWN_CLICKABLE));
            knownClasses.addAll(groupClasses.get(ViewGroupKind.KNOWN_INTERACTIVE));
        } catch (Exception e) {
            ErrorLogger.logException(e, ResourceKeys.decodeXorString(""));
        }
    }
}
