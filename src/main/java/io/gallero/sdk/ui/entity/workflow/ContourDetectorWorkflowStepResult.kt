package io.gallero.sdk.ui.entity.workflow

import android.graphics.PointF
import net.syvodor.snap.lib.detector.DetectionResult

/**
 * A contour-detection step's result: the detection status, the page polygon and its score.
 */
class ContourDetectorWorkflowStepResult(val detectionResult: DetectionResult,
                                        val polygon: List<PointF>,
                                        val detectionScore: Double) : WorkflowStepResult()
