package com.custom.keyboard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

/** Puts this app's keyboard in the state a test needs, as the system settings would. */
final class Keyboards {

    private Keyboards() {
    }

    static void setOurKeyboard(boolean enabled, boolean isDefault) {
        Application app = RuntimeEnvironment.getApplication();
        // The id is built from this package and the service class, as the system lists it.
        InputMethodInfo info = new InputMethodInfo(app.getPackageName(), KeyboardService.class.getName(), "Themes Keyboard", null);
        shadowOf(app.getSystemService(InputMethodManager.class))
                .setEnabledInputMethodInfoList(enabled ? Collections.singletonList(info) : Collections.<InputMethodInfo>emptyList());
        // The system reads the default keyboard from this secure setting. Any other id makes this
        // keyboard not the default.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                isDefault ? info.getId() : "com.other.keyboard/.OtherKeyboard");
    }

    /** Runs the main looper past the loading overlay's animations and the CMS callbacks. */
    static void idle() {
        // Advances the main looper by one second of time.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }
}
