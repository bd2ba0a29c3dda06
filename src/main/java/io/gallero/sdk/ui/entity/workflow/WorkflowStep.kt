package io.gallero.sdk.ui.entity.workflow

import net.syvodor.snap.lib.detector.PageAspectRatio

/**
 * One step of a scanning workflow: the page aspect ratios it accepts, and whether the frame
 * handler hands the preview frame bytes on with each result.
 */
open class WorkflowStep(val requiredAspectRatios: List<PageAspectRatio> = emptyList(),
                        val wantsVideoFramePage: Boolean = false)
