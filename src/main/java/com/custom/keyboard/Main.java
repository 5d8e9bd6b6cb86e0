/*
 * Drives the keyboard setup screen, whose three steps are enabling the input method in system
 * settings, choosing it as the default, and opening customization. The steps are refreshed from
 * live system state on create, on resume and after the input method picker closes.
 * isOurKeyboardEnabledAndOrDefault reads the enabled input method list and the secure default
 * setting, and updateOptionsEnablement turns its answers into which row is clickable and which
 * image each row shows. The ad library's callbacks decide when flows go on: the settings screen
 * opens or the activity finishes after an interstitial hides, and the intro and enable reminder
 * dialogs follow the start interstitial. State shared across these callbacks lives in state,
 * isEnabledKB, isIntroShowed and backFromScreenForEnablingCustomKeyboard.
 */
package com.custom.keyboard;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.keyboard.helpers.LoadingManager;
import com.kovacnicaCmsLibrary.CMSActivity;
import com.kovacnicaCmsLibrary.CMSMain;
import com.kovacnicaCmsLibrary.models.ads.CMSAd;
import com.kpn.KPNMain;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class Main extends CMSActivity {

    // State enum
    private static final int NONE = 0;
    /**
     * PICKING is set when the picker is shown, CHOSEN on the next window focus change, and NONE
     * again on the focus change after that, when the rows are rechecked.
     */
    private static final int PICKING = 1;
    private static final int CHOSEN = 2;

    /**
     * Request code for the system input method settings screen; onActivityResult matches it to
     * note the return from that screen.
     */
    private static final int ENABLE_KEYBOARD_REQUEST_CODE = 2000;
    /**
     * Dialog type codes passed to showAlertDialog, which picks caption and body text by them.
     */
    private static final int DIALOG_INTRO = 0;
    private static final int DIALOG_INFO = 1;
    private static final int DIALOG_ENABLE_KEYBOARD = 2;
    private static final int DIALOG_SELECT_KEYBOARD = 3;

    private int state = NONE;
    /**
     * Cached by updateOptionsEnablement and true when the keyboard is enabled or is the default;
     * the start-ad callbacks read it to decide whether to show the intro dialog.
     */
    private boolean isEnabledKB = false;

    /**
     * Screen size in pixels, stored statically in onCreate so it can be read without a context;
     * zero until the first onCreate runs.
     */
    public static int screenWidth;
    public static int screenHeight;

    /**
     * The three step rows; updateOptionsEnablement leaves exactly one of them clickable.
     */
    RelativeLayout enableKB;
    RelativeLayout defaultKB;
    RelativeLayout settingsKB;

    /**
     * Status images for the three rows, swapped by updateOptionsEnablement.
     */
    ImageView enableImg;
    ImageView defaultImg;
    ImageView settingsImg;

    /**
     * Set in onActivityResult on return from input method settings, and read and cleared by the
     * start-ad callbacks, which then remind the user if the keyboard is still not enabled.
     * cmsStarted also checks it to delay the loading call.
     */
    boolean backFromScreenForEnablingCustomKeyboard;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be looked up before updateOptionsEnablement, which dereferences the rows and
        // images.
        setContentView(R.layout.main);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        initializeViews();
        updateOptionsEnablement();

        // Both flags come from string resources and are true only when the resource equals YES,
        // ignoring case.
        CMSMain.startCMS(getString(R.string.CMSfromServer).equalsIgnoreCase("YES"), getString(R.string.crossPromotion).equalsIgnoreCase("YES"));

        // Hands this activity and the app-start action id to the loading helper; the same id is
        // matched again in takeoverADhiddenForActionID.
        LoadingManager.getInstance().onCreate(this, getString(R.string.cms_app_start));
    }

    /**
     * Keeps the intro dialog to one showing per activity instance, whichever start-ad callback
     * reaches it first.
     */
    boolean isIntroShowed = false;

    private void initializeViews() {

        enableKB = (RelativeLayout) findViewById(R.id.enable_kb_layout);
        defaultKB = (RelativeLayout) findViewById(R.id.default_kb_layout);
        settingsKB = (RelativeLayout) findViewById(R.id.customize_kb_layout);

        enableImg = (ImageView) findViewById(R.id.enable_kb_image);
        defaultImg = (ImageView) findViewById(R.id.default_kb_image);
        settingsImg = (ImageView) findViewById(R.id.customize_kb_image);

        // The native ad holder is found here so that refreshNativeAd and removeNativeAd can use
        // it.
        rlNativeAdsHolder = (RelativeLayout) findViewById(R.id.native_ad_container);

        adjustPrivacyPolicyText();
    }

    private void adjustPrivacyPolicyText() {
        TextView privacyPolicyTextView = (TextView) findViewById(R.id.privacyPolicyTextView);
        // ORs in the underline flag so that paint flags already set are kept.
        privacyPolicyTextView.setPaintFlags(privacyPolicyTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        String textToPreview = getString(R.string.privacyPolicyText);

        // The layout's own text stays unless the resource is non-empty.
        if (textToPreview != null && textToPreview.length() > 0) {
            privacyPolicyTextView.setText(textToPreview);
        }

        privacyPolicyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = getString(R.string.privacyPolicyUrl);

                // An empty URL resource makes the link do nothing. Any exception from parsing or
                // starting the view activity, such as no app to handle it, is swallowed.
                if (url != null && url.length() > 0) {
                    try {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(browserIntent);
                    } catch (Exception e) {

                    }
                }
            }
        });
    }

    /**
     * Builds a title-less dialog from dialog_layout and fills its caption and body by type; every
     * body includes the keyboard name resource spliced among text parts. An unknown type shows an
     * empty caption and body. The single button only dismisses.
     */
    private void showAlertDialog(int type) {

        String caption = "";
        String text = "";

        switch (type) {
            case DIALOG_INTRO:
                caption = getString(R.string.notification_caption);
                text = getString(R.string.english_ime_name) + getString(R.string.notification_warning);
                break;
            case DIALOG_INFO:
                caption = getString(R.string.tutorial_caption);
                text = getString(R.string.tutorial_text_1) + getString(R.string.english_ime_name) + getString(R.string.tutorial_text_2) + getString(R.string.english_ime_name)
                        + getString(R.string.tutorial_text_3);
                break;
            case DIALOG_ENABLE_KEYBOARD:
                caption = getString(R.string.dialog_enable_keyboard_caption);
                text = getString(R.string.dialog_enable_keyboard_text_1) + getString(R.string.english_ime_name) + getString(R.string.dialog_enable_keyboard_text_2);
                break;
            case DIALOG_SELECT_KEYBOARD:
                caption = getString(R.string.dialog_select_keyboard_caption);
                text = getString(R.string.dialog_select_keyboard_text_1) + getString(R.string.english_ime_name) + getString(R.string.dialog_select_keyboard_text_2);
                break;
        }


        final Dialog alertDialog = new Dialog(this);

        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background means only the layout's content is drawn.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.setContentView(R.layout.dialog_layout);

        TextView dialogCaption = (TextView) alertDialog.findViewById(R.id.dialog_text_caption);
        TextView dialogText = (TextView) alertDialog.findViewById(R.id.dialog_text);
        View ok = alertDialog.findViewById(R.id.dialog_button);

        dialogCaption.setText(caption);
        dialogText.setText(text);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();

    }


    /**
     * Recomputes the rows from the system each time it runs. A default keyboard also counts as
     * enabled. Example: enabled but not default gives isEnabledKB true and isDefaultKB false, so
     * only the default row is clickable, it gets dugme_normal_click, and the enable row gets
     * dugme_ok.
     */
    private void updateOptionsEnablement() {
        boolean isDefaultKB = isOurKeyboardEnabledAndDefault(Main.this);
        isEnabledKB = isDefaultKB || isOurKeyboardEnabled(Main.this);

        // The three conditions exclude each other, so exactly one row is clickable.
        enableKB.setClickable(!isEnabledKB);
        defaultKB.setClickable(isEnabledKB && !isDefaultKB);
        settingsKB.setClickable(isEnabledKB && isDefaultKB);

        if (!isEnabledKB) {
            enableImg.setImageResource(R.drawable.dugme_normal_click);
            defaultImg.setImageResource(R.drawable.dugme_no_press);
            settingsImg.setImageResource(R.drawable.dugme_no_press);
        } else {
            if (!isDefaultKB) {
                enableImg.setImageResource(R.drawable.dugme_ok);
                defaultImg.setImageResource(R.drawable.dugme_normal_click);
                settingsImg.setImageResource(R.drawable.dugme_no_press);
            } else {
                enableImg.setImageResource(R.drawable.dugme_ok);
                defaultImg.setImageResource(R.drawable.dugme_ok);
                settingsImg.setImageResource(R.drawable.dugme_normal_click);
            }
        }
    }

    /**
     * When the library shows an interstitial for this action, takeoverADhiddenForActionID opens
     * settings after it hides; otherwise settings open now. Either way the return comes back with
     * ENABLE_KEYBOARD_REQUEST_CODE.
     */
    public void enableKeyboard(View v) {

        if (!CMSMain.showInterstitialForActionID(this, getString(R.string.on_enable_keyboard_button_pressed_interstitial_cms_id))) {
            startActivityForResult(new Intent(android.provider.Settings.ACTION_INPUT_METHOD_SETTINGS), ENABLE_KEYBOARD_REQUEST_CODE);
        }
    }

    /**
     * Shows the system picker and sets PICKING so that onWindowFocusChanged can refresh after the
     * choice. The refresh at the end runs before any choice, so it reflects the old state.
     */
    public void setKeyboardAsDefault(View v) {
        InputMethodManager imeManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imeManager != null) {
            imeManager.showInputMethodPicker();
            state = PICKING;
        } else {
            // Reached only when the input method service is unavailable.
            Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_LONG).show();
        }
        updateOptionsEnablement();
    }


    /**
     * MainSettingsActivity closes itself on resume unless the keyboard is enabled and default.
     */
    public void customizeKeyboard(View v) {
        startActivity(new Intent(this, MainSettingsActivity.class));
    }

    public void showInstructions(View v) {
        showAlertDialog(DIALOG_INFO);
    }


    /**
     * Two-step wait for the picker. The first focus change after it opens only moves PICKING to
     * CHOSEN. The next one refreshes the rows, asks the user to select the keyboard if it is
     * enabled but another is default, and resets to NONE. With state NONE, only the superclass
     * runs.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (state == PICKING) {
            state = CHOSEN;
        } else if (state == CHOSEN) {
            updateOptionsEnablement();

            if (isOurKeyboardEnabled(Main.this)) {
                if (!isOurKeyboardEnabledAndDefault(Main.this)) {
                    showAlertDialog(DIALOG_SELECT_KEYBOARD);
                }
            }

            state = NONE;
        }
    }

    /**
     * With checkOnlyIfIsEnabled true, it returns true if any enabled input method comes from this
     * app's package. With false, it finds the enabled method whose id equals the secure
     * DEFAULT_INPUT_METHOD value and returns whether that method is ours; if the default is not in
     * the enabled list, the result stays false. Example: ours is enabled but another package's id
     * is default, so the first mode gives true and the second gives false.
     */
    private static boolean isOurKeyboardEnabledAndOrDefault(Context context, boolean checkOnlyIfIsEnabled) {
        boolean result = false;
        List<InputMethodInfo> inputMethodProperties = ((InputMethodManager) context
                .getSystemService(INPUT_METHOD_SERVICE)).getEnabledInputMethodList();
        String defaultInputMethod = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.DEFAULT_INPUT_METHOD);
        String packageName = context.getPackageName();

        for (int i = 0, count = inputMethodProperties.size(); i < count; i++) {
            InputMethodInfo imi = inputMethodProperties.get(i);
            if (checkOnlyIfIsEnabled) {
                if (imi.getPackageName().equals(packageName)) {
                    result = true;
                }
            } else {
                if (imi.getId().equals(defaultInputMethod)) {
                    result = imi.getPackageName().equals(packageName);
                }
            }
        }
        return result;
    }

    public static boolean isOurKeyboardEnabled(Context context) {
        return isOurKeyboardEnabledAndOrDefault(context, true);
    }

    public static boolean isOurKeyboardEnabledAndDefault(Context context) {
        return isOurKeyboardEnabledAndOrDefault(context, false);
    }

    /**
     * Only notes the return and does not check the result code; whether the keyboard got enabled
     * is read from the system later.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ENABLE_KEYBOARD_REQUEST_CODE) {
            backFromScreenForEnablingCustomKeyboard = true;
        }
    }

    /**
     * When an exit interstitial is shown, the back press is not passed on;
     * takeoverADhiddenForActionID finishes the activity when it hides with the exit id.
     */
    @Override
    public void onBackPressed() {

        if (!CMSMain.showExitInterstitialForActionID(this, getString(R.string.cms_app_exit))) {
            super.onBackPressed();
        }


    }

    /**
     * Refreshes the rows on every return, including from system settings and from the
     * customization screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateOptionsEnablement();
    }

    private RelativeLayout rlNativeAdsHolder;

    /**
     * True while the holder is shown with an ad. It stops nativeAvaiableForActionID from rebinding
     * and lets refreshNativeAd make the holder visible only once.
     */
    private boolean isNativeAdAddedToList;

    /**
     * When stopping without finishing, the holder is hidden if the library asks, and the reset
     * flag lets the next native-available callback bind a fresh ad.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (!isFinishing()) {
            if (CMSMain.shouldRemoveNativeAd()) {
                removeNativeAd();
            }
        }
    }

    /**
     * Ignores actionId and asks for the banner_cms_id banner, replacing what the adsdkContent
     * container held; a null banner leaves the container as it was.
     */
    @Override
    public void bannerAvaiableForActionID(String actionId) {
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

    /**
     * Resumes the flow that waited on an interstitial, chosen by the action id it closed with.
     * Exit finishes the activity, and enable-keyboard opens input method settings. App start shows
     * the intro once if the keyboard is not enabled and, after a return from settings, reminds the
     * user to enable it. Other ids only reach the superclass.
     */
    @Override
    public void takeoverADhiddenForActionID(String actionId) {
        super.takeoverADhiddenForActionID(actionId);

        if (actionId.equalsIgnoreCase(getString(R.string.cms_app_exit))) {
            finish();
        } else if (actionId.equalsIgnoreCase(getString(R.string.on_enable_keyboard_button_pressed_interstitial_cms_id))) {
            startActivityForResult(new Intent(android.provider.Settings.ACTION_INPUT_METHOD_SETTINGS), ENABLE_KEYBOARD_REQUEST_CODE);
        } else if (actionId.equalsIgnoreCase(getString(R.string.cms_app_start))) {
            if (!isEnabledKB) {
                if (!isIntroShowed) {
                    isIntroShowed = true;
                    showAlertDialog(DIALOG_INTRO);
                }
            }

            if (backFromScreenForEnablingCustomKeyboard) {
                // Cleared before the check so the reminder shows at most once per return from
                // settings.
                backFromScreenForEnablingCustomKeyboard = false;

                if (!isOurKeyboardEnabled(Main.this)) {
                    showAlertDialog(DIALOG_ENABLE_KEYBOARD);
                }
            }
        }
    }

    @Override
    public void nativeAvaiableForActionID(String actionId) {
        if (actionId.equalsIgnoreCase(getString(R.string.native_ads_cms_id))) {

            if (!isNativeAdAddedToList) {
                refreshNativeAd();
            }
        }
    }

    /**
     * After a return from input method settings, the loading call waits for a 100 ms timer whose
     * ticks do nothing; otherwise it runs at once. The loading-after-restart flag is true only for
     * YES, ignoring case.
     */
    @Override
    public void cmsStarted() {
        super.cmsStarted();

        if (backFromScreenForEnablingCustomKeyboard) {
            new CountDownTimer(100, 10) {

                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    LoadingManager.getInstance().cmsStarted(Main.this, getString(R.string.cms_app_start), getString(R.string.showLoadingAfterCMSRestart).equalsIgnoreCase("YES"));
                }
            }.start();
        } else {
            LoadingManager.getInstance().cmsStarted(this, getString(R.string.cms_app_start), getString(R.string.showLoadingAfterCMSRestart).equalsIgnoreCase("YES"));
        }
    }

    @Override
    public void startInterstitialAvaiableForActionID(String actionId) {
        super.startInterstitialAvaiableForActionID(actionId);

        LoadingManager.getInstance().startInterstitialAvaiableForActionID();
        KPNMain.INSTANCE.start(this);
    }

    /**
     * Performs the same follow-ups as the app-start branch of takeoverADhiddenForActionID, so the
     * intro and the enable reminder still appear when no start interstitial is available.
     */
    @Override
    public void startInterstitialUnavaiableForActionID(String actionId) {
        super.startInterstitialUnavaiableForActionID(actionId);

        LoadingManager.getInstance().startInterstitialUnavaiableForActionID();
        KPNMain.INSTANCE.start(this);

        if (!isEnabledKB) {
            if (!isIntroShowed) {
                isIntroShowed = true;
                showAlertDialog(DIALOG_INTRO);
            }
        }

        if (backFromScreenForEnablingCustomKeyboard) {
            backFromScreenForEnablingCustomKeyboard = false;

            if (!isOurKeyboardEnabled(Main.this)) {
                showAlertDialog(DIALOG_ENABLE_KEYBOARD);
            }
        }
    }

    @Override
    public void nativeDidClick(String adId) {
        super.nativeDidClick(adId);
        // Rebinds a new ad, or hides the holder if no ad with an icon is available.
        refreshNativeAd();
    }

    private void removeNativeAd() {
        rlNativeAdsHolder.setVisibility(View.GONE);
        isNativeAdAddedToList = false;
    }

    /**
     * An ad is used only if it has an icon link; otherwise the holder is hidden and the flag
     * reset. The holder becomes visible on the first successful bind, and each call rebinds its
     * views.
     */
    private void refreshNativeAd() {
        CMSAd nativeAd = CMSMain.getNativeAdForActionID(this, getString(R.string.native_ads_cms_id));

        if (nativeAd != null && nativeAd.iconLink() != null) {

            if (!isNativeAdAddedToList) {
                isNativeAdAddedToList = true;
                rlNativeAdsHolder.setVisibility(View.VISIBLE);
            }

            bindNativeAdToView(nativeAd, rlNativeAdsHolder);
        } else {
            removeNativeAd();
        }
    }

    /**
     * Fills the title, button and icon, registers those three views for interaction, swaps in the
     * must-include view, and then reports the ad as used.
     */
    private void bindNativeAdToView(CMSAd nativeAd, RelativeLayout nativeAdHolder) {
        ((TextView) nativeAdHolder.findViewById(R.id.native_ad_title)).setText(UIApplication.formatTitleText(nativeAd.getName()));
        ((TextView) nativeAdHolder.findViewById(R.id.native_ad_button)).setText(nativeAd.getCallToAction());
        // The image loader fetches the icon asynchronously into the icon view.
        ImageLoader.getInstance().displayImage(nativeAd.iconLink(), (ImageView) nativeAdHolder.findViewById(R.id.native_ad_icon));

        ArrayList<View> listOfViewsToRegister = new ArrayList<View>();
        listOfViewsToRegister.add(nativeAdHolder.findViewById(R.id.native_ad_icon));
        listOfViewsToRegister.add(nativeAdHolder.findViewById(R.id.native_ad_button));
        listOfViewsToRegister.add(nativeAdHolder.findViewById(R.id.native_ad_title));

        // The container looked up here is the same native_ad_container view that refreshNativeAd
        // passes in as the holder.
        nativeAd.registerViewForInteraction(this, findViewById(R.id.native_ad_container), listOfViewsToRegister);

        View mustView = nativeAd.mustIncludeView(this);
        nativeAdHolder.findViewById(R.id.llMustViewAdTextHolder).setVisibility(View.VISIBLE);
        RelativeLayout rlMustViewHolder = (RelativeLayout) nativeAdHolder.findViewById(R.id.rlMustViewHolder);

        // Earlier must-include views are cleared so that repeated refreshes do not stack them.
        if (rlMustViewHolder != null && rlMustViewHolder.getChildCount() > 0) {
            rlMustViewHolder.removeAllViews();
        }

        if (mustView != null) {
            rlMustViewHolder.addView(mustView);
        }

        // Reports the bound ad's id as used after each bind.
        CMSMain.nativeAdUsed(this, nativeAd.getAdID());
    }
}
