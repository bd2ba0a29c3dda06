package com.appsee;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

class Clipboard {
    static void copyText(String text) {
        ClipboardManager clipboard = (ClipboardManager) ApplicationHolder.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(Logger.TAG, text));
    }
}
