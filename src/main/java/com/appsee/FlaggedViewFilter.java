/*
 * View filter that matches exactly those views for which ViewUtils.isViewFlagged returns true.
 */
package com.appsee;

import android.view.View;

final class FlaggedViewFilter implements ViewFilter
{
  @Override
  public boolean matches(View view)
  {
    return ViewUtils.isViewFlagged(view);
  }
}
