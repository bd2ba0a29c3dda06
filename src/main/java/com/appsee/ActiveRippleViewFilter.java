/*
 * A ViewFilter that accepts a view exactly when ViewUtils.hasRippleActive reports an active ripple
 * on it.
 */
package com.appsee;

import android.view.View;

final class ActiveRippleViewFilter implements ViewFilter {
    ActiveRippleViewFilter() {
    }

    @Override
    public boolean matches(View view) {
        return ViewUtils.hasRippleActive(view);
    }
}
