/*
 * Builds a real fragment activity under Robolectric, adds the camera, barcode and polygon-editing
 * fragments in one transaction, and then reads their private fields by reflection to see what
 * dependency injection put there. Each check follows a presenter's chain of collaborators down to
 * the application context, the activity, the page storage and the schedulers. A renamed field
 * therefore fails with NoSuchFieldException rather than a failed assertion. The last step posts a
 * task on the edit presenter's UI scheduler and pumps the main looper until the task runs.
 */
package io.gallero.sdk.ui.di.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import io.gallero.sdk.persistence.InternalPageStorage;
import io.gallero.sdk.ui.view.barcode.BarcodeCameraFragment;
import io.gallero.sdk.ui.view.camera.CameraFragment;
import io.gallero.sdk.ui.view.edit.EditPolygonFragment;
import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Each screen's fragment, once created, has its presenter injected with the SDK component's parts. */
@RunWith(RobolectricTestRunner.class)
public class ScreenComponentsTest {

    @Test
    public void createdFragmentsHaveTheirPresentersInjected() throws Exception {
        // setup() takes the activity through create, start and resume, so the fragments added
        // below are attached to a live host.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CameraFragment camera = new CameraFragment();
        BarcodeCameraFragment barcode = new BarcodeCameraFragment();
        EditPolygonFragment edit = new EditPolygonFragment();
        // commitNow runs the transaction synchronously, so the fragments are attached before the
        // first field is read.
        activity.getSupportFragmentManager().beginTransaction()
                .add(camera, "camera").add(barcode, "barcode").add(edit, "edit").commitNow();

        Object cameraPresenter = field(camera, "cameraPresenter");
        // The permission use case must hold the application itself, while the navigator checked
        // next holds the activity.
        assertSame(activity.getApplication(), field(field(camera, "checkCameraPermissionUseCase"), "context"));
        assertSame(activity, field(field(cameraPresenter, "navigator"), "activity"));
        Object processor = field(field(field(cameraPresenter, "saveTakenPictureUseCase"), "draftPagesRepository"),
                "pageStorageProcessor");
        assertTrue(field(processor, "pageStorage") instanceof InternalPageStorage);
        assertNotNull(field(processor, "pageStorageSettings"));
        // assertSame depends on Schedulers.io() being one shared instance, so the presenter must
        // hold exactly that scheduler.
        assertSame(Schedulers.io(), field(cameraPresenter, "backgroundTaskScheduler"));

        Object barcodePresenter = field(barcode, "barcodeCameraPresenter");
        assertNotNull(field(barcode, "checkCameraPermissionUseCase"));
        assertSame(activity.getApplication(), field(field(barcodePresenter, "checkCameraPermissionUseCase"), "context"));
        assertSame(activity, field(field(barcodePresenter, "navigator"), "activity"));

        Object editPresenter = field(edit, "editPolygonPresenter");
        Object pageFileStorage = field(editPresenter, "pageFileStorage");
        assertTrue(field(pageFileStorage, "pageStorage") instanceof InternalPageStorage);
        // The edit presenter and its page processor must share one page-file storage object, not
        // two equal ones.
        assertSame(pageFileStorage, field(field(editPresenter, "pageProcessor"), "pageFileStorage"));

        // The UI scheduler runs its work on the main looper.
        AtomicReference<Looper> ranOn = new AtomicReference<>();
        ((Scheduler) field(editPresenter, "uiScheduler")).scheduleDirect(() -> ranOn.set(Looper.myLooper()));
        // Idles the main looper up to 100 times, 10 ms apart, which gives the posted task about a
        // second to record its looper before the assertion.
        for (int i = 0; i < 100 && ranOn.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(Looper.getMainLooper(), ranOn.get());
    }

    /**
     * getDeclaredField searches only the object's own class, so a field inherited from a
     * superclass throws NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
