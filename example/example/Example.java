package example;

import static org.robolectric.Shadows.shadowOf;

import analytics.AnalyticsServer;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.ViewGroup;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import net.syvodor.snap.R;
import net.syvodor.snap.camera.CameraView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

/** Runs the example app under Robolectric, the Android host here: mvn -q test -Dtest=example.Example */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() throws Exception {
        // The analytics server stand-in, and the SDK's setting that points it there
        AnalyticsServer server = new AnalyticsServer(Files.createTempDirectory("analytics-server").toFile());
        System.setProperty("appsee.server", server.address());

        Camera.CameraInfo backCamera = new Camera.CameraInfo();
        backCamera.orientation = 90;
        ShadowCamera.addCameraInfo(0, backCamera);
        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
        ExampleActivity activity = controller.get();
        deliverCameraFrame(activity.findViewById(R.id.example_camera_view));
        ExampleActivity.scannerFrame.await(10, TimeUnit.SECONDS);
        // The analytics session starts off the main thread, after the config request
        ExampleActivity.analyticsStarted.await(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("analytics: client id that the server made at the config request: " + server.clients().iterator().next());
        // The app goes to the background: the session ends and the uploader Service sends its file
        controller.pause().stop();
        for (int i = 0; i < 200 && server.stored().stream().noneMatch(f -> f.getName().endsWith(".fields")); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        for (File f : server.stored())
            System.out.println("analytics: the server stored " + f.getName() + " (" + f.length() + " bytes)"
                    + (f.getName().endsWith(".json") ? ": a JSON request (config or error report)"
                    : f.getName().endsWith(".bin") ? ": a session's file " + new String(Files.readAllBytes(f.toPath()), "UTF-8") : ": its form fields"));
        server.stop();
        System.out.println("example: done");
    }

    /** The device's part: the preview surface comes up and the camera delivers a frame with a bright page. */
    private static void deliverCameraFrame(ViewGroup galleroCameraView) throws Exception {
        CameraView cameraView = (CameraView) galleroCameraView.getChildAt(0);
        shadowOf((SurfaceView) cameraView.getChildAt(0)).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.OPAQUE, 480, 640);
        Field field = CameraView.class.getDeclaredField("camera");
        field.setAccessible(true);
        ShadowCamera camera = shadowOf((Camera) field.get(cameraView));
        byte[] frame = camera.getAddedCallbackBuffers().get(0);
        Arrays.fill(frame, (byte) 128);
        Arrays.fill(frame, 0, frame.length * 2 / 3, (byte) 30);
        for (int row = 100; row < 380; row++) Arrays.fill(frame, row * 640 + 120, row * 640 + 520, (byte) 220);
        camera.invokePreviewCallback(frame);
    }
}
