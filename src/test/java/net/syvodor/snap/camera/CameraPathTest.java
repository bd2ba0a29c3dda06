/*
 * Drives the camera path end to end under Robolectric. Before each test, a back camera with sensor
 * orientation 90 is registered, an activity is built and the SDK is initialised; a layout holding
 * the SDK camera view is inflated where a test needs one. The tests check that without a licence
 * the view neither focuses nor shoots, and that preview buffers reach every frame handler and go
 * back to the camera. They also check that the contour handler classifies a synthetic bright page
 * against the finder, and that auto-snap shoots on OK results except just after the accelerometer
 * reports a move.
 */
package net.syvodor.snap.camera;

import static net.syvodor.snap.RecognitionTestSupport.license;
import static net.syvodor.snap.RecognitionTestSupport.restoreLicense;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import io.gallero.sdk.GalleroSDK;
import io.gallero.sdk.GalleroSDKInitializer;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import net.syvodor.snap.R;
import net.syvodor.snap.camera.ContourDetectorFrameHandler.DetectedFrame;
import net.syvodor.snap.lib.detector.DetectionResult;
import net.syvodor.snap.lib.detector.PageAspectRatio;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** Initialisation, licence gate, camera view, frame dispatch, contour detection, auto-snap. */
@RunWith(RobolectricTestRunner.class)
public class CameraPathTest {
    private Activity activity;

    @Before
    public void setUp() {
        // Registers camera 0 as a back camera mounted at 90 degrees, which is where the frame
        // orientation of 90 checked later comes from.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        new GalleroSDKInitializer().initialize(activity.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        restoreLicense();
        // Camera info is static shadow state, so it is cleared to keep one test's camera out of
        // the next.
        ShadowCamera.clearCameraInfo();
    }

    private GalleroCameraView inflate() {
        // The layout is set as the content view so the camera view is in the activity's hierarchy
        // before it is looked up.
        activity.setContentView(LayoutInflater.from(activity).inflate(R.layout.example_camera, null));
        return activity.findViewById(R.id.example_camera_view);
    }

    /** The surface comes up and the camera is what the view opened. */
    private static ShadowCamera surfaceReady(GalleroCameraView view) throws Exception {
        // The view is expected to hold a CameraView as its first child, which in turn holds the
        // SurfaceView; a change in this nesting breaks the casts.
        CameraView cameraView = (CameraView) view.getChildAt(0);
        // Simulates the surface coming up at 480x640, after which the view is expected to have
        // opened the camera and started the preview.
        shadowOf((SurfaceView) cameraView.getChildAt(0)).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.OPAQUE, 480, 640);
        // The camera comes from CameraView's private field, so the returned shadow is the one the
        // view actually drives.
        Field field = CameraView.class.getDeclaredField("camera");
        field.setAccessible(true);
        return shadowOf((Camera) field.get(cameraView));
    }

    /** A dark NV21 frame with a bright page, if any, and the finder. */
    private static PreviewBuffer.FrameHandler.Frame frame(Rect page, Rect finder) {
        // A 400x300 luma plane plus half as much chroma: 400 * 300 * 3 / 2 = 180000 bytes.
        byte[] nv21 = new byte[400 * 300 * 3 / 2];
        // 128 is neutral chroma; the luma plane is then overwritten with a dark 30.
        Arrays.fill(nv21, (byte) 128);
        Arrays.fill(nv21, 0, 400 * 300, (byte) 30);
        // Fills each page row with bright 220 luma, from left up to but not including right; an
        // empty Rect writes nothing.
        for (int y = page.top; y < page.bottom; y++)
            Arrays.fill(nv21, y * 400 + page.left, y * 400 + page.right, (byte) 220);
        // Orientation 0 keeps the detected polygon in the frame's own axes.
        return new PreviewBuffer.FrameHandler.Frame(nv21, 400, 300, 0, finder, null, 400, 300);
    }

    private static List<DetectedFrame> results(ContourDetectorFrameHandler handler) {
        List<DetectedFrame> results = new ArrayList<>();
        // Each result is recorded, and the handler always returns false.
        handler.addResultHandler(result -> results.add(result) && false);
        return results;
    }

    @Test
    public void inflatedViewResumedStopsAtTheLicenceGate() throws Exception {
        GalleroCameraView view = inflate();
        // No licence has been set, so the SDK reports it invalid.
        assertFalse(new GalleroSDK(activity).isLicenseValid());
        view.onResume();
        ShadowCamera camera = surfaceReady(view);
        // Behind the licence gate, autoFocus and takePicture must not reach the camera, so no
        // focus request is recorded.
        view.autoFocus();
        view.takePicture(true);
        assertFalse(camera.hasRequestedAutoFocus());
    }

    @Test
    public void cameraHandsEachFrameToEveryHandlerRecyclesTheBufferAndDeliversTheJpeg() throws Exception {
        license(true);
        GalleroCameraView view = inflate();
        ContourDetectorFrameHandler.attach(view);
        List<PreviewBuffer.FrameHandler.Frame> frames = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch handled = new CountDownLatch(2);
        for (int i = 0; i < 2; i++)
            view.getPreviewBuffer().addFrameHandler(f -> frames.add(f) && countDown(handled));
        List<byte[]> pictures = new ArrayList<>();
        // Two picture callbacks, each expected to receive the same JPEG array.
        view.addPictureCallback((jpeg, rotation) -> pictures.add(jpeg));
        view.addPictureCallback((jpeg, rotation) -> pictures.add(jpeg));
        view.onResume();
        ShadowCamera camera = surfaceReady(view);
        assertTrue(camera.isPreviewing());
        // The first buffer the view gave the camera for preview callbacks, fed back to it as a
        // frame.
        byte[] buffer = camera.getAddedCallbackBuffers().get(0);
        // Runs whatever the view posted on the main looper during start-up before the frame
        // arrives.
        shadowOf(Looper.getMainLooper()).idle();
        camera.invokePreviewCallback(buffer);
        // The latch waits up to five seconds for both handlers, and the frame list is synchronised
        // for whichever thread adds to it.
        assertTrue(handled.await(5, TimeUnit.SECONDS));
        // Polls for up to five seconds until the buffer has been handed back to the camera.
        for (int i = 0; i < 500 && camera.getAddedCallbackBuffers().size() < 2; i++) Thread.sleep(10);
        // The returned buffer must be the same array, which the camera can reuse for the next
        // frame.
        assertSame(buffer, camera.getAddedCallbackBuffers().get(1));
        assertSame(buffer, frames.get(0).frame);
        assertEquals(90, frames.get(1).frameOrientation);
        // the preview fills the view, so a little of the upright frame is cut off at top and bottom
        assertEquals(0f, frames.get(0).visibleRect.left, 0f);
        assertTrue(frames.get(0).visibleRect.top > 0f);
        // Width and height describe the whole buffer as NV21, so width * height * 3 / 2 equals its
        // length.
        assertEquals(buffer.length, frames.get(0).width * frames.get(0).height * 3 / 2);

        // Both callbacks are checked right after the call, without idling the looper.
        view.takePicture(false);
        assertEquals(2, pictures.size());
        assertSame(pictures.get(0), pictures.get(1));
    }

    /**
     * Returns false so that the frame handler reports the frame as unhandled after counting it.
     */
    private static boolean countDown(CountDownLatch latch) {
        latch.countDown();
        return false;
    }

    @Test
    public void contourHandlerRaisesTheLicenceMessageWhileTheSilentFormReportsIt() {
        // A page from (50,50) to (350,250) in a 400x300 frame, with no finder.
        PreviewBuffer.FrameHandler.Frame frame = frame(new Rect(50, 50, 350, 250), null);
        try {
            // Without a licence, the plain handler throws on the frame.
            new ContourDetectorFrameHandler(activity).handleFrame(frame);
            fail();
        } catch (RuntimeException e) {
            assertEquals("GalleroSDK: ERROR - GalleroSDK license is not valid or expired.", e.getMessage());
        }
        // The silent variant reports the same gate to its result handlers as ERROR_LICENSE_INVALID
        // instead of throwing.
        SilentContourDetectorFrameHandler silent = new SilentContourDetectorFrameHandler(activity);
        List<DetectedFrame> results = results(silent);
        silent.handleFrame(frame);
        assertEquals(DetectedFrame.ERROR_LICENSE_INVALID, results.get(0).errorCode);
    }

    @Test
    public void brightPageIsDetectedAndClassifiedAgainstTheFinder() throws Exception {
        license(true);
        ContourDetectorFrameHandler handler = new ContourDetectorFrameHandler(activity);
        List<DetectedFrame> results = results(handler);
        Rect page = new Rect(50, 50, 350, 250);
        // The finder, 40 to 360 by 40 to 260, encloses the page, which is the plain OK case.
        handler.handleFrame(frame(page, new Rect(40, 40, 360, 260)));
        // This finder lies inside the page, and the result is expected to be OK_OFF_CENTER.
        handler.handleFrame(frame(page, new Rect(100, 100, 300, 200)));
        // Later frames must match a 160:100 page, and the accepted size score is set to 10.
        handler.setRequiredAspectRatios(Collections.singletonList(new PageAspectRatio(160, 100)));
        handler.setAcceptedSizeScore(10);
        // The page here is 280 - 120 = 160 wide and 200 - 100 = 100 tall, so it matches the ratio,
        // yet the result is expected to be OK_BUT_TOO_SMALL.
        handler.handleFrame(frame(new Rect(120, 100, 280, 200), new Rect(40, 40, 360, 260)));
        // An empty page leaves the frame uniformly dark, so nothing is detected and the polygon is
        // empty.
        handler.handleFrame(frame(new Rect(0, 0, 0, 0), new Rect(40, 40, 360, 260)));

        assertEquals(DetectionResult.OK, results.get(0).detectionResult);
        // Points are normalised by frame size: 50 / 400 = 0.125 and 350 / 400 = 0.875 across, and
        // 50 / 300 and 250 / 300 down.
        assertEquals(new PointF(0.125f, 50 / 300f), results.get(0).polygon.get(0));
        assertEquals(new PointF(0.875f, 250 / 300f), results.get(0).polygon.get(2));
        assertEquals(DetectionResult.OK_OFF_CENTER, results.get(1).detectionResult);
        assertEquals(DetectionResult.OK_BUT_TOO_SMALL, results.get(2).detectionResult);
        assertEquals(DetectionResult.ERROR_NOTHING_DETECTED, results.get(3).detectionResult);
        assertTrue(results.get(3).polygon.isEmpty());
    }

    @Test
    public void autoSnapShootsOnAnOkResultButNotRightAfterASignificantMove() throws Exception {
        license(true);
        // The accelerometer is added to the shadow sensor manager before the controller attaches;
        // the sensor events sent later go to its listeners.
        SensorManager sensorManager = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        ShadowSensorManager sensors = shadowOf(sensorManager);
        sensors.addSensor(accelerometer);
        GalleroCameraView view = inflate();
        ContourDetectorFrameHandler handler = ContourDetectorFrameHandler.attach(view);
        AutoSnappingController controller = AutoSnappingController.attach(view, handler);
        int[] shots = {0};
        // Counts each shot and returns true.
        controller.setAutoSnappingCallback(() -> ++shots[0] > 0);
        controller.setSensitivity(1f);
        view.onResume();
        ShadowCamera camera = surfaceReady(view);
        // One OK result covering the unit square, reused for every notification.
        DetectedFrame ok = new DetectedFrame(DetectionResult.OK, Arrays.asList(new PointF(0, 0), new PointF(1, 0), new PointF(1, 1), new PointF(0, 1)),
                0, 400, 300, 100, null, null);

        // While disabled, two OK results must not cause a shot.
        controller.setEnabled(false);
        okAfter(2000, handler, ok); // the device's clock is past the move window, as after any boot
        okAfter(10, handler, ok);
        assertEquals(0, shots[0]);
        controller.setEnabled(true);
        // Once enabled, one OK result after 10 ms shoots, and the camera is also asked to focus.
        okAfter(10, handler, ok);
        assertEquals(1, shots[0]);
        assertTrue(camera.hasRequestedAutoFocus());

        // Two readings that differ by 2 on the x axis count as a move, so an OK result 10 ms later
        // must not shoot.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {0f, 0f, 9.8f}).build());
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {2f, 0f, 9.8f}).build());
        okAfter(10, handler, ok);
        assertEquals(1, shots[0]);
        // After two more seconds of looper time, OK results shoot again and bring the count to 2.
        okAfter(1000, handler, ok);
        okAfter(1000, handler, ok);
        assertEquals(2, shots[0]);
    }

    private static void okAfter(long millis, ContourDetectorFrameHandler handler, DetectedFrame ok) {
        // idleFor advances the main looper's clock and runs what falls due, so the controller sees
        // that time pass; idle then runs whatever the notification posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        handler.notifyHandlers(ok);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
