/*
 * Settings screen with three toggles, for vibration, sound and key preview, read from default
 * shared preferences and written back on each change, plus a test text field. It stays open only
 * while this app's keyboard is enabled and default, which is checked through Main on every resume.
 * Theme, language and word screens are opened for a result, and a successful return focuses the
 * test field and forces the soft keyboard up. Back may first show an interstitial, after which
 * takeoverADhiddenForActionID finishes the activity.
 */
package com.custom.keyboard;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.custom.keyboard.helpers.LoadingManager;
import com.kovacnicaCmsLibrary.CMSActivity;
import com.kovacnicaCmsLibrary.CMSMain;
import com.kpn.KPNMain;

public class MainSettingsActivity extends CMSActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * One request code is shared by all three child screens, so onActivityResult treats a
     * successful return from any of them alike.
     */
    private static final int THEME_REQUEST_CODE = 10001;
    ToggleButton vibrationToggle;
    ToggleButton soundToggle;
    ToggleButton previewToggle;
    /**
     * One editor is reused for every write, and each write is followed by apply.
     */
    SharedPreferences.Editor editor;
    EditText testEditText;
    InputMethodManager imm;
    boolean cmsShouldExit = false;

    /**
     * Overwritten from preferences in onCreate before initializeViews reads them.
     */
    boolean isVibrationOn = true;
    boolean isSoundOn = true;
    boolean isPreviewOn = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_settings);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();

        // Missing keys default to true, so the first visit starts with all three on.
        isVibrationOn = prefs.getBoolean("vibrate_on", true);
        isSoundOn = prefs.getBoolean("sound_on", true);
        isPreviewOn = prefs.getBoolean("popup_on", true);

        initializeViews();
        // Writing the toggle states back right away stores the defaults, so all three keys exist
        // after the first visit.
        editor.putBoolean("vibrate_on", vibrationToggle.isChecked());
        editor.putBoolean("sound_on", soundToggle.isChecked());
        editor.putBoolean("popup_on", previewToggle.isChecked());
        editor.apply();
        testEditText.requestFocus();
    }

    private void initializeViews() {

        testEditText = (EditText) findViewById(R.id.test_edit_text);
        vibrationToggle = (ToggleButton) findViewById(R.id.vibration_onoff);
        soundToggle = (ToggleButton) findViewById(R.id.sound_onoff);
        previewToggle = (ToggleButton) findViewById(R.id.previewn_onoff);

        vibrationToggle.setChecked(isVibrationOn);
        soundToggle.setChecked(isSoundOn);
        previewToggle.setChecked(isPreviewOn);

        // Listeners are installed after setChecked, so the initial values do not trigger writes.
        vibrationToggle.setOnCheckedChangeListener(this);
        soundToggle.setOnCheckedChangeListener(this);
        previewToggle.setOnCheckedChangeListener(this);
    }


    /**
     * Stores only the key for the toggled button, then hides the soft keyboard from the test
     * field. A toggle change made while typing therefore closes the keyboard.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        switch (buttonView.getId()) {
            case R.id.vibration_onoff:
                editor.putBoolean("vibrate_on", vibrationToggle.isChecked());
                break;
            case R.id.sound_onoff:
                editor.putBoolean("sound_on", soundToggle.isChecked());
                break;
            case R.id.previewn_onoff:
                editor.putBoolean("popup_on", previewToggle.isChecked());
                break;
        }
        editor.apply();
        imm.hideSoftInputFromWindow(testEditText.getWindowToken(), 0);


    }

    public void selectTheme(View v) {
        startActivityForResult(new Intent(this, ThemeSelectionActivity.class), THEME_REQUEST_CODE);
    }


    /**
     * Uses the same request code as theme selection, so the same successful-result handling
     * applies.
     */
    public void selectLanguage(View v) {
        startActivityForResult(new Intent(this, LanguageSelectionActivity.class), THEME_REQUEST_CODE);
    }

    public void selectWords(View v) {
        startActivityForResult(new Intent(this, StringsForNumbersActivity.class), THEME_REQUEST_CODE);
    }

    public void goBack(View v) {
        imm.hideSoftInputFromWindow(testEditText.getWindowToken(), 0);
        onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Closes the screen if the keyboard is no longer enabled and default, for example after
        // the input method was switched elsewhere.
        if (!Main.isOurKeyboardEnabledAndDefault(this)) {
            finish();
        }
    }

    @Override
    public void onPause() {
        // Hides the keyboard before the pause so it does not stay up over whatever comes next.
        imm.hideSoftInputFromWindow(testEditText.getWindowToken(), 0);
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return reopens the keyboard; a cancelled child screen leaves it hidden.
        if (requestCode == THEME_REQUEST_CODE && resultCode == RESULT_OK) {
            testEditText.requestFocus();
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    @Override
    public void onBackPressed() {

        // If an interstitial is shown, the back press is held until takeoverADhiddenForActionID
        // finishes the activity.
        if (!CMSMain.showInterstitialForActionID(this, getString(R.string.on_back_from_customize_keyboard_interstitial_cms_id))) {
            super.onBackPressed();
        }
    }

    @Override
    public void bannerAvaiableForActionID(String actionId) {
        // Ignores actionId and shows the banner_cms_id banner in place of the container's earlier
        // content.
        ViewGroup banner = CMSMain.bannerViewForActionID(this, getString(R.string.banner_cms_id));

        if (banner != null) {
            RelativeLayout bannerLayout = (RelativeLayout) findViewById(R.id.adsdkContent);
            bannerLayout.removeAllViews();
            bannerLayout.addView(banner);
            bannerLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void bannerUnavaibleForActionID(String actionId) {
        findViewById(R.id.adsdkContent).setVisibility(View.GONE);
    }

    @Override
    public void cmsStarted() {
        super.cmsStarted();

        LoadingManager.getInstance().cmsStarted(this, getString(R.string.cms_app_start), getString(R.string.showLoadingAfterCMSRestart).equalsIgnoreCase("YES"));
    }

    @Override
    public void startInterstitialAvaiableForActionID(String actionId) {
        super.startInterstitialAvaiableForActionID(actionId);
        LoadingManager.getInstance().startInterstitialAvaiableForActionID();
        KPNMain.INSTANCE.start(this);
    }

    @Override
    public void startInterstitialUnavaiableForActionID(String actionId) {
        super.startInterstitialUnavaiableForActionID(actionId);

        LoadingManager.getInstance().startInterstitialUnavaiableForActionID();
        KPNMain.INSTANCE.start(this);
    }

    @Override
    public void nativeAvaiableForActionID(String actionId) {

    }

    @Override
    public void takeoverADhiddenForActionID(String actionId) {
        super.takeoverADhiddenForActionID(actionId);

        // Closes the screen once the back interstitial hides.
        if (actionId.equalsIgnoreCase(getString(R.string.on_back_from_customize_keyboard_interstitial_cms_id))) {
            finish();
        }
    }


}
