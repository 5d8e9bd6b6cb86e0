/*
 * Tests the Main setup screen under Robolectric. It covers three step rows (enable the keyboard,
 * make it default, customize) and which row is clickable for the enabled and default state that
 * Keyboards sets. It also covers the dialogs Main shows, the pages it opens, its loading overlay,
 * and how back waits for an exit interstitial. Main rereads the keyboard state when it resumes, so
 * each change of state is followed by pause and resume before the asserts. Ads handed to CMSMain
 * are cleared after every test so that they can't reach the next one.
 */
package com.custom.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.kovacnicaCmsLibrary.CMSMain;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    @After
    public void clearAds() {
        CMSMain.clearHandedAds();
    }

    private static ActivityController<Main> startMain() {
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        // Lets the overlay's animations and the CMS callbacks run, so the screen has settled
        // before a test looks at it.
        Keyboards.idle();
        return controller;
    }

    /**
     * Checks one step row: whether it takes clicks, and which drawable its image shows. The tests
     * expect dugme_ok for a step that is done, dugme_normal_click for the current step and
     * dugme_no_press for a later one.
     */
    private static void assertStep(Activity main, int layoutId, int imageId, boolean clickable, int drawableId) {
        assertEquals(clickable, main.findViewById(layoutId).isClickable());
        assertEquals(drawableId, shadowOf(((ImageView) main.findViewById(imageId)).getDrawable()).getCreatedFromResId());
    }

    private static String dialogText(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void onlyTheCurrentStepIsClickable() {
        // Neither enabled nor default, so only the enable step is current.
        Keyboards.setOurKeyboard(false, false);
        ActivityController<Main> controller = startMain();
        Main main = controller.get();
        assertStep(main, R.id.enable_kb_layout, R.id.enable_kb_image, true, R.drawable.dugme_normal_click);
        assertStep(main, R.id.default_kb_layout, R.id.default_kb_image, false, R.drawable.dugme_no_press);
        assertStep(main, R.id.customize_kb_layout, R.id.customize_kb_image, false, R.drawable.dugme_no_press);
        // The first start shows exactly one dialog, the one with the notification caption.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(main.getString(R.string.notification_caption), dialogText(ShadowDialog.getLatestDialog(), R.id.dialog_text_caption));

        // Back from the background the CMS starts again, and the intro does not show again.
        controller.pause().stop().restart().resume();
        Keyboards.idle();
        // The count is still one, so the restart added no dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // Enabled but not default moves the current step to the second row.
        Keyboards.setOurKeyboard(true, false);
        controller.pause().resume();
        assertStep(main, R.id.enable_kb_layout, R.id.enable_kb_image, false, R.drawable.dugme_ok);
        assertStep(main, R.id.default_kb_layout, R.id.default_kb_image, true, R.drawable.dugme_normal_click);
        assertStep(main, R.id.customize_kb_layout, R.id.customize_kb_image, false, R.drawable.dugme_no_press);

        // Enabled and default leaves only the customize step clickable.
        Keyboards.setOurKeyboard(true, true);
        controller.pause().resume();
        assertStep(main, R.id.enable_kb_layout, R.id.enable_kb_image, false, R.drawable.dugme_ok);
        assertStep(main, R.id.default_kb_layout, R.id.default_kb_image, false, R.drawable.dugme_ok);
        assertStep(main, R.id.customize_kb_layout, R.id.customize_kb_image, true, R.drawable.dugme_normal_click);
        main.findViewById(R.id.customize_kb_layout).performClick();
        // The customize step opens the main settings screen.
        assertEquals(MainSettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void enableStepOpensInputSettingsAndAsksAgainWhenStillNotEnabled() {
        Keyboards.setOurKeyboard(false, false);
        ActivityController<Main> controller = startMain();
        Main main = controller.get();
        main.findViewById(R.id.enable_kb_layout).performClick();
        // The enable step starts the system input method settings for a result.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, started.intent.getAction());

        // This is the order of a return from another activity: the result arrives after restart
        // and before resume.
        controller.pause().stop().restart();
        // Cancelled while the keyboard is still not enabled.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        controller.resume();
        Keyboards.idle();
        // Main asks again, with the enable-keyboard caption.
        assertEquals(main.getString(R.string.dialog_enable_keyboard_caption), dialogText(ShadowDialog.getLatestDialog(), R.id.dialog_text_caption));
    }

    @Test
    public void defaultStepAsksToSelectTheKeyboardWhenThePickerClosesWithAnother() {
        Keyboards.setOurKeyboard(true, false);
        Main main = startMain().get();
        // The default step opens the system keyboard picker. Losing and then regaining window
        // focus is how the picker's closing reaches Main; another keyboard is still the default
        // here.
        main.findViewById(R.id.default_kb_layout).performClick();
        main.onWindowFocusChanged(false);
        main.onWindowFocusChanged(true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals(main.getString(R.string.dialog_select_keyboard_caption), dialogText(dialog, R.id.dialog_text_caption));
    }

    @Test
    public void instructionsAndPrivacyPolicy() {
        Keyboards.setOurKeyboard(true, true);
        Main main = startMain().get();
        main.findViewById(R.id.instructions_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        String name = main.getString(R.string.english_ime_name);
        // The instructions text is the three tutorial parts, with the keyboard's name between
        // them.
        assertEquals(main.getString(R.string.tutorial_text_1) + name + main.getString(R.string.tutorial_text_2) + name
                + main.getString(R.string.tutorial_text_3), dialogText(dialog, R.id.dialog_text));
        dialog.findViewById(R.id.dialog_button).performClick();
        // The dialog's button closes the dialog.
        assertFalse(dialog.isShowing());

        main.findViewById(R.id.privacyPolicyTextView).performClick();
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse(main.getString(R.string.privacyPolicyUrl)), browser.getData());
    }

    private static View loadingOverlay(Activity activity) {
        // The overlay is found by its tag in the activity's root layout. The lookup returns null
        // once the overlay has been removed.
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return root.findViewWithTag("loading_manager_tag");
    }

    @Test
    public void loadingOverlayStaysUntilTheStartInterstitialIsReportedUnavailable() {
        // Created and started but not resumed: the overlay is still shown at this point.
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).create().start();
        Keyboards.idle();
        assertNotNull(loadingOverlay(controller.get()));
        // No start interstitial is handed, so after resume and idling it is reported unavailable
        // and the overlay is removed.
        controller.resume();
        Keyboards.idle();
        assertNull(loadingOverlay(controller.get()));
    }

    @Test
    public void noLoadingOverlayWithoutNetworkAndTheNextOneStillHides() {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Kept so the network can be restored for the second half of the test.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ActivityController<Main> offline = Robolectric.buildActivity(Main.class).create();
        // With no active network, no overlay is added at all.
        assertNull(loadingOverlay(offline.get()));
        offline.start().resume();
        Keyboards.idle();
        // The offline screen is closed completely before the next Main starts.
        offline.pause().stop().destroy();

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // With the network back, the next Main still ends up without an overlay after idling.
        Main online = startMain().get();
        assertNull(loadingOverlay(online));
    }

    @Test
    public void backFinishesMainUnlessAnExitInterstitialShows() {
        Main main = startMain().get();
        // No interstitial is handed, so back finishes Main straight away.
        main.onBackPressed();
        assertTrue(main.isFinishing());

        CMSMain.handInterstitial(main.getString(R.string.cms_app_exit));
        main = startMain().get();
        main.onBackPressed();
        // With an exit interstitial handed, back shows it instead of finishing.
        assertFalse(main.isFinishing());
        // Hiding an interstitial for another action, here app start, doesn't finish Main.
        main.takeoverADhiddenForActionID(main.getString(R.string.cms_app_start));
        assertFalse(main.isFinishing());
        main.takeoverADhiddenForActionID(main.getString(R.string.cms_app_exit));
        // Only hiding the exit interstitial finishes Main.
        assertTrue(main.isFinishing());
    }
}
