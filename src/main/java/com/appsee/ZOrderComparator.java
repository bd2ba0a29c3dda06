package com.appsee;

import android.view.View;

// Orders views by their z value, lowest first
class ZOrderComparator implements java.util.Comparator<View> {
    @Override
    public int compare(View a, View b) {
        return Float.compare(a.getZ(), b.getZ());
    }
}
