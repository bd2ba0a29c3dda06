package com.appsee;

import java.util.EnumSet;

enum CaptureMode {
    CAPTURE_LOGCAT, ENCODER_OPTION, THROTTLE_DEBUG_LOG, VIEW_LOG, VIEW_TREE;

    // Bit n of the flags stands for the mode of ordinal n
    static EnumSet<CaptureMode> fromFlags(long flags) {
        EnumSet<CaptureMode> modes = EnumSet.noneOf(CaptureMode.class);
        for (CaptureMode mode : values()) {
            if ((flags & (1L << mode.ordinal())) != 0) {
                modes.add(mode);
            }
        }
        return modes;
    }
}
