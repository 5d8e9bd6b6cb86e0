package com.custom.keyboard;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.TextUtils;
import android.util.AttributeSet;

/**
 * The keyboard's view: a long press on a digit types the string stored for that digit, when it
 * isn't empty.
 */
public class LongPressKeyboardView extends KeyboardView {

    /** The strings for the digits 0 to 9, set by KeyboardService each time the keyboard is shown. */
    final String[] digitStrings = new String[10];

    public LongPressKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean onLongPress(Keyboard.Key key) {
        int code = key.codes[0];
        // Only keys coded '0' to '9' use this. Subtracting '0' gives the array index, so '3' gives
        // 3. A null or empty string falls back to KeyboardView's own long press.
        if (code >= '0' && code <= '9' && !TextUtils.isEmpty(digitStrings[code - '0'])) {
            getOnKeyboardActionListener().onText(digitStrings[code - '0']);
            // Returning true tells KeyboardView the long press was handled.
            return true;
        }
        return super.onLongPress(key);
    }
}
