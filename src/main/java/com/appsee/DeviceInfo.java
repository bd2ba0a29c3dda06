/*
 * Static helpers that collect device, build, display, network and package facts, caching most
 * values in static fields after the first lookup. Display size is measured two ways: the
 * app-visible size from DisplayMetrics and the physical size from getRealSize or reflection. Both
 * are swapped to the requested orientation, and measureDisplay repeats the pair while either ratio
 * exceeds 1. Tablet and dimension-mismatch answers read a DisplayMetricsCache once and are kept
 * for the process. Most lookups go through the application returned by ApplicationHolder.
 */
package com.appsee;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import java.lang.reflect.Method;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

class DeviceInfo {
    private static String manufacturer;
    private static String release;
    private static String localeString;
    private static String packageName;
    private static String versionName;
    private static int versionCode;
    /**
     * Guards tablet so the dp calculation runs once per process.
     */
    private static boolean tabletChecked;
    private static boolean tablet;
    /**
     * Guards dimensionsMismatch the same way for the size comparison.
     */
    private static boolean dimensionsChecked;
    private static boolean dimensionsMismatch;
    /**
     * Zero means not yet loaded; ensureDensity fills this field and densityDpi together.
     */
    private static float density;
    private static int densityDpi;
    private static final DisplayMetricsCache metricsCache;
    /**
     * Shared buffers that getRealSize and getMetrics write into; each measurement overwrites the
     * previous contents.
     */
    private static final Point realSize;
    private static final DisplayMetrics displayMetrics;

    DeviceInfo() {
    }

    /**
     * Copies Build fields into a JSON object under hidden keys, with SDK checks around fields that
     * later API levels added. Any exception stops the filling, and the object is returned with
     * whatever was added so far.
     */
    @TargetApi(Build.VERSION_CODES.M)
    static JSONObject buildInfo() {
        JSONObject buildInfo = new JSONObject();

        try {
            buildInfo.put(StringResources.xorDecode(""), Build.VERSION.CODENAME);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                buildInfo.put(SensitiveViewMasker.decodeString(""), Build.VERSION.SECURITY_PATCH);
                buildInfo.put(StringResources.xorDecode(""), Build.VERSION.BASE_OS);
                buildInfo.put(SensitiveViewMasker.decodeString(""), Build.VERSION.PREVIEW_SDK_INT);
            }

            buildInfo.put(StringResources.xorDecode(""), Build.BOARD);
            buildInfo.put(SensitiveViewMasker.decodeString(""), Build.BOOTLOADER);
            buildInfo.put(StringResources.xorDecode(""), Build.BRAND);
            buildInfo.put(SensitiveViewMasker.decodeString(""), Build.CPU_ABI);
            buildInfo.put(StringResources.xorDecode(""), Build.CPU_ABI2);
            buildInfo.put(SensitiveViewMasker.decodeString(""), Build.DEVICE);
            buildInfo.put(StringResources.xorDecode(""), Build.DISPLAY);
            buildInfo.put(SensitiveViewMasker.decodeString(""), Build.FINGERPRINT);
            buildInfo.put(StringResources.xorDecode(""), Build.HOST);
            buildInfo.put(SensitiveViewMasker.decodeString(""), Build.HARDWARE);
            buildInfo.put(StringResources.xorDecode(""), Build.ID);
            buildInfo.put(SensitiveViewMasker.decodeString(""), Build.PRODUCT);
            // getRadioVersion takes the place of the RADIO field from API 14 on.
            buildInfo.put(StringResources.xorDecode(""), Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? Build.getRadioVersion() : Build.RADIO);
            buildInfo.put(SensitiveViewMasker.decodeString(""), Build.TAGS);
            buildInfo.put(StringResources.xorDecode(""), Build.TIME);
            buildInfo.put(SensitiveViewMasker.decodeString(""), Build.TYPE);
            buildInfo.put(StringResources.xorDecode(""), Build.USER);
            // This entry's value is a fixed string rather than a Build field.
            buildInfo.put(SensitiveViewMasker.decodeString(""), StringResources.xorDecode(""));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                buildInfo.put(SensitiveViewMasker.decodeString(""), Build.SERIAL);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // SUPPORTED_ABIS exists from API 21 and lists every supported ABI, unlike the
                // single CPU_ABI and CPU_ABI2 pair above.
                JSONArray abis = new JSONArray();
                String[] supportedAbis = Build.SUPPORTED_ABIS;
                int count = supportedAbis.length;

                for(int index = 0; index < count; ++index) {
                    String abi = supportedAbis[index];
                    abis.put(abi);
                }

                buildInfo.put(StringResources.xorDecode(""), abis);
            }
        } catch (Exception e) {
            ;
        }

        return buildInfo;
    }

    /**
     * Prefers the window manager of the focused tracked window when the heartbeat setting is on.
     * Falls back to the application's system service when that setting is off, no window is
     * focused, or the lookup throws.
     */
    @SuppressWarnings("deprecation")
	static Display getDefaultDisplay() {
        WindowManager wm = null;
        if (ConfigManager.getInstance().isHeartbeat()) {
            try {
                WindowContext wc = WindowTracker.getInstance().getFocusedWindow();
                if (wc != null && wc.getWindow() != null) {
                    wm = wc.getWindow().getWindowManager();
                }
            } catch (Exception e) {
                ErrorLogger.logException(e, SensitiveViewMasker.decodeString(""));
            }
        }

        if (wm == null) {
            wm = (WindowManager)ApplicationHolder.getApplication().getSystemService(StringResources.xorDecode(""));
        }

        return wm.getDefaultDisplay();
    }

    static DisplayMetricsCache getMetricsCache() {
        return metricsCache;
    }

    /**
     * Fills dimensions[0] with the app-visible size and dimensions[1] with the real size, so the
     * array needs at least two entries.
     */
    static void measureDisplay(Dimension[] dimensions, Display display, Orientation orientation) {
        measureAll(dimensions, display, orientation);

        // measure again, at most three times, while either ratio is above 1
        int attemptsLeft;
        // The post-decrement allows at most three re-measurements, each after a 100 ms pause, so
        // this call can block its thread for about 300 ms plus measuring time.
        for(attemptsLeft = 3; attemptsLeft-- > 0 && (dimensions[0].getRatio() > 1.0 || dimensions[1].getRatio() > 1.0); ) {
            Logger.logMessage(Logger.LEVEL_INFO, SensitiveViewMasker.decodeString(""));

            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                // An interrupt only cuts the pause short; the loop still measures again.
                ;
            }

            measureAll(dimensions, display, orientation);
        }

    }

    /**
     * Sorts a telephony network type into fast (true) or slow (false). Types newer than the
     * running SDK are matched only when the SDK level defines them, and any unlisted type counts
     * as slow.
     */
    private static boolean isFastMobileNetwork(int networkType) {
        switch(networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return false;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return true;
            default:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO && networkType == TelephonyManager.NETWORK_TYPE_IDEN) {
                    return false;
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && networkType == TelephonyManager.NETWORK_TYPE_EVDO_B) {
                    return true;
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && networkType == TelephonyManager.NETWORK_TYPE_EHRPD) {
                    return true;
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && networkType == TelephonyManager.NETWORK_TYPE_LTE) {
                    return true;
                } else {
                    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2 && networkType == TelephonyManager.NETWORK_TYPE_HSPAP;
                }
        }
    }

    /**
     * Returns UNDETERMINED when the named permission is not granted.
     */
    public static NetworkType getConnectionType() {
        Context ctx = ApplicationHolder.getApplication();
        if (ctx.checkCallingOrSelfPermission(StringResources.xorDecode("")) != PackageManager.PERMISSION_GRANTED) {
            return NetworkType.UNDETERMINED;
        } else {
            NetworkType state = NetworkType.UNDETERMINED;
            ConnectivityManager cm = (ConnectivityManager)ctx.getSystemService(SensitiveViewMasker.decodeString(""));
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo == null) {
                state = NetworkType.DISCONNECTED;
            } else if (netInfo.getType() != ConnectivityManager.TYPE_WIFI && netInfo.getType() != ConnectivityManager.TYPE_WIMAX && netInfo.getType() != ConnectivityManager.TYPE_BLUETOOTH && (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR2 || netInfo.getType() != ConnectivityManager.TYPE_ETHERNET)) {
                if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE || netInfo.getType() == ConnectivityManager.TYPE_MOBILE_DUN || netInfo.getType() == ConnectivityManager.TYPE_MOBILE_HIPRI) {
                    state = NetworkType.MOBILE;
                }
            } else {
                state = NetworkType.WIFI;
            }

            // A network that exists but is not connected overrides the type result with
            // DISCONNECTED.
            if (netInfo != null && !netInfo.isConnected()) {
                state = NetworkType.DISCONNECTED;
            }

            return state;
        }
    }

    /**
     * Percentage of the current Java heap in use, measured against totalMemory rather than
     * maxMemory, or -1 if the runtime call throws. Example: 8 MB free of 32 MB total gives (1 -
     * 0.25) * 100 = 75.
     */
    static float getMemoryUsage() {
        float usage = -1.0F;

        try {
            Runtime rt = Runtime.getRuntime();
            usage = 1.0F - (float)rt.freeMemory() / rt.totalMemory();
            usage *= 100.0F;
        } catch (Exception e) {
            ;
        }

        return usage;
    }

    /**
     * Decides whether the display is wider than tall, using the app-visible size when isAllowed is
     * set and the real size otherwise, then combines that with the rotation.
     */
    static Orientation getOrientation(Display display) {
        boolean isRealLandscape;
        Dimension size;
        if (ConfigManager.getInstance().isAllowed()) {
            isRealLandscape = display.getWidth() > display.getHeight();
        } else {
            size = new Dimension();
            measureRealSize(size, display, false);
            isRealLandscape = size.getWidth() > size.getHeight();
        }

        // Rotation alone cannot separate portrait from landscape because devices differ in natural
        // orientation. For example, ROTATION_90 gives LANDSCAPE when the size is wider than tall
        // and REVERSE_PORTRAIT when it is taller than wide.
        switch(display.getRotation()) {
            case Surface.ROTATION_0:
                return isRealLandscape ? Orientation.LANDSCAPE : Orientation.PORTRAIT;
            case Surface.ROTATION_90:
                return isRealLandscape ? Orientation.LANDSCAPE : Orientation.REVERSE_PORTRAIT;
            case Surface.ROTATION_180:
                return isRealLandscape ? Orientation.REVERSE_LANDSCAPE : Orientation.REVERSE_PORTRAIT;
            case Surface.ROTATION_270:
                return isRealLandscape ? Orientation.REVERSE_LANDSCAPE : Orientation.PORTRAIT;
            default:
                return Orientation.UNDEFINED;
        }
    }

    /**
     * Reads the app-visible size into the shared DisplayMetrics. On API 11 and 12 only, the height
     * is reduced by a dimension resource found by hidden names, and a second resource is tried
     * when the first is absent or zero. Width and height are swapped afterwards when isLandscape
     * is set.
     */
    @SuppressWarnings("deprecation")
	private static void measureSize(Dimension size, Display display, boolean isLandscape) {
        display.getMetrics(displayMetrics);
        size.setWidthHeight(displayMetrics.widthPixels, displayMetrics.heightPixels);
        Context ctx;
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB || Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB_MR1) {
            ctx = ApplicationHolder.getApplication();
            Resources resources = ctx.getResources();
            int id = resources.getIdentifier(SensitiveViewMasker.decodeString(""), StringResources.xorDecode(""), SensitiveViewMasker.decodeString(""));
            if (id > 0 && resources.getDimensionPixelSize(id) > 0) {
                size.setHeight(size.getHeight() - resources.getDimensionPixelSize(id));
            } else {
                id = resources.getIdentifier(StringResources.xorDecode(""), SensitiveViewMasker.decodeString(""), StringResources.xorDecode(""));
                if (id > 0 && resources.getDimensionPixelSize(id) > 0) {
                    size.setHeight(size.getHeight() - resources.getDimensionPixelSize(id));
                }
            }
        }

        if (isLandscape) {
            size.setWidthHeight(size.getHeight(), size.getWidth());
        }

    }

    /**
     * Loads the version name and code once, using a non-null versionName as the loaded marker; an
     * empty name is stored as "" so later calls skip the query.
     */
    private static void loadPackageInfo() throws PackageManager.NameNotFoundException {
        if (versionName == null) {
            Context ctx = ApplicationHolder.getApplication();
            PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            if (pi == null) {
                // A null PackageInfo is raised as NameNotFoundException, so callers handle a
                // single exception type.
                throw new PackageManager.NameNotFoundException(SensitiveViewMasker.decodeString(""));
            } else {
                versionName = pi.versionName;
                versionCode = pi.versionCode;
                if (Hex.isEmpty(versionName)) {
                    versionName = "";
                }

            }
        }
    }

    /**
     * Converts pixels to dp by dividing by density; for example, 1080 px at density 3.0 is 360 dp.
     */
    static float toDp(float value) {
        ensureDensity();
        return value / density;
    }

    /**
     * Measures the physical display size. It uses getRealSize from API 17, hidden Display methods
     * through reflection on API 12 to 16 (0x0 if reflection fails), and getWidth/getHeight below
     * that. The result is swapped for landscape the same way as in measureSize.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    static void measureRealSize(Dimension size, Display display, boolean isLandscape) {
        Method method;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(realSize);
            size.setWidthHeight(realSize.x, realSize.y);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            try {
                method = Display.class.getMethod(StringResources.xorDecode(""));
                Integer width = (Integer)method.invoke(display);
                method = Display.class.getMethod(SensitiveViewMasker.decodeString(""));
                Integer height = (Integer)method.invoke(display);
                size.setWidthHeight(width, height);
            } catch (Exception e) {
                size.setWidthHeight(0, 0);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            try {
                method = Display.class.getMethod(StringResources.xorDecode(""));
                Integer width = (Integer)method.invoke(display);
                method = Display.class.getMethod(SensitiveViewMasker.decodeString(""));
                Integer height = (Integer)method.invoke(display);
                size.setWidthHeight(width, height);
            } catch (Exception e) {
                size.setWidthHeight(0, 0);
            }
        } else {
            size.setWidthHeight(display.getWidth(), display.getHeight());
        }

        if (isLandscape) {
            size.setWidthHeight(size.getHeight(), size.getWidth());
        }

    }

    /**
     * Compares app-visible and real size once per process, using the cache's dimensions. It is
     * synchronized so a single thread computes the first result, and the answer stays fixed
     * afterwards even if the display changes.
     */
    public static synchronized boolean isDimensionMismatch() {
        if (!dimensionsChecked) {
            dimensionsChecked = true;
            Dimension[] dimensions = getMetricsCache().getDimensions(true);
            dimensionsMismatch = !dimensions[0].equals(dimensions[1]);
        }

        return dimensionsMismatch;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    static boolean hasPermanentMenuKey() {
        // Before API 14 the answer is fixed at true, since ViewConfiguration has no such query
        // there.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? ViewConfiguration.get(ApplicationHolder.getApplication()).hasPermanentMenuKey() : true;
    }

    private static void ensureDensity() {
        // Both values are read from the application's DisplayMetrics the first time either one is
        // needed.
        if (density == 0.0F) {
            density = ApplicationHolder.getApplication().getResources().getDisplayMetrics().density;
            densityDpi = ApplicationHolder.getApplication().getResources().getDisplayMetrics().densityDpi;
        }

    }

    /**
     * The formatted language and country are cached, so later locale changes are not reflected.
     */
    public static String getLocale() {
        if (localeString == null) {
            Locale locale = ApplicationHolder.getApplication().getResources().getConfiguration().locale;
            localeString = String.format(StringResources.xorDecode(""), locale.getLanguage(), locale.getCountry());
        }

        return localeString;
    }

    /**
     * Both measurements use the same landscape flag, so the two entries stay comparable.
     */
    private static void measureAll(Dimension[] dimensions, Display display, Orientation orientation) {
        boolean isLandscape = isLandscape(orientation);
        measureSize(dimensions[0], display, isLandscape);
        measureRealSize(dimensions[1], display, isLandscape);
    }

    public static String getManufacturer() {
        if (manufacturer == null) {
            manufacturer = Build.MANUFACTURER;
        }

        return manufacturer;
    }

    public static String getRelease() {
        if (release == null) {
            release = Build.VERSION.RELEASE;
            // The SDK level is logged only on the first call, when the release string is cached.
            Logger.logFormatted(Logger.LEVEL_INFO, StringResources.xorDecode(""), Build.VERSION.SDK_INT);
        }

        return release;
    }

    /**
     * A device counts as a tablet when both screen sides are at least 600 dp, so orientation does
     * not matter. For example, 1200x1920 px at density 2.0 gives 600x960 dp, which is a tablet,
     * while 1080x1920 at 3.0 gives 360x640, which is not. Synchronized so one thread computes the
     * cached answer.
     */
    static synchronized boolean isTablet() {
        if (!tabletChecked) {
            tabletChecked = true;
            Dimension screen = getMetricsCache().getScreenSize(true);
            tablet = toDp((float)screen.getWidth()) >= 600.0F && toDp((float)screen.getHeight()) >= 600.0F;
        }

        return tablet;
    }

    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    public static String getPackageName() {
        if (packageName == null) {
            packageName = ApplicationHolder.getApplication().getPackageName();
            // An empty package name is stored as "" so the lookup is not repeated.
            if (Hex.isEmpty(packageName)) {
                packageName = "";
            }
        }

        return packageName;
    }

    static int getDensityDpi() {
        ensureDensity();
        return densityDpi;
    }

    public static String getVersionName() throws PackageManager.NameNotFoundException {
        loadPackageInfo();
        return versionName;
    }

    static boolean isLandscape(Orientation orientation) {
        return orientation == Orientation.LANDSCAPE || orientation == Orientation.REVERSE_LANDSCAPE;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getIncremental() {
        return Build.VERSION.INCREMENTAL;
    }

    public static int getVersionCode() throws PackageManager.NameNotFoundException {
        loadPackageInfo();
        return versionCode;
    }

    // Whether the navigation bar keeps to one side of the screen in both landscapes, as on phones before API 25
    static boolean isSystemBarReversed() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1 && !isTablet();
    }

    static long getElapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }

    public static float getFontScale() {
        return ApplicationHolder.getApplication().getResources().getConfiguration().fontScale;
    }

    static {
        // Density starts at 0 so ensureDensity loads it on first use, and the measurement buffers
        // are created once here and reused.
        density = 0.0F;
        densityDpi = 0;
        metricsCache = new DisplayMetricsCache();
        realSize = new Point();
        displayMetrics = new DisplayMetrics();
    }
}
