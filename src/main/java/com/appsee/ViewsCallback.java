/*
 * Receives a WindowContext together with the list of views collected for it.
 */
package com.appsee;

import android.view.View;

import java.util.List;

interface ViewsCallback {
    void onViewsCollected(WindowContext windowContext, List<View> list);
}
