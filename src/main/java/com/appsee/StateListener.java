package com.appsee;

// Hears the keyboard monitor's changes
interface StateListener {
    void onStateChanged(boolean visible, boolean fullscreenPending);

    void onFullscreenModeChanged(boolean fullscreen);
}
