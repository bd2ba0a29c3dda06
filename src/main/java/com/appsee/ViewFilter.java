/*
 * Single-method predicate telling whether a given view matches a rule.
 */
package com.appsee;

import android.view.View;

interface ViewFilter {
	boolean matches(View v);
}
