package net.syvodor.snap;

import android.app.Application;
import android.graphics.Rect;
import android.graphics.RectF;
import android.preference.PreferenceManager;

import io.gallero.sap.SapManager;
import io.gallero.sdk.GalleroSDKInitializer;

import java.lang.reflect.Field;

import net.syvodor.snap.blob.BlobManager;
import net.syvodor.snap.camera.GalleroCameraView;
import net.syvodor.snap.camera.PreviewBuffer;
import net.syvodor.snap.persistence.BlobStoreStrategy;
import net.syvodor.snap.sap.SapManagerProvider2;

import org.robolectric.RuntimeEnvironment;

/** Shared by the scanner tests: the licence double, a camera view, a preview frame, a BlobManager. */
public final class RecognitionTestSupport {

    private RecognitionTestSupport() {
    }

    /** Hands the SDK's licence singleton the test's own double, answering {@code active}. */
    public static void license(boolean active) throws Exception {
        setLicense(() -> active);
    }

    /** Gives the process its own licence manager back. */
    public static void restoreLicense() throws Exception {
        setLicense(null);
    }

    private static void setLicense(SapManager sapManager) throws Exception {
        Field field = SapManagerProvider2.class.getDeclaredField("sapManager");
        field.setAccessible(true);
        field.set(null, sapManager);
    }

    /** The host app's camera view, after the SDK's first call. */
    public static GalleroCameraView cameraView() {
        new GalleroSDKInitializer().initialize(RuntimeEnvironment.getApplication());
        return new GalleroCameraView(RuntimeEnvironment.getApplication());
    }

    public static PreviewBuffer.FrameHandler.Frame frame(Rect finderRect) {
        return new PreviewBuffer.FrameHandler.Frame(new byte[6 * 4 * 3 / 2], 6, 4, 90, finderRect,
                new RectF(0, 0, 1, 1), 6, 4);
    }

    public static BlobStoreStrategy blobStore() {
        Application app = RuntimeEnvironment.getApplication();
        return new BlobStoreStrategy(app, PreferenceManager.getDefaultSharedPreferences(app));
    }

    /** The app's BlobManager; its language blob list is not used by the scanners. */
    public static BlobManager blobManager() {
        return new BlobManager(blobStore(), RuntimeEnvironment.getApplication().getAssets(), null);
    }

    /** Puts {@code value} in the private field {@code name} of {@code target}, as a test double. */
    public static void replaceField(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
