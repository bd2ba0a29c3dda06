/*
 * Checks that the workflow frame handler refuses frames without a valid licence. With a valid
 * licence, it hands each frame to the scanner that the factory builds for the current step and
 * forwards the step result to its result handlers as DetectedFrameData. The attach helper wires a
 * factory whose scanner returns the test's next field, or throws when that field is null. Every
 * handler appends to the shared results list. Each test sets the licence state itself, and it is
 * restored after every test.
 */
package io.gallero.sdk.ui.view.workflow.camera;

import static net.syvodor.snap.RecognitionTestSupport.*;
import static org.junit.Assert.*;

import android.graphics.PointF;

import io.gallero.payformscanner.model.PayFormRecognitionResult;
import io.gallero.sdk.ui.entity.workflow.ContourDetectorWorkflowStepResult;
import io.gallero.sdk.ui.entity.workflow.PayFormWorkflowStepResult;
import io.gallero.sdk.ui.entity.workflow.WorkflowScannersFactory;
import io.gallero.sdk.ui.entity.workflow.WorkflowStep;
import io.gallero.sdk.ui.entity.workflow.WorkflowStepResult;
import io.gallero.sdk.ui.view.workflow.camera.WorkflowFrameHandler.DetectedFrameData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.syvodor.snap.camera.PreviewBuffer;
import net.syvodor.snap.lib.detector.DetectionResult;
import net.syvodor.snap.lib.detector.PageAspectRatio;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The workflow frame handler runs each frame through the step's scanner, behind the licence gate. */
@RunWith(RobolectricTestRunner.class)
public class WorkflowFrameHandlerTest {

    /**
     * Collects every DetectedFrameData delivered to any handler attached during one test.
     */
    private final List<DetectedFrameData> results = new ArrayList<>();
    /**
     * The result the scanner returns for the next frame; null makes it throw IOException, which
     * the failure test relies on.
     */
    private WorkflowStepResult next;

    private WorkflowFrameHandler attach(WorkflowStep step) {
        WorkflowFrameHandler handler = WorkflowFrameHandler.Companion.attach(cameraView());
        handler.setWorkflowStep(step);
        // The factory asserts that it is asked for exactly the step set on this handler, and it
        // builds a scanner that answers every frame from next.
        handler.setWorkflowScannersFactory(forStep -> frame -> {
            assertSame(step, forStep);
            if (next == null) throw new IOException("no frame data");
            return next;
        });
        handler.addResultHandler(results::add);
        return handler;
    }

    @After
    public void tearDown() throws Exception {
        restoreLicense();
    }

    @Test
    public void frameHandlerStopsAtTheLicenceGate() throws Exception {
        // The installed manager reports inactive, so handleFrame is expected to throw with the
        // SDK's licence message before any scanner runs.
        license(false);
        WorkflowFrameHandler handler = attach(new WorkflowStep());
        try {
            handler.handleFrame(frame(null));
            fail();
        } catch (RuntimeException e) {
            assertEquals("GalleroSDK: ERROR - GalleroSDK license is not valid or expired.", e.getMessage());
        }
        assertTrue(results.isEmpty());
    }

    @Test
    public void stepResultsReachTheHandlers() throws Exception {
        license(true);
        List<PageAspectRatio> ratios = List.of(new PageAspectRatio(1, 2));
        List<PointF> polygon = List.of(new PointF(0, 0), new PointF(1, 0), new PointF(1, 1), new PointF(0, 1));
        // This step carries required aspect ratios, which are expected to come back unchanged on
        // the frame data.
        WorkflowFrameHandler handler = attach(new WorkflowStep(ratios, true));
        PreviewBuffer.FrameHandler.Frame frame = frame(null);

        next = new ContourDetectorWorkflowStepResult(DetectionResult.OK, polygon, 0.75);
        handler.handleFrame(frame);
        DetectedFrameData data = results.get(0);
        assertEquals(DetectionResult.OK, data.getDetectionResult());
        assertEquals(polygon, data.getPolygon());
        assertEquals(0.75, data.getDetectionScore(), 0);
        // The frame data must carry the very preview byte array that was handed in.
        assertSame(frame.frame, data.getFrame());
        assertEquals(ratios, data.getRequiredAspectRatios());
        assertSame(next, data.getWorkflowStepResult());

        // A pay-form result carries only a polygon, so the frame data is expected to report
        // ERROR_NOTHING_DETECTED and an empty frame array even though the same frame is passed.
        next = new PayFormWorkflowStepResult(new PayFormRecognitionResult(new ArrayList<>()), polygon);
        // The second handler writes into the same results list, so its entry is read from the end.
        handler = attach(new WorkflowStep());
        handler.handleFrame(frame);
        data = results.get(results.size() - 1);
        assertEquals(DetectionResult.ERROR_NOTHING_DETECTED, data.getDetectionResult());
        assertEquals(polygon, data.getPolygon());
        assertEquals(0, data.getFrame().length);
        assertSame(next, data.getWorkflowStepResult());
    }

    @Test
    public void scannerFailureReportsNothing() throws Exception {
        license(true);
        // next is still null here, so the scanner throws IOException; handleFrame must return
        // false and notify no handler instead of letting the exception through.
        assertFalse(attach(new WorkflowStep()).handleFrame(frame(null)));
        assertTrue(results.isEmpty());
    }
}
