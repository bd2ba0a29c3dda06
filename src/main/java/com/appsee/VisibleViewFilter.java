package com.appsee;

import android.view.View;

final class VisibleViewFilter implements ViewFilter {
	@Override
	public boolean matches(View v) {
		return ViewUtils.isSwipeEnabled(v);
	}
}
