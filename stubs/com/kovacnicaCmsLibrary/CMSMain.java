package com.kovacnicaCmsLibrary;

import android.app.Activity;
import android.view.ViewGroup;

import com.kovacnicaCmsLibrary.models.ads.CMSAd;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the CMS ad library, which cannot be had here. It serves no ad of its own: only a
 * test's own call to handBanner, handNativeAd or handInterstitial gives it one to show, and
 * clearHandedAds takes them back.
 */
public final class CMSMain {

    /** The action id of the start callbacks, which carry no ad. */
    public static final String NO_ACTION_ID = "";

    private static boolean started;
    private static ViewGroup handedBanner;
    private static CMSAd handedNativeAd;
    private static final Set<String> handedInterstitials = new HashSet<String>();

    private CMSMain() {
    }

    public static void startCMS(boolean fromServer, boolean crossPromotion) {
        started = true;
    }

    static boolean isStarted() {
        return started;
    }

    public static void handBanner(ViewGroup banner) {
        handedBanner = banner;
    }

    public static void handNativeAd(CMSAd nativeAd) {
        handedNativeAd = nativeAd;
    }

    public static void handInterstitial(String actionId) {
        handedInterstitials.add(actionId);
    }

    public static void clearHandedAds() {
        handedBanner = null;
        handedNativeAd = null;
        handedInterstitials.clear();
    }

    public static boolean showInterstitialForActionID(Activity activity, String actionId) {
        return handedInterstitials.contains(actionId);
    }

    public static boolean showExitInterstitialForActionID(Activity activity, String actionId) {
        return showInterstitialForActionID(activity, actionId);
    }

    public static void showStartInterstitialForActionID(Activity activity, String actionId) {
    }

    public static ViewGroup bannerViewForActionID(Activity activity, String actionId) {
        return handedBanner;
    }

    public static CMSAd getNativeAdForActionID(Activity activity, String actionId) {
        return handedNativeAd;
    }

    public static boolean shouldRemoveNativeAd() {
        return false;
    }

    public static void nativeAdUsed(Activity activity, String adId) {
    }

    public static void pause(Activity activity) {
    }

    public static void loadingStarted() {
    }

    public static void loadingHidden() {
    }
}
