package com.appsee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.os.SystemClock;
import android.view.Surface;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowSurface;

/** A recording session over a resumed activity leaves a video file for the upload, its masked areas painted. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ScreenVideoTest.DeviceEncoder.class, ScreenVideoTest.DeviceSurface.class})
public class ScreenVideoTest {
    static final List<Bitmap> posted = new ArrayList<>();

    @Test
    public void sessionRecordsVideoWithMasksPainted() throws Exception {
        Activity activity = Sessions.start(Activity.class).get();
        TextView secret = new TextView(activity);
        secret.setText("1234");
        activity.setContentView(secret, new ViewGroup.LayoutParams(120, 60));
        Appsee.markViewAsSensitive(secret);
        // what the server's config would ask for (its keys are hidden strings): 5 frames a second at 100 kbit/s,
        // masks in this colour; the next session starts with it
        ConfigManager config = ConfigManager.getInstance();
        for (Object[] setting : new Object[][] {{"videoFrameRate", 5.0}, {"videoBitRate", 100}, {"color", 0x3366CC}}) {
            Field field = ConfigManager.class.getDeclaredField((String) setting[0]);
            field.setAccessible(true);
            field.set(config, setting[1]);
        }
        RecordingController.getInstance().requestRestart(true);
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        }
        Appsee.stop();

        File[] videos = FileUploader.getFolder().listFiles((dir, name) -> name.endsWith(".mp4"));
        assertEquals(1, videos.length);
        assertTrue(videos[0].length() > 0);
        assertTrue(posted.size() >= 3);
        Rect masked = ViewUtils.getScreenRect(secret);
        Bitmap frame = posted.get(posted.size() - 1);
        assertEquals(0xFF3366CC, frame.getPixel(masked.centerX(), masked.centerY()));
        assertNotEquals(0xFF3366CC, frame.getPixel(masked.right + 2, masked.bottom + 2));
    }

    /** The device's surface encoder that Robolectric's MediaCodec lacks: what is drawn on its input surface comes out as an encoded buffer. */
    @Implements(MediaCodec.class)
    public static class DeviceEncoder extends ShadowMediaCodec {
        @RealObject MediaCodec codec;

        @Implementation
        protected Surface createInputSurface() {
            Surface surface = new Surface(new SurfaceTexture(0));
            ((DeviceSurface) Shadow.extract(surface)).encoder = this;
            return surface;
        }

        @Implementation
        protected void signalEndOfInputStream() {
            queue(new byte[0], MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        }

        /** Into the first input buffer that the codec has handed out (again, once its output was released). */
        void queue(byte[] data, int flags) {
            for (int tries = 0; tries < 100; tries++) {
                for (int i = 0; i < 10; i++) {
                    try {
                        codec.getInputBuffer(i).clear().put(data);
                        codec.queueInputBuffer(i, 0, data.length, 0, flags);
                        return;
                    } catch (RuntimeException notHandedOut) {
                        // the codec still holds this one
                    }
                }
                SystemClock.sleep(10);
            }
        }
    }

    /** The encoder's input surface: each frame is drawn into a bitmap, kept, and handed to the encoder. */
    @Implements(Surface.class)
    public static class DeviceSurface extends ShadowSurface {
        DeviceEncoder encoder;
        Bitmap bitmap;

        @Implementation
        protected Canvas lockCanvas(Rect dirty) {
            bitmap = Bitmap.createBitmap(dirty.width(), dirty.height(), Bitmap.Config.ARGB_8888);
            return new Canvas(bitmap);
        }

        @Implementation
        protected void unlockCanvasAndPost(Canvas canvas) {
            posted.add(bitmap);
            encoder.queue(ByteBuffer.allocate(4).putInt(bitmap.getPixel(0, 0)).array(), 0);
        }
    }
}
