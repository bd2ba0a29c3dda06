/*
 * Tests the finder overlay and the shutter button on the example camera layout. Each test gets a
 * set-up activity with the SDK initialised and the layout inflated, and the main looper is
 * advanced after changes so that layout and animations settle. The finder tests read private
 * fields by reflection and check the padding that places the finder window, first for the required
 * aspect ratios and then for a detected page. The shutter test switches the button between its
 * manual and auto forms.
 */
package io.gallero.sdk.ui.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import io.gallero.sdk.GalleroSDKInitializer;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import net.syvodor.snap.R;
import net.syvodor.snap.camera.ContourDetectorFrameHandler.DetectedFrame;
import net.syvodor.snap.lib.detector.DetectionResult;
import net.syvodor.snap.lib.detector.PageAspectRatio;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The finder overlay and the shutter button, on the example's camera screen. */
@RunWith(RobolectricTestRunner.class)
public class FinderAndShutterTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        new GalleroSDKInitializer().initialize(activity.getApplication());
        activity.setContentView(LayoutInflater.from(activity).inflate(R.layout.example_camera, null));
        // Runs pending main-looper work so the views are laid out before the tests read their
        // sizes.
        idle(0);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Looks only at fields declared on the object's own class, not at inherited ones.
     */
    private static Object field(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    @Test
    public void finderReadsItsAttributesAndFollowsADetectedPage() throws Exception {
        FinderOverlayView finder = activity.findViewById(R.id.example_finder);
        assertEquals(0x80000000, field(finder, "overlayColor"));
        assertEquals(activity.getColor(R.color.default_finder_overlay_stroke_color), field(finder, "strokeColor"));
        assertEquals(16, field(finder, "minFinderPadding"));
        // The padding asserted below shows a square window, from the 1:1 ratio, before any page is
        // detected.
        finder.setRequiredAspectRatios(Arrays.asList(new PageAspectRatio(1, 1), new PageAspectRatio(2, 1)));
        idle(0);
        // The finder's window is worked out on the area that it is laid out on, the preview's
        int width = finder.getWidth() - 32;
        int height = finder.getHeight();
        assertEquals((height - width) / 2, finder.getPaddingTop());

        // A licence error result is handled first, and it does not stop the next result from
        // taking effect.
        finder.handleResult(new DetectedFrame(DetectedFrame.ERROR_LICENSE_INVALID));
        finder.handleResult(new DetectedFrame(DetectionResult.OK, Arrays.asList(new PointF(0.1f, 0.1f), new PointF(0.9f, 0.1f),
                new PointF(0.9f, 0.5f), new PointF(0.1f, 0.5f)), 0, 400, 400, 90, null, null));
        // Gives the finder time to move to the detected page; the padding then fits a 2:1 window,
        // half as tall as it is wide, while the side padding stays at 16.
        idle(500);
        assertEquals((height - width / 2) / 2, finder.getPaddingTop());
        assertEquals(16, finder.getPaddingLeft());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void finderRedrawsInAColourSetAfterItWasDrawn() {
        FinderOverlayView finder = activity.findViewById(R.id.example_finder);
        // NATIVE graphics mode makes these draws render real pixels.
        Bitmap frame = Bitmap.createBitmap(finder.getWidth(), finder.getHeight(), Bitmap.Config.ARGB_8888);
        finder.draw(new Canvas(frame));
        finder.setOverlayColor(0xFF3366CC);
        // The colour is opaque, so the second draw fully replaces what the first draw left at the
        // corner pixel, outside the finder window.
        finder.draw(new Canvas(frame));
        assertEquals(0xFF3366CC, frame.getPixel(0, 0));
    }

    @Test
    public void shutterButtonSwitchesBetweenManualAndAuto() {
        ShutterButton shutter = activity.findViewById(R.id.example_shutter);
        View manual = shutter.findViewById(R.id.takePictureManualBtn);
        View auto = shutter.findViewById(R.id.takePictureAutoBtn);
        assertEquals(View.VISIBLE, manual.getVisibility());
        assertEquals(View.GONE, auto.getVisibility());

        shutter.showAutoButton();
        // Gives the switch time to run; the auto button's inner view ends up rotated.
        idle(500);
        assertEquals(View.GONE, manual.getVisibility());
        assertEquals(View.VISIBLE, auto.getVisibility());
        assertNotEquals(0f, shutter.findViewById(R.id.take_picture_auto_inner).getRotation(), 0f);

        // Switching back takes effect at once, without advancing the looper.
        shutter.showManualButton();
        assertEquals(View.VISIBLE, manual.getVisibility());
        assertEquals(View.GONE, auto.getVisibility());
    }
}
