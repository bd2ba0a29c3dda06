package io.gallero.sdk.ui.entity.workflow

/**
 * What a workflow scanner found in one camera frame.
 */
abstract class WorkflowStepResult
