/*
 * Runs the soft keyboard as an input method. The framework builds the view through
 * onCreateInputView, then calls onStartInputView each time the keyboard shows; that call rereads
 * the stored settings into the fields and the view and loads the first selected language. The view
 * reports each key through onPress, onKey and onRelease in that order. Shift is toggled in onPress
 * and may be undone in onRelease, with a ModifierKeyState shared between the two, while onKey
 * commits text to the current input connection.
 */
package com.custom.keyboard;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.media.AudioManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import java.util.Locale;

/**
 * This app's keyboard. Each time it is shown it reads what the settings screens store: the theme,
 * key preview, vibration, sound, the selected languages and the strings for the digits.
 */
public class KeyboardService extends InputMethodService implements KeyboardView.OnKeyboardActionListener {

    /** The code of the language key in res/xml/keyboard.xml. */
    static final int KEYCODE_LANGUAGE = -101;
    /**
     * Length in milliseconds of the vibration on each key press, when vibration is on.
     */
    private static final int VIBRATION_MS = 30;

    private LongPressKeyboardView keyboardView;
    /**
     * Tells a tapped shift from one held down while another key is pressed, so that onRelease can
     * decide whether to turn shift off.
     */
    private final ModifierKeyState shiftKeyState = new ModifierKeyState();

    private boolean isVibrationOn;
    private boolean isSoundOn;
    /** Language codes in the order LanguageSelectionActivity stored them, such as {"de", "fr"}. */
    private String[] languages;
    /**
     * Index into languages of the keyboard being shown; onStartInputView resets it to 0 each time
     * the keyboard shows.
     */
    private int languageIndex;

    @Override
    public View onCreateInputView() {
        // onStartInputView and every listener method use this view, so it has to exist before the
        // keyboard is first shown.
        keyboardView = (LongPressKeyboardView) getLayoutInflater().inflate(R.layout.input, null);
        keyboardView.setOnKeyboardActionListener(this);
        return keyboardView;
    }

    @Override
    public void onStartInputView(EditorInfo info, boolean restarting) {
        super.onStartInputView(info, restarting);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        isVibrationOn = prefs.getBoolean("vibrate_on", true);
        isSoundOn = prefs.getBoolean("sound_on", true);
        keyboardView.setPreviewEnabled(prefs.getBoolean("popup_on", true));

        // The theme row with index i shows drawable keyboard<i+1>; the keyboard shows the same.
        int themeIndex = Integer.parseInt(prefs.getString(ThemeSelectionActivity.PREF_KEYBOARD_LAYOUT, "0"));
        keyboardView.setBackgroundResource(getResources().getIdentifier(ThemeSelectionActivity.KEYBOARD_RES_PREFIX + (themeIndex + 1), "drawable", getPackageName()));

        // Fills every digit slot of the view. A digit with nothing stored gets "", which
        // LongPressKeyboardView treats as having no string.
        for (int digit = 0; digit < keyboardView.digitStrings.length; digit++) {
            keyboardView.digitStrings[digit] = prefs.getString("num_string_" + digit, "");
        }

        String selectedLanguages = prefs.getString("selected_languages", "");
        // split drops trailing empty strings, so the stored "de,fr," gives {"de", "fr"}. With
        // nothing stored, the device's own language is the only one.
        languages = selectedLanguages.length() > 0 ? selectedLanguages.split(",") : new String[]{getResources().getConfiguration().locale.getLanguage()};
        languageIndex = 0;
        showLanguage();
    }

    /**
     * Loads the keyboard of the current language from its locale-qualified res/xml folder, and
     * shows the language's name on the space bar.
     */
    private void showLanguage() {
        Locale locale = new Locale(languages[languageIndex]);
        Resources res = getResources();
        Configuration deviceConfig = new Configuration(res.getConfiguration());
        Configuration languageConfig = new Configuration(deviceConfig);
        languageConfig.locale = locale;

        // The keyboard XML is resolved against the resources' current configuration, so the
        // language's locale must be set while the Keyboard is built. The device configuration,
        // copied beforehand, is put back straight afterwards so that other resource lookups keep
        // the device language.
        res.updateConfiguration(languageConfig, res.getDisplayMetrics());
        Keyboard keyboard = new Keyboard(this, R.xml.keyboard);
        res.updateConfiguration(deviceConfig, res.getDisplayMetrics());

        for (Keyboard.Key key : keyboard.getKeys()) {
            if (key.codes[0] == ' ') {
                // The language's name in that language itself, such as "Deutsch" for "de" or
                // "français" for "fr".
                key.label = locale.getDisplayLanguage(locale);
            }
        }
        keyboardView.setKeyboard(keyboard);
    }

    @Override
    public void onPress(int primaryCode) {
        if (primaryCode == Keyboard.KEYCODE_SHIFT) {
            shiftKeyState.onPress();
            // Shift toggles on press. A tap therefore leaves it on for all following keys until
            // shift is tapped again.
            keyboardView.setShifted(!keyboardView.isShifted());
        } else {
            // Records that another key went down, which makes a shift that is still held
            // momentary.
            shiftKeyState.onOtherKeyPressed();
        }

        if (isVibrationOn) {
            ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(VIBRATION_MS);
        }
        if (isSoundOn) {
            ((AudioManager) getSystemService(AUDIO_SERVICE)).playSoundEffect(AudioManager.FX_KEY_CLICK);
        }
    }

    @Override
    public void onRelease(int primaryCode) {
        if (primaryCode == Keyboard.KEYCODE_SHIFT) {
            // Shift held while another key was typed was only for that key.
            if (shiftKeyState.isMomentary()) {
                keyboardView.setShifted(false);
            }
            // Must come after isMomentary, because onRelease clears the held state that
            // isMomentary reads.
            shiftKeyState.onRelease();
        }
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        InputConnection ic = getCurrentInputConnection();
        switch (primaryCode) {
            case Keyboard.KEYCODE_SHIFT:
                // Handled in onPress and onRelease.
                break;
            case Keyboard.KEYCODE_DELETE:
                // Removes one character before the cursor.
                ic.deleteSurroundingText(1, 0);
                break;
            case '\n':
                // Sent as key events rather than as text, so the editor handles Enter itself.
                sendDownUpKeyEvents(KeyEvent.KEYCODE_ENTER);
                break;
            case KEYCODE_LANGUAGE:
                // Wraps around: with two languages, index 1 goes to (1 + 1) % 2 = 0.
                languageIndex = (languageIndex + 1) % languages.length;
                showLanguage();
                break;
            default:
                // Every other code is the character itself, such as 'a' or ','. Shift stays as it
                // is after the character is typed.
                char typed = (char) primaryCode;
                if (keyboardView.isShifted()) {
                    typed = Character.toUpperCase(typed);
                }
                // The 1 puts the cursor after the committed text.
                ic.commitText(String.valueOf(typed), 1);
        }
    }

    @Override
    public void onText(CharSequence text) {
        // Receives the digit strings that LongPressKeyboardView sends on a long press.
        getCurrentInputConnection().commitText(text, 1);
    }

    /**
     * Swipes over the keyboard have no effect.
     */
    @Override
    public void swipeLeft() {
    }

    @Override
    public void swipeRight() {
    }

    @Override
    public void swipeDown() {
    }

    @Override
    public void swipeUp() {
    }
}
