/*
 * Lets the user edit ten strings tied to the digits 0 through 9. Each string is loaded from
 * default shared preferences under the keys num_string_0 to num_string_9 when the screen is
 * created, and all ten are written back whenever it pauses. onResume closes the screen unless Main
 * reports the keyboard as enabled and default. Back navigation first asks CMSMain for an
 * interstitial and finishes once that ad is hidden, while the banner and startup callbacks place a
 * banner or pass events to the LoadingManager singleton.
 */
package com.custom.keyboard;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.custom.keyboard.helpers.LoadingManager;
import com.kovacnicaCmsLibrary.CMSActivity;
import com.kovacnicaCmsLibrary.CMSMain;

public class StringsForNumbersActivity extends CMSActivity {


    /**
     * Set in initializeViews from onCreate and read in onPause, so saving depends on onCreate
     * having filled them first.
     */
    EditText text0;
    EditText text1;
    EditText text2;
    EditText text3;
    EditText text4;
    EditText text5;
    EditText text6;
    EditText text7;
    EditText text8;
    EditText text9;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_strings_for_numbers);

        initializeViews();

    }

    /**
     * The back interstitial is requested once, in onBackPressed.
     */
    public void goBack(View v){
        onBackPressed();
    }

    //initialize
    private void initializeViews(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        text0 = (EditText) findViewById(R.id.number_0_text);
        // A key that was never saved yields the empty string, so its field starts blank.
        text0.setText(prefs.getString("num_string_0", ""));
        text1 = (EditText) findViewById(R.id.number_1_text);
        text1.setText(prefs.getString("num_string_1", ""));
        text2 = (EditText) findViewById(R.id.number_2_text);
        text2.setText(prefs.getString("num_string_2", ""));
        text3 = (EditText) findViewById(R.id.number_3_text);
        text3.setText(prefs.getString("num_string_3", ""));
        text4 = (EditText) findViewById(R.id.number_4_text);
        text4.setText(prefs.getString("num_string_4", ""));
        text5 = (EditText) findViewById(R.id.number_5_text);
        text5.setText(prefs.getString("num_string_5", ""));
        text6 = (EditText) findViewById(R.id.number_6_text);
        text6.setText(prefs.getString("num_string_6", ""));
        text7 = (EditText) findViewById(R.id.number_7_text);
        text7.setText(prefs.getString("num_string_7", ""));
        text8 = (EditText) findViewById(R.id.number_8_text);
        text8.setText(prefs.getString("num_string_8", ""));
        text9 = (EditText) findViewById(R.id.number_9_text);
        text9.setText(prefs.getString("num_string_9", ""));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Checked on every resume, not only at creation, so returning here after the keyboard was
        // turned off in settings closes the screen.
        if(!Main.isOurKeyboardEnabledAndDefault(this)){
            finish();
        }

    }

    @Override
    public void onPause(){
        super.onPause();

        //save
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();

        // Every field overwrites its key even when empty, so clearing a field stores an empty
        // string, which reads back the same as never set.
        editor.putString("num_string_0", text0.getText().toString());
        editor.putString("num_string_1", text1.getText().toString());
        editor.putString("num_string_2", text2.getText().toString());
        editor.putString("num_string_3", text3.getText().toString());
        editor.putString("num_string_4", text4.getText().toString());
        editor.putString("num_string_5", text5.getText().toString());
        editor.putString("num_string_6", text6.getText().toString());
        editor.putString("num_string_7", text7.getText().toString());
        editor.putString("num_string_8", text8.getText().toString());
        editor.putString("num_string_9", text9.getText().toString());

        // apply updates the in-memory values at once and writes to disk in the background, so
        // pausing is not blocked by the save.
        editor.apply();
    }

    @Override
    public void onBackPressed() {
        // When an interstitial is shown, the normal back is skipped and the screen closes later in
        // takeoverADhiddenForActionID; otherwise default back runs at once.
        if(!CMSMain.showInterstitialForActionID(this, getString(R.string.on_back_from_other_interstitial_cms_id))) {
            super.onBackPressed();
        }
    }

    @Override
    public void nativeAvaiableForActionID(String actionID) {

    }

    @Override
    public void bannerAvaiableForActionID(String actionID) {
        // The banner is looked up by the banner_cms_id resource rather than the passed actionID,
        // so every banner-available callback installs that same banner.
        ViewGroup banner = CMSMain.bannerViewForActionID(this, getString(R.string.banner_cms_id));
        if(banner != null) {
            RelativeLayout adsdkContent = (RelativeLayout) findViewById(R.id.adsdkContent);
            // Old children are removed first so a repeated callback does not stack banners.
            adsdkContent.removeAllViews();
            adsdkContent.addView(banner);
            adsdkContent.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void bannerUnavaibleForActionID(String actionID) {
        // GONE rather than INVISIBLE also frees the space the banner took.
        findViewById(R.id.adsdkContent).setVisibility(View.GONE);
    }

    @Override
    public void cmsStarted() {
        super.cmsStarted();

        // The last argument is true only when showLoadingAfterCMSRestart equals YES, ignoring
        // letter case.
        LoadingManager.getInstance().cmsStarted(this, getString(R.string.cms_app_start), getString(R.string.showLoadingAfterCMSRestart).equalsIgnoreCase("YES"));
    }

    @Override
    public void startInterstitialAvaiableForActionID(String actionID) {
        super.startInterstitialAvaiableForActionID(actionID);

        LoadingManager.getInstance().startInterstitialAvaiableForActionID();
    }

    @Override
    public void startInterstitialUnavaiableForActionID(String actionID) {
        super.startInterstitialUnavaiableForActionID(actionID);

        LoadingManager.getInstance().startInterstitialUnavaiableForActionID();
    }

    @Override
    public void takeoverADhiddenForActionID(String actionID) {
        super.takeoverADhiddenForActionID(actionID);
        // Only the back interstitial's action ID closes the screen; other takeover ads hidden here
        // leave it open.
        if(actionID.equalsIgnoreCase(getString(R.string.on_back_from_other_interstitial_cms_id))){
            finish();
        }
    }
}
