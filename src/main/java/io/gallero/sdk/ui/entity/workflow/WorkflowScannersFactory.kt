/*
 * Maps each workflow step to a scanner that turns one camera preview frame into that step's
 * result, or into null.
 */
package io.gallero.sdk.ui.entity.workflow

import net.syvodor.snap.camera.PreviewBuffer
import java.io.IOException

/**
 * Hands WorkflowFrameHandler the scanner for each workflow step.
 */
interface WorkflowScannersFactory {

    fun scannerForStep(workflowStep: WorkflowStep): WorkflowScanner

    interface WorkflowScanner {
        @Throws(IOException::class)
        fun scanOnCameraFrame(frame: PreviewBuffer.FrameHandler.Frame): WorkflowStepResult?
    }
}
