/*
 * A ViewFilter that accepts a view exactly when ViewUtils.isAnimating reports true for it.
 */
package com.appsee;

import android.view.View;

final class AnimatingViewFilter implements ViewFilter {
    AnimatingViewFilter() {
    }

    @Override
    public boolean matches(View view) {
        return ViewUtils.isAnimating(view);
    }
}
