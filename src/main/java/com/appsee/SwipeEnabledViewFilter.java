/*
 * View filter accepting exactly the views that ViewUtils reports as swipe-enabled.
 */
package com.appsee;

import android.view.View;

final class SwipeEnabledViewFilter implements ViewFilter {
	@Override
	public boolean matches(View v) {
		return ViewUtils.isSwipeEnabled(v);
	}
}
