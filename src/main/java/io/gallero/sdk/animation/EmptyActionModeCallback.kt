package io.gallero.sdk.animation

import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem

/**
 * Doesn't draw any action mode and doesn't allow it to be drawn
 */
class EmptyActionModeCallback internal constructor() : ActionMode.Callback {

    /**
     * Returning false cancels the action mode, so the remaining callbacks are not reached for it.
     */
    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        return false
    }

    override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
        return false
    }

    override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
        return false
    }

    override fun onDestroyActionMode(mode: ActionMode) {
    }
}
