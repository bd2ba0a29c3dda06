package io.gallero.sdk.ui.entity.workflow

import android.graphics.PointF
import io.gallero.payformscanner.model.PayFormRecognitionResult

/**
 * A pay-form step's result: the recognized fields and, if found, the form's polygon.
 */
class PayFormWorkflowStepResult(val payFormResult: PayFormRecognitionResult?,
                                val polygon: List<PointF>? = null) : WorkflowStepResult()
