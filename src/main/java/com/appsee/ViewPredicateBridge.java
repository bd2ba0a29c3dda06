package com.appsee;

import android.view.View;

final class ViewPredicateBridge implements ViewFilter {
    ViewPredicateBridge() {
    }

    @Override
    public boolean matches(View view) {
        return ViewUtils.hasRippleActive(view);
    }
}
