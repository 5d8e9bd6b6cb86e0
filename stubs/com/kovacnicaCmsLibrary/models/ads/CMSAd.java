package com.kovacnicaCmsLibrary.models.ads;

import android.app.Activity;
import android.view.View;

import java.util.List;

/**
 * Stand-in for the CMS ad library's native ad, which cannot be had here: the data a test hands
 * over, with no must-include view and no click tracking.
 */
public class CMSAd {

    private final String adID;
    private final String name;
    private final String callToAction;
    private final String iconLink;
    private final String splashHorizontalLink;

    public CMSAd(String adID, String name, String callToAction, String iconLink, String splashHorizontalLink) {
        this.adID = adID;
        this.name = name;
        this.callToAction = callToAction;
        this.iconLink = iconLink;
        this.splashHorizontalLink = splashHorizontalLink;
    }

    public String getAdID() {
        return adID;
    }

    public String getName() {
        return name;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public String iconLink() {
        return iconLink;
    }

    public String splashHorizontalLink() {
        return splashHorizontalLink;
    }

    public View mustIncludeView(Activity activity) {
        return null;
    }

    public void registerViewForInteraction(Activity activity, View adView) {
    }

    public void registerViewForInteraction(Activity activity, View adView, List<View> clickableViews) {
    }
}
