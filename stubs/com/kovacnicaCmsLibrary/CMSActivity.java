package com.kovacnicaCmsLibrary;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the CMS ad library's Activity base, which cannot be had here. It holds the
 * callbacks the screens override, all empty. Each time the app starts or comes back from the
 * background, once startCMS has run, the resumed screen is told that the CMS started and that the
 * start interstitial and the banner are unavailable, as a CMS with no ad to show does.
 */
public class CMSActivity extends Activity {

    // Counted per Application, so a new process (a new Application) starts from zero.
    private static Application countedApplication;
    private static int startedScreens;
    private static boolean comingToForeground;

    @Override
    protected void onStart() {
        super.onStart();
        if (countedApplication != getApplication()) {
            countedApplication = getApplication();
            startedScreens = 0;
        }
        if (startedScreens++ == 0) {
            comingToForeground = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (comingToForeground && CMSMain.isStarted()) {
            comingToForeground = false;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    cmsStarted();
                    startInterstitialUnavaiableForActionID(CMSMain.NO_ACTION_ID);
                    bannerUnavaibleForActionID(CMSMain.NO_ACTION_ID);
                }
            });
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        startedScreens--;
    }

    public void cmsStarted() {
    }

    public void startInterstitialAvaiableForActionID(String actionId) {
    }

    public void startInterstitialUnavaiableForActionID(String actionId) {
    }

    public void takeoverADhiddenForActionID(String actionId) {
    }

    public void bannerAvaiableForActionID(String actionId) {
    }

    public void bannerUnavaibleForActionID(String actionId) {
    }

    public void nativeAvaiableForActionID(String actionId) {
    }

    public void nativeDidClick(String adId) {
    }
}
