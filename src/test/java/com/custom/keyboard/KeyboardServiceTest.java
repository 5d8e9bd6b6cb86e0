/*
 * Drives KeyboardService directly under Robolectric and types into the test field of the settings
 * screen. Each test stores its preferences first and then calls showKeyboard, because the service
 * reads them only when the keyboard is shown. Keys are fed through the listener methods in the
 * press, key, release order that the keyboard view uses. Results are read back from the field's
 * text and from the keys of the keyboard the view holds.
 */
package com.custom.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.inputmethodservice.Keyboard;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class KeyboardServiceTest {

    private SharedPreferences prefs;
    private EditText testField;
    private KeyboardService service;
    private LongPressKeyboardView keyboardView;

    @Before
    public void openTheSettingsTestField() {
        // The settings screen finishes when this keyboard isn't the default (SettingsScreensTest
        // shows this), so it is made the default before that screen opens.
        Keyboards.setOurKeyboard(true, true);
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // The settings screen supplies the EditText that the keys type into.
        MainSettingsActivity settings = Robolectric.buildActivity(MainSettingsActivity.class).setup().windowFocusChanged(true).get();
        testField = settings.findViewById(R.id.test_edit_text);
        service = Robolectric.setupService(KeyboardService.class);
        keyboardView = (LongPressKeyboardView) service.onCreateInputView();
    }

    /** Shows the keyboard for the test field, as the system does when the field takes focus. */
    private void showKeyboard() {
        EditorInfo info = new EditorInfo();
        InputConnection connection = testField.onCreateInputConnection(info);
        // doStartInput isn't public. Calling it binds the field's connection, so that
        // getCurrentInputConnection returns it to onKey and onText.
        ReflectionHelpers.callInstanceMethod(service, "doStartInput", ClassParameter.from(InputConnection.class, connection),
                ClassParameter.from(EditorInfo.class, info), ClassParameter.from(boolean.class, false));
        service.onStartInputView(info, false);
    }

    private void tap(int code) {
        service.onPress(code);
        service.onKey(code, new int[]{code});
        service.onRelease(code);
    }

    private void type(String text) {
        for (char c : text.toCharArray()) {
            tap(c);
        }
    }

    private String typed() {
        return testField.getText().toString();
    }

    private String letters() {
        StringBuilder letters = new StringBuilder();
        for (Keyboard.Key key : keyboardView.getKeyboard().getKeys()) {
            // Single-character labels are the letter, digit and punctuation keys. The space bar's
            // language name and keys with no label are left out.
            if (key.label != null && key.label.length() == 1) {
                letters.append(key.label);
            }
        }
        return letters.toString();
    }

    private Keyboard.Key key(int code) {
        for (Keyboard.Key key : keyboardView.getKeyboard().getKeys()) {
            if (key.codes[0] == code) {
                return key;
            }
        }
        throw new AssertionError("no key " + code);
    }

    @Test
    public void typingDeleteAndEnter() {
        showKeyboard();
        type("hi, 42.");
        // Deletes the final '.' of "hi, 42.".
        tap(Keyboard.KEYCODE_DELETE);
        assertEquals("hi, 42", typed());
        tap('\n');
        // Enter goes out as key events through the main looper. They are run here so that the
        // newline lands before "x".
        Keyboards.idle();
        type("x");
        assertEquals("hi, 42\nx", typed());
    }

    @Test
    public void shiftTappedAndHeld() {
        showKeyboard();
        // A tapped shift stays on, so "ab" becomes "AB"; the second tap turns it off for "c".
        tap(Keyboard.KEYCODE_SHIFT);
        type("ab");
        tap(Keyboard.KEYCODE_SHIFT);
        type("c");
        assertEquals("ABc", typed());

        // Held shift: 'd' is pressed while shift is down, which makes the state momentary.
        // Releasing shift then turns it off, so "e" stays lower case.
        service.onPress(Keyboard.KEYCODE_SHIFT);
        type("d");
        service.onKey(Keyboard.KEYCODE_SHIFT, new int[]{Keyboard.KEYCODE_SHIFT});
        service.onRelease(Keyboard.KEYCODE_SHIFT);
        type("e");
        assertEquals("ABcDe", typed());
        assertFalse(keyboardView.isShifted());
    }

    @Test
    public void storedThemePreviewAndVibrationTakeEffectEachTimeTheKeyboardShows() {
        // Theme "2" is the third row, so drawable keyboard3; preview and vibration are both turned
        // off.
        prefs.edit().putString(ThemeSelectionActivity.PREF_KEYBOARD_LAYOUT, "2").putBoolean("popup_on", false)
                .putBoolean("vibrate_on", false).apply();
        showKeyboard();
        assertEquals(R.drawable.keyboard3, shadowOf(keyboardView.getBackground()).getCreatedFromResId());
        assertFalse(keyboardView.isPreviewEnabled());
        Vibrator vibrator = RuntimeEnvironment.getApplication().getSystemService(Vibrator.class);
        tap('a');
        assertFalse(shadowOf(vibrator).isVibrating());

        // The changed values must take effect the next time the keyboard shows, not only the first
        // time.
        prefs.edit().putString(ThemeSelectionActivity.PREF_KEYBOARD_LAYOUT, "0").putBoolean("popup_on", true)
                .putBoolean("vibrate_on", true).apply();
        showKeyboard();
        assertEquals(R.drawable.keyboard1, shadowOf(keyboardView.getBackground()).getCreatedFromResId());
        assertTrue(keyboardView.isPreviewEnabled());
        tap('a');
        assertTrue(shadowOf(vibrator).isVibrating());
    }

    @Test
    @Config(qualifiers = "es")
    public void languageKeyStepsThroughTheStoredLanguages() {
        showKeyboard();
        assertEquals("1234567890qwertyuiopasdfghjklñzxcvbnm,.", letters());

        // The trailing comma, as LanguageSelectionActivity stores it, adds no empty language; de
        // comes first.
        prefs.edit().putString("selected_languages", "de,fr,").apply();
        showKeyboard();
        assertEquals("1234567890qwertzuiopüasdfghjklöäyxcvbnm,.", letters());
        assertEquals("Deutsch", key(' ').label);
        tap(KeyboardService.KEYCODE_LANGUAGE);
        assertEquals("1234567890azertyuiopqsdfghjklmwxcvbn,.", letters());
        assertEquals("français", key(' ').label);
        // From the last language, the key wraps back to the first.
        tap(KeyboardService.KEYCODE_LANGUAGE);
        assertEquals("Deutsch", key(' ').label);
        // The language key types nothing into the field.
        assertEquals("", typed());
    }

    @Test
    public void longPressOnADigitTypesItsString() {
        prefs.edit().putString("num_string_1", "one").apply();
        showKeyboard();
        assertTrue(keyboardView.onLongPress(key('1')));
        // No string is stored for 2, so the long press falls through to the view's default, which
        // returns false and types nothing.
        assertFalse(keyboardView.onLongPress(key('2')));
        assertEquals("one", typed());
    }

    @Test
    public void modifierKeyStateIsMomentaryOnlyWhileHeldOverAnotherKey() {
        ModifierKeyState state = new ModifierKeyState();
        state.onOtherKeyPressed();
        assertFalse(state.isMomentary());
        // A key pressed before shift doesn't count. Only a shift press followed by another key
        // makes the state momentary, and release clears it again.
        state.onPress();
        assertFalse(state.isMomentary());
        state.onOtherKeyPressed();
        assertTrue(state.isMomentary());
        state.onRelease();
        assertFalse(state.isMomentary());
    }
}
