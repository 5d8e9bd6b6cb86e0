/*
 * Lets the user pick keyboard languages with five checkboxes, kept as a comma-separated string
 * under the "selected_languages" preference. The string is read into the checkboxes when the views
 * are set up and rebuilt and saved on every pause. The rest reacts to ad-library callbacks: it
 * shows or hides the banner area, forwards start-interstitial results to LoadingManager, and
 * finishes the screen once the back interstitial is hidden. The screen also closes itself on
 * resume unless Main reports the keyboard as enabled and default.
 */
package com.custom.keyboard;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.custom.keyboard.helpers.LoadingManager;
import com.kovacnicaCmsLibrary.CMSActivity;
import com.kovacnicaCmsLibrary.CMSMain;
import com.kpn.KPNMain;

public class LanguageSelectionActivity extends CMSActivity {
    CheckBox langDe,langEn,langEs,langFr,langIt;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_language_selection);

        initializeViews();

    }

    private void initializeViews(){

        // An empty default leaves every box unchecked. The checks below use substring matching, so
        // "de,en," checks only German and English.
        String data= PreferenceManager.getDefaultSharedPreferences(this).getString("selected_languages","");

        langDe=(CheckBox)findViewById(R.id.lang_de);
        langEn=(CheckBox)findViewById(R.id.lang_en);
        langEs=(CheckBox)findViewById(R.id.lang_es);
        langFr=(CheckBox)findViewById(R.id.lang_fr);
        langIt=(CheckBox)findViewById(R.id.lang_it);

        langDe.setChecked(data.contains("de"));
        langEn.setChecked(data.contains("en"));
        langEs.setChecked(data.contains("es"));
        langFr.setChecked(data.contains("fr"));
        langIt.setChecked(data.contains("it"));

        // Only below API 17 is each checkbox's left padding widened by 50 dp in pixels. For
        // example, a density of 2.0 adds 100 px.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1){
            float density = getResources().getDisplayMetrics().density;
            int addedPaddingLeft=(int)(50.0f*density);

            addPaddingLeft(langDe,addedPaddingLeft);
            addPaddingLeft(langEn,addedPaddingLeft);
            addPaddingLeft(langEs,addedPaddingLeft);
            addPaddingLeft(langFr,addedPaddingLeft);
            addPaddingLeft(langIt,addedPaddingLeft);

        }

    }

    private void addPaddingLeft(View v,int addedPaddingLeft){

        // Adds to the existing left padding and keeps the other three sides, so a second call on
        // the same view would add the amount again.
        v.setPadding(v.getPaddingLeft()+addedPaddingLeft, v.getPaddingTop(), v.getPaddingRight(), v.getPaddingBottom());

    }

    public void goBack(View v) {
        // onBackPressed requests the back interstitial; the activity only finishes directly when no
        // interstitial is shown.
        onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Rebuilds the value in the fixed order de, en, es, fr, it, with a trailing comma.
        // Checking English and French gives "en,fr,", and checking nothing stores "". Because this
        // runs on every pause, the choices are saved however the screen is left.
        String data= "";

        if(langDe.isChecked())
            data+="de,";
        if(langEn.isChecked())
            data+="en,";
        if(langEs.isChecked())
            data+="es,";
        if(langFr.isChecked())
            data+="fr,";
        if(langIt.isChecked())
            data+="it,";

        SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        prefsEditor.putString("selected_languages",data);
        // apply() saves the change in the background instead of blocking the pause.
        prefsEditor.apply();

        CMSMain.pause(this);
    }

    @Override
    public void onBackPressed() {
        // When an interstitial is shown, the screen is not closed here. It finishes later in
        // takeoverADhiddenForActionID, when that ad is hidden.
        if (!CMSMain.showInterstitialForActionID(this, getString(R.string.on_back_from_other_interstitial_cms_id)))
            super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(!Main.isOurKeyboardEnabledAndDefault(this)){
            finish();
        }
    }

    @Override
    public void bannerAvaiableForActionID(String action_id) {
        ViewGroup banner = CMSMain.bannerViewForActionID(this, getString(R.string.banner_cms_id));
        if (banner != null) {
            RelativeLayout content = (RelativeLayout) findViewById(R.id.adsdkContent);
            // Clears any earlier banner so that only one is placed in the container.
            content.removeAllViews();
            content.addView(banner);
            content.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void bannerUnavaibleForActionID(String action_id) {
        findViewById(R.id.adsdkContent).setVisibility(View.GONE);
    }

    @Override
    public void cmsStarted() {
        super.cmsStarted();
        // The last argument is true only when the showLoadingAfterCMSRestart string equals "YES",
        // ignoring case.
        LoadingManager.getInstance().cmsStarted(this,getString(R.string.cms_app_start),getString(R.string.showLoadingAfterCMSRestart).equalsIgnoreCase("YES"));
    }

    @Override
    public void startInterstitialAvaiableForActionID(String action_id){
        super.startInterstitialAvaiableForActionID(action_id);
        // The available and unavailable paths both notify LoadingManager first and then start
        // KPNMain.
        LoadingManager.getInstance().startInterstitialAvaiableForActionID();
        KPNMain.INSTANCE.start(this);
    }

    @Override
    public void startInterstitialUnavaiableForActionID(String action_id){
        super.startInterstitialUnavaiableForActionID(action_id);
        LoadingManager.getInstance().startInterstitialUnavaiableForActionID();
        KPNMain.INSTANCE.start(this);
    }

    @Override
    public void takeoverADhiddenForActionID(String action_id) {
        super.takeoverADhiddenForActionID(action_id);
        // Only the back interstitial's ID closes the screen. Other takeover ads being hidden leave
        // it open.
        if(action_id.equalsIgnoreCase(getString(R.string.on_back_from_other_interstitial_cms_id))){
            finish();
        }
    }

    @Override
    public void nativeAvaiableForActionID(String action_id){}


}
