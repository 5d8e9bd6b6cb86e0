/*
 * Tests the four settings screens under Robolectric. Each test stores preferences, starts a
 * screen, checks its views against those values, and reads what the screen writes back from the
 * same default SharedPreferences that KeyboardService reads. The toggles and theme rows store
 * their value when tapped; the language and digit screens store theirs when the screen pauses.
 * Further tests cover back waiting until an interstitial is hidden, and how a CMS activity shows a
 * banner and a native ad. Ads handed to CMSMain are cleared after every test.
 */
package com.custom.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.kovacnicaCmsLibrary.CMSMain;
import com.kovacnicaCmsLibrary.models.ads.CMSAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    private SharedPreferences prefs;

    @Before
    public void makeOurKeyboardTheDefault() {
        // MainSettingsActivity finishes when this keyboard isn't the default, as the first test
        // shows, so every test starts with it as the default.
        Keyboards.setOurKeyboard(true, true);
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @After
    public void clearAds() {
        CMSMain.clearHandedAds();
    }

    private static <T extends Activity> ActivityController<T> start(Class<T> screen) {
        // setup runs create through resume. Idling then runs the queued animations and CMS
        // callbacks.
        ActivityController<T> controller = Robolectric.buildActivity(screen).setup();
        Keyboards.idle();
        return controller;
    }

    private static void clickText(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<View>();
        // Collects every view in the window whose text contains the given text, and clicks the
        // first one. If no view shows the text, get(0) throws IndexOutOfBoundsException.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    @Test
    public void mainSettingsShowsAndStoresTheTogglesAndOpensTheOtherScreens() {
        // Vibration has nothing stored, so its toggle shows the default of on; sound shows the
        // stored off.
        prefs.edit().putBoolean("sound_on", false).apply();
        ActivityController<MainSettingsActivity> controller = start(MainSettingsActivity.class);
        MainSettingsActivity settings = controller.get();
        assertTrue(((ToggleButton) settings.findViewById(R.id.vibration_onoff)).isChecked());
        assertFalse(((ToggleButton) settings.findViewById(R.id.sound_onoff)).isChecked());
        // Each tap stores the toggle's new state at once, without waiting for pause. Preview goes
        // from its default true to false, and sound from false to true.
        settings.findViewById(R.id.previewn_onoff).performClick();
        assertFalse(prefs.getBoolean("popup_on", true));
        settings.findViewById(R.id.sound_onoff).performClick();
        assertTrue(prefs.getBoolean("sound_on", false));

        clickText(settings, "Languages");
        assertEquals(LanguageSelectionActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        clickText(settings, "Words for number keys");
        assertEquals(StringsForNumbersActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        clickText(settings, "Themes");
        // Themes is started for a result; Languages and the digit words screen are started without
        // one.
        ShadowActivity.IntentForResult theme = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(ThemeSelectionActivity.class.getName(), theme.intent.getComponent().getClassName());

        EditText testField = settings.findViewById(R.id.test_edit_text);
        // Focus is moved off the test field first, so the assert below shows that a theme result
        // puts focus back on the field.
        testField.clearFocus();
        settings.findViewById(R.id.vibration_onoff).requestFocus();
        assertFalse(testField.isFocused());
        shadowOf(settings).receiveResult(theme.intent, Activity.RESULT_OK, null);
        assertTrue(testField.isFocused());

        // With another keyboard now the default, the next resume finishes the settings screen.
        Keyboards.setOurKeyboard(true, false);
        controller.pause().resume();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void themeSelectionShowsTheThemesAndStoresTheTappedOne() {
        // Theme "1" is the second row.
        prefs.edit().putString(ThemeSelectionActivity.PREF_KEYBOARD_LAYOUT, "1").apply();
        ThemeSelectionActivity themes = start(ThemeSelectionActivity.class).get();
        LinearLayout list = themes.findViewById(R.id.theme_list);
        int numOfThemes = themes.getResources().getInteger(R.integer.num_of_themes);
        assertEquals(numOfThemes, list.getChildCount());
        for (int i = 0; i < numOfThemes; i++) {
            View row = list.getChildAt(i);
            // Row i shows drawable keyboard<i+1>, and only the row that matches the stored index
            // is checked.
            assertEquals(themes.getResources().getIdentifier("keyboard" + (i + 1), "drawable", themes.getPackageName()),
                    shadowOf(((ImageView) row.findViewById(R.id.theme_image)).getDrawable()).getCreatedFromResId());
            assertEquals(i == 1, ((CheckBox) row.findViewById(R.id.theme_checkbox)).isChecked());
        }
        // The list is scrolled so that the checked row sits 10 dp below the top of the view. At a
        // density of 1.5, that puts the scroll 15 pixels above the row's top.
        int offset = (int) (10 * themes.getResources().getDisplayMetrics().density);
        assertEquals(list.getChildAt(1).getTop() - offset, themes.findViewById(R.id.scrollView).getScrollY());

        // Tapping the third row stores "2", sets RESULT_OK and closes the screen.
        list.getChildAt(2).performClick();
        assertEquals("2", prefs.getString(ThemeSelectionActivity.PREF_KEYBOARD_LAYOUT, null));
        assertEquals(Activity.RESULT_OK, shadowOf(themes).getResultCode());
        assertTrue(themes.isFinishing());
    }

    @Test
    public void languageSelectionShowsAndStoresTheCheckedLanguages() {
        prefs.edit().putString("selected_languages", "es,").apply();
        ActivityController<LanguageSelectionActivity> controller = start(LanguageSelectionActivity.class);
        LanguageSelectionActivity languages = controller.get();
        assertTrue(((CheckBox) languages.findViewById(R.id.lang_es)).isChecked());
        assertFalse(((CheckBox) languages.findViewById(R.id.lang_de)).isChecked());

        // Unchecks es, then checks fr before de.
        languages.findViewById(R.id.lang_es).performClick();
        languages.findViewById(R.id.lang_fr).performClick();
        languages.findViewById(R.id.lang_de).performClick();
        controller.pause();
        // Stored only on pause, in the screen's own fixed order rather than the order tapped, with
        // each code followed by a comma.
        assertEquals("de,fr,", prefs.getString("selected_languages", null));

        controller.resume();
        languages.findViewById(R.id.lang_fr).performClick();
        languages.findViewById(R.id.lang_de).performClick();
        controller.pause();
        // With no language checked, an empty string is stored; KeyboardService then uses the
        // device language.
        assertEquals("", prefs.getString("selected_languages", null));
    }

    @Test
    public void stringsForNumbersShowsAndStoresAllTenFields() {
        prefs.edit().putString("num_string_3", "three").putString("num_string_7", "seven").apply();
        ActivityController<StringsForNumbersActivity> controller = start(StringsForNumbersActivity.class);
        StringsForNumbersActivity words = controller.get();
        assertEquals("three", ((EditText) words.findViewById(R.id.number_3_text)).getText().toString());
        ((EditText) words.findViewById(R.id.number_7_text)).setText("");
        ((EditText) words.findViewById(R.id.number_9_text)).setText("nine");
        // All ten fields are written on pause, empty ones as "". So the cleared field for 7 no
        // longer holds "seven", and digits never stored now read "" instead of null.
        controller.pause();
        for (int digit = 0; digit < 10; digit++) {
            String expected = digit == 3 ? "three" : digit == 9 ? "nine" : "";
            assertEquals(expected, prefs.getString("num_string_" + digit, null));
        }
    }

    @Test
    public void backWithAnInterstitialWaitsUntilItIsHidden() {
        LanguageSelectionActivity languages = start(LanguageSelectionActivity.class).get();
        String backId = languages.getString(R.string.on_back_from_other_interstitial_cms_id);
        CMSMain.handInterstitial(backId);
        // The handed interstitial shows instead of the screen finishing.
        languages.onBackPressed();
        assertFalse(languages.isFinishing());
        // Hiding the exit interstitial doesn't finish the screen; only hiding the one for this
        // back action does.
        languages.takeoverADhiddenForActionID(languages.getString(R.string.cms_app_exit));
        assertFalse(languages.isFinishing());
        languages.takeoverADhiddenForActionID(backId);
        assertTrue(languages.isFinishing());
    }

    @Test
    public void handedBannerAndNativeAdAreShown() {
        // Main and the theme screen must both show banner and native ads in the same way.
        for (Class<? extends Activity> screen : new Class[]{Main.class, ThemeSelectionActivity.class}) {
            Activity activity = start(screen).get();
            com.kovacnicaCmsLibrary.CMSActivity cms = (com.kovacnicaCmsLibrary.CMSActivity) activity;
            FrameLayout banner = new FrameLayout(activity);
            CMSMain.handBanner(banner);
            // Once the banner action is reported available, the handed view becomes the first
            // child of adsdkContent and the holder becomes visible. Reporting the action
            // unavailable hides the holder again.
            cms.bannerAvaiableForActionID(activity.getString(R.string.banner_cms_id));
            ViewGroup bannerHolder = activity.findViewById(R.id.adsdkContent);
            assertEquals(View.VISIBLE, bannerHolder.getVisibility());
            assertSame(banner, bannerHolder.getChildAt(0));
            cms.bannerUnavaibleForActionID(activity.getString(R.string.banner_cms_id));
            assertEquals(View.GONE, bannerHolder.getVisibility());

            String nativeId = activity.getString(R.string.native_ads_cms_id);
            String icon = "drawable://" + R.drawable.keyboard1;
            CMSMain.handNativeAd(new CMSAd("ad1", "A native ad with a name too long for its row", "Install", icon, icon));
            cms.nativeAvaiableForActionID(nativeId);
            View container = activity.findViewById(R.id.native_ad_container);
            TextView title = container.findViewById(R.id.native_ad_title);
            assertEquals(View.VISIBLE, container.getVisibility());
            // formatTitleText cuts this 44-character name to its first 25 characters, "A native ad
            // with a name t", and appends "...".
            assertEquals(UIApplication.formatTitleText("A native ad with a name too long for its row"), title.getText().toString());
            assertEquals("Install", ((TextView) container.findViewById(R.id.native_ad_button)).getText().toString());
            assertEquals(View.VISIBLE, container.findViewById(R.id.llMustViewAdTextHolder).getVisibility());

            // A second native ad that becomes available doesn't replace the one already shown: the
            // title keeps the first ad's name.
            CMSMain.handNativeAd(new CMSAd("ad2", "Another ad", "Open", icon, icon));
            cms.nativeAvaiableForActionID(nativeId);
            assertEquals(UIApplication.formatTitleText("A native ad with a name too long for its row"), title.getText().toString());
        }
    }
}
