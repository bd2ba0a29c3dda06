/*
 * Only afterTextChanged acts: each edit adds one TEXT_INPUT event with no details, so the typed
 * characters are not passed on. The before and during callbacks do nothing.
 */
package com.appsee;

import android.text.Editable;
import android.text.TextWatcher;

// Records text typed into a watched field as a text input event
class TextChangeListener implements TextWatcher {
    final WindowContext owner;

    TextChangeListener(WindowContext owner) {
        this.owner = owner;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        SessionController.getInstance().addSimpleEvent(EventKind.TEXT_INPUT, null, null, null);
    }
}
