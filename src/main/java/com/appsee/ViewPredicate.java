package com.appsee;

import android.view.View;

final class ViewPredicate implements ViewFilter {
    ViewPredicate() {
    }

    @Override
    public boolean matches(View view) {
        return ViewUtils.isAnimating(view);
    }
}
